/*
 * Sends a local file to a URL as a multipart HTTP POST on a background thread and saves a
 * successful response body to a second local file. Bytes written to the network pass through a
 * CountingOutputStream tied to upLoadListener, and bytes written to the output file pass through
 * one tied to downLoadListener, so each listener sees progress for its own direction.
 * doInBackground brackets the whole exchange with upLoadListener.Begin() and End() and turns every
 * exception into one ErrorType passed to upLoadListener.Error. setUserBreak sets a flag that the
 * download loop checks between chunks, which lets another thread cancel the transfer.
 */
package ru.alleno.SMTClient;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import ru.alleno.utils.MultipartFileEntity;
import ru.alleno.utils.NetworkUtils;

public class UploadFile extends AsyncTask<Void, Integer, Void> implements Load {
	private static final String TAG = "UploadFile";
	private boolean userBreak;

	private int bufferSize = 2048;
	private int timeOut = 30000;

	private Context context;
	private String url;
	private File fileFromPath;
	private File fileToPath;

	LoadListener upLoadListener;
	LoadListener downLoadListener;

	/**
	 * Null listeners are replaced with SimpleLoadListener, so the rest of the class calls them
	 * without null checks. A bufferSize or timeOut of zero or less falls back to the field
	 * defaults, so (…, 0, -5) gives 2048 bytes and 30000 ms.
	 */
	public UploadFile(Context context, String url, String fileFromPath, String fileToPath,
			int bufferSize, int timeOut, LoadListener upLoadListener, LoadListener downLoadListener) {
		this.context = context;
		this.url = url;
		this.fileFromPath = new File(fileFromPath);
		this.fileToPath = new File(fileToPath);
		if (upLoadListener == null)
			this.upLoadListener = new SimpleLoadListener();
		else
			this.upLoadListener = upLoadListener;
		if (downLoadListener == null)
			this.downLoadListener = new SimpleLoadListener();
		else
			this.downLoadListener = downLoadListener;
		this.bufferSize = bufferSize <= 0 ? 2048 : bufferSize;
		this.timeOut = timeOut <= 0 ? 30000 : timeOut;
	}

	/**
	 * Passing null for both listeners gives each of them a SimpleLoadListener.
	 */
	public UploadFile(Context context, String url, String fileFromPath, String fileToPath,
			int bufferSize, int timeOut) {
		this(context, url, fileFromPath, fileToPath, bufferSize, timeOut, null, null);
	}

