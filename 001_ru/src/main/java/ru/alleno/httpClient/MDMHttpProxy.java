/*
 * Relays an HTTP request to the `ru.alleno.mdm` package as a broadcast intent carrying a JSON
 * description of the request, and turns the JSON reply back into an Apache `HttpResponse` for a
 * listener. A call starts in `proxy`, which runs `addHeader`, `http2json` and `addMD5` in that
 * order and then broadcasts. The reply comes back through `httpProxyResponse` into
 * `buildL9HttpResponse`, which picks a listener callback. `init` must run before `proxy`, and the
 * singleton keeps one context and one listener for every request.
 */
package ru.alleno.httpClient;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.message.BasicStatusLine;

import ru.alleno.utils.Hasher;
import ru.alleno.utils.ImplicitBroadcastSender;
import ru.alleno.utils.Logging.FLog;

/**
 * A single enum constant makes this a process-wide singleton, so all callers share `_context` and
 * `_listener`.
 */
public enum  MDMHttpProxy {

    instance;

    /**
     * Set only by `init`; `proxy` dereferences it to send the broadcast, and a successful reply
     * passes it to `setL9ResponseEntity`.
     */
    private Context _context;
    /**
     * Holds only the latest caller's listener; a second `proxy` call before the first reply
     * arrives redirects that reply's callbacks to the newer listener.
     */
    private IHttpClientListener _listener;
    private final static String TAG = "MDMHttpProxy";

    public static final int PROTOCOL_VERSION = 1;
    public static final String source = "source";
    public static final String source_name = "mt";
    public static final String protocol = "protocol";
    public static final String hash = "hash";

    public static final String timestamp = "timestamp";

    private String proxyRequestAction = "ru.alleno.action.HTTP_PROXY_REQUEST";

    /**
     * Appended last to the hashed text in `addMD5` but never put into the intent itself.
     */
    public static final String alleNoHash = "SHARED_SECRET_PLACEHOLDER";

    public void init(Context context) {
        _context = context;
    }

    /**
     * Adds the source name and the protocol number as extras so the receiver can identify the
     * sender and the message format.
     */
    private Intent addHeader(Intent intent) {

        //Set Source
        intent.putExtra(source, source_name);

        //Set protocol
        intent.putExtra(protocol, PROTOCOL_VERSION);
        intent.putExtra(protocol, PROTOCOL_VERSION);

        return intent;
    }

    /**
     * Must run after the "data" extra is set, because that extra is part of the hashed text. For
     * time 5000 and data `{}`, the text is "5000 {} " followed by the shared value.
     */
    private Intent addMD5(Intent intent) {
        intent.putExtra(source, source_name);

        Date date = new Date();
        // `Date.getTime` returns milliseconds since the epoch, so the timestamp extra and the
        // hashed text both carry milliseconds.
        long timeInSeconds = date.getTime();
        intent.putExtra(timestamp, timeInSeconds);


        String textToHash = "" + timeInSeconds + " " + intent.getStringExtra("data") + " " + alleNoHash;
        String md5 = Hasher.getHash("MD5", textToHash);
        intent.putExtra(hash, md5);

        return intent;
    }

    /**
     * Builds an explicit-package intent, fills in the header, JSON payload and hash, and sends it;
     * the answer arrives later through `httpProxyResponse`.
     */
    public void proxy(IHttpClientListener listener, URL url, L9HttpRequest httpRequest){
        _listener = listener;

        Intent httpProxyRequest = new Intent();
        httpProxyRequest.setAction(proxyRequestAction);
        httpProxyRequest.setPackage("ru.alleno.mdm");

        // set proxy header
        httpProxyRequest = addHeader(httpProxyRequest);

        // The payload is serialised before `addMD5` so the hash covers the exact string the
        // receiver gets.
        String l9Request = http2json(url, httpRequest);

        httpProxyRequest.putExtra("data", l9Request);

        FLog.INSTANCE.i(TAG, proxyRequestAction + " --> " + nullSafety(httpRequest.getMethod()) + " " + url.getHost());

        // set proxy MD5
        httpProxyRequest = addMD5(httpProxyRequest);

        // send
        ImplicitBroadcastSender.sendImplicitBroadcast(_context.getApplicationContext(), httpProxyRequest);
    }

