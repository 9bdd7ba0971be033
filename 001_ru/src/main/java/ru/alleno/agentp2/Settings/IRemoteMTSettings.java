/*
 * Retrofit service declaring GET requests for two JSON option files, each returned as a Gson
 * JsonObject.
 */
package ru.alleno.agentp2.Settings;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IRemoteMTSettings {

    @GET("files/options/mt2/AndroidGo.json")
    Call<JsonObject> getAndroidGoList();

    @GET("files/options/mt2/PhotoExceptionalModels.json")
    Call<JsonObject> getPhotoExcModelsList();
}
