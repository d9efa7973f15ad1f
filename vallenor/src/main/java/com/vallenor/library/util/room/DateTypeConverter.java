package com.vallenor.library.util.room;

import androidx.room.TypeConverter;

import java.util.Date;

/** Room: Date <-> epoch milliseconds (INTEGER). */
public final class DateTypeConverter {

    /**
     * Static converters only; never instantiated.
     */
    private DateTypeConverter() {
    }

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // A NULL column stays null rather than becoming the epoch (0 ms).
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