	@Override
	protected Void doInBackground(Void... params) {
		upLoadListener.Begin();

		try {
			Upload();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.NotFoundFile);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.ClientProtocol);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.ConnectTimeout);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.ConnectTimeout);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.NotFoundURL);
		} catch (NetworkErrorException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.NetworkConection);
		} catch (IOException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.IO);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.NotFoundURL);
		} catch (LoadException e) {
			e.printStackTrace();
			upLoadListener.Error(e.getErrorType());
		} catch (Exception e) {
			e.printStackTrace();
			upLoadListener.Error(ErrorType.OtherError);
		}

		upLoadListener.End();
		return null;
	}

	void Upload() throws FileNotFoundException, ClientProtocolException, ConnectTimeoutException,
			SocketTimeoutException, NetworkErrorException, MalformedURLException,
			URISyntaxException, IOException, LoadException {
		// The network is checked before any connection is built, so an offline device fails at
		// once with NetworkConection.
		if (!NetworkUtils.isNetworkAvailable(context))
			throw new NetworkErrorException("Network blocked.");

		// A malformed url string throws URISyntaxException here, which doInBackground reports as
		// NotFoundURL.
		HttpPost post = new HttpPost(new URI(url));

		HttpParams params = new BasicHttpParams();
		// The same timeout value limits both connecting and each socket read, and the socket
		// buffer uses the same size as the copy chunks.
		HttpConnectionParams.setConnectionTimeout(params, getTimeOut());
		HttpConnectionParams.setSoTimeout(params, getTimeOut());
		HttpConnectionParams.setSocketBufferSize(params, getBufferSize());
		HttpConnectionParams.setStaleCheckingEnabled(params, true);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);
		params.setBooleanParameter("http.protocol.strict-transfer-encoding", true);

		HttpClient client = new DefaultHttpClient(params);
		// Every byte the entity writes to the connection goes through the wrapper, so upload
		// progress reaches upLoadListener while the request is sent.
		post.setEntity(new MultipartFileEntity(fileFromPath, getBufferSize()) {
			@Override
			public OutputStream getOutputStreamWrapper(OutputStream out) {
				return new CountingOutputStream(out, upLoadListener);
			}
		});
		upLoadListener.Begin((int) post.getEntity().getContentLength());

		HttpResponse response = null;
		CountingOutputStream fileOutputStream = null;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;
		boolean isSetText = false;
		DataOutputStream downloadedData = null;
		try {
			response = client.execute(post);
			inputStream = response.getEntity().getContent();
			int resCode = response.getStatusLine().getStatusCode();
			// Only status 200 counts as success. Every other status ends in a LoadException.
			if (resCode == HttpURLConnection.HTTP_OK) {
				// HttpEntity reports a negative length when the server sends none, and that value
				// reaches Begin unchanged.
				downLoadListener.Begin((int) response.getEntity().getContentLength());

				// The file is opened "rw" and truncated to zero length before writing.
				randomAccessFile = new RandomAccessFile(fileToPath, "rw");
				randomAccessFile.setLength(0);
				fileOutputStream = new CountingOutputStream(new FileOutputStream(
						randomAccessFile.getFD()), downLoadListener);

				byte[] buffer = new byte[getBufferSize()];
				int bytesRead;
				// Each pass reads at most bufferSize bytes and writes exactly the count read.
				// After each chunk the network is checked again, so a lost network ends the
				// download with NetworkConection.
				while (!getUserBreak()) {
					bytesRead = inputStream.read(buffer, 0, getBufferSize());

					if (bytesRead == -1)
						break;

					fileOutputStream.write(buffer, 0, bytesRead);
					if (!NetworkUtils.isNetworkAvailable(context))
						throw new NetworkErrorException("Network blocked.");
				}

				// A cancel ends the loop early, and the output file keeps the bytes already
				// written. The break is still reported as an error of type UserBreak.
				if (getUserBreak())
					throw new LoadException(ErrorType.UserBreak);
			} else {
				// For status 500 the first body line names the error. A line such as ` "X" ` is
				// trimmed and stripped of quotes to become X before lookup, and an unknown name
				// (None) becomes OtherError. An empty body skips this and falls through to
				// OtherError below.
				if (resCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					DataInputStream arrayStream = new DataInputStream(inputStream);
					String lineException = arrayStream.readLine();
					if (lineException != null) {
						ErrorType errorType = ErrorType.fromString(lineException.trim().replace(
								"\"", ""));
						if (errorType == ErrorType.None)
							errorType = ErrorType.OtherError;

						throw new LoadException(errorType);
					}
				} else {
					// Status 404 maps to NotFoundURL. Any other non-200 status falls through to
					// OtherError.
					if (resCode == HttpURLConnection.HTTP_NOT_FOUND)
						throw new LoadException(ErrorType.NotFoundURL);
				}

				throw new LoadException(ErrorType.OtherError);
			}
		} finally {
			// This cleanup runs on success and on every thrown error. Closing fileOutputStream
			// closes the FileOutputStream built on the RandomAccessFile's descriptor, and shutting
			// down the connection manager releases the connection.
			if (isSetText == true)
				downloadedData.close();
			if (fileOutputStream != null)
				fileOutputStream.close();
			if (inputStream != null)
				inputStream.close();
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void setUserBreak(boolean userBreak) {
		this.userBreak = userBreak;
	}

	@Override
	public boolean getUserBreak() {
		return this.userBreak;
	}

	@Override
	public int getBufferSize() {
		return this.bufferSize;
	}

	@Override
	public int getTimeOut() {
		return this.timeOut;
	}

}
