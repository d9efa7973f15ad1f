/*
 * Moshi adapter that reads decimal numbers held as JSON strings into BigDecimal and writes them
 * back as strings.
 */
package com.vallenor.library.repository.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigDecimal

class BigDecimalAdapter {

    /**
     * Convert number strings to BigDecimal
     */
    @FromJson
    fun fromJson(string: String): BigDecimal {
        // Throws NumberFormatException for non-numeric text.
        return string.toBigDecimal()
    }

    @ToJson
    fun toJson(value: BigDecimal): String {
        return "$value"
    }

}
