package ru.alleno.licensing.restore.DeviceIdRestoringService;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit contract for the restore request: one POST whose path is supplied per call and whose
 * body is the JSON object.
 */
public interface IDeviceIdRestoringService {

    @POST("/{destinationURL}")
    Call<JsonObject> getDeviceId(@Path("destinationURL") String destinationURL, @Body JsonObject postData);
}
