/*
 * Decides whether the running device should be treated as an Android Go model, using a built-in
 * brand/model list plus a brand/model pair cached in SharedPreferences. init stores the context
 * that every preference and HTTP-client path needs, so it must run first. checkModelsListOnServer
 * fetches a JSON list through a lazily built Retrofit client, then scans it and caches any entry
 * matching Build.BRAND and Build.MODEL. isModel checks the built-in list first and falls back to
 * the cached pair, so a server match keeps counting on later runs without a new fetch.
 */
package ru.alleno.agentp2.AndroidGo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ru.alleno.agentp2.Settings.IRemoteMTSettings;
import ru.alleno.agentp2.Settings.model.AndroidModel;
import ru.alleno.agentp2.Settings.model.BQModel;
import ru.alleno.agentp2.Settings.model.DexpModel;
import ru.alleno.agentp2.Settings.model.DigmaModel;
import ru.alleno.agentp2.Settings.model.GoogleModel;
import ru.alleno.agentp2.Settings.model.HonorModel;
import ru.alleno.agentp2.Settings.model.ItelModel;
import ru.alleno.agentp2.Settings.model.KenshiModel;
import ru.alleno.agentp2.Settings.model.LenovoModel;
import ru.alleno.agentp2.Settings.model.OppoModel;
import ru.alleno.agentp2.Settings.model.PocoModel;
import ru.alleno.agentp2.Settings.model.RealmeModel;
import ru.alleno.agentp2.Settings.model.RedmiModel;
import ru.alleno.agentp2.Settings.model.SamsungModel;
import ru.alleno.agentp2.Settings.model.TeclastModel;
import ru.alleno.agentp2.Settings.model.TecnoModel;
import ru.alleno.agentp2.Settings.model.ZteModel;
import ru.alleno.apnetworking.NetworkHTTPClient;
import ru.alleno.utils.AsyncCall;
import ru.alleno.utils.Logging.FLog;

public enum AndroidGo {
    instance;

    private static final String TAG = "AndroidGo";
    private static final String ANDROID_GO = "ANDROID_GO";
    /**
     * Fallback base URL for the settings request, used when the system property below is not set.
     */
    private static final String TAKWOT = "https://mt-settings.example";
    /** Адрес настроек (настройка ru.alleno.mt.settings.url, по умолчанию TAKWOT). */
    private static String settingsUrl() {
        // Returns the system property if it is set and otherwise the built-in default, so the
        // endpoint can be changed without editing code.
        return System.getProperty("ru.alleno.mt.settings.url", TAKWOT);
    }
    /**
     * Built on the first getHttpClient call and reused for the life of the enum instance.
     */
    private IRemoteMTSettings _client;
    /**
     * Null until init runs; the SharedPreferences and HTTP-client paths all read it.
     */
    private Context _context;

    /**
     * Entries are matched in findCurrentModelInDefaultList through getBrand() and getModel(), so
     * each subclass only needs to supply the model string shown here.
     */
    private static AndroidModel[] defaultAndroidModels = {
            // Список моделей Android Go
            // Для идентификации модели сравниваются оба поля Build.BRAND и Build.MODEL.
            new ItelModel("P651L"),
            new ItelModel("itel L6006"),

            new BQModel("BQ-9055L"),
            new BQModel("BQ-7082G"),
            new BQModel("BQ-7055L"),

            new DexpModel("G450 One"),
            new DexpModel("Ursus H370"),
            new DexpModel("S670"),
            new DexpModel("K28"),
            new DexpModel("K41"),
            new DexpModel("B38"),

            new RealmeModel("C21"),
            new RealmeModel("RMX3201"),
            new RealmeModel("RMX3630"),
            new RealmeModel("RMX5131"),

            new OppoModel("A91"),
            new OppoModel("A91 2019"),
            new OppoModel("A91 5G"),
            new OppoModel("CPH2743"),

            new RedmiModel("23028RNCAG"),
            new RedmiModel("23129RN51X"),
            new RedmiModel("24048RN6CG"),
            new RedmiModel("25028RN03A"),

            new SamsungModel("SM-A035F"),
            new SamsungModel("SM-A035F/DS"),
            new SamsungModel("SM-A035M"),
            new SamsungModel("SM-A035G"),
            new SamsungModel("SM-A032F"),
            new SamsungModel("SM-A013F"),

            new DigmaModel("R8 DA1C8P02"),

            new HonorModel("JMS-L09"),

            new KenshiModel("E38"),

            new LenovoModel("Lenovo TB-7306X"),

            new PocoModel("2305EPCC4G"),
            new PocoModel("2312BPC51X"),

            new TeclastModel("P80_EEA"),

            new TecnoModel("TECNO T1102"),
            new TecnoModel("T1102"),

            new GoogleModel("Pixel 8"),

            new ZteModel("ZTE Blade A51RU")
    };

