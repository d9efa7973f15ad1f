/*
 * Small colour helpers that work on packed ARGB ints. Darkening and lightening scale the HSV value
 * (brightness) channel. The dark tests compare relative luminance against fixed thresholds.
 * setAlpha rebuilds the int with a new alpha byte. decodeHexColor reads a colour from an XML
 * element attribute and falls back to a colour resource.
 */
package com.vallenor.library.util

import android.content.Context
import android.graphics.Color
import android.util.Log

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

import org.w3c.dom.Element

@Suppress("MemberVisibilityCanBePrivate")
object ColorUtil {
    private const val DEBUG = false
    private val TAG = ColorUtil::class.java.simpleName

    @JvmStatic
    @ColorInt
    fun darken(@ColorInt base: Int, amount: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(base, hsv)
        hsv[2] *= amount
        return Color.HSVToColor(hsv)
    }

    @JvmStatic
    @Suppress("SameParameterValue")
    fun decodeHexColor(cx : Context?, c : Element, attributeName : String, defaultColorId : Int) : Int {
        try {
            if (c.hasAttribute(attributeName)) {
                val color = XMLUtils.getFromXML(c.getAttribute(attributeName))
                if (color != null && color.isNotEmpty()) {
                    return Color.parseColor(if (color[0] != '#') { "#$color" } else { color })
                }
            }
        } catch (e : Exception) {
            Log.w(TAG, "decodeHexColor() color with name $attributeName is invalid")
            e.printStackTrace()
        }
        return cx!!.getColor(defaultColorId)
    }

    @JvmStatic
    fun isDarkColor(color : Int) : Boolean = ColorUtils.calculateLuminance(color) < 0.5

    @JvmStatic
    fun isDarkerColor(color : Int) : Boolean = ColorUtils.calculateLuminance(color) < 0.25

    @JvmStatic
    @ColorInt
    fun lighten(@ColorInt base: Int, amount: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(base, hsv)
        // Scales brightness by 1 + amount and caps it at 1. For example, a value of 0.6 with
        // amount 0.5 becomes 0.9, and with amount 1 it becomes 1.
        hsv[2] = (hsv[2] * (amount + 1f)).coerceAtMost(1f)
        return Color.HSVToColor(hsv)
    }

    @JvmStatic
    @ColorInt fun setAlpha(@ColorInt color : Int, a : Float) : Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)

        // The colour's own alpha is dropped. For example, a = 0.5 gives 127.5, which truncates to
        // 127 (0x7F). The modulo keeps a = 1 at 255, but values above about 1.004 wrap round.
        return ((a * 255) % 256).toInt().shl(24) or r.shl(16) or g.shl(8) or b
    }
}
