package ru.alleno.licensing.domain.emergencyMode;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.licensing.LicenseData;
import ru.alleno.licensing.data.Models.DeviceId;
import ru.alleno.utils.Logging.FLog;

/**
 * Экстренный режим библиотеки лицензирования.
 *
 * <p>Приложение вызывает метод {@link #init(Context)}, после чего параметры режима
 * читаются из {@link SharedPrefs}.</p>
 *
 * <p>Через {@link #sendDeviceInfo(Context)} данные устройства отправляются на WebDAV.</p>
 */
public class EmergencyMode {

    private static final String LOG_TAG = "EmergencyMode";

    private static final byte[] encodedUrl = new byte[]{};

	private static final byte[] encodedLogin = new byte[]{};

    private static final byte[] encodedPassword = new byte[]{};

    private Context context;

    /**
     * Здесь хранится список адресов серверов, с которых читается дата истечения для экстренного режима
     */
    private List<String> mExpiringServersUrls = new ArrayList<>();

    /**
     * Время экстренного режима, до которого он действует
     */
    private Long mExpiringDate = 0L;

    /**
     * true: время экстренного режима не задано, т.е. он никогда не заканчивается
     */
    private boolean mIsEndless = false;

    /**
     * Интервал времени (в миллисекундах), раз в который позволено обновлять время
     */
    private static final long UPDATE_INTERVAL_MS = 2L /* ч */ * 60 * 60 * 1000;

    /**
     * Формат даты, получаемой с серверов
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Таймаут на чтение единичного запроса
     */
    private static final int READ_TIMEOUT_MS = 5000;

    /**
     * Таймаут соединения установки единичного запроса
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * Хэндлер главного потока, на котором получим результат обновления срока истечения
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            updateParametersFromPrefs("init");
            FLog.INSTANCE.i(LOG_TAG, "init: LicenseEmergencyMode = " + EmergencyMode.description());

        } else {
            Log.w(LOG_TAG, "EmergencyMode already init!");
        }
    }

    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("EmergencyMode not initialised! Call init()!");
        }
        return context;
    }

    /**
     * Единственный конструктор
     */
    private EmergencyMode() {
    }

    /**
     * Singleton через вложенный класс-держатель.
     *
     * @return экземпляр Singleton-класса {@link EmergencyMode}
     */
    public static EmergencyMode getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Держатель единственного экземпляра {@link EmergencyMode}.
     */
    private static class Holder {
        static final EmergencyMode INSTANCE = new EmergencyMode();
    }

