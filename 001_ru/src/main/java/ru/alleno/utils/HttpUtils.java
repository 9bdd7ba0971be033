/*
 * Performs HTTP requests with HttpURLConnection and hands each result to native code through
 * onResponse. sendRequestAsync runs sendRequest on an AsyncTask worker thread. Back on the main
 * thread it flattens the response headers into a string array, calls onResponse with status,
 * message, headers and body stream, and then disconnects. The request method arrives as a number
 * that indexes the Type enum.
 */
package ru.alleno.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUtils {
    /**
     * Implemented in native code; the message, header array and body stream may each be null.
     */
    public static native void onResponse(int code, String message, String[][] headers, InputStream inputStream);

    private static void onError() {
    }

    private static void onSuccess() {
    }

    public static class Response {
        public int Code;
        public String Message;
        public Map<String, List<String>> Headers;
        public InputStream ContentIStream;
    }

    public static void sendRequestAsync(final int type, final String url, final String[][] headers, final String body, final int timeout, final long objPointer) {

        AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
            URL url_;
            HttpURLConnection connection;

            @Override
            protected Response doInBackground(Void... voids) {
                // sendRequest always returns a Response, so r stays null only if URL parsing or
                // openConnection threw.
                Response r = null;
                try {
                    url_ = new URL(url);
                    connection = (HttpURLConnection) url_.openConnection();
                    r = sendRequest(connection, type, headers, body, timeout);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed URL or connection is a local failure: -1, as HttpConnection reports it.
                if (r == null) {
                    r = new Response();
                    r.Code = -1;
                }
                return r;
            }

            @Override
            protected void onPostExecute(Response response) {

                // Each header becomes one row: its name followed by all its values, e.g.
                // Set-Cookie with two values gives {"Set-Cookie", a, b}; the null name
                // HttpURLConnection uses for the status line passes through as is.
                String[][] headers = null;
                if(response.Headers != null) {
                    headers = new String[response.Headers.size()][];
                    int index = 0;
                    for (Map.Entry<String, List<String>> header : response.Headers.entrySet()) {
                        String key = header.getKey();
                        List<String> values = header.getValue();

                        headers[index] = new String[values.size()+1];
                        headers[index][0] = key;
                        for(int j=0; j<values.size(); j++)
                            headers[index][j+1] = values.get(j);
                        index++;
                    }
                }
                onResponse(response.Code, response.Message, headers, response.ContentIStream);
                // Disconnecting comes only after onResponse returns, because the body stream
                // belongs to this connection and disconnecting releases it.
                if (connection != null)
                    connection.disconnect();
            }
        };
        task.execute();
    }

    /**
     * Fills the Response step by step; on any exception the fields set so far are kept, so Code
     * stays 0 when the failure comes before the status is read.
     */
    public static Response sendRequest(HttpURLConnection connection, int type, String[][] headers, String body, int timeout){
        Response r = new Response();
        try
        {
            // Only the first two entries of each row are used, as header name and value.
            for(String[] pair : headers)
            {
                final String key = pair[0];
                final String value = pair[1];
                connection.setRequestProperty(key, value);
            }
            connection.setDoInput(true);
            // setDoOutput is on only when there is a body, since HttpURLConnection may turn a GET
            // into a POST because of it.
            connection.setDoOutput(body != null);
            connection.setConnectTimeout(timeout);
            // type is a position in Type's declaration, 0 for GET up to 8 for PATCH; a number
            // outside that range throws and lands in the catch below.
            connection.setRequestMethod(Type.values()[type].toString());

            if (body != null)
                connection.getOutputStream().write(body.getBytes());


            int responseCode =  connection.getResponseCode();
            r.Code = responseCode;
            r.Message = connection.getResponseMessage();
            r.Headers = connection.getHeaderFields();
            r.ContentIStream = null;
            // A 204 response has no body, so no stream is opened; for 4xx and 5xx codes
            // getInputStream throws, leaving Code, Message and Headers set and the stream null.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT)
                r.ContentIStream = connection.getInputStream();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * values()[type] selects by declaration order, so reordering the constants changes which
     * method each number picks.
     */
    private enum Type {
        Get(0),
        Head(1),
        Post(2),
        Put(3),
        Delete(4),
        Trace(5),
        Options(6),
        Connect(7),
        Patch(8);

        private int _type;

        Type(int type) {
            _type = type;
        }

        @Override
        public String toString(){
            // Anything not matched earlier becomes PATCH.
            return this == Get ? "GET" : this == Head ? "HEAD" : this == Post ? "POST" : this == Put ? "PUT" : this == Delete ? "DELETE" : this == Trace ? "TRACE" : this == Options ? "OPTIONS" : this == Connect ? "CONNECT" : "PATCH";
        }
    }
}
