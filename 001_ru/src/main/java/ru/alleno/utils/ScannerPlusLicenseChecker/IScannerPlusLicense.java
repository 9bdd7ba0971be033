/*
 * Retrofit API for one GET request that returns license data as JSON from a relative path the
 * caller supplies.
 */
package ru.alleno.utils.ScannerPlusLicenseChecker;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IScannerPlusLicense {

    @GET("/{destinationURL}")
    Call<JsonObject> getLicenseData(@Path("destinationURL") String destinationURL);
}
