/*
 * Helpers for the licensing layer: an MD5 hex digest over several strings, reading and writing a
 * whole file as a string, form-encoding parallel key and value arrays, a status-bar warning of the
 * time left before lockout, and activation-code validation. Validation first strips two embedded
 * check digits in validateCheckSumAndReturnCodeWithoutIt, checking one with Lun and one with
 * Verhoeff, then validateLicenceActivationCode checks the layout of what remains. The warning path
 * reduces a millisecond count to its largest whole unit, picks one of three plural forms through
 * IndexCaseOfEndingOfTheWord and the resource-id helpers, and posts under one fixed id. All
 * members are static and share no mutable state.
 */
package ru.alleno.licensing.domain;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;
import ru.alleno.licensing.presentation.dialogs.NotificationActivity;
import ru.alleno.utils.FileHelper;

/**
 * Класс предоставляет методы для работы с лицензией
 */
public class LicenseUtils {

    /**
     * Intent extra key under which the finished warning text is handed to NotificationActivity.
     */
    public static final String TAG_NOTIFY_INFO = "NotifyInfo";
    /**
     * Fixed notification id, so each new warning replaces the previous one instead of stacking.
     */
    public static final int NOTIFY_ID = 101;

    /**
     * One day, hour and minute in milliseconds (24*60*60*1000, 60*60*1000, 60*1000);
     * ShowNotificationExpiryWithoutCheck divides by them to find the largest whole unit.
     */
    private static final int MILLESEC_OF_DAY = 86400000;
    private static final int MILLESEC_OF_HOUR = 3600000;
    private static final int MILLESEC_OF_MINUTE = 60000;

