package com.vallenor.library.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ISO 8601 dates: {@code yyyy-MM-dd}, optionally followed by {@code T} (or a space) and
 * {@code HH:mm[:ss[.fraction]]}, and a zone {@code Z} or {@code ±HH[:]mm}. Without a zone the
 * device's time zone applies.
 */
public final class ISO8601DateParser {

    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})"
                    + "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
                    + "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private ISO8601DateParser() {
    }

    public static Date parse(String input) throws ParseException {
        if (input == null) {
            throw new ParseException("null date", 0);
        }
        Matcher m = ISO.matcher(input.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + input, 0);
        }
        String zone = m.group(8);
        TimeZone tz;
        if (zone == null) {
            tz = TimeZone.getDefault();
        } else if (zone.equals("Z")) {
            tz = TimeZone.getTimeZone("UTC");
        } else {
            // "+05:30" and "+0530" both give 5*60+30 = 330 minutes; "+05" gives 300.
            String digits = zone.substring(1).replace(":", "");
            int minutes = Integer.parseInt(digits.substring(0, 2)) * 60
                    + (digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0);
            // The offset is in milliseconds: 330 minutes is 19,800,000, negated for a "-" zone.
            tz = new java.util.SimpleTimeZone((zone.charAt(0) == '-' ? -minutes : minutes) * 60000, "custom");
        }
        Calendar c = Calendar.getInstance(tz);
        c.setLenient(false);
        // Clearing first keeps the seconds and milliseconds the input leaves out at 0 rather than
        // those of the current time.
        c.clear();
        // Calendar months start at 0, so "03" becomes 2.
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                num(m.group(4)), num(m.group(5)), num(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null) {
            // Only milliseconds are kept: "5" becomes 500 and "123456" becomes 123.
            c.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        // The calendar is not lenient, so a 13th month or 30 February throws here instead of
        // rolling over.
        try {
            return c.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Invalid date: " + input, 0);
        }
    }

    private static int num(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }
}
