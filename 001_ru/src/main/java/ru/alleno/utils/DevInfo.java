package ru.alleno.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.apwnd.system.SystemInfo;

/**
 *  Класс для получения информации об устройстве пользователя
 */
@SuppressWarnings({"DuplicateThrows", "SpellCheckingInspection", "unused"})
public class DevInfo {
    // Default geocoding endpoint. getUserCountry uses it unless the property
    // ru.alleno.geocoding.url overrides it.
    private final String GEOCODING_ADDRESS = "http://api.sypexgeo.net/";

    /**
     * Возвращает экземпляр класса DevInfo
     * @return экземпляр класса
     */
    public static DevInfo getInstance() {
        return ourInstance;
    }
    // Created eagerly when the class loads; the private constructor keeps it the only instance.
    private static final DevInfo ourInstance = new DevInfo();
    private DevInfo() {
    }

    // Last country name parsed by getUserCountry. It lives in the singleton and is kept between
    // calls.
    private String countryNameEN = "";

    /**
     * Если строка равна null, то возвращает пустую строку
     * @param text текст
     * @return возвращаемый текст
     */
    private String getString(String text){
        // Every string getter passes through here, so callers get an empty string instead of null.
        return (text == null) ? "" : text;
    }

    /**
     *  Возвращает уникальный идентификатор устройства
     * @param c - контекст приложения
     * @return строка с ИД-устройства
     */
    public String getAndroidID(Context c){
        return getString(Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Возвращает идентификатор архитектуры устройства (например M65_Plus)
     * @return строка с идентификатором устройства
     */
    public String getBoard() {
        return getString(android.os.Build.BOARD);
    }

    /**
     * Возвращает версию BootLoader-а
     * @return строка с версией BootLoader-а
     */
    public String getBootLoader() {
        return getString(android.os.Build.BOOTLOADER);
    }

    /**
     * Возвращает имя продукта (например DNS)
     * @return имя продукта в виде строки
     */
    public String getBrand() {
        return getString(android.os.Build.BRAND);
    }

    /**
     * Возвращает основной набор инструкций процессора (ABI)
     */
    public String getCPUABI() {
        return getString(android.os.Build.CPU_ABI);
    }

    /**
     * Возвращает дополнительный набор инструкций процессора (ABI)
     */
    public String getCPUABI2() {
        return getString(android.os.Build.CPU_ABI2);
    }

    /**
     * Возвращает имя драйвера, поддерживающего устройство (например DNS)
     */
    public String getDevice() {
        return getString(android.os.Build.DEVICE);
    }

    /**
     * Возвращает номер версии прошивки устройства
     */
    public String getDisplay() {
        return getString(android.os.Build.DISPLAY);
    }

    /**
     * Возвращает строку отпечатка сборки Android
     */
    public String getFingerprint() {
        return getString(android.os.Build.FINGERPRINT);
    }

    /**
     * Возвращает имя аппаратуры устройства
     */
    public String getHardware() {
        return getString(android.os.Build.HARDWARE);
    }

    /**
     * Возвращает идентификатор сборки (например P72G)
     */
    public String getID() {
        return getString(android.os.Build.ID);
    }

    /**
     * Возвращает наименование производителя (например DNS)
     */
    public String getManufacturer() {
        return getString(android.os.Build.MANUFACTURER);
    }

    /**
     * Возвращает конечное имя, по которому пользователь будеь распознавать устройство. (например P72G)
     */
    public String getModel() {
        return getString(android.os.Build.MODEL);
    }

    /**
     * Возвращает имя разработки продукта
     */
    public String getProduct() {
        return getString(android.os.Build.PRODUCT);
    }

    /**
     * Возвращает ключи, используемые для подписи сборки
     */
    public String getTags() {
        return getString(android.os.Build.TAGS);
    }

    /**
     * Возвращает тип сборки, выбраный для данной сборки
     */
    public String getType() {
        return getString(android.os.Build.TYPE);
    }

    /**
     * Возвращает номер версии текущей платформы
     */
    public String getRelease() {
        return getString(android.os.Build.VERSION.RELEASE);
    }

    /**
     * Возвращает кодовое наименование текущей сборки
     */
    public String getCodename() {
        return getString(android.os.Build.VERSION.CODENAME);
    }

    /**
     * Возвращает произвольную строку, которая однозначно идентифицирует номер сборки
     */
    public String getIncremental() {
        return getString(android.os.Build.VERSION.INCREMENTAL);
    }

    /**
     * Возвращает версию Android, доступную для устройств
     */
    public String getSDK() {
        return getString(android.os.Build.VERSION.SDK);
    }

    /**
     * Возвращает версию API Android, доступную для устройств
     * @return номер версии
     */
    public int getAPI() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Возвращает высоту системной панели
     * @param context контекст приложения
     */
    public int getSystemButtonsHeight(Context context){
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the framework dimension by name. An identifier of 0 means it does not exist,
        // and the result stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     *  Возвращает серийный номер устройства
     * @return серийный номер устройства
     */
    public String getSN(){
        String serial = null;
        try
        {
            // These model and brand pairs get fixed values without reading system properties.
            if(Build.MODEL.equalsIgnoreCase("P72g") && Build.BRAND.equalsIgnoreCase("DNS"))
            {
                return "DNSSERIAL";
            }
            if(Build.MODEL.equalsIgnoreCase("P72g") && Build.BRAND.equalsIgnoreCase("AirTab"))
            {
                return "DNSSERIAL";
            }
            if(Build.MODEL.equalsIgnoreCase("DIGMA iDsD10 3G") && Build.BRAND.equalsIgnoreCase("rk30sdk"))
            {
                return "DIGMASERIAL";
            }
            // android.os.SystemProperties is hidden, so it is reached through reflection. Any
            // failure, including a null Build field, is swallowed and yields an empty string.
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // For a static method, invoke ignores its first argument.
            serial = (String) get.invoke(c, "ro.serialno");
        }
        catch (Exception ignored){}
        return getString(serial);
    }

    /**
     * Возвращает версию радио протокола
     * @return версия радио протокола
     */
    public String getRadio(){
        String radio = null;
        try
        {
            // Same reflective lookup as getSN; any failure yields an empty string.
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            radio = (String) get.invoke(c, "gsm.version.baseband");
        }
        catch (Exception ignored){}
        return getString(radio);
    }

    /**
     * Возвращает MAC-адрес Bluetooth-модуля
     * @param context контекст приложения
     * @return MAC-адрес Bluetooth-модуля
     */
    public String getBluetoothMAC(Context context){
        // Read from the secure setting only below API 32; from 32 on, an empty string is returned.
        if (android.os.Build.VERSION.SDK_INT < 32)
            return getString(Settings.Secure.getString(context.getContentResolver(), "bluetooth_address"));
        else return "";
    }

    /**
     * Возвращает MAC-адрес Wi-Fi-модуля
     * @return MAC-адрес Wi-Fi-модуля
     */
    public String getWiFiMAC(){
        // Returned when no interface named wlan0 exists or enumeration throws. A wlan0 without a
        // hardware address yields an empty string instead.
        String macAddress = "02:00:00:00:00:00";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface iFace : interfaces) {
                // Only the wlan0 interface is read, and the loop stops at the first match.
                if (!iFace.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = iFace.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // %02X prints a negative byte as its unsigned value, so 0x1A and -1 become
                    // "1A:FF:" before the trailing colon is removed.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
                break;
            }
        } catch (Exception ignored) {
        }
        return macAddress;
    }

    /**
     * Возвращает версию и имя ядра ОС в виде строки
     * @return версия и имя ядра ОС
     */
    public String getKernel(){
        // Reads the os.version property of the running VM, which on Android holds the kernel
        // version.
        return getString(System.getProperty("os.version"));
    }

    /**
     * Возвращает путь к внешней памяти на устройстве
     * @return путь к внешней памяти
     */
    public String getExternalDir(){
        String Res = null;
        String extState = Environment.getExternalStorageState();
        // Empty string unless storage is mounted read-write; read-only media are excluded.
        if(extState.equals(Environment.MEDIA_MOUNTED)) {
            Res =  Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return getString(Res);

    }

    /**
     * Возвращает ИД устройства в виде строки, независимо от версии ОС (IMEI или AndroidID)
     * @param context контекст приложения
     * @return ИД устройства в виде строки
     */
    public String getDeviceID(Context context){
        // From Q on, the identifier comes from the Android ID path, and earlier from the IMEI
        // path. The same device can therefore report a different ID after an OS upgrade.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                ? getDeviceIdAsAndroidID(context) : getDeviceIdAsIMEI(context);
    }

    /**
     * Возвращает IMEI устройства в виде строки (только для Android версии меньше чем 10)
     * @param context контекст приложения
     * @return IMEI устройства в виде строки
     */
    @SuppressLint("HardwareIds")
    private String getDeviceIdAsIMEI(Context context) {
        String DevID = null;
        // These models report the Android ID in place of an IMEI.
        if (Build.MODEL.equalsIgnoreCase("HTC Flyer P510e") || Build.MODEL.equalsIgnoreCase("HTC Flyer") ||
                Build.MODEL.equalsIgnoreCase("TM-9738W") || Build.MODEL.equalsIgnoreCase("TM-7038W") ||
                Build.MODEL.equalsIgnoreCase("TM-7037W")) {
                DevID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
                    DevID = tManager.getDeviceId();
            }
        }
        // Fifteen zeros stand in when nothing could be read, so callers never receive null.
        if (DevID == null)
            DevID = "000000000000000";
        return DevID;
    }

    /**
     * Возвращает AndroidID устройства в виде строки (только для Android версии 10 и выше)
     * @param context контекст приложения
     * @return AndroidID устройства в виде строки
     */
    @SuppressLint("HardwareIds")
    private String getDeviceIdAsAndroidID(Context context) {
        String anDevID;
        // A non-empty restoredDeviceId in the RestoredDevice preferences takes priority over the
        // system Android ID.
        String id = context.getSharedPreferences("RestoredDevice", Context.MODE_PRIVATE)
                .getString("restoredDeviceId", "");
        if (id != null && id.isEmpty()) {
            anDevID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Same fifteen-zero placeholder as the IMEI path when the setting is absent.
            if (anDevID == null)
                anDevID = "000000000000000";
        } else anDevID = id;
        return anDevID;
    }


    /**
     * Проверяет правильность введённого IMEI
     * @param str IMEI устройства
     * @return true, false
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean checkIMEI(String str) {
        // Luhn check over the whole string. The last character is the check digit, and the rest
        // are summed with every second digit doubled. It expects digits only: getIMEI tests
        // ^[0-9]+$ before calling, because a non-digit would map to a key that replaceMap lacks.
        // Null and empty strings fail.
        boolean ck;
        if (str == null) {
            ck = false;
        }
        else {
            if (str.equals("")) {
                ck = false;
            }
            else {
                int lastNum = str.charAt(str.length() - 1) - '0';
                // A single-character string has an empty payload and sum 0, so it passes only if
                // it is "0".
                int[] digits = new int[str.length() - 1];
                for (int i = 0; i < digits.length; i++)
                    digits[i] = str.charAt(i) - '0';
                // Each value is the digit sum of twice its key, e.g. 7 doubles to 14, and 1 + 4 =
                // 5.
                Map<Integer, Integer> replaceMap = new HashMap<>();
                replaceMap.put(0,0);
                replaceMap.put(1,2);
                replaceMap.put(2,4);
                replaceMap.put(3,6);
                replaceMap.put(4,8);
                replaceMap.put(5,1);
                replaceMap.put(6,3);
                replaceMap.put(7,5);
                replaceMap.put(8,7);
                replaceMap.put(9,9);
                int[] digit_odd = new int[(digits.length - (digits.length / 2))];
                int[] digit_even = new int[(digits.length / 2)];
                // Positions count from 1, so the 2nd, 4th, ... payload digits are the doubled
                // ones. A 14-digit payload gives 7 odd and 7 even slots.
                for (int i = 1; i <= digits.length; i++) {
                    if (i % 2 == 0) {
                        digit_even[(i - 1) / 2] = replaceMap.get(digits[i - 1]);
                    }
                    else {
                        digit_odd[(i - 1) / 2] = digits[i - 1];
                    }
                }
                int sum = 0;
                for (int anDigit_even : digit_even) sum += anDigit_even;
                for (int anDigit_odd : digit_odd) sum += anDigit_odd;
                // A zero sum is also covered by the next branch; both require a check digit of 0.
                if (sum == 0) {
                    ck = lastNum == 0;
                }
                else {
                    if (sum % 10 == 0) {
                        ck = lastNum == 0;
                    }
                    else {
                        // Distance up to the next multiple of ten. For 490154203237518 the kept
                        // digits 4,0,5,2,3,3,5 give 22. The doubled digits 9,1,4,0,2,7,1 map to
                        // 9,2,8,0,4,5,2 and give 30. The sum is 52, and 60 - 52 = 8 equals the
                        // last digit, so it passes.
                        ck = (sum / 10 * 10 + 10 - sum == lastNum);
                    }
                }
            }
        }
        return ck;
    }


    /**
     * Возвращает корректный IMEI устройства или пустую строку
     * @param context - контекст приложения
     * @return IMEI устройства или пустая строка
     */
    public String getIMEI(Context context) {
        String IMEI = "";
        String ANDROID_ID = "";
        // These model and manufacturer pairs return an empty string without touching the telephony
        // service.
        if (Build.MODEL.equalsIgnoreCase("TEXET") && Build.MANUFACTURER.equalsIgnoreCase("TEXET")){ //TEXET X-pad
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("S4004M") && Build.MANUFACTURER.equalsIgnoreCase("DNS")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Digma iDj7 3G") && Build.MANUFACTURER.equalsIgnoreCase("unknown")){ //DIgma iDj7 3G
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("GOCLEVER TAB M723G") && Build.MANUFACTURER.equalsIgnoreCase("HA9TSGOCLEVER3")){ //GOCLEVER TAB M723G
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("PMP7880D3G") && Build.MANUFACTURER.equalsIgnoreCase("rockchip")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("IdeaTab A3000-H") && Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){ //IdeaTab A3000-H
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("M93") && Build.MANUFACTURER.equalsIgnoreCase("DNS")){ //M93
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Lenovo A830") && Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){ //Lenovo
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("RMP-520") && Build.MANUFACTURER.equalsIgnoreCase("ALPS")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Yummy-Duo") && Build.MANUFACTURER.equalsIgnoreCase("Highscreen")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("R9020") && Build.MANUFACTURER.equalsIgnoreCase("unknown")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("MediaPad 10 FHD") && Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("NT-3801P") && Build.MANUFACTURER.equalsIgnoreCase("alps")){ //D-COLOR DC3801
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("IQ442 Quad") && Build.MANUFACTURER.equalsIgnoreCase("Fly")){ //Fly IQ442
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("IQ4410 Quad") && Build.MANUFACTURER.equalsIgnoreCase("Fly")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("iDnD7") && Build.MANUFACTURER.equalsIgnoreCase("Digma")){ //Digma iDnD7
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("S5301Q") && Build.MANUFACTURER.equalsIgnoreCase("WST")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Philips W8510") && Build.MANUFACTURER.equalsIgnoreCase("Philips")){ //W8510
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("LG-E455") && Build.MANUFACTURER.equalsIgnoreCase("LGE")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("K019") && Build.MANUFACTURER.equalsIgnoreCase("asus")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Lenovo A316i") && Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("W732") && Build.MANUFACTURER.equalsIgnoreCase("Philips")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("AP-705") && Build.MANUFACTURER.equalsIgnoreCase("ASSISTANT")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("K01N") && Build.MANUFACTURER.equalsIgnoreCase("asus")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Play Three v4.0") && Build.MANUFACTURER.equalsIgnoreCase("Pixus")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("K012") && Build.MANUFACTURER.equalsIgnoreCase("asus")){
            return IMEI;
        }
        if (Build.MODEL.equalsIgnoreCase("Lenovo A328") && Build.MANUFACTURER.equalsIgnoreCase("LENOVO")){
            return IMEI;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Q on, the Android ID is read instead. It is kept only if it is all digits and
        // passes the same checksum; otherwise the result stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else{
                // Below Q the IMEI needs READ_PHONE_STATE; without it the value stays empty.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        ANDROID_ID = telephonyManager.getDeviceId();
                }
        }
        if (ANDROID_ID != null) {
                // Both checks must pass. Anything else, including a null ID, leaves the empty
                // string.
                if (ANDROID_ID.matches("^[0-9]+$") && checkIMEI(ANDROID_ID)){
                        IMEI = ANDROID_ID;
                }
        }
        return IMEI;
    }

