/*
 * Static helpers for licensing. Numeric activation codes are checked in two checksum steps: a Lun
 * digit, then a Verhoeff digit, is located, removed and verified, and the remaining digits are
 * then checked for a readable numeric tail. A private notifier turns a remaining time in
 * milliseconds into the largest whole unit (days, hours or minutes). It picks the plural form of
 * the string resource and posts one replaceable warning notification. The other helpers cover MD5
 * hex hashing, reading and writing files as strings, and form-encoding query parameters.
 */
package ru.alleno.licensing;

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
import ru.alleno.agentp2.NotificationActivity;
import ru.alleno.agentp2.R;
import ru.alleno.utils.FileHelper;

public class LicenseUtils {

    private static final int MILLESEC_OF_MINUTE = 60 * 1000;    // ms в минуте
    private static final int MILLESEC_OF_HOUR = 60 * MILLESEC_OF_MINUTE; // ms в часе
    /**
     * A day is 86,400,000 ms and still fits in an int, but an int millisec argument limits any
     * span to about 24.8 days.
     */
    private static final int MILLESEC_OF_DAY = 24 * MILLESEC_OF_HOUR;

    /**
     * Returns a plural index from the last two digits: 0 for counts ending in 1 (but not 11), 1
     * for endings 2 to 4 outside 12 to 14, and 2 otherwise. For example, 21 gives 21 % 10 = 1, so
     * 0; 112 gives 12, so 2; 0 gives 2.
     */
    private static int EndingOfTheWord(int num) {
        int _code;
        int n = num % 100;
        if (n > 19) {
            n = n % 10;
        }
        switch (n) {
            default:
                _code = 2;
                break;
            case 1:
                _code = 0;
                break;
            case 2:
            case 3:
            case 4:
                _code = 1;
        }
        return _code;
    }

    /**
     * Maps that plural index to a days resource: 0 and 1 have their own strings, and any other
     * value, including 2, falls to the third string.
     */
    private static int NotificationCheckDays(int numStr) {
        int id;
        switch (numStr) {
            default:
                id = R.string.notification_expiry_without_check_days2;
                break;
            case 0:
                id = R.string.notification_expiry_without_check_days0;
                break;
            case 1:
                id = R.string.notification_expiry_without_check_days1;
        }
        return id;
    }

    /**
     * Same index-to-resource mapping as for days, using the hours strings.
     */
    private static int NotificationCheckHours(int numStr) {
        int id;
        switch (numStr) {
            default:
                id = R.string.notification_expiry_without_check_hours2;
                break;
            case 0:
                id = R.string.notification_expiry_without_check_hours0;
                break;
            case 1:
                id = R.string.notification_expiry_without_check_hours1;
        }
        return id;
	}

	/**
	 * Same mapping again, using the minutes strings.
	 */
	private static int NotificationCheckMinutes(int numStr) {
        int id;
        switch (numStr) {
            default:
                id = R.string.notification_expiry_without_check_minutes2;
                break;
            case 0:
                id = R.string.notification_expiry_without_check_minutes0;
                break;
            case 1:
                id = R.string.notification_expiry_without_check_minutes1;
        }
        return id;
    }

