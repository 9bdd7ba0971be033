/*
 * Asks a web service to restore a device's identifiers from an email and a license key or
 * activation code. The constructor takes the HTTP client and stores both inputs; call() builds a
 * Retrofit worker on that client, posts the two values as a JSON object and blocks on execute()
 * until the reply arrives. A successful reply with a body is read into RestoredIds, while an error
 * status, an empty body or any exception is logged and yields null, so callers must check for null
 * rather than catch.
 */
package ru.alleno.licensing.restore.DeviceIdRestoringService;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.alleno.apnetworking.NetworkHTTPClient;
import ru.alleno.apnetworking.utils.Url;
import ru.alleno.utils.Logging.FLog;

public class DeviceIdRestoringService implements Callable<RestoredIds> {
    private final String TAG = "DeviceIdRestoringService";

    /**
     * Obtained once per instance and reused by every worker built in createWorker.
     */
    private final OkHttpClient _client;
    private String _email;
    private String _activationCodeOrLicense;

    public DeviceIdRestoringService(Context context, String email, String activationCodeOrLicense) {
        NetworkHTTPClient NetworkHttpClient = new NetworkHTTPClient();
        _client = NetworkHttpClient.get(context);

        _email = email;
        _activationCodeOrLicense = activationCodeOrLicense;
    }

    private IDeviceIdRestoringService createWorker(String endpointURL) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = (new Retrofit.Builder())
                .client(_client)
                .baseUrl(endpointURL)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit
                .create(IDeviceIdRestoringService.class);
    }

    private static class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    // A declared length of zero becomes a null body instead of a Gson parse error;
                    // an unknown length, reported as -1, still goes to Gson.
                    if (body.contentLength() == 0) return null;
                    return delegate.convert(body);
                }
            };
        }
    }

    @Override
    public RestoredIds call() throws Exception {
        RestoredIds restoredIds = null;

        try {
            IDeviceIdRestoringService deviceIdRestoringService = createWorker(Url.APONLINE_URL);

            JsonObject postData = new JsonObject();
            postData.addProperty("Email", _email);
            postData.addProperty("LicenseKeyOrActivationCode", _activationCodeOrLicense);

            Call<JsonObject> call = deviceIdRestoringService
                    .getDeviceId(Url.RESTORE_DEVICE, postData);

            Response<JsonObject> response = call.execute();

            if(response.isSuccessful()) {
                // Reached when the server answered with an empty body, through the converter
                // above.
                if(null == response.body())
                    return restoredIds;

                // A missing key makes get return null and getAsString throw, which the generic
                // catch turns into a null result.
                String mdmId = response.body().get("MDMId").getAsString();
                String dId = response.body().get("HardwareId").getAsString();

                FLog.INSTANCE.e(TAG, "call() successful: dId (" + dId + "), (" + mdmId + ")");

                // HardwareId becomes the device id and MDMId the second value, matching the
                // constructor's parameter order.
                restoredIds = new RestoredIds(dId, mdmId);
            } else {
                ResponseBody errorBody = response.errorBody();
                FLog.INSTANCE.e(TAG, "call() bad response: " + (errorBody != null ? errorBody.string()  : ""));
            }

        } catch (HttpException e) {
            FLog.INSTANCE.e(TAG, "call() http exception: " + e.message());
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "call() exception: " + e.getMessage());
        }

        return restoredIds;
    }
}
