package com.vallenor.library.util.room

import androidx.room.TypeConverter

/** Room: a set of ids <-> one comma-separated TEXT value; a NULL or empty column gives an empty set. */
class StringSetTypeConverter {

    @TypeConverter
    fun fromStringSet(set: Set<String>?): String? = set?.joinToString(",")

    /**
     * Empty pieces are dropped, so "a,,b" reads back as {a, b} and "" as an empty set.
     */
    @TypeConverter
    fun toStringSet(value: String?): Set<String> =
        value?.split(',')?.filter { it.isNotEmpty() }?.toMutableSet() ?: mutableSetOf()
}
