/*
 * Keeps license state in persistent storage through LicenseSharedPreferencesMDMWrapper, and is
 * accessed as a single shared enum instance. Two save methods parse JSON text, store the parsed
 * fields and forward the raw JSON to MdmService: one takes timing and counter data from the
 * license check service, the other takes the key and expiry from the MDM service.
 * checkMdmLicenseData fetches license JSON from MdmService and validates the license number and
 * expiration date, using stored values when a field is missing. When the check passes, it copies
 * the fetched data into storage with setLicenseData, which is the reverse of getLicenseData.
 */
package ru.alleno.licensing.data.Models;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.alleno.agentp2.MdmService;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licensing.domain.emergencyMode.EmergencyMode;
import ru.alleno.utils.Logging.FLog;

/**
 * A single-constant enum, so every caller shares one object; license values are read from and
 * written to the wrapper's storage rather than kept in this object.
 */
public enum LicenseDataV2 {
    instance;

    private static final String TAG = "LicenseDataV2";

    //from MDM-service Key=licenseNumber, ValidUntil=expirationDate
    private static final String TAG_LICENSE_KEY             = "Key";
    private static final String TAG_LICENSE_VALID_UNTIL     = "ValidUntil";

    //from license check service
    private static final String TAG_OFFLINE_LICENSE_ENABLED                 = "OfflineLicenseEnabled"; //Офлайн лицензия
    /**
     * Key names shared by the license check service payload, the MDM license object and the JSON
     * built by getLicenseData.
     */
    private static final String TAG_COUNTER                                 = "Counter";
    private static final String TAG_EXCHANGE_ID                             = "exchangeId";
    private static final String TAG_LICENSE_NUMBER                          = "licenseNumber";
    private static final String TAG_EXPIRATION_DATE                         = "expirationDate";
    private static final String TAG_EXPIRY_WITHOUT_CHECK                    = "ExpiryWithoutCheck"; //Время - без проверки
    private static final String TAG_NOTIFICATION_EXPIRY_WITHOUT_CHECK       = "NotificationExpiryWithoutCheck"; //Уведомления
    private static final String TAG_AUTO_VALIDATION_PERIOD                  = "AutoValidationPeriod"; //Время проверки Интервал авто-проверки

    //client params
    private static final String TAG_WORKER                  = "worker";


    /**
     * Converts the notification lead time, which is given in minutes, to milliseconds, e.g. 30
     * minutes becomes 1,800,000 ms.
     */
    private final static long MINUTE_IN_MILLISEC = 60 * 1000;

    /**
     * Length of the rolling expiry given to an "unlimit" license in getDefaultExpirationDate.
     */
    private final long DEFAULT_EXPIRATION_DAYS =1;

//Дата окончания без проверки - время, после которого лицензию необходимо проверить
//Дата проверки - периодичность проверки (на это не влияет)
//Время - за сколько суток/часов/минут до окончания даты окончания без проверки - начинать выдавать уведомления

    // Сохраняем информацию по лицензии, пришедшую с сервера
    public boolean saveLicenseCheckData(Context _context, String licenseInfoJSON) {
        Log.i(TAG, "saveLicenseCheckData: " + licenseInfoJSON);
        try {
            JSONObject jlicenseInfo = new JSONObject(licenseInfoJSON);

            // All three timing keys must be present; otherwise nothing is stored and the method
            // returns false. Counter and OfflineLicenseEnabled are optional.
            if (jlicenseInfo.has(TAG_NOTIFICATION_EXPIRY_WITHOUT_CHECK)
                    && jlicenseInfo.has(TAG_AUTO_VALIDATION_PERIOD)
                    && jlicenseInfo.has(TAG_EXPIRY_WITHOUT_CHECK)
                    ) {

                //Дата окончания без проверки
                long expiryWithoutCheckDate = jlicenseInfo.getLong(TAG_EXPIRY_WITHOUT_CHECK);

                //Время-проверки
                long checkIntervalDate = jlicenseInfo.getLong(TAG_AUTO_VALIDATION_PERIOD);

                // за сколько суток/часов/минут до окончания даты окончания без проверки – начинать выдавать уведомления
                long notificationExpiryWithoutCheckDate = jlicenseInfo.getLong(TAG_NOTIFICATION_EXPIRY_WITHOUT_CHECK);
                // A missing or non-boolean OfflineLicenseEnabled counts as false.
                boolean offlineLicenceEnabled = jlicenseInfo.optBoolean(TAG_OFFLINE_LICENSE_ENABLED,false);
                long currentTime = System.currentTimeMillis();

                // ExpiryWithoutCheck is treated as an offset from now, e.g. 86,400,000 received at
                // time T is stored as T + 86,400,000.
                long expiryWithoutCheckDateInMillisec = expiryWithoutCheckDate + currentTime;

                setExpiryWithoutCheck(expiryWithoutCheckDateInMillisec);
                setCheckInterval(checkIntervalDate);
                // Reads back the value stored on the line above, so the set must come first. With
                // 30 minutes, notifications start 1,800,000 ms before that deadline.
                long notificationExpiryWithoutCheckDateInMilliSec = getExpiryWithoutCheck() - notificationExpiryWithoutCheckDate * MINUTE_IN_MILLISEC;
                setNotificationExpiryWithoutCheck(notificationExpiryWithoutCheckDateInMilliSec);
                setOfflineLicenseEnabled(offlineLicenceEnabled);
                // Passes the same offline flag to EmergencyMode, so both hold the value from this
                // response.
                EmergencyMode.setIsEndless(offlineLicenceEnabled);
                if (jlicenseInfo.has(TAG_COUNTER)) {
                    // A non-numeric Counter throws here after the other fields are already stored;
                    // the method then returns false and those writes are kept.
                    long checkCounter = jlicenseInfo.getLong(TAG_COUNTER);
                    setCheckCounter(checkCounter);
                }
                // The raw JSON text is forwarded only after every field above was read and stored.
                MdmService.updateLicenseCheckData(_context, licenseInfoJSON);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "saveLicenseCheckData error: " + e.getMessage());
        }
        return false;
    }


