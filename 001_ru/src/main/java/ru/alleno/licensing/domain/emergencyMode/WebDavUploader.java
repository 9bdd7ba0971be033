/*
 * Uploads a local file to a WebDAV server with an HTTP PUT on a background thread, authenticating
 * with HTTP Basic credentials. uploadFile returns immediately. The thread joins the base URL and
 * remote path, streams the file as the request body, then logs either success (any 2xx status) or
 * the status code or IOException. No result is returned or passed to a callback, so callers only
 * see the outcome in the log.
 */
package ru.alleno.licensing.domain.emergencyMode;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebDavUploader {

    private static final String TAG = "WebDavUploader";

    public void uploadFile(final String webDavBaseUrl,
                            final String username,
                            final String password,
                            final File localFile,
                            final String remoteFilePath) {
        // Each call starts its own thread with no queue or limit, because Android rejects network
        // I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uploadUrl = webDavBaseUrl + (webDavBaseUrl.endsWith("/") ? "" : "/") + remoteFilePath;
                    URL url = new URL(uploadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);

                    String auth = username + ":" + password;
                    // The header value is Base64 of "username:password". NO_WRAP keeps it on one
                    // line, since an inserted line break would break the header.
                    String encodedAuth = android.util.Base64.encodeToString(auth.getBytes(), android.util.Base64.NO_WRAP);
                    connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");

                    // Try-with-resources closes the request body stream before getResponseCode,
                    // which ends the body and waits for the server's reply.
                    try (OutputStream os = connection.getOutputStream();
                         FileInputStream fis = new FileInputStream(localFile)) {

                        // The file is copied in 4096-byte chunks, so large files are never held
                        // whole in memory.
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                    }

                    int responseCode = connection.getResponseCode();
                    connection.disconnect();

                    // Any 2xx counts as success, such as 201 Created or 204 No Content, which
                    // WebDAV servers commonly return for PUT.
                    if (responseCode >= 200 && responseCode < 300) {
                        Log.d(TAG, "File uploaded: " + uploadUrl);
                    } else {
                        Log.e(TAG, "Error code: " + responseCode);
                    }

                } catch (IOException e) {
                    // MalformedURLException from a bad URL is an IOException, so it is logged here
                    // as well.
                    Log.e(TAG, "Upload exception: ", e);
                }
            }
        }).start();
    }
}
