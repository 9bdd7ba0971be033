/*
 * Rewrites a scan holding group separators (U+001D) into its first two groups, the text with
 * separators removed and the raw code, joined by spaces.
 */
package ru.alleno.apwnd.barcodescanners;

public class ScannerUtils {
  private static String GROUP_SEPARATOR = "\u001D";
  private static String CONFIGURATION_SEPARATOR = " ";

  public static String parseCode(String code) {
    String res = code;
    String[] barcodeGroups = res.split(GROUP_SEPARATOR);
    int arrayIndex = 0;
    if (barcodeGroups.length >= 2) {
      String withoutSep = code.replace(GROUP_SEPARATOR, "");
      if (barcodeGroups[0].isEmpty()) {
        arrayIndex = 1;
      }
      // a leading separator leaves an empty first group, so two groups must follow it
      if (barcodeGroups.length > arrayIndex + 1) {
        // For A, GS, B, GS, C this gives A B ABC, a space, then the raw code; a single group comes
        // back unchanged.
        res = barcodeGroups[arrayIndex] +
            CONFIGURATION_SEPARATOR +
            barcodeGroups[arrayIndex + 1] +
            CONFIGURATION_SEPARATOR +
            withoutSep +
            CONFIGURATION_SEPARATOR +
            code;
      }
    }
    return res;
  }
}
