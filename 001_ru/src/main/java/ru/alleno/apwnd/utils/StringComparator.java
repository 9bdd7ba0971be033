package ru.alleno.apwnd.utils;

public class StringComparator {
    /**
     * Returns the remainder of the second string starting from where it differs
     * from the first; the empty string if they are equal.
     */
    public static String difference(String base, String str) {
        // A null base returns str unchanged and a null str returns base, so the result is null
        // only when both are null.
        if (base == null)
            return str;
        if (str == null)
            return base;
        int at = indexOfDifference(base, str);
        // Example: base "abc", str "abxyz" gives "xyz"; str "ab" against base "abc" gives ""
        // because the difference is past the end of str.
        return at == -1 ? "" : str.substring(at);
    }

    /**
     * Returns the index at which the strings begin to differ; -1 if they are equal.
     */
    public static int indexOfDifference(String cs1, String cs2) {
        if (cs1 == cs2) {
            return -1;
        }
        if (cs1 == null || cs2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                break;
            }
        }
        // When one string is a prefix of the other, the index is the shorter length; only equal
        // length and content give -1.
        if (i < cs2.length() || i < cs1.length()) {
            return i;
        }
        return -1;
    }
}
