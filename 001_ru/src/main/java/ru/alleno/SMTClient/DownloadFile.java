/*
 * Runs an HTTP GET on a background thread and streams a 200 response body into a local file,
 * reporting Begin, per-block progress, at most one Error, and End to a LoadListener.
 * doInBackground wraps Download and maps each caught exception to an ErrorType. Download checks
 * connectivity before connecting and after each block, and polls the userBreak flag between reads,
 * so another caller can stop it through setUserBreak. A non-200 status becomes a LoadException:
 * the first line of a 500 body names the error, 404 gives NotFoundURL and anything else gives
 * OtherError.
 */
package ru.alleno.SMTClient;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ru.alleno.utils.NetworkUtils;

public final class DownloadFile extends AsyncTask<Void, Integer, Void> implements Load {
    private final static String TAG = "DownloadFile";
    private int bufferSize = SMTClient.DEFAULT_BUFFER_SIZE;
    private int timeOut = SMTClient.DEFAULT_TIME_OUT;

    LoadListener loadListener;

    private String url;
    private File file;
    private Context context;

    /**
     * Set through setUserBreak and read before each read in the copy loop.
     */
    private boolean userBreak = false;

    /**
     * Constructor
     * @param context : current context
     * @param url : URL file
     * @param templateName : path of the file to save
     */
    public DownloadFile(Context context, String url, String templateName, int bufferSize, int connectTimeOut, LoadListener loadListener) {
        this.context = context;
        this.url = url;
        this.file = new File(templateName);

        // A null listener is replaced with a SimpleLoadListener, so later calls need no null
        // checks.
        if (loadListener == null)
            this.loadListener = new SimpleLoadListener();
        else
            this.loadListener = loadListener;

        // Zero or negative arguments keep the SMTClient defaults: bufferSize 0 gives 2048, and
        // connectTimeOut -1 gives 30000 ms.
        this.bufferSize = bufferSize <= 0 ? this.bufferSize : bufferSize;
        this.timeOut = connectTimeOut <= 0 ? this.timeOut : connectTimeOut;
    }

    public DownloadFile(Context context, String url, String templateName, int bufferSize, int connectTimeOut) {
        this( context, url, templateName, bufferSize, connectTimeOut, null );
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Begin is sent before any check, so a listener sees Begin and End even when Download
        // fails at once.
        loadListener.Begin();

        // Clause order matters here. FileNotFoundException, ClientProtocolException,
        // ConnectTimeoutException, SocketTimeoutException and MalformedURLException are all
        // IOException subclasses, so each must come before the IOException clause.
        try{
            Download();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            loadListener.Error( ErrorType.NotFoundURL );
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            loadListener.Error(ErrorType.ClientProtocol);
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            loadListener.Error( ErrorType.ConnectTimeout );
        }
        catch(SocketTimeoutException e){
            e.printStackTrace();
            loadListener.Error( ErrorType.ConnectTimeout );
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
            //FIXME выяснить какая ошибка зачем она нужна и  покрасивше что ли обработать
            loadListener.Error( ErrorType.NotFoundURL );
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            loadListener.Error( ErrorType.NotFoundURL );
        }
        catch (NetworkErrorException e) {
            e.printStackTrace();
            loadListener.Error( ErrorType.NetworkConection );
        }
        catch (IOException e) { //by HttpEntity
            e.printStackTrace();
            loadListener.Error( ErrorType.IO );
        }
        catch (LoadException e) {
            e.printStackTrace();
            // LoadException carries its own type, such as UserBreak or a name sent by the server.
            loadListener.Error( e.getErrorType() );
        }
        catch (Exception e) {
            e.printStackTrace();
            loadListener.Error( ErrorType.OtherError );
        }

        // End runs after success and after any caught exception.
        loadListener.End();

        return null;
    }

