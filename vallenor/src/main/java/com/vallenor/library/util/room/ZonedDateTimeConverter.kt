package com.vallenor.library.util.room

import androidx.room.TypeConverter
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** Room: ZonedDateTime <-> ISO 8601 TEXT (with zone). */
class ZonedDateTimeConverter {

    /**
     * The zone is written along with the offset, so reading back gives the same zone, not just the
     * same instant.
     */
    @TypeConverter
    fun fromZonedDateTime(value: ZonedDateTime?): String? = value?.format(DateTimeFormatter.ISO_ZONED_DATE_TIME)

    @TypeConverter
    fun toZonedDateTime(value: String?): ZonedDateTime? =
        value?.let { ZonedDateTime.parse(it, DateTimeFormatter.ISO_ZONED_DATE_TIME) }
}