    /**
     * Flattens the request into one JSON object with method, host, optional port, address, query
     * params, content and headers. Null strings become "" so every listed key is present.
     */
    private String http2json(URL url, L9HttpRequest httpRequest) {

        JsonObject rootJsonObject = new JsonObject();

        // method
        rootJsonObject.addProperty("method", nullSafety(httpRequest.getMethod()));

        // host
        rootJsonObject.addProperty("host", nullSafety(url.getHost()));

        // port
        int port = url.getPort();
        if(port > 0) {
            rootJsonObject.addProperty("port", port + "");
        }

        // address
        rootJsonObject.addProperty("address", nullSafety(httpRequest.getAddress()));

        // get params
        HashMap<String, String> httpQueryParams = httpRequest.getQueryParams();
        JsonObject jsonQueryParams = new JsonObject();
        // Each entry becomes a string property, with a null key or value replaced by "".
        for(Map.Entry<String, String> entry : httpQueryParams.entrySet()) {
            jsonQueryParams.addProperty(nullSafety(entry.getKey()), nullSafety(entry.getValue()));
        }
        rootJsonObject.add("queryParams", jsonQueryParams);

        // contentType charset?
        if(httpRequest.getContentType() == L9HttpRequest.CONTENT_TYPE.STRING)
            rootJsonObject.addProperty("contentType", "UTF-8");

        // content
        rootJsonObject.addProperty("content", nullSafety(httpRequest.getContent()));

        // headers
        HashMap<String, String> httpHeaders = httpRequest.getHeaders();
        JsonObject jsonHeaders = new JsonObject();
        for(Map.Entry<String, String> entry : httpHeaders.entrySet()) {
            jsonHeaders.addProperty(nullSafety(entry.getKey()), nullSafety(entry.getValue()));
        }
        rootJsonObject.add("headers", jsonHeaders);

        String json = rootJsonObject.toString();
        if(json == null) json = "{}";

        return json;
    }

    /**
     * Maps null to "" so JSON properties and log text never hold null.
     */
    private String nullSafety(String param) {
        if(param == null) return "";
        else return param;
    }

    /**
     * A null reply is dropped without notifying the listener.
     */
    public void httpProxyResponse(String l9Response) {
        if(l9Response == null) return;

        Gson gson = new Gson();
        JsonObject rootJsonObject = gson.fromJson(l9Response, JsonObject.class);

        buildL9HttpResponse(rootJsonObject);
    }

    /**
     * A missing "status" defaults to 400, which routes the reply to `onServerError`. When
     * "clientException" is present, it takes priority over the body and headers, and only
     * `onClientError` is called.
     */
    void buildL9HttpResponse(JsonObject rootJsonObject){

        int statusCode = 400;
        if(rootJsonObject.has("status")) {
            statusCode = rootJsonObject.get("status").getAsInt();
        }

        // build org.apache.http.HttpResponse
        HttpResponseFactory factory = new DefaultHttpResponseFactory();
        HttpResponse response = factory.newHttpResponse(
                new BasicStatusLine(HttpVersion.HTTP_1_1, statusCode, null), null);

        HttpClientException.HttpClientError httpClientError = null;
        if(rootJsonObject.has("clientException")) {
            int clientExceptionCode = rootJsonObject.get("clientException").getAsInt();
            httpClientError = HttpClientException.getExceptionHandler(clientExceptionCode);

            _listener.onClientError(httpClientError, new L9HttpResponse(response));
        }
        else {

            // set body
            if(rootJsonObject.has("body")) {
                // The body is re-encoded as UTF-8; an encoding failure is reported as an IO client
                // error and stops all further processing.
                String body = nullSafety(rootJsonObject.get("body").getAsString());
                try {
                    StringEntity stringEntity = new StringEntity(body, "UTF-8");
                    response.setEntity(stringEntity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    _listener.onClientError(HttpClientException.HttpClientError.IO, new L9HttpResponse(response));
                    return;
                }
            }

            // set headers
            if(rootJsonObject.has("headers")) {
                JsonObject headers = rootJsonObject.get("headers").getAsJsonObject();
                for(Map.Entry<String, JsonElement> entry : headers.entrySet()) {

                    // Every header value must be a JSON array; each element is added as a separate
                    // header under the same name.
                    JsonArray headerValues = entry.getValue().getAsJsonArray();
                    for(JsonElement headerValue : headerValues) {
                        response.addHeader(entry.getKey(), headerValue.getAsString());
                    }

                }
            }

            // Create L9HttpResponse
            L9HttpResponse l9HttpResponse = new L9HttpResponse(response);

            // listener callbacks
            if(isSuccessful(statusCode)) {
                // On 2xx, the entity is attached first and `onGetResponse` is called only if that
                // succeeds; IO failures map to IO errors, and `HttpClientException` passes its own
                // error.
                try {
                    l9HttpResponse.setL9ResponseEntity(_context, _listener);
                    _listener.onGetResponse(l9HttpResponse);
                } catch (IOException e) {
                    e.printStackTrace();
                    _listener.onClientError(HttpClientException.HttpClientError.IO, new L9HttpResponse(response));

                } catch (HttpClientException e) {
                    _listener.onClientError(e.getError(), new L9HttpResponse(response));
                }
            }
            else {
                _listener.onServerError(new L9HttpResponse(response));
            }
        }
    }

    /**
     * Only 200 through 299 count as success; for example, 204 returns true and 300 returns false.
     */
    private boolean isSuccessful(int statusCode) {
        if(statusCode >= 200 && statusCode < 300) return true;
        else return false;
    }

}
