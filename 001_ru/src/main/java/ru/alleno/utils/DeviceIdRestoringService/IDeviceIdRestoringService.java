/*
 * Retrofit declaration that POSTs a JSON body to a per-call path segment and returns the JSON
 * reply.
 */
package ru.alleno.utils.DeviceIdRestoringService;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IDeviceIdRestoringService {
    @POST("/{destinationURL}")
    Call<JsonObject> getDeviceId(@Path("destinationURL") String url, @Body JsonObject postData);
}
