/*
 * Sends HTTP GET or POST requests to one fixed URL on a background thread and hands each outcome
 * to native code. getRequest puts the parameters in the query string and postRequest puts them in
 * a form body, both encoded as UTF-8, and both pass the request to sendRequest. sendRequest runs
 * the exchange on a new thread and reports through onGetResponse, which posts the native callback
 * to the Handler so it runs on the thread that built this object. The condition code is 0 with the
 * body for HTTP 200, -1 with null for a local failure, or the HTTP status with null otherwise.
 */
package ru.alleno.agentp2;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpConnection {
    
    /**
     * Set this before a response can arrive, because the posted callback reads the field when it
     * runs, not when the request was sent.
     */
    public void setWrapperPtr(long _wrapperPtr) {
        this._wrapperPtr = _wrapperPtr;
    }
    
    /**
     * Passed back unchanged on every native callback; it stays 0 until setWrapperPtr is called.
     */
    private long _wrapperPtr = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the object must
     * be built on a thread that has one, and every callback runs there.
     */
    private Handler handler = new Handler();
    private String url;
    
    public HttpConnection(String _url){
        url = _url;
        
    }
    
    /**
     * Called from the worker thread, or from the caller's thread for setup failures; either way
     * the native call is deferred to the Handler's thread.
     */
    private void onGetResponse(final int status, final String response) {
        Log.v("HttpConnection", status + ": " + (response != null ? response : "null") );
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpConnection.this.nativeOnGetResponse(_wrapperPtr, status, response);
            }
        });

    }

    public void postRequest(HashMap<String, String> Parameters){

        HttpPost request;
        try {
            request = new HttpPost(new URI(url).normalize().toString());
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
            onGetResponse(-1, null);
            return;
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        // HashMap iteration order is unspecified, so the order of fields in the body is not fixed.
        for (Map.Entry<String, String> e : Parameters.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            params.add(new BasicNameValuePair(key, value));
        }
        try {
            // UTF-8, as getRequest encodes its query.
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onGetResponse(-1, null);
            return;
        }
        sendRequest(request);
    }
    
    public void getRequest(HashMap<String, String> Parameters) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        for (Map.Entry<String, String> e : Parameters.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            params.add(new BasicNameValuePair(key, value));
        }
        
        // Form encoding, so {q: "a b"} gives q=a+b and the URI becomes url?q=a+b; an empty map
        // leaves a trailing question mark.
        String s =  URLEncodedUtils.format(params, "utf-8");
        URI uri;
        try {
             uri = new URI(url+"?"+s);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            onGetResponse(-1, null);
            return;
        }
        Log.v("HttpConnection GET", uri.normalize().toString());
        HttpUriRequest request = new HttpGet(uri.normalize().toString());
        sendRequest(request);
    }

    private void sendRequest(final HttpUriRequest request){

        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each request gets its own client instance.
                HttpClient httpclient = new DefaultHttpClient();

                HttpResponse response;
                try {
                    response = httpclient.execute(request);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    onGetResponse(-1, null);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    onGetResponse(-1, null);
                    return;
                } catch (NullPointerException e){
                    e.printStackTrace();
                    onGetResponse(-1, null);
                    return;
                }

                StatusLine statusLine = response.getStatusLine();
                // Only 200 counts as success; other 2xx codes such as 204 take the else branch and
                // report their status with no body.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        response.getEntity().writeTo(out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        onGetResponse(-1, null);
                        return;
                    }
                    byte[] outBytes = out.toByteArray();
                    // Decodes with the platform default charset, not a charset named in the
                    // response headers.
                    String responseString = new String (outBytes);
                    // 0, not 200, marks success, so the native side never receives 200 as a
                    // condition code.
                    onGetResponse(0, responseString);
                } else{
                    // The callback is posted before the entity is consumed; consuming it below
                    // only frees the connection.
                    onGetResponse(statusLine.getStatusCode(), null);
                    //Closes the connection.
                    try {
                        // Consuming the content releases the connection; a response without an
                        // entity has nothing to close.
                        if (response.getEntity() != null) {
                            response.getEntity().getContent().close();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        th.start();

    }

    public native  void nativeOnGetResponse(long wrapperPtr, int conditionCode, String response);

}