    public boolean saveLicenseInfo(Context _context, String licenseInfoJSON) {

        Log.i(TAG, "saveLicenseInfo: " + licenseInfoJSON);
        try {
            JSONObject jlicenseInfo = new JSONObject(licenseInfoJSON);

            // Only Key is tested here; a missing ValidUntil makes getString throw before any
            // write, and the method returns false.
            if (jlicenseInfo.has(TAG_LICENSE_KEY)) {
                String stringExpirationDate = jlicenseInfo.getString(TAG_LICENSE_VALID_UNTIL);
                String licenseKey = jlicenseInfo.getString(TAG_LICENSE_KEY);
                // The text "null" is stored as a real null rather than as a four-letter string.
                if (stringExpirationDate.equals("null")) {
                    stringExpirationDate = null;
                }
                setLicenseKey(licenseKey);
                setStringExpirationDate(stringExpirationDate);
                MdmService.updateLicenseInfo(_context, licenseInfoJSON);
                return true;
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "saveLicenseInfo: error " + e.getMessage());
        }
        return false;
    }

    // Очистить информацию о текущей лицензии
    public void deleteLicenseInfo(Context _context) {
        clearLicenseInfoInSharedPreferences();
        sendClearLicenseToMDM(_context);
    }

    /**
     * Resets the key and expiry to empty strings and the timing values and counter to zero, which
     * makes checkLicense fail until new data arrives unless the MDM object supplies values.
     */
    private void clearLicenseInfoInSharedPreferences() {
        setLicenseKey("");
        setStringExpirationDate("");
        setExpiryWithoutCheck(0);
        setCheckInterval(0);
        setCheckCounter(0);
        setNotificationExpiryWithoutCheck(0);
        LicenseSharedPreferencesMDMWrapper.saveActivationCode("", "");
    }

    private void sendClearLicenseToMDM(Context _context) {
        MdmService.deleteLicense(_context);
    }

    private void setLicenseKey(String licenseKey) {
        LicenseSharedPreferencesMDMWrapper.setLicenseKey(licenseKey);
    }

    public String getLicenseKey() {
        return LicenseSharedPreferencesMDMWrapper.getLicenseKey();
    }

    private void setStringExpirationDate(String stringExpirationDate) {
        LicenseSharedPreferencesMDMWrapper.setLicenseExpirationDate(stringExpirationDate);
    }

    public String getStringExpirationDate() {
        return LicenseSharedPreferencesMDMWrapper.getLicenseExpirationDate();
    }

    private void setExpiryWithoutCheck(long expiryWithoutCheckDate) {
        LicenseSharedPreferencesMDMWrapper.setExpiryWithoutCheckDate(expiryWithoutCheckDate);
    }

    public long getExpiryWithoutCheck() {
        return LicenseSharedPreferencesMDMWrapper.getExpiryWithoutCheckDate();
    }

    private void setCheckInterval(long checkIntervalDate) {
        LicenseSharedPreferencesMDMWrapper.setCheckIntervalDate(checkIntervalDate);
    }

    public long getCheckInterval() {

        return LicenseSharedPreferencesMDMWrapper.getCheckIntervalDate();
    }

    private void setNotificationExpiryWithoutCheck(long notificationExpiryWithoutCheckDate) {

        LicenseSharedPreferencesMDMWrapper.setNotificationExpiryWithoutCheckDate(notificationExpiryWithoutCheckDate);
    }

    public long getNotificationExpiryWithoutCheck() {

        return LicenseSharedPreferencesMDMWrapper.getNotificationExpiryWithoutCheckDate();
    }