    // Индекс формы окончания слова для числа: 0 - "1", 1 - "2-4", 2 - остальные
    private static int IndexCaseOfEndingOfTheWord(int count) {
        // Only the last two digits decide the form, and above 19 only the last digit, so 11 to 19
        // fall to the default. Examples: 21 -> 1 -> 0, 24 -> 4 -> 1, 112 -> 12 -> 2, 0 -> 2.
        count = count % 100;
        if (count > 19) {
            count = count % 10;
        }

        switch (count) {
            case 1: return 0;
            case 2:
            case 3:
            case 4:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Maps the plural-form index 0, 1 or 2 to the matching day-count string; any other index falls
     * back to the third form.
     */
    private static int NotificationCheckDaysResId(int count) {
        switch (count) {
            case 0: return R.string.notification_expiry_without_check_days0;
            case 1: return R.string.notification_expiry_without_check_days1;
            default:
                return R.string.notification_expiry_without_check_days2;
        }
    }

    /**
     * Same mapping as for days, for hour-count strings.
     */
    private static int NotificationCheckHoursResId(int count) {
        switch (count) {
            case 0: return R.string.notification_expiry_without_check_hours0;
            case 1: return R.string.notification_expiry_without_check_hours1;
            default:
                return R.string.notification_expiry_without_check_hours2;
        }
    }

    /**
     * Same mapping as for days, for minute-count strings.
     */
    private static int NotificationCheckMinutesResId(int count) {
        switch (count) {
            case 0: return R.string.notification_expiry_without_check_minutes0;
            case 1: return R.string.notification_expiry_without_check_minutes1;
            default:
                return R.string.notification_expiry_without_check_minutes2;
        }
    }

    /**
     * Возвращает строку, являющуюся MD5 хэшем от passedString
     * @param passedString Строки, которые нужно захэшировать
     * @return String
     */
    public static String MD5HashStringArrays(String[] passedString) {
        // Stays empty if MD5 is unavailable, so callers get "" rather than an exception.
        String result = "";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Strings are fed in turn with no separator, so the digest equals that of their
            // concatenation: {"ab","c"} and {"a","bc"} hash alike. Bytes come from the platform
            // default charset, and a null element throws.
            for (String aPassedString : passedString) {
                digest.update(aPassedString.getBytes());
            }
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving a zero-padded pair: byte 0x0A -> 266 -> "10a" -> "0a". The result is 32
                // lowercase hex characters.
                hexString.append(Integer.toString((aMessageDigest & 0xFF) + 0x100, 16).substring(1));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Считывает текстовый файл в строку
     * @param filepath путь к файлу
     * @return String
     */
    public static String fileToString(String filepath) {
        File file = new File(filepath);
        byte[] fileByte = null;
        // A missing file, a null from FileHelper.getFileBytes and an empty file all yield null, so
        // callers cannot tell them apart.
        if (file.exists()) {
            fileByte = FileHelper.getFileBytes(file);
        }
        if (fileByte == null || fileByte.length == 0) {
            return null;
        }
        return new String(fileByte);
    }

    /**
     * Записывает строку в текстовый файл
     * @param str        строка, которую требуется записать
     * @param filepath        путь к файлу
     * @return boolean
     */
    public static boolean stringToFile(String str, String filepath) {
        File file = new File(filepath);
        // The success flag comes from FileHelper.writeByteToFile; a null str throws before
        // anything is written.
        return FileHelper.writeByteToFile(file, str.getBytes());
    }

    /**
     * Возвращает закодированную ссылку из массива названий полей и значений параметров
     * @param keysUrl   Массив полей
     * @param valuesUrl Массив значений
     * @return String
     */
    public static String createEncodedURL(String[] keysUrl, String[] valuesUrl) {

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Keys and values pair by index: valuesUrl must be at least as long as keysUrl or
        // ArrayIndexOutOfBoundsException is thrown, and extra values are ignored. Output looks
        // like "a=1&b=x+y".
        for (int i = 0; i < keysUrl.length; i++) {
            params.add(new BasicNameValuePair(keysUrl[i], valuesUrl[i]));
        }
        return URLEncodedUtils.format(params, "utf-8");
    }

    /**
     * Показать оповещение о сроке блокировки продукта (в случае если не выходит на связь долго).
     * @param timeLeftInMs количество миллисекунд до блокировки
     */
    static void ShowNotificationExpiryWithoutCheck(Context ctx, int timeLeftInMs)
    {
        String notificationString = DictHelper.GetStringByResId(ctx, R.string.license_lockout);

        // Integer division truncates: 90,000,000 ms gives 1 day (form 0), 5,400,000 ms gives 1
        // hour, 150,000 ms gives 2 minutes (form 1). Below one minute, zero and negative values
        // included, the last branch returns without posting anything.
        if(timeLeftInMs / MILLESEC_OF_DAY > 0)
        {
            int day = timeLeftInMs / MILLESEC_OF_DAY;
            int caseIndexDays = IndexCaseOfEndingOfTheWord(day);
            int resIdDays = NotificationCheckDaysResId(caseIndexDays);
            // Locale.US keeps the number in ASCII digits whatever the device locale; the resource
            // string must hold one integer placeholder.
            notificationString += String.format(Locale.US, DictHelper.GetStringByResId(ctx, resIdDays), day);
        }
        else if(timeLeftInMs / MILLESEC_OF_HOUR > 0)
        {
            int hour = timeLeftInMs / MILLESEC_OF_HOUR;
            int caseIndexHours = IndexCaseOfEndingOfTheWord(hour);
            int resIdHours = NotificationCheckHoursResId(caseIndexHours);
            notificationString += String.format(Locale.US, DictHelper.GetStringByResId(ctx, resIdHours), hour);
        }
        else if(timeLeftInMs / MILLESEC_OF_MINUTE > 0)
        {
            int minute = timeLeftInMs / MILLESEC_OF_MINUTE;
            int caseIndexMinutes = IndexCaseOfEndingOfTheWord(minute);
            int resIdMinutes = NotificationCheckMinutesResId(caseIndexMinutes);
            notificationString += String.format(Locale.US, DictHelper.GetStringByResId(ctx, resIdMinutes), minute);
        }
        else
            return;

        // Appends the advice text after a single space.
        notificationString = String.format("%s %s",
                notificationString, DictHelper.GetStringByResId(ctx, R.string.in_order_to_avoid_blocking));

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);

        // NotificationActivity receives the text through the TAG_NOTIFY_INFO extra when the user
        // taps the notification.
        Intent intend = new Intent(ctx, NotificationActivity.class);
        intend.putExtra(TAG_NOTIFY_INFO, notificationString);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its extra,
        // so a tap always shows the latest text; BigTextStyle lets the full message expand, and
        // auto-cancel removes the notification on tap.
        builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intend, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(bm)
                .setTicker(DictHelper.GetStringByResId(ctx, R.string.warning))
                .setContentTitle(DictHelper.GetStringByResId(ctx, R.string.warning))
                .setContentText(notificationString)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString));

        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Валидация активационного кода.
     * @param licenceActivationCode Код для валидации.
     * @return boolean
     */
    public static boolean validateLicenceActivationCode(String licenceActivationCode){
        // Any exception, such as an out-of-range index or unparsable digits, ends in false.
        try {
            licenceActivationCode = validateCheckSumAndReturnCodeWithoutIt(licenceActivationCode);
            if(licenceActivationCode== null)
                return false;
            if(licenceActivationCode.length() <=4)
                return false;
            // After the check digits are gone, the fifth character is an offset: the part from
            // offset+4 on must be non-empty and parse as an int. Example: stripped "1230199" has
            // '1' at index 4, 1+4=5 < 7, substring(5) is "99", so true. A remainder too large for
            // an int fails parsing and gives false.
            int baseNumberPosition = Integer.parseInt(String.valueOf(licenceActivationCode.charAt(4)));
            if(baseNumberPosition + 4 < licenceActivationCode.length()){
                String baseNumber = licenceActivationCode.substring(baseNumberPosition + 4);
                // проверка, что остаток кода является числом
                Integer.parseInt(baseNumber);
                return true;
            }
            return false;
        }catch (Exception e){
            return false;
        }
    }

    private static String validateCheckSumAndReturnCodeWithoutIt(String licenceActivationCode){
        // Input must be non-empty and all digits.
        if(licenceActivationCode.isEmpty() || !StringUtils.isNumeric(licenceActivationCode))
            return null;
        try {
            // The last digit L counts back from the end: the Lun check digit sits at length-2-L
            // and is cut out, and the rest, last digit included, goes to Lun.validateLun. Length 6
            // with L = 1 puts it at index 3. If length-2-L is negative, charAt throws and the
            // catch returns null.
            int lunIndex = Integer.parseInt(String.valueOf(licenceActivationCode.charAt(licenceActivationCode.length() - 1)));
            if(lunIndex < licenceActivationCode.length()){
                int lun = Integer.parseInt(String.valueOf(licenceActivationCode.charAt(licenceActivationCode.length() - 2 - lunIndex)));
                licenceActivationCode = removeAt(licenceActivationCode, licenceActivationCode.length() - 2 - lunIndex);

                if(!Lun.validateLun(licenceActivationCode, lun))
                    return null;
                // The first digit V places the Verhoeff digit at index V, or at index 1 when V is
                // 0. It is removed and appended to the end for Verhoeff.ValidateVerhoeff. Example:
                // "25791" has V = 2, so '7' is removed, "25917" is checked, and "2591" is
                // returned.
                int verhoeffIndex = Integer.parseInt(String.valueOf(licenceActivationCode.charAt(0)));

                if(verhoeffIndex < licenceActivationCode.length()){
                    String verhoeff;
                    if(verhoeffIndex == 0){
                        verhoeff = String.valueOf(licenceActivationCode.charAt(1));
                    }else{
                        verhoeff = String.valueOf(licenceActivationCode.charAt(verhoeffIndex));
                    }
                    licenceActivationCode = removeAt(licenceActivationCode, verhoeffIndex == 0 ? 1 : verhoeffIndex);
                    if(Verhoeff.ValidateVerhoeff(licenceActivationCode + verhoeff))
                        return licenceActivationCode;
                    else {return null;}
                }
                // A Verhoeff position past the end yields null.
                return null;

            }
            return null;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns a copy of str without the character at pos; an out-of-range pos throws
     * StringIndexOutOfBoundsException, which is rethrown to the caller's catch and becomes null
     * there.
     */
    private static String removeAt(String str, int pos) throws Exception{
        StringBuilder bullet = new StringBuilder();
        bullet.append(str);
        try {
            bullet.deleteCharAt(pos);
            return bullet.toString();

        } catch (Exception e){
            throw e;

        }
    }

}
