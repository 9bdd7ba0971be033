package ru.alleno.apnetworking;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import ru.alleno.apnetworking.utils.Signer;

public class NetworkHTTPClient {

    /**
     * Set once per instance and captured by every client that get builds.
     */
    private final boolean _isAuthenticationRequired;

    public NetworkHTTPClient() {
        // The no-argument form turns request signing on.
        this(true);
    }

    public NetworkHTTPClient(boolean isAuthenticationRequired) {
        _isAuthenticationRequired = isAuthenticationRequired;
    }

    /**
     * Each call creates a new OkHttpClient; the context is kept by the interceptor and passed to
     * Signer.sign on every request.
     */
    public OkHttpClient get(final Context context) {
        return generateOkHttpClient(context, _isAuthenticationRequired).build();
    }

    /**
     * Returns max-age 10 min, min-fresh 1 min, max-stale 30 s; used both on outgoing requests and
     * as the rewritten response header.
     */
    private static CacheControl getCacheControlParameters() {
        final CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
        cacheControlBuilder.maxAge(10, TimeUnit.MINUTES);
        cacheControlBuilder.minFresh(1, TimeUnit.MINUTES);
        cacheControlBuilder.maxStale(30, TimeUnit.SECONDS);
        return cacheControlBuilder.build();
    }

    private OkHttpClient.Builder generateOkHttpClient(final Context context, final boolean isAuthenticationRequired) {

        final OkHttpClient.Builder okHttpBuilder = new OkHttpClient().newBuilder();

        // Connecting must finish within 30 s, but reads and writes may take up to 10 min each.
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(10, TimeUnit.MINUTES);
        okHttpBuilder.writeTimeout(10, TimeUnit.MINUTES);

        // Redirect (3xx) responses are returned to the caller instead of being followed.
        okHttpBuilder.followRedirects(false);

        // Interceptor for auth, cache headers and request logging
        final Interceptor headersInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();

                if (isAuthenticationRequired) {
                    try {
                        // The body is written into a buffer only to get the bytes that are signed;
                        // a request with no body is signed over an empty byte array.
                        final RequestBody requestBody = chain.request().body();
                        String s_requestBody = null;

                        final Buffer buffer =  new Buffer();
                        if (requestBody != null) {
                            requestBody.writeTo(buffer);
                            s_requestBody = buffer.readUtf8();
                            buffer.flush();
                            buffer.clear();
                            buffer.close();
                        }

                        final String authToken = Signer.sign(context, (s_requestBody != null) ? s_requestBody.getBytes() : new byte[0]);

                        // A null or empty token still lets the request go out, just without
                        // Authorization.
                        if ((authToken != null) && !authToken.isEmpty()) {
                            requestBuilder.addHeader("Authorization", authToken);
                        } else {
                            Log.d("AP_DEVICEID_TRACE", "[NetworkHTTPClient] Auth token is null/empty, skipping Authorization header");
                        }

                    } catch (Exception e) {
                        // Any signing failure is printed and swallowed, so the request continues
                        // unsigned.
                        e.printStackTrace();
                    }
                }

                // Percent-escapes in the URL are decoded and the result is parsed again by the
                // builder; URLDecoder also turns "+" into a space.
                requestBuilder.url(URLDecoder.decode(chain.request().url().toString()));

                // Add cache params to request
                requestBuilder.cacheControl(getCacheControlParameters());

                Request request = requestBuilder.build();

                // elapsedRealtime is monotonic, so a wall-clock change cannot skew timing; for
                // example, t1=1000 and t2=3500 log as 2.500 sec.
                long t1 = SystemClock.elapsedRealtime();
                // Only the logged copy of the headers drops Authorization, and the hash code pairs
                // this line with its response line.
                Log.w("agentp2_network", String.format(Locale.US, "[ID: %d] ---> [%s] %s\n%s",
                        request.hashCode(),
                        request.method(),
                        request.url().toString(),
                        request.headers().newBuilder().removeAll("Authorization").build().toString()));

                Response response = chain.proceed(request);
                long t2 = SystemClock.elapsedRealtime();

                // Non-2xx codes are logged at error level.
                if (response.isSuccessful()) {
                    Log.i("agentp2_network", String.format(Locale.US, "[ID: %d] <--- [%d] %s (%.3f sec)",
                            request.hashCode(),
                            response.code(),
                            response.message(),
                            (t2 - t1) / 1000f));
                    Log.i("agentp2_simple_network", String.format(Locale.US, "[%s] [%d] %s (%.3f sec)",
                            request.method(),
                            response.code(),
                            request.url().toString(),
                            (t2 - t1) / 1000f));
                } else {
                    Log.e("agentp2_network", String.format(Locale.US, "[ID: %d] <--- [%d] %s (%.3f sec)",
                            request.hashCode(),
                            response.code(),
                            response.message(),
                            (t2 - t1) / 1000f));
                    Log.e("agentp2_simple_network", String.format(Locale.US, "[%s] [%d] %s (%.3f sec)",
                            request.method(),
                            response.code(),
                            request.url().toString(),
                            (t2 - t1) / 1000f));
                }

                // The server's caching headers are overridden, so callers see the client's own
                // directives.
                return response.newBuilder()
                        .header("Cache-Control", getCacheControlParameters().toString())
                        .removeHeader("Pragma")
                        .build();
            }
        };

        // Add interceptor
        okHttpBuilder.interceptors().add(headersInterceptor);

        // The builder is returned unbuilt, and get calls build.
        return okHttpBuilder;
    }
}