    private void setOfflineLicenseEnabled(boolean value) {

        LicenseSharedPreferencesMDMWrapper.setOfflineLicenseEnabled(value);
    }
    public boolean getOfflineLicenseEnabled() {

        return LicenseSharedPreferencesMDMWrapper.getOfflineLicenseEnabled();
    }

    public String getWorker() {
        return LicenseSharedPreferencesMDMWrapper.getWorker();
    }

    public void setWorker(String value) {
        LicenseSharedPreferencesMDMWrapper.setWorker(value);
    }

    private void setCheckCounter(long value) {
        LicenseSharedPreferencesMDMWrapper.setCheckCounter(value);
    }

    public long getCheckCounter() {

        return LicenseSharedPreferencesMDMWrapper.getCheckCounter();
    }

    /**
     * Read, add one, then store, so the returned value equals what was saved, e.g. a stored 4
     * becomes and returns 5.
     */
    public long incrementCheckCounter() {

        long counter = getCheckCounter()+1;

        setCheckCounter(counter);

        return counter;
    }

    /**
     * Fetches the MDM license object, reads licenseNumber and expirationDate as strings (empty
     * when absent) and runs checkLicense. Only on success is the whole object written to storage
     * by setLicenseData, and then true is returned.
     */
    public boolean checkMdmLicenseData(Context _context) {

        Boolean Permission = false;

        JsonObject mdmLicenseData = getMdmLicenseData(_context);
        Log.i(TAG, "checkMdmLicenseData: " + mdmLicenseData.toString());

        String licenseNumberString = "";
        String expirationDateString = "";

        if (mdmLicenseData.has(TAG_LICENSE_NUMBER)) {
            licenseNumberString = mdmLicenseData.get(TAG_LICENSE_NUMBER).getAsString();
        }
        if (mdmLicenseData.has(TAG_EXPIRATION_DATE)) {
            expirationDateString = mdmLicenseData.get(TAG_EXPIRATION_DATE).getAsString();
        }

        Boolean licRes = checkLicense(licenseNumberString,expirationDateString);

        if (licRes) {
            setLicenseData(mdmLicenseData);
            Permission = true;
        }

        return Permission;
    }


    public JsonObject getMdmLicenseData(Context _context) {
        return MdmService.getLicense(_context);
    }

