/*
 * Decides whether the running device is on a remote list of photo-exceptional brand and model
 * pairs. init records Build.BRAND, Build.MODEL and the Context, and must run before any other call
 * because every later step reads them. checkModelsListOnServer fetches a JSON list in the
 * background and, when an entry matches the device, stores that brand and model in
 * SharedPreferences. isModel then answers from that cache, or from the built-in default list when
 * the cache yields an empty model.
 */
package ru.alleno.agentp2.RemoteSettingsPhoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.alleno.agentp2.Settings.IRemoteMTSettings;
import ru.alleno.agentp2.Settings.model.AndroidModel;
import ru.alleno.apnetworking.NetworkHTTPClient;
import ru.alleno.utils.AsyncCall;
import ru.alleno.utils.Logging.FLog;

public enum PhotoExceptionalModels {
    instance;

    private static final String TAG = "PhotoExcModels";

    private static final String ANDROID_PHOTO_EXCEPTIONAL_MODELS = "PHOTO_EXCEPTIONAL_MODELS";

    private static final String BASE_URL = "https://remote-settings.example";

    /**
     * Fallback list, consulted by isModel only when the cached model is empty.
     */
    private static AndroidModel[] defaultAndroidModels = {

    };

    /**
     * Retrofit service, built on the first getHttpClient call and reused afterwards.
     */
    private IRemoteMTSettings _client;
    private Context _context;

    private String currentBrand;
    private String currentModel;

    public void init(Context context) {
        currentBrand = Build.BRAND;
        currentModel = Build.MODEL;
        FLog.INSTANCE.i(TAG, "phone brand [" + currentBrand + "] model [" + currentModel + "]");
        _context = context;
        getAndroidModelFromCache();
    }

    public void checkModelsListOnServer() {
        // The fetched JsonObject arrives as data in onPostExecute. getModelsListFromServer returns
        // an empty object rather than null on any failure, so size 0 means there is nothing to
        // parse and the cached model stays unchanged.
        new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
            @Override
            public Object doInBackground(Object[] data) {
                return getModelsListFromServer();
            }
        }, new AsyncCall.OnPostExecuteOperation() {
            @Override
            public void onPostExecute(Object data) {
                JsonObject json = (JsonObject) data;
                if (json.size() != 0) {
                    // Malformed entries, such as a brand that is not a string or models that is
                    // not an array, throw from the Gson getters and are only logged here.
                    try {
                        androidModelsHandel(json);
                    } catch (Exception e) {
                        FLog.INSTANCE.i(TAG, "Parse JSON error: " + e.getMessage());
                    }
                }
            }
        }).execute();
    }

    /**
     * Runs the request synchronously, so it must be called off the main thread, as
     * checkModelsListOnServer does. HTTP errors, a null body and exceptions all collapse to an
     * empty JsonObject.
     */
    JsonObject getModelsListFromServer() {
        JsonObject retrieveObject;
        try {
            Response<JsonObject> response = getHttpClient().getPhotoExcModelsList().execute();
            if (response.isSuccessful()) {
                retrieveObject = response.body();
                if (retrieveObject == null) {
                    retrieveObject = new JsonObject();
                }
                FLog.INSTANCE.i(TAG, "getAndroidModelsListFromServer: " + retrieveObject);
            } else {
                FLog.INSTANCE.e(TAG, "getAndroidModelsListFromServer: error " + response.message());
                retrieveObject = new JsonObject();
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "getAndroidModelsListFromServer: error " + e.getMessage());
            retrieveObject = new JsonObject();
        }
        return retrieveObject;
    }

    public IRemoteMTSettings getHttpClient() {
        if (_client == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            // The base URL comes from the system property ru.alleno.remote.settings.url when it is
            // set, otherwise BASE_URL. Retrofit tries converters in the order they were added, so
            // the scalars converter handles plain types and the lenient Gson converter handles
            // JsonObject.
            _client = new Retrofit.Builder()
                    .client(new NetworkHTTPClient().get(_context))
                    .baseUrl(System.getProperty("ru.alleno.remote.settings.url", BASE_URL))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build().create(IRemoteMTSettings.class);
        }
        return _client;
    }

    /**
     * Expects {"PhotoExceptionalModels":[{"brand":"X","models":["A","B"]}]}, and skips any brand
     * entry that lacks brand or models. Each matching pair overwrites the cache, so with two
     * matches the last one is kept. Non-matching pairs never clear an earlier cached match.
     */
    void androidModelsHandel(JsonObject androidModelsJson) {
        if (androidModelsJson.has("PhotoExceptionalModels")) {
            final JsonArray brandsList = androidModelsJson.get("PhotoExceptionalModels").getAsJsonArray();
            for (JsonElement brandItem : brandsList) {
                final JsonObject brandObj = brandItem.getAsJsonObject();
                if (brandObj.has("brand")) {
                    final String brand = brandObj.get("brand").getAsString();
                    if (brandObj.has("models")) {
                        final JsonArray modelsList = brandObj.get("models").getAsJsonArray();
                        for (JsonElement modelItem : modelsList) {
                            final String model = modelItem.getAsString();
                            AndroidModel item = new AndroidModel(brand, model);
                            if (item.isSameModel(currentBrand, currentModel)) {
                                FLog.INSTANCE.i(TAG, "Brand " + brand + " model " + model + " find on server");
                                saveLicenseStateInCache(item);
                            }
                        }
                    }
                }
            }
        }
    }

    private void saveLicenseStateInCache(AndroidModel androidModel) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        SharedPreferences.Editor prefEditor = _context.getSharedPreferences(ANDROID_PHOTO_EXCEPTIONAL_MODELS, Context.MODE_PRIVATE).edit();
        prefEditor.putString("BRAND", androidModel.getBrand());
        prefEditor.putString("MODEL", androidModel.getModel());
        prefEditor.apply();
    }

    /**
     * Missing keys default to empty strings. Any exception, such as _context still being null
     * before init, also yields an empty model.
     */
    private AndroidModel getAndroidModelFromCache() {
        AndroidModel model;
        try {
            SharedPreferences prefs = _context.getSharedPreferences(ANDROID_PHOTO_EXCEPTIONAL_MODELS, Context.MODE_PRIVATE);
            model = new AndroidModel(
                    prefs.getString("BRAND", ""),
                    prefs.getString("MODEL", "")
            );
        } catch (Exception e) {
            e.printStackTrace();
            model = new AndroidModel("", "");
        }
        return model;
    }

    /**
     * A non-empty cache decides the answer alone: the default list is not consulted even when the
     * cached pair differs from this device.
     */
    public boolean isModel() {
        boolean result;
        AndroidModel modelInCash = getAndroidModelFromCache();
        if (modelInCash.isEmpty()) {
            result = findCurrentModelInDefaultList();
        } else {
            if (modelInCash.isSameModel(currentBrand, currentModel)) {
                FLog.INSTANCE.i(TAG, "PhotoExceptionalModels Brand " + currentBrand + " model " + currentModel + " TRUE");
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    private boolean findCurrentModelInDefaultList() {
        boolean result = false;
        for (AndroidModel item : defaultAndroidModels) {
            // Brand and model are both compared ignoring case, and the loop stops at the first
            // match.
            if (currentBrand.equalsIgnoreCase(item.getBrand()) &&
                    currentModel.equalsIgnoreCase(item.getModel())) {
                result = true;
                break;
            }
        }
        return result;
    }

}
