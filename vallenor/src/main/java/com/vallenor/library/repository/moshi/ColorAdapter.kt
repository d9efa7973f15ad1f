package com.vallenor.library.repository.moshi

import com.vallenor.library.util.ColorUtil
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {

    @HexColor
    @FromJson
    fun fromJson(rgb: String): Int {
        return try {
            // Drops the leading character, assumed to be '#'; "#ff8800" parses to 0xff8800 before
            // the alpha is set to opaque.
            val value = rgb.substring(1).toInt(radix = 16)
            ColorUtil.setAlpha(value, 1f)
        } catch (e: Exception) {
            // Any malformed colour becomes 0 instead of failing the whole parse.
            0
        }
    }

    @ToJson
    fun toJson(@HexColor rgb: Int): String {
        // Writes the low 24 bits as six hex digits; the alpha byte is not written.
        return String.format("#%06x", rgb and 0xffffff)
    }

}
