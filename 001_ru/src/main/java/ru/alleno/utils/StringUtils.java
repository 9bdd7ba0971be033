package ru.alleno.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parts of the support upload file names (company_user_datetime): short codes keep the first
 * letters and digits of a name, so the name is safe on the FTP server.
 */
public class StringUtils {

    private static final int SHORT_CODE_LENGTH = 8;

    public static String getCompanyShortCode(String company) {
        return shortCode(company);
    }

    public static String getUserShortCode(String user) {
        return shortCode(user);
    }

    /** Current local date and time, e.g. 261213_174501. */
    public static String getDateTimeCode() {
        return new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(new Date());
    }

    private static String shortCode(String name) {
        StringBuilder code = new StringBuilder();
        if (name != null)
            for (int i = 0; i < name.length() && code.length() < SHORT_CODE_LENGTH; i++)
                if (Character.isLetterOrDigit(name.charAt(i)))
                    code.append(name.charAt(i));
        return code.length() == 0 ? "0" : code.toString();
    }
}
