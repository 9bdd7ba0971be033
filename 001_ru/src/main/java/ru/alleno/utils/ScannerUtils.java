/*
 * Rewrites a scanned code that contains ASCII 29 group separators into space-joined parts: the
 * first group, the second group, the code without separators, and the original code. Codes with
 * fewer than two groups are returned unchanged.
 */
package ru.alleno.utils;

public class ScannerUtils {
    private static String GROUP_SEPARATOR = "" + (char) 29;//ASCII 29
    private static String CONFIGURATION_SEPARATOR = " ";

    public static String parseCode(String code) {
        String res = code;
        // String.split drops trailing empty groups, so "AB" followed by a single separator yields
        // one group and is returned unchanged.
        String[] barcodeGroups = res.split(GROUP_SEPARATOR);
        if (barcodeGroups.length >= 2) {
            String withoutSep = code.replace(GROUP_SEPARATOR, "");
            int arrayIndex = barcodeGroups[0].isEmpty() ? 1 : 0;
            // a leading separator leaves an empty first group, so two groups must follow it
            if (barcodeGroups.length > arrayIndex + 1) {
                // Example: "AB", separator, "CD" gives "AB CD ABCD" followed by a space and the
                // original code.
                res = barcodeGroups[arrayIndex] + CONFIGURATION_SEPARATOR + barcodeGroups[arrayIndex + 1] + CONFIGURATION_SEPARATOR + withoutSep + CONFIGURATION_SEPARATOR + code;
            }
        }
        return res;
    }

}
