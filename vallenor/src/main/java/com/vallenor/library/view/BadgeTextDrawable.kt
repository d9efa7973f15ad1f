package com.vallenor.library.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * A count badge: white bold [number] on a red circle (a pill when wider). Counts with more than
 * [maxCharacterCount] digits show as that many nines and a "+", e.g. "99+".
 */
class BadgeTextDrawable(textSizePx: Float) :
    TextDrawable("", textSizePx, 0, 0, Typeface.DEFAULT_BOLD, Color.WHITE, 0) {

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    var maxCharacterCount: Int = Int.MAX_VALUE
        set(value) {
            field = value
            // Re-runs the number setter so the text and box size follow the new limit.
            number = number
        }

    var number: Int = 0
        set(value) {
            field = value
            val digits = value.toString()
            // With maxCharacterCount 2, 150 shows as "99+"; with the default, digits are never
            // cut.
            text = if (digits.length > maxCharacterCount) "9".repeat(maxCharacterCount) + "+" else digits
            val height = (textSizePx * 1.6f).toInt()
            boxHeight = height
            // Never narrower than tall, so one digit gives a circle; text gets half the text size
            // of padding each side.
            boxWidth = maxOf(height, (paint.measureText(text) + textSizePx).toInt())
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val radius = boxHeight / 2f
        // A radius of half the height rounds the ends; drawn before super so the text lands on
        // top.
        canvas.drawRoundRect(0f, 0f, boxWidth.toFloat(), boxHeight.toFloat(), radius, radius, badgePaint)
        super.draw(canvas)
    }
}
