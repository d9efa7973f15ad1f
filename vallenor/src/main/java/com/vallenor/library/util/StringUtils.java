package com.vallenor.library.util;

/** Null-safe string checks. */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            // Character.isWhitespace does not count the non-breaking space U+00A0, so text made
            // only of those is not blank.
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /** Equal when both are null or both hold the same characters. */
    public static boolean equals(String a, String b) {
        // Case-sensitive: "a" and "A" differ.
        return a == null ? b == null : a.equals(b);
    }
}