    /**
     * Вернёт производителя и модель устройства в нижнем регистре.
     */
    private static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER.trim().toLowerCase();
        String model = Build.MODEL.trim().toLowerCase();
        if (model.contains(manufacturer)) model = model.replace(manufacturer, "").trim();
        return manufacturer + " " + model;
    }

    /**
     * Возвращает имя файла, максимально похожее на inputName, с заменой недопустимых
     * символов на '_'
     */
    private static String sanitizeFileName(String inputName) {

        String result;
        if (inputName.trim().isEmpty()) {
            result = "unnamed";
        } else {
            StringBuilder sb = new StringBuilder();
            for (char c : inputName.toCharArray()) {
                if ("".indexOf(c) == -1 && c != '\u0000') {
                    sb.append(c);
                } else {
                    sb.append('_');
                }
            }
            result = sb.toString().replaceAll("", "").replace(" ", "_");
            if (result.isEmpty()) result = "unnamed";
        }
        return result;
    }

    /**
     * Кортеж данных для WebDAV: URL, логин и пароль
     */

    public static final class Triple<A, B, C> {
        public final A first;
        public final B second;
        public final C third;

        public Triple(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Возвращает кортеж данных для WebDAV
     */
    private static Triple<String, String, String> getWDData() {
        return new Triple<>(xorCode(encodedUrl), xorCode(encodedLogin), xorCode(encodedPassword));
    }

    /**
     * XOR байт-кодной переменной
     */
    private static String xorCode(byte[] original) {
        byte[] key = new byte[]{};

        byte[] result = new byte[original.length];

        for (int i = 0; i < original.length; i++) {
            byte xoredByte = (byte) (original[i] ^ key[i % key.length]);
            result[i] = (byte) xoredByte;
        }

        return new String(result);
    }

    /**
     * Функция отправки сведений об устройстве.
     */
    public static void sendDeviceInfo(Context context) {
        // получаем идентификатор устройства, на всякий случай в двух вариантах
        String deviceId;
        try {
            deviceId = DeviceId.getDeviceId(context);
            //noinspection ConstantConditions
            if (deviceId == null || deviceId.equals("")) {
                deviceId = SharedPrefs.getInstance(context).getWebDavDeviceId();
            }
        } catch (IOException e) {
            deviceId = SharedPrefs.getInstance(context).getWebDavDeviceId();
        }

        // файл со сведениями об устройстве
        File infoFile = new File(context.getFilesDir(), "DeviceInfo.apdi");

        String webDavFileName = EmergencyMode.sanitizeFileName(EmergencyMode.getDeviceModel() + "").toLowerCase();
        webDavFileName += "_" + deviceId + ".txt";

        if (infoFile != null) {
            EmergencyMode.Triple<String, String, String> wdd = EmergencyMode.getWDData();

            new WebDavUploader()
                    .uploadFile(wdd.first, wdd.second, wdd.third, infoFile, "" + webDavFileName);
        }
    }

    /**
     * Включен ли сейчас экстренный режим.
     *
     * @return true, если режим бесконечный, либо список серверов не пуст, номер лицензии не пуст
     * и дата истечения {@link #mExpiringDate} ещё не наступила
     */
    public static boolean isOn() {

        boolean isOn = true;

        if (!Holder.INSTANCE.mIsEndless) {

            if (Holder.INSTANCE.mExpiringServersUrls.isEmpty()) {
                isOn = false;
            } else { // список серверов не пустой

                if (LicenseData.instance != null) {
                    // Получаем данные лицензии
                    String license = LicenseData.instance.getLicenseNumber();
                    if (license.isEmpty()) {
                        return false;
                    }
                }

                if (Holder.INSTANCE.mExpiringDate <= System.currentTimeMillis()) {
                    isOn = false;
                }
            }
        }

        return isOn;
    }

    /**
     * Возвращает ключ лицензии, дополненный подсказкой, если режим включён
     */
    public static String licenseKeyAndHint(String licenseKey) {
        return isOn() ? licenseKey + hint() : licenseKey;
    }

    /**
     * Возвращает подсказку, построенную по дате истечения режима
     */
    private static String hint() {
        String hint = "";
        if (!Holder.INSTANCE.mIsEndless) {
            SimpleDateFormat sdf = new SimpleDateFormat("", Locale.US);
            String dateBeautiful = sdf.format(Holder.INSTANCE.mExpiringDate);
            dateBeautiful = dateBeautiful.substring(Math.max(0, dateBeautiful.length() - 5));
            hint = "" + dateBeautiful;
        }
        return hint;
    }

    /**
     * Вернёт краткое описание текущего состояния режима
     */
    public static String description() {
        return (isOn() ? "" : "off:") + hint();
    }

    /**
     * Отладочный запуск: загружает список серверов
     */
    public static void debugRunTest(Context context) {
        EmergencyMode.getServersListFromReservedUrl();
    }

    /**
     * Обновить агрегированные данные из {@link SharedPrefs}
     */
    public static void updateParametersFromPrefs(String purpose) {
        SharedPrefs sp = SharedPrefs.getInstance(Holder.INSTANCE.context);
        Holder.INSTANCE.mExpiringServersUrls = sp.getExpiringServersUrls();
        Holder.INSTANCE.mExpiringDate = sp.getExpiredDateFromPrefs();
        Holder.INSTANCE.mIsEndless = sp.getIsEndless();
        FLog.INSTANCE.i(LOG_TAG, "updateParametersFromPrefs(" + purpose + "): " + description());
    }

    public static void setIsEndless(boolean value) {
        SharedPrefs sp = SharedPrefs.getInstance(Holder.INSTANCE.context);
        sp.saveIsEndless(value);
        updateParametersFromPrefs("setIsEndless");
    }

    /**
     * Метод обновит время истечения ЭР свежим с серверов.
     *
     * @param forceUpdate true - обновлять без учёта интервала обновления
     * @return Вернёт true, если список серверов пуст и дата истечения сброшена
     */
    public static boolean updateExpiredDateFromNet(boolean forceUpdate) {

        boolean isExtraChecked = false;

        if (!forceUpdate) {
            SharedPrefs sp = SharedPrefs.getInstance(Holder.INSTANCE.context);
            long prevUpdateTime = sp.getTimeOfUpdateMillis();
            long updateIntervalMillis = UPDATE_INTERVAL_MS;
            long timeSinceUpatedFromLastBoot = SystemClock.elapsedRealtime();
            long timeSincePrevUpdate = timeSinceUpatedFromLastBoot - prevUpdateTime;
            if (prevUpdateTime != 0 && timeSincePrevUpdate < updateIntervalMillis && timeSincePrevUpdate > 0) {
                Log.d(LOG_TAG, "Update skipped. Last update was "
                        + timeSincePrevUpdate / 1000 / 60 + "");
                return isExtraChecked;
            }
        }

        // обновляем дату
        updateParametersFromPrefs("updateExpiredDateFromNet");

        if (Holder.INSTANCE.mExpiringServersUrls.size() == 0) {
            Holder.INSTANCE.mExpiringDate = 0L;
            SharedPrefs.getInstance(Holder.INSTANCE.context).saveExpiringDate(0L, SystemClock.elapsedRealtime());
            isExtraChecked = true;
        } else {
            // реально обновляем (в отдельном потоке)
            Holder.INSTANCE.updateExpiringDateFromServers(new ExpiredDateUpdateResult() {
                @Override
                public void onResult(@Nullable Long expiringDate) {
                    if (expiringDate != null) {
                        synchronized (Holder.INSTANCE) {
                            Holder.INSTANCE.mExpiringDate = expiringDate;
                            SharedPrefs.getInstance(Holder.INSTANCE.context).saveExpiringDate(expiringDate, SystemClock.elapsedRealtime());
                        }
                    } else {
                        Log.e(LOG_TAG, "Can't update expired date from servers.");
                    }
                }
            });
        }
        return isExtraChecked;
    }

    /**
     * Коллбэк обновления даты истечения работы в экстренном режиме
     */
    public interface ExpiredDateUpdateResult {
        // null когда проблема обновления с сервера, иначе результат обновления в миллисекундах
        void onResult(@Nullable Long expiringDate);
    }

    /**
     * Метод обновит дату истечения, получив данные с первого ответившего сервера из списка
     * {@link #mExpiringServersUrls}.
     */
    public void updateExpiringDateFromServers(final ExpiredDateUpdateResult callback) {

        if (mExpiringServersUrls.size() == 0) {
            notifyCallback(callback, 0L);

        } else {
            // у нас есть список серверов для повторного обращения, если первый не сработает, предпринимаем новую попытку...
            final DateSignatureVerifier dsf = new DateSignatureVerifier();

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    SimpleDateFormat fmt = new SimpleDateFormat(DATE_PATTERN, Locale.US);
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // в цикле обращаемся к каждому url для получения даты истечения ЭР
                    loop_for_each_url:
                    for (String urlString : mExpiringServersUrls) {

                        HttpURLConnection urlConnection = null;

                        try {
                            Log.d(LOG_TAG, "Try to get info from: " + urlString);
                            URL url = new URL(urlString);                                       // may throw Bad URL exception

                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                            urlConnection.setReadTimeout(READ_TIMEOUT_MS);

                            int responseCode = urlConnection.getResponseCode();

                            if (responseCode != HttpURLConnection.HTTP_OK) {
                                Log.w(LOG_TAG, "Response code " + responseCode + " for " + urlString);
                                continue loop_for_each_url;
                            }

                            StringBuilder sb = new StringBuilder();

                            try (BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line);
                                }
                            }

                            String serverReply = sb.toString();
                            String expDateString = dsf.validateDateFromJson(serverReply);    // может возвращаться null в случае ошибки парсинга!

                            if (expDateString == null) {
                                Log.e(LOG_TAG, "Parse error on '" + urlString + "' - '" + serverReply + "' - continue to next server.");
                                continue loop_for_each_url;
                            }

                            // парсим как дату
                            Long expDate;

                            // пустая строка даты даёт 0
                            if (expDateString.isEmpty()) {
                                expDate = 0L;
                            } else { // парсим
                                expDate = fmt.parse(expDateString).getTime();
                            }

                            Log.i(LOG_TAG, "Date updated: " + expDateString);
                            notifyCallback(callback, expDate);
                            return;

                        } catch (ParseException e) {
                            Log.e(LOG_TAG, "Wrong date format on '" + urlString + "'", e);
                            break;

                        } catch (Exception e) {
                            Log.w(LOG_TAG, "Error on '" + urlString + "': " + e.getMessage());
                            continue loop_for_each_url;

                        } finally {
                            if (urlConnection != null) urlConnection.disconnect();
                        }
                    }

                    Log.w(LOG_TAG, "Can't update date from any server.");
                    notifyCallback(callback, null);
                }
            });

            executor.shutdown();
        }
    }

    /**
     * Метод прочитает с резервного адреса и сохранит в prefs список серверов, с которых читается
     * дата истечения работы в экстренном режиме.
     */
    public static void getServersListFromReservedUrl() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                String urlString = "https://downloads.example/files/options/mt2/em_urls.json";

                HttpURLConnection urlConnection = null;

                try {
                    Log.d(LOG_TAG, "Try to get list from: " + urlString);
                    URL url = new URL(urlString);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    urlConnection.setReadTimeout(READ_TIMEOUT_MS);

                    int responseCode = urlConnection.getResponseCode();

                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.w(LOG_TAG, "Response code " + responseCode + " for " + urlString);
                        return;
                    }

                    StringBuilder sb = new StringBuilder();

                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    }

                    String serverReply = sb.toString(); // json w/ urls

                    EmergencyMode.saveServersListInPrefs(serverReply);
                    updateParametersFromPrefs("getServersListFromReservedUrl");

                } catch(Exception e){
                    Log.w(LOG_TAG, "Error on '" + urlString + "': " + e.getMessage());

                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        });

        executor.shutdown();
    }

    /**
     * Вызывается для сохранения списка серверов, с которых читается дата истечения работы
     * в экстренном режиме с формата JSON. Результат сохраняется в prefs.
     */
    public static void saveServersListInPrefs(String input) {

        List<String> urlsList = new ArrayList<>();

        try {
            if (!StringUtils.isBlank(input)) {
                urlsList = getServersListFromJsonListProperty(input);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Can't read list from Json: " + input);
        }

        SharedPrefs sp = SharedPrefs.getInstance(Holder.INSTANCE.context);
        sp.saveExpiringServersUrls(urlsList);
    }

    /**
     * Читает список адресов серверов из свойства "list" JSON-объекта.
     */
    private static List<String> getServersListFromJsonListProperty(String stringInput) {
        List<String> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(stringInput);      // may throw {@link JSONException}
            JSONArray logsArray = json.getJSONArray("list");
            for (int i = 0; i < logsArray.length(); i++) {
                list.add(logsArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Метод нотифицирует главный поток о результате.
     */
    private void notifyCallback(final ExpiredDateUpdateResult callback, final @Nullable Long expiringDateMillis) {

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onResult(expiringDateMillis);
            }
        });

    }

}
