package com.vallenor.library.view

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable

open class TextDrawable(
    text: String,
    /** Text size in pixels  */
    protected val textSizePx: Float,
    /** Box width in pixels  */
    protected var boxWidth: Int,
    /** Box height in pixels  */
    protected var boxHeight: Int,
    typeface: Typeface?,
    color: Int,
    /** bg color to draw under text, 0 - no bg color  */
    private val bgColor: Int
) : Drawable() {
    /** Paint to use for Drawing  */
    protected val paint: Paint

    /** Text to draw  */
    protected var text: String

    /** Measured bounds of the text  */
    private val textBounds: Rect

    /** Tint list  */
    private var tint: ColorStateList? = null
    private var mColorMode = COLOR_MODE_COLOR

    /**
     * @param text      text to draw
     * @param textSizePx     text size in pixels
     * @param boxSizePx box size in pixels
     * @param backgroundColor   background color
     */
    @JvmOverloads
    constructor(
        text: String,
        textSizePx: Float,
        boxSizePx: Int,
        typeface: Typeface?,
        color: Int,
        backgroundColor: Int = 0
    ) : this(text, textSizePx, boxSizePx, boxSizePx, typeface, color, backgroundColor)

    /** Draw drawable, text etc onto the canvas  */
    override fun draw(canvas: Canvas) {
        // Bounds are measured on every draw, so changes to text or paint take effect without
        // re-measuring elsewhere.
        paint.getTextBounds(text, 0, text.length, textBounds)

        // 0 means no background fill. When set, drawColor fills the whole clip, not just the
        // bounds.
        if (bgColor != 0) {
            canvas.drawColor(bgColor)
        }
        // Centers the glyphs' ink, not the advance box. Example: with a 100x100 box, bounds left
        // 10, right 50, top -30, bottom 0, the centers are 30 and -15, so x = 50 - 30 = 20 and the
        // baseline y = 50 + 15 = 65.
        canvas.drawText(
            text,
            boxWidth / 2.0f - textBounds.exactCenterX(),
            boxHeight / 2.0f - textBounds.exactCenterY(),
            paint
        )
    }

    override fun getConstantState(): ConstantState? {
        return object : ConstantState() {
            override fun newDrawable(): Drawable {
                val drawable: TextDrawable = TextDrawable(
                    text,
                    paint.textSize,
                    boxWidth,
                    boxHeight,
                    paint.typeface,
                    paint.color,
                    bgColor
                )
                drawable.setColorFilter(paint.colorFilter)
                drawable.setAlpha(paint.alpha)
                // Tint is copied only when present, since setTintList would switch the copy into
                // state-list mode.
                if (tint != null) {
                    drawable.setTintList(tint)
                }
                return drawable
            }

            /**
             * 0 means no configuration change alters this drawable's state.
             */
            override fun getChangingConfigurations(): Int {
                return 0
            }
        }
    }

    /**
     * Intrinsic size is the box, not the measured text.
     */
    override fun getIntrinsicHeight(): Int {
        return boxHeight
    }

    override fun getIntrinsicWidth(): Int {
        return boxWidth
    }

    override fun getOpacity(): Int {
        // With bgColor 0, only glyph pixels are drawn, so the drawable may have transparent areas.
        return PixelFormat.TRANSLUCENT
    }

    override fun isStateful(): Boolean {
        // Must be true, or onStateChange is never called and tints are not applied.
        return true
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        // State colors apply only after setTintList has switched the mode. Otherwise the color set
        // at construction stays.
        if (mColorMode == COLOR_MODE_COLOR_STATE_LIST) {
            val color: Int =
                if (tint != null) tint!!.getColorForState(stateSet, tint!!.defaultColor) else -0x1
            // Returns true only when the color changes, so a redraw is requested just then.
            if (color != paint.color) {
                paint.color = color
                paint.setColorFilter(
                    PorterDuffColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN
                    )
                )
                return true
            }
        }
        return false
    }

    override fun setAlpha(alpha: Int) {
        paint.setAlpha(alpha)
    }

    override fun setColorFilter(color: Int, mode: PorterDuff.Mode) {
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    override fun setTintList(tint: ColorStateList?) {
        super.setTintList(tint)
        // The mode stays on state-list once set, even when tint is null. Lookups then fall back to
        // -0x1, which is opaque white.
        mColorMode = COLOR_MODE_COLOR_STATE_LIST
        this.tint = tint
    }

    companion object {
        private val TAG: String = TextDrawable::class.java.simpleName
        private const val DEBUG = false
        private const val COLOR_MODE_UNKNOWN = -1
        private const val COLOR_MODE_COLOR = 1
        private const val COLOR_MODE_COLOR_STATE_LIST = 2

        /**
         * Pass in the typeface and the string for which you want to get the bounds for
         * @param typeface the typeface for which the string should be measured
         * @param text the string to measure
         * @return returns the bounding Rect for the string
         */
        fun getTextBounds(typeface: Typeface?, text: String, textSize: Float): Rect {
            val bounds = Rect()
            val paint = Paint()
            paint.textSize = textSize
            paint.typeface = typeface
            paint.getTextBounds(text, 0, text.length, bounds)
            return bounds
        }
    }

    init {
        this.text = text
        this.textBounds = Rect()
        paint = Paint()
        paint.color = color
        paint.textSize = textSizePx
        paint.typeface = typeface
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.LEFT
        // An SRC_IN filter with the text color paints every glyph pixel in that color, so any
        // later filter replaces the color the glyphs are drawn in.
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