    void Download() throws FileNotFoundException,
                            ClientProtocolException,
                            ConnectTimeoutException,
                            SocketTimeoutException,
                            NetworkErrorException,
                            MalformedURLException,
                            URISyntaxException,
                            IOException,
                            LoadException
    {
        if (!NetworkUtils.isNetworkAvailable(context))
            throw new NetworkErrorException("Network blocked.");

        // Bad syntax throws URISyntaxException, which is reported as NotFoundURL.
        URI URL = new URI(url);
        //установка параметров
        HttpParams params = new BasicHttpParams();

        // One value in milliseconds serves as both the connect timeout and the read timeout.
        HttpConnectionParams.setConnectionTimeout(params, getTimeOut() );//максимальное время ожидания подключения к серверу
        HttpConnectionParams.setSoTimeout(params, getTimeOut() ); //максимальное время ожидания получения данных
        HttpConnectionParams.setSocketBufferSize(params, getBufferSize());
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        //создание GET запроса
        HttpClient client = new DefaultHttpClient(params);
        HttpGet httpGet = new HttpGet( URL );
        HttpResponse response = client.execute(httpGet);
        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();

        int resCode = response.getStatusLine().getStatusCode();

        if (resCode == HttpStatus.SC_OK)
        {
            // getContentLength is -1 when the length is unknown, and the int cast truncates
            // lengths above the int range.
            loadListener.Begin((int) entity.getContentLength());
            CountingOutputStream fileOutputStream = null;
            try {
                RandomAccessFile saveFile = new RandomAccessFile(file, "rw");
                // Truncating to zero stops a shorter download from leaving old bytes at the end of
                // the file.
                saveFile.setLength(0);
                // Writes go through the RandomAccessFile's descriptor, wrapped so the listener
                // receives each block.
                fileOutputStream = new CountingOutputStream(new FileOutputStream(saveFile.getFD()), loadListener);

                byte[] buffer = new byte[getBufferSize()];

                // A set break flag ends the loop and is rethrown below as UserBreak. The partly
                // written file is closed but kept.
                while( !getUserBreak() )
                {
                    int bytesRead = inputStream.read(buffer, 0, getBufferSize());

                    // -1 marks the end of the response body.
                    if(bytesRead == -1)
                        break;

                    fileOutputStream.write(buffer, 0, bytesRead);
                    // Checking after each block means a lost network mid-transfer is reported as
                    // NetworkConection.
                    if(!NetworkUtils.isNetworkAvailable(context))
                        throw new NetworkErrorException("Network blocked.");
                }

                if( getUserBreak() )
                    throw new LoadException(ErrorType.UserBreak);

            } finally {
                // Runs on every exit from the 200 branch, including a break or a network error.
                if (fileOutputStream != null)
                    fileOutputStream.close();

                if (inputStream != null)
                    inputStream.close();

                if (client != null)
                    client.getConnectionManager().shutdown();
            }
        }
        else
        {
            //по значению responseCode понять какая будет возвращаться строка ошибки
            if (resCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
            {
                DataInputStream arrayStream = new DataInputStream(inputStream);
                String lineException = arrayStream.readLine();

                if(lineException != null)
                {
                    // Quotes and whitespace are stripped, so a line "\"BadZipArchive\"" maps to
                    // ErrorType.BadZipArchive.
                    ErrorType errorType = ErrorType.fromString(lineException.trim().replace("\"",""));
                    // An unknown name comes back as None and is turned into OtherError, so a 500
                    // never reports success.
                    errorType = (errorType == ErrorType.None) ? ErrorType.OtherError : errorType;
                    throw new LoadException(errorType);
                }
            }
            else if (resCode == HttpStatus.SC_NOT_FOUND)
            {
                throw new LoadException(ErrorType.NotFoundURL);
            }

            // Reached for any other status, and for a 500 with an empty body.
            throw new LoadException(ErrorType.OtherError);
        }
    }

    @Override public void setUserBreak(boolean userBreak)  { this.userBreak = userBreak; }
    @Override public boolean getUserBreak()                { return userBreak; }
    @Override public int getBufferSize()                   { return bufferSize; }
    @Override public int getTimeOut()                      { return timeOut; }
}