    /**
     * An empty number is replaced by the stored key. The result is true only when the number is
     * non-empty and checkExpirationDate passes, so an empty MDM number with an empty stored key
     * always fails.
     */
    private boolean checkLicense(String licenseNumberString, String expirationDateString) {

        if (licenseNumberString.isEmpty()) {
            licenseNumberString = getLicenseKey();
        }

        Boolean result = false;

        if (!licenseNumberString.isEmpty()) {
            if (checkExpirationDate(expirationDateString)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * An empty argument falls back to the stored string, and "unlimit" is accepted at once. Any
     * other value is judged by getExpirationDate, which parses the stored string, not this
     * argument. The date must be strictly after now.
     */
    private boolean checkExpirationDate(String stringExpirationDate) {
        boolean result = false;
        if (stringExpirationDate.isEmpty()) {
            stringExpirationDate = getStringExpirationDate();
        }

        if (!stringExpirationDate.isEmpty()) {
            if (stringExpirationDate.equals("unlimit")) {
                result = true;
            } else {
                Date dExpirationDate = getExpirationDate();
                Date current = new Date();
                if (dExpirationDate.after(current)) {
                    result = true;
                } else {
                    // Also reached when parsing failed, because the fallback date is the epoch,
                    // which is never after now.
                    FLog.INSTANCE.e(TAG, "checkLicense:  License is expire " + stringExpirationDate);
                }
            }
        }
        return result;
    }

    /**
     * Turns the stored expiration string into a Date: "unlimit" becomes one day from now, and any
     * other text is parsed as local date-time. For example, "2030-01-15T00:00:00" gives midnight
     * in the device's default time zone.
     */
    private Date getExpirationDate() {
        Date dExpirationDate;
        String stringExpirationDate = getStringExpirationDate();
        if (stringExpirationDate.equals("unlimit")) {
            dExpirationDate = getDefaultExpirationDate();
        } else {
            String formatString = "yyyy-MM-dd'T'HH:mm:ss";
            try {
                // Locale.US keeps digit and field parsing independent of the device language. No
                // time zone is set, so the device default applies.
                SimpleDateFormat sdf = new SimpleDateFormat(formatString,
                        Locale.US);

                dExpirationDate = sdf.parse(stringExpirationDate);
            } catch (ParseException e) {
                FLog.INSTANCE.e(TAG, "checkLicense: Can not Convert to date : " + stringExpirationDate);
                // Date(0) is the epoch, so an unparseable date always counts as expired.
                dExpirationDate = new Date(0);
            }
        }
        return dExpirationDate;
    }

    /**
     * Now plus DEFAULT_EXPIRATION_DAYS, i.e. now + 86,400,000 ms, recomputed on each call, so an
     * "unlimit" date never falls behind the clock.
     */
    private Date getDefaultExpirationDate() {
        long currentTime = new Date().getTime();
        long expirationTime = currentTime + TimeUnit.DAYS.toMillis(DEFAULT_EXPIRATION_DAYS);
        Date dExpirationDate = new Date(expirationTime);

        return dExpirationDate;
    }

    /**
     * Builds a JsonObject from stored values under the same keys that setLicenseData reads, so its
     * output can be passed back into setLicenseData.
     */
    public JsonObject getLicenseData() {
        JsonObject licenseDataJSON = new JsonObject();

        String exchangeId="";
        String licenseNumber = getLicenseKey();

        String sExpirationDate = getStringExpirationDate();
        // A stored key with no expiration string is reported as "unlimit"; with no key, the empty
        // string is kept.
        if (sExpirationDate.isEmpty()) {
            if (!licenseNumber.isEmpty()) {
                sExpirationDate = "unlimit";
            }
        }

        LicenseSharedPreferencesMDMWrapper.read("LICENSE_ACTIVATION_WORKER", TAG_WORKER);
        try {
            licenseDataJSON.addProperty(TAG_WORKER, getWorker());
            // exchangeId is always sent as an empty string here, whatever value setLicenseData
            // stored.
            licenseDataJSON.addProperty(TAG_EXCHANGE_ID, exchangeId);
            licenseDataJSON.addProperty(TAG_LICENSE_NUMBER, licenseNumber);
            licenseDataJSON.addProperty(TAG_EXPIRATION_DATE, sExpirationDate);
            licenseDataJSON.addProperty(TAG_COUNTER, getCheckCounter());
            // This is the absolute stored time, not the offset that saveLicenseCheckData received.
            licenseDataJSON.addProperty(TAG_EXPIRY_WITHOUT_CHECK, getExpiryWithoutCheck());
            licenseDataJSON.addProperty(TAG_AUTO_VALIDATION_PERIOD, getCheckInterval());
            licenseDataJSON.addProperty(TAG_NOTIFICATION_EXPIRY_WITHOUT_CHECK, getNotificationExpiryWithoutCheck());
            licenseDataJSON.addProperty(TAG_COUNTER, getCheckCounter());

        } catch (Exception exception) {
            Log.e(TAG, "getLicenseData JSON error: " + exception.getMessage());
        }

        return licenseDataJSON;
    }

    //Записываем в хранилище данные пришедшие от сервиса проверки лицензии
    public void setLicenseData(JsonObject fromJSON) {
        if (fromJSON.has(TAG_WORKER)) {
            String value = fromJSON.get(TAG_WORKER).getAsString();
            setWorker(value);
        }

        if (fromJSON.has(TAG_EXCHANGE_ID)) {
            String value = fromJSON.get(TAG_EXCHANGE_ID).getAsString();
            // exchangeId has no getter or setter here and is written under its raw key through the
            // wrapper's generic write.
            LicenseSharedPreferencesMDMWrapper.write(TAG_EXCHANGE_ID, value);
        }

        if (fromJSON.has(TAG_LICENSE_NUMBER)) {
            String value = fromJSON.get(TAG_LICENSE_NUMBER).getAsString();
            setLicenseKey(value);
        }
        if (fromJSON.has(TAG_EXPIRATION_DATE)) {
            String value = fromJSON.get(TAG_EXPIRATION_DATE).getAsString();
            setStringExpirationDate(value);
        }
        if (fromJSON.has(TAG_COUNTER)) {
            // getAsLong throws on a non-numeric value, and this method has no catch, so fields
            // written earlier stay stored and the exception reaches the caller.
            Long value = fromJSON.get(TAG_COUNTER).getAsLong();
            setCheckCounter(value);
        }
        if (fromJSON.has(TAG_EXPIRY_WITHOUT_CHECK)) {
            Long value = fromJSON.get(TAG_EXPIRY_WITHOUT_CHECK).getAsLong();
            setExpiryWithoutCheck(value);
        }
        if (fromJSON.has(TAG_AUTO_VALIDATION_PERIOD)) {
            Long value = fromJSON.get(TAG_AUTO_VALIDATION_PERIOD).getAsLong();
            setCheckInterval(value);
        }
        if (fromJSON.has(TAG_NOTIFICATION_EXPIRY_WITHOUT_CHECK)) {
            Long value = fromJSON.get(TAG_NOTIFICATION_EXPIRY_WITHOUT_CHECK).getAsLong();
            setNotificationExpiryWithoutCheck(value);
        }
    }
}
