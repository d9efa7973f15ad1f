package com.vallenor.library.util;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/** Small helpers: HTML text, e-mail check, clamping, SHA-1, map logging. */
public final class Utils {

    private Utils() {
    }

    /** HTML (as the server and the string resources give it) as styled text; null gives empty text. */
    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements such as paragraphs with two line breaks.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isEmailValid(CharSequence email) {
        // Null is never valid; the check is Android's general address pattern only.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** {@code value} clamped to [min, max]. */
    public static float getInRange(float min, float max, float value) {
        // (0, 1, 1.5) gives 1 and (0, 1, -2) gives 0; if min exceeds max the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /** Lower-case hex SHA-1 of the bytes. */
    public static String toSHA1(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // 20 bytes give 40 hex characters; masking keeps each byte at two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toSHA1(String text) {
        // The text must not be null.
        return toSHA1(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Logs each entry of the map as "msg key=value" at debug level. */
    public static void dumpMap(String tag, String msg, Map<String, ?> map) {
        if (map == null) {
            Log.d(tag, msg + "null");
            return;
        }
        for (Map.Entry<String, ?> e : map.entrySet()) {
            // No separator is added after msg, so it should end with its own.
            Log.d(tag, msg + e.getKey() + "=" + e.getValue());
        }
    }
}