    /**
     * Инициализация: логирует бренд и модель устройства и читает сохранённую модель из кеша
     *
     * @param context контекст приложения
     */
    public void init(Context context) {
        FLog.INSTANCE.i(TAG, "phone brand [" + Build.BRAND
                + "] model [" + Build.MODEL + "]");
        _context = context;
        getAndroidModelFromCache();
    }

    /**
     * Загрузка списка android go моделей с сервера и сохранение текущей модели в кеш, если она есть в списке
     */
    public void checkModelsListOnServer() {
        // The server fetch is passed as the background operation, and its result is handed to the
        // post-execute operation, which parses it.
        new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
            @Override
            public Object doInBackground(Object[] objects) {
                return AndroidGo.instance.getAndroidGoListFromServer();
            }
        }, new AsyncCall.OnPostExecuteOperation() {
            @Override
            public void onPostExecute(Object result) {
                // getAndroidGoListFromServer never returns null, because every path assigns a new
                // or received object. An empty object signals a failed request, an error or a
                // missing body, and parsing is skipped.
                JsonObject androidGoList = (JsonObject) result;
                if (androidGoList.size() != 0) {
                    // Gson's getAs* calls throw when the JSON has an unexpected shape, for example
                    // when "androidGo" is not an array. The throw stops the scan, but pairs saved
                    // before it stay saved.
                    try {
                        AndroidGo.instance.androidModelsHandel(androidGoList);
                    } catch (Exception pe) {
                        FLog.INSTANCE.i(TAG, "Parse JSON error: " + pe.getMessage());
                    }
                }
            }
        }).execute();
    }

    /**
     * Загрузка списка моделей android go с помощью Retrofit
     */
    JsonObject getAndroidGoListFromServer() {
        JsonObject androidGoList = null;
        try {
            Response<JsonObject> response = getHttpClient().getAndroidGoList().execute();
            // A non-2xx status is logged with the HTTP message and yields an empty object rather
            // than null.
            if (response.isSuccessful()){
                // The body of a successful response may still be null. It is then replaced
                // with an empty object, which onPostExecute skips.
                androidGoList = response.body();
                if (androidGoList == null) {
                    androidGoList = new JsonObject();
                }
            } else {
                FLog.INSTANCE.e(TAG, "getAndroidGoListFromServer: error " + response.message());
                androidGoList = new JsonObject();
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "getAndroidGoListFromServer: error " + e.getMessage());
            androidGoList = new JsonObject();
        }
        return androidGoList;
    }

    /**
     * Lenient Gson accepts slightly malformed JSON. Retrofit tries converters in the order they
     * are added, so String and primitive return types go to the scalars converter and other types
     * go to Gson.
     */
    public IRemoteMTSettings getHttpClient(){
        if(this._client == null){
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            Retrofit build = new Retrofit.Builder()
                    .client(new NetworkHTTPClient().get(_context))
                    .baseUrl(settingsUrl())
                    .addConverterFactory(ScalarsConverterFactory.create()) // поддержка String
                    .addConverterFactory(GsonConverterFactory.create(gson)) // поддержка JSON
                    .build();
            this._client = build.create(IRemoteMTSettings.class);
        }
        return this._client;
    }

    /**
     * Expects {"androidGo":[{"brand":"B","models":["M1","M2"]}]}. Entries without "brand" or
     * "models" are skipped. Each model that matches the device is written to the cache, so a later
     * match overwrites an earlier one. For example, if both M1 and M2 matched, M2 would be the
     * pair left in the cache.
     */
    void androidModelsHandel(JsonObject list) {
        if (list.has("androidGo")) {
            JsonArray androidGoList = list.get("androidGo").getAsJsonArray();
            Iterator<JsonElement> itr = androidGoList.iterator();
            while (itr.hasNext()) {

                JsonObject obj = itr.next().getAsJsonObject();
                if (obj.has("brand")) {
                    String brand = obj.get("brand").getAsString();

                    if (obj.has("models")) {
                        JsonArray modelsList = obj.get("models").getAsJsonArray();
                        Iterator<JsonElement> itrModels = modelsList.iterator();
                        while (itrModels.hasNext()) {
                            String model = itrModels.next().getAsString();
                            // Comparison is delegated to AndroidModel.isSameModel, the same check
                            // isModel uses for the cached pair.
                            AndroidModel androidModel = new AndroidModel(brand, model);
                            if (androidModel.isSameModel(Build.BRAND, Build.MODEL)) {
                                FLog.INSTANCE.i(TAG, "Brand " + brand + " model " + model + " find on server");
                                saveLicenseStateInCache(androidModel);
                            }
                        }
                    }
                }
            }
        }
    }

    private void saveLicenseStateInCache(AndroidModel model) {
        // Uses the private "ANDROID_GO" preference file with keys BRAND and MODEL, which
        // getAndroidModelFromCache reads back.
        SharedPreferences shPref = _context.getSharedPreferences(ANDROID_GO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shPref.edit();
        editor.putString("BRAND", model.getBrand());
        editor.putString("MODEL", model.getModel());
        // apply() commits to memory at once and writes to disk in the background, so a following
        // read in this process already sees the new pair.
        editor.apply();
    }

    /**
     * Never returns null. Missing keys default to empty strings, and any exception, such as init
     * not having run, also yields an empty pair.
     */
    private AndroidModel getAndroidModelFromCache() {
        AndroidModel result = null;
        try {
            SharedPreferences shPref = _context.getSharedPreferences(ANDROID_GO, Context.MODE_PRIVATE);
            result = new AndroidModel(shPref.getString("BRAND", ""), shPref.getString("MODEL", ""));

        } catch (Exception e) {
            e.printStackTrace();
            result = new AndroidModel("", "");
        }
        return result;
    }

    /**
     * The built-in list wins. The cached pair is consulted only when the device is absent from
     * that list and the cache is not empty.
     */
    public boolean isModel() {
        boolean result = false;
        boolean isModelInList = findCurrentModelInDefaultList();
        if (isModelInList)
            result = true;
        else {
            AndroidModel savedInCashModel = getAndroidModelFromCache();
            if (!savedInCashModel.isEmpty()) {
                result = savedInCashModel.isSameModel(Build.BRAND, Build.MODEL);
            }
        }
        return result;
    }

    /**
     * Both fields are compared ignoring case, and the loop stops at the first hit. For example, a
     * device MODEL "abc" matches a list entry "ABC" when the brands also match.
     */
    private boolean findCurrentModelInDefaultList() {
        boolean result = false;
        for (AndroidModel defaultModel : defaultAndroidModels) {
            if (Build.BRAND.equalsIgnoreCase(defaultModel.getBrand())
                    && Build.MODEL.equalsIgnoreCase(defaultModel.getModel())) {
                result = true;
                break;
            }
        }
        return result;
    }
}