	/**
	 * Feeds every string's bytes (platform default charset) into one digest with no separator, so
	 * {"ab","c"} and {"a","bc"} hash alike. Returns 32 lowercase hex characters, or "" if MD5 is
	 * unavailable.
	 */
	public static String MD5HashStringArrays(String[] strings) {
        try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	    	for (String str : strings)
	    	    md.update(str.getBytes());
	    	byte[] hash = md.digest();
	    	StringBuffer hexString = new StringBuffer();
	    	for (int i=0; i < hash.length; i++)
	    	    hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
	    	return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        }
    	return "";
    }
	
	/**
	 * Returns null when the file is missing, when FileHelper yields no bytes, or when the file is
	 * empty. Otherwise the bytes are decoded with the platform default charset.
	 */
	public static String fileToString(String filepath) {
		File file = new File(filepath);
		byte[] fileByte = null;
		if(file.exists())
			fileByte = FileHelper.getFileBytes(file);

		if(fileByte == null || fileByte.length == 0)
			return null;

		return new String(fileByte);
	}
	
	/**
	 * Encodes with the default charset and returns FileHelper's success flag. A null data argument
	 * throws NullPointerException.
	 */
	public static boolean stringToFile(String data, String fileName){
		File file = new File(fileName);
		return FileHelper.writeByteToFile(file, data.getBytes());
	}

	/**
	 * Pairs fields[i] with values[i] over the length of fields, so values must be at least as long
	 * or indexing throws. For example, {"a","b"} with {"1","x y"} gives "a=1&b=x+y".
	 */
	public static String createEncodedURL(String[] fields, String[] values) {
		List<NameValuePair> urlParameters = new LinkedList<NameValuePair>();
		for(int i = 0; i < fields.length; i++){
			urlParameters.add(new BasicNameValuePair(fields[i], values[i]));
		}

		return URLEncodedUtils.format(urlParameters, "utf-8");
	}

    /**
     * The notification is posted under this fixed ID, so each new warning replaces the previous
     * one instead of stacking.
     */
    public static final int NOTIFY_ID = 101;

    /**
     * Intent extra key that carries the full warning text to NotificationActivity.
     */
    public static final String TAG_NOTIFY_INFO = "NotifyInfo";

    /**
     * Uses integer division to choose the largest unit with a nonzero count. For example,
     * 90,000,000 ms gives 1 day (the remainder is dropped), plural index 0, and the days0 string
     * formatted with 1. Below one minute it returns without posting anything.
     */
    private static void NotificationExpiryWithoutCheck(Context context, int millisec) {
        String notificationString = DictHelper.GetValueByCode(context, R.string.license_lockout);
        if (millisec / MILLESEC_OF_DAY > 0) {
            int numStr = LicenseUtils.EndingOfTheWord(millisec / MILLESEC_OF_DAY);
            int strValues = NotificationCheckDays(numStr);
            notificationString += String.format(Locale.US, DictHelper.GetValueByCode(context, strValues), millisec / MILLESEC_OF_DAY);
        } else
            if (millisec / MILLESEC_OF_HOUR > 0) {
                int numStr = LicenseUtils.EndingOfTheWord(millisec / MILLESEC_OF_HOUR);
                int strValues = NotificationCheckHours(numStr);
                notificationString += String.format(Locale.US, DictHelper.GetValueByCode(context, strValues), millisec / MILLESEC_OF_HOUR);
            } else
                if (millisec / MILLESEC_OF_MINUTE > 0) {
                    int numStr = LicenseUtils.EndingOfTheWord(millisec / MILLESEC_OF_MINUTE);
                    int strValues = NotificationCheckMinutes(numStr);
                    notificationString += String.format(Locale.US, DictHelper.GetValueByCode(context, strValues), millisec / MILLESEC_OF_MINUTE);
                } else return;
        // The trailing resource is joined to the count sentence with a single space.
        notificationString = String.format("%s %s", notificationString, DictHelper.GetValueByCode(context, R.string.in_order_to_avoid_blocking));
        NotificationManager notificationManager;
        Intent intent;
        NotificationCompat.Builder builder;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap _icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(LicenseUtils.TAG_NOTIFY_INFO, notificationString);
        builder = new NotificationCompat.Builder(context);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
        // extras, so tapping opens the activity with the latest text.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(_icon)
                .setTicker(DictHelper.GetValueByCode(context, R.string.warning))
                .setContentTitle(DictHelper.GetValueByCode(context, R.string.warning))
                .setContentText(notificationString)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationString));
        notificationManager.notify(LicenseUtils.NOTIFY_ID, builder.build());

    }

    /**
     * Any exception, including the NullPointerException a null code raises inside the checksum
     * helper, is swallowed and yields false.
     */
    public static boolean validateLicenceActivationCode(String activationCode){
        boolean result = false;

        try {
            String code = activationCode;
            code = validateCheckSumAndReturnCodeWithoutIt(code);

            if(code != null) {
                if (code.length() > 4) {
                    // After the checksums are stripped, the digit at index 4 gives an offset, and
                    // the tail from offset + 4 must be non-empty and fit an int. For example,
                    // "1234256789" has '2' at index 4, so the tail "6789" parses and the result is
                    // true.
                    int lastLetter = Integer.parseInt(String.valueOf(code.charAt(4)));
                    if ((lastLetter + 4) < code.length()) {
                        String Number = code.substring(lastLetter + 4);
                        int number = Integer.parseInt(Number);
                        result = true;
                    }
                }
            }
        }catch (Exception ignored) {}

        return result;
    }

    /**
     * Returns the code with both check digits removed, or null if the code is empty or not all
     * digits, if either checksum fails, or if any index falls out of range.
     */
    private static String validateCheckSumAndReturnCodeWithoutIt(String activationCodeOrLicence){

        String result = null;

        String code = activationCodeOrLicence;

        if (!code.isEmpty() && StringUtils.isNumeric(code)) {
            try {
                // The last digit tells how far back the Lun digit sits, counting from the digit
                // before it. A 10-digit code ending in 3 reads index 10 - 2 - 3 = 5. When the last
                // digit equals length - 1 the index is -1, charAt throws, and the catch yields
                // null.
                int positionLun = Integer.parseInt(String.valueOf(code.charAt(code.length() - 1)));
                if (positionLun < code.length()) {
                    int positionVerhoeff = code.length() - 2 - positionLun;
                    int checkSumLun = Integer.parseInt(String.valueOf(code.charAt(positionVerhoeff)));
                    code = removeAt(code, positionVerhoeff);

                    // The trailing position digit is still part of the string passed to
                    // Lun.validateLun; only the Lun digit itself was removed.
                    if (Lun.validateLun(code, checkSumLun)) {
                        int devider = Integer.parseInt(String.valueOf(code.charAt(0)));
                        if (devider < code.length()) {
                            // The first digit names where the Verhoeff digit sits. Index 0 holds
                            // that first digit itself, so a 0 redirects to index 1.
                            String checkSumVerhoeff = devider == 0 ? String.valueOf(code.charAt(1)) : String.valueOf(code.charAt(devider));
                            code = removeAt(code, devider == 0 ? 1 : devider);
                            // The removed digit is appended at the end before validation, and only
                            // the digits without it are returned.
                            if (Verhoeff.ValidateVerhoeff(code + checkSumVerhoeff)) {
                                result = code;
                            }
                        }
                    }
                }
            } catch (Exception ignored) { }
        }

        return result;
    }

    /**
     * An out-of-range index makes deleteCharAt throw StringIndexOutOfBoundsException. It is
     * rethrown so that the callers' catch blocks turn it into null or false.
     */
    private static String removeAt(String s, int index) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append(s);
        try {
            builder.deleteCharAt(index);
        } catch (Exception e) {
            throw e;
        }
        return builder.toString();
    }
}
