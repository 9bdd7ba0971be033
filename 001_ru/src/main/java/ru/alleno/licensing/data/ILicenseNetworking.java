package ru.alleno.licensing.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API сервера лицензирования (пути относительно адреса сервера).
 */
public interface ILicenseNetworking {

	@HEAD("api/licensing")
	Call<Void> headMethod();

	@GET("api/licensing/DeviceActivationCode")
	Call<String> getDeviceActivationCode(@Query("code") String code);

	@POST("api/licensing/Activate")
	Call<JsonElement> activate(@Header("Content-Type") String contentType, @Body JsonObject body);

	/** Аргументы уже закодированы вызывающим. */
	@GET("api/licensing/Verify")
	Call<JsonElement> verify(@Query(value = "configName", encoded = true) String configName,
							 @Query(value = "version", encoded = true) String version,
							 @Query(value = "md5", encoded = true) String md5,
							 @Query(value = "counter", encoded = true) String counter);

	@GET("api/licensing/License")
	Call<String> getLicense();

	@GET("api/licensing/OfflineLicenseInfoUrls")
	Call<JsonElement> getOfflineLicenseInfoUrls();

	@GET("api/licensing/DeviceCleaning")
	Call<JsonElement> verifyDeviceCleaning();
}