    /**
     * Возвращает серийный номер SIM-карты в виде строки
     * @param context контекст приложения
     * @return серийный номер SIM
     */
    private String getSimSerialNumber(Context context){
        TelephonyManager tManager;
        tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = null;
        // Read only below Q and with READ_PHONE_STATE; otherwise an empty string is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                simSerialNumber = tManager.getSimSerialNumber();
            }
        }
        return getString(simSerialNumber);
    }

    /**
     * Возвращает номер телефона SIM-карты в виде строки
     * @param context контекст приложения
     * @return номер телефона SIM-карты
     */
    private String getPhoneNumber(Context context) {
        TelephonyManager tManager;
        tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String lineNumber = null;
        // Same rule as the SIM serial: only below Q and with READ_PHONE_STATE, otherwise empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                lineNumber = tManager.getLine1Number();
            }
        }
        return getString(lineNumber);
    }

    /**
     * Возвращает строку с данными сотового оператора
     * @param context контекст приложения
     * @return строка с данными сотового оператора
     */
    private String getOperator(Context context) {
        TelephonyManager tManager;
        tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No permission check is made here; a null name becomes an empty string.
        String NetworkOperatorName = tManager.getNetworkOperatorName();
        return getString(NetworkOperatorName);
    }

    /**
     * Возвращает информацию о подзарядке аккумулятора устройства
     * @param ctx контекст приложения
     * @return состояние зарядки аккумулятора
     */
    public boolean isCharging(Context ctx) {
        Intent intent = ctx.registerReceiver(null, new
                IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only the charging status counts, so a battery reported as full returns false even while
        // plugged in.
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Возвращает процент заряда аккумулятора
     * @param context контекст приложения
     * @return процент заряда аккумулятора
     */
    public int getBatteryLevel(Context context) {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent intent = context.registerReceiver(null, new
                IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // -1 tells the caller that the broadcast lacked level or scale.
        if (level == -1 || scale == -1) {
            return -1;
        }
        // Integer percentage, truncated: level 45 of scale 100 gives 45, and level 3 of scale 7
        // gives 42.
        return level * 100 / scale;
    }

    /**
     * Вызывает нативный метод для получения UUID устройства
     * @param context контекст приложения
     * @return UUID устройства в виде объекта UUID
     */
    public UUID getUUIDDeviceID(Context context){
        // The native string must be in standard UUID form, otherwise UUID.fromString throws
        // IllegalArgumentException.
        return UUID.fromString(nativeGetUUIDDeviceID(context));
    }
    protected native String nativeGetUUIDDeviceID(Context context);

    /**
     * Возвращает разрешение устройства по оси Х
     * @param context контекст приложения
     * @return разрешение устройства по оси Х
     */
    public int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        //noinspection deprecation
        return display.getWidth();
    }

    /**
     * Возвращает разрешение устройства по оси Y
     * @param context контекст приложения
     * @return значение разрешения устройства по оси Y
     */
    public int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        //noinspection deprecation
        return display.getHeight();
    }

    /**
     * Возвращает метрику устройства в виде объекта DisplayMetrics
     * @param context контекст приложения
     * @return метрика устройства
     */
    public DisplayMetrics getDisplayMetrics(Context context){
        return SystemInfo.getDisplayMetrics(context);
    }

    /**
     * Возвращает плотность экрана устройства
     * @param context контекст приложения
     * @return плотность экрана устройства
     */
    public int getDisplayDensity(Context context){
        return getDisplayMetrics(context).densityDpi;
    }

    /**
     * Возвращается информация о SIM-карте (ов) в виде JSON объекта
     * @param context контекст приложения
     * @return массив JSONOBject с данными о SIM-карте (ах)
     */
    public JSONArray simcardsInfo(Context context){
        JSONArray simcards = new JSONArray();
        JSONObject simcard = new JSONObject();

        try {
            // getSimSerialNumber maps null to an empty string, so this entry is always added,
            // possibly with empty fields. The array never holds more than one SIM.
            if (getSimSerialNumber(context) != null) {
                simcard.put("Number", getSimSerialNumber(context));
                simcard.put("PhoneNumber", getPhoneNumber(context));
                simcard.put("Operator", getOperator(context));
                simcards.put(simcard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return simcards;
    }

    /**
     * Возвращает версию Mobile Trade в виде строки
     * @param c контекст приложения
     * @return версия Mobile Trade в виде строки
     */
    public String getMobileTradeVersion(Context c){
        String dataDir = c.getApplicationInfo().dataDir;
        String Separator = "/";
        if (dataDir.charAt(dataDir.length() - 1) == '/') Separator = "";
        String path = dataDir + Separator;
        // The version string comes from ConfigurationInfo, with null turned into an empty string.
        return getString(ConfigurationInfo.getInstance().GetVersion());
    }

    /**
     * Возвращает информацию об объёме внутренней памяти устройства
     * @param context контекст приложения
     * @return информация об объёме внутренней памяти устройства
     */
    public long getCarrierCapacity(Context context){
        PackageManager pm = context.getPackageManager();
        StatFs statFs = null;
        try {
            statFs = new StatFs(pm.getPackageInfo(context.getPackageName(),0).applicationInfo.dataDir);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Total size in bytes of the filesystem holding the data directory, not its free space.
        // For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000. The result is
        // 0 if the package lookup fails.
        return (statFs != null) ? (statFs.getBlockSizeLong() * statFs.getBlockCountLong()) : 0;
    }

    /**
     * Возвращает объём памяти на SD-карте устройства
     * @return информация об объёме памяти на SD-карте устройства
     */
    public long getSDCapacity(){
        StatFs statFs;
        statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Total size of the primary external storage in bytes. A non-positive block count is
        // reported as 0.
        long res =  (statFs.getBlockCountLong() * statFs.getBlockSizeLong());
        if (statFs.getBlockCountLong() <= 0) res = 0;
        return res;
    }

    /**
     * Получение страны пользователя по IP
     * @param context контекст приложения
     * @return название страны
     */
    public String getUserCountry(final Context context) {
        // The request runs on its own thread because Android rejects network calls on the main
        // thread. The join below still blocks the caller until the request ends.
        Thread requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                try {
                    Request request = new Request.Builder()
                            .url(System.getProperty("ru.alleno.geocoding.url", GEOCODING_ADDRESS))
                            .build();
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        JSONObject responseBody = new JSONObject(response.body().string());
                        // Expects a JSON body with a country object holding name_en. A missing key
                        // throws and is only logged.
                        JSONObject country = responseBody.getJSONObject("country");
                        countryNameEN = country.getString("name_en");
                        response.body().close();

                    }
                    else {
                        ToastCompat.makeText(context,
                                DictHelper.GetStringByResId(context, R.string.device_send_dialog_message_check_connection),
                                Toast.LENGTH_LONG).show();

                        Log.e("agentp2_support", String.format(Locale.US,
                                "HTTP error occurred while sending request: %d", response.networkResponse().code()));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        requestThread.start();
        // Stays null only if the wait is interrupted. Otherwise the stored name is returned; after
        // a failed request that is the result of an earlier call, or an empty string.
        String name = null;
        try {
            requestThread.join();
            name = countryNameEN;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Получение основной информации об устройстве
     * @param context контекст приложения
     * @return краткая информация об устройстве
     */
    public String getDeviceInfo(Context context){
        // Only the first line ends with \r\n, the rest with \n. The DEVICE line holds getDeviceID,
        // not Build.DEVICE.
        return String.format(Locale.US, "ANDROID_ID: %s\r\n",getAndroidID(context))+
                String .format(Locale.US,"BOARD: %s\n",getBoard()) +
                String.format(Locale.US,"BOOTLOADER: %s\n",getBootLoader()) +
                String.format(Locale.US,"BRAND: %s\n",getBrand()) +
                String.format(Locale.US,"CPU_ABI: %s\n",getCPUABI()) +
                String.format(Locale.US,"CPU_ABI2: %s\n",getCPUABI2()) +
                String.format(Locale.US,"DEVICE: %s\n",getDeviceID(context)) +
                String.format(Locale.US,"DISPLAY: %s\n",getDisplay()) +
                String.format(Locale.US,"FINGERPRINT: %s\n",getFingerprint()) +
                String.format(Locale.US,"HARDWARE: %s\n",getHardware()) +
                String.format(Locale.US,"ID: %s\n",getID()) +
                String.format(Locale.US,"MANUFACTURER: %s\n",getManufacturer()) +
                String.format(Locale.US,"MODEL: %s\n",getModel()) +
                String.format(Locale.US,"PRODUCT: %s\n",getProduct()) +
                String.format(Locale.US,"TAGS: %s\n",getTags()) +
                String.format(Locale.US,"TYPE: %s\n",getType()) +
                String.format(Locale.US,"VERSION.RELEASE: %s\n",getRelease()) +
                String.format(Locale.US,"VERSION.CODENAME: %s\n",getCodename()) +
                String.format(Locale.US,"VERSION.INCREMENTAL: %s\n",getIncremental()) +
                String.format(Locale.US,"VERSION.SDK: %s\n",getSDK()) +
                String.format(Locale.US,"SN: %s\n",getSN()) +
                String.format(Locale.US,"RADIO: %s\n",getRadio()) +
                String.format(Locale.US,"BTMAC: %s\n",getBluetoothMAC(context)) +
                String.format(Locale.US,"WIFIMAC: %s\n",getWiFiMAC()) +
                String.format(Locale.US,"KERNEL: %s\n",getKernel());
    }

    /**
     * Получение полной информации об устройстве
     * @param context контекст приложения
     * @return полная информация об устройстве
     */
    public String getFullDeviceInfo(Context context){
        StringBuilder Res = new StringBuilder("");
        // Every line here ends with \r\n. As in getDeviceInfo, DEVICE holds getDeviceID.
        Res.append(String.format(Locale.US, "ANDROID_ID: %s\r\n",getAndroidID(context)));
        Res.append(String.format(Locale.US, "BOARD: %s\r\n",getBoard()));
        Res.append(String.format(Locale.US, "BOOTLOADER: %s\r\n",getBootLoader()));
        Res.append(String.format(Locale.US, "BRAND: %s\r\n",getBrand()));
        Res.append(String.format(Locale.US, "CPU_ABI: %s\r\n",getCPUABI()));
        Res.append(String.format(Locale.US, "CPU_ABI2: %s\r\n",getCPUABI2()));
        final boolean is64Bit = AgentP2.isAppRunningIn64BitMode(context);
        Res.append(String.format(Locale.US, "CPU_BIT_MODE: %s\r\n", is64Bit ? "64" : "32"));
        Res.append(String.format(Locale.US, "DEVICE: %s\r\n",getDeviceID(context)));
        Res.append(String.format(Locale.US, "DISPLAY: %s\r\n",getDisplay()));
        Res.append(String.format(Locale.US, "FINGERPRINT: %s\r\n",getFingerprint()));
        Res.append(String.format(Locale.US, "HARDWARE: %s\r\n",getHardware()));
        Res.append(String.format(Locale.US, "ID: %s\r\n",getID()));
        Res.append(String.format(Locale.US, "MANUFACTURER: %s\r\n",getManufacturer()));
        Res.append(String.format(Locale.US, "MODEL: %s\r\n",getModel()));
        Res.append(String.format(Locale.US, "PRODUCT: %s\r\n",getProduct()));
        Res.append(String.format(Locale.US, "TAGS: %s\r\n",getTags()));
        Res.append(String.format(Locale.US, "TYPE: %s\r\n",getType()));
        Res.append(String.format(Locale.US, "VERSION.RELEASE: %s\r\n",getRelease()));
        Res.append(String.format(Locale.US, "VERSION.CODENAME: %s\r\n",getCodename()));
        Res.append(String.format(Locale.US, "VERSION.INCREMENTAL: %s\r\n",getIncremental()));
        Res.append(String.format(Locale.US, "VERSION.SDK: %s\r\n",getSDK()));
        Res.append(String.format(Locale.US, "SN: %s\r\n",getSN()));
        Res.append(String.format(Locale.US, "RADIO: %s\r\n",getRadio()));
        Res.append(String.format(Locale.US, "BTMAC: %s\r\n",getBluetoothMAC(context)));
        Res.append(String.format(Locale.US, "WIFIMAC: %s\r\n",getWiFiMAC()));
        Res.append(String.format(Locale.US, "KERNEL: %s\r\n",getKernel()));
        Res.append(String.format(Locale.US, "IMEI: %s\r\n",getIMEI(context)));
        Res.append(String.format(Locale.US, "SIM_SN: %s\r\n",getSimSerialNumber(context)));
        Res.append(String.format(Locale.US, "PHONE_NUMBER: %s\r\n",getPhoneNumber(context)));
        Res.append(String.format(Locale.US, "OPERATOR: %s\r\n",getOperator(context)));
        Res.append(String.format(Locale.US, "CHARGING: %b\r\n",isCharging(context)));
        // This calls into native code, so a malformed UUID throws here and aborts the whole
        // report.
        Res.append(String.format(Locale.US, "UUID: %s\r\n",getUUIDDeviceID(context)));
        Res.append(String.format(Locale.US, "DISPLAY_WIDTH: %d\r\n",getDisplayWidth(context)));
        Res.append(String.format(Locale.US, "DISPLAY_HEIGHT: %d\r\n",getDisplayHeight(context)));
        Res.append(String.format(Locale.US, "DISPLAY_DENSITY: %d\r\n",getDisplayDensity(context)));
        Res.append(String.format(Locale.US, "MT_VERSION: %s\r\n",getMobileTradeVersion(context)));
        Res.append(String.format(Locale.US, "CARRIER_CAPACITY: %d\r\n",getCarrierCapacity(context)));
        Res.append(String.format(Locale.US, "SD_CAPACITY: %d\r\n",getSDCapacity()));
        return  Res.toString();
    }

    /**
     * Получение всей информации об устройстве для отображения пользователю
     * @param context контекст приложения
     * @return информация об устройстве, доступная пользователю
     */
    public String getUserDeviceInfo(Context context) {
        return String.format(Locale.US, "%s: %s\r\n",
                DictHelper.GetStringByResId(context, R.string.deviceInfo_model), getModel()) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_manufacturer) ,getManufacturer()) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_imei), getIMEI(context)) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_sim_serial), getSimSerialNumber(context)) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_telephone_number), getPhoneNumber(context)) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_operator), getOperator(context)) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_uuid), getUUIDDeviceID(context)) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_bt_mac), getBluetoothMAC(context)) +
            String.format(Locale.US, "%s: %s\r\n",
                    DictHelper.GetStringByResId(context, R.string.deviceInfo_wifi_mac), getWiFiMAC());
    }

    /**
     * Получение части информации об устройстве для технической поддержки
     * @param context контекст приложения
     * @return часть информации об устройстве, необходимая для технической поддержки
     */
    public String getSupportDeviceInfo(Context context) {
        // MODEL joins manufacturer and model with a space. Line endings mix \n and \r\n.
        return String.format(Locale.US, "MODEL: %s %s\n",
            getManufacturer(),
            getModel()) +
            String.format(Locale.US,"ANDROID_ID: %s\r\n",getAndroidID(context)) +
            String.format(Locale.US, "IMEI: %s\r\n",getIMEI(context)) +
            String.format(Locale.US, "SN: %s\n",getSN()) +
            String.format(Locale.US, "BTMAC: %s\n",getBluetoothMAC(context)) +
            String.format(Locale.US, "WIFIMAC: %s\n",getWiFiMAC()) +
            String.format(Locale.US, "ID: %s\n",getID()) +
            String.format(Locale.US, "UUID: %s\n",getUUIDDeviceID(context));
    }

    /**
     * Возвращает информацию об устройстве в виде JSONObject с расшифоровкой для отправки в метрики
     * @param profile - массив с информацией об устройстве
     * @return полная информация об устройстве с расшифровкой в виде JSONObject
     */
    public static JSONObject getInfoForMetrics(String[] profile){
        JSONObject Res = new JSONObject();
        if (profile != null) {
            // Only arrays of exactly four elements are used, and element 1 is not sent. Null or
            // any other length gives an empty object.
            if (profile.length == 4) {
                try {
                    Res.put("Сотрудник", profile[2]);
                    Res.put("Компания", profile[3]);
                    Res.put("Модель", profile[0]);
                } catch (JSONException ignore) {
                }
            }
        }
        return Res;
    }

    /**
     * Проверка что приложение запущено на устройстве с поддержкой Miui 12 с версией Android 11 или выше
     * @return true - да, false - нет
     */
    public static boolean isXiaomiWithMIUI12OnAndroid11OrMore() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
            // Any version name containing "12" matches. API 30 is Android 11.
            if (miuiVersion != null && miuiVersion.contains("12") && Build.VERSION.SDK_INT >= 30) {
                return true;
            }
        }

        return false;
    }

    /*
    * Получение значения свойства системы
    * @param propName -  имя свойства
    * @return значение свойства
    * */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and returns only the first line of its output. The
            // result is null if the process cannot be started or read.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
