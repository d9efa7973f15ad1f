/*
 * Turns icon descriptors into drawables for menus and other UI. `decode` reads a prefixed text
 * descriptor and produces an `Icon`: either a bundled image resource or a code point in one of two
 * icon fonts. `getDrawable` then renders it at one of the preset `SIZE`s. Font glyphs become a
 * `TextDrawable` shrunk to fit the box. Images are redrawn into a smaller inset area when the box
 * and glyph sizes differ. `TYPE` loads and caches each font's `Typeface` on first use, and `Icon`
 * travels between components as a `Parcelable` holding only its type and code.
 */
package com.vallenor.library.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.util.ColorUtil
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.TextDrawable
import java.util.Locale

/**
 * `code` is a drawable resource id when `type` is `IMAGE`, and a Unicode code point in the type's
 * font otherwise.
 */
class Icon(val type: TYPE, val code: Int) : Parcelable {

    companion object {
        private val TAG: String = Icon::class.java.simpleName
        private const val DEBUG = false

        /**
         * Decodes parameter iconDesc param to return an Icon instance.
         *
         * @param iconDesc icon description - started with "fa:" , "gi:" or "cl:"
         * @return Icon for display
         */
        @JvmStatic
        fun decode(iconDesc: String): Icon? {
            // Stays null for a blank descriptor and for any descriptor whose parsing throws below,
            // so callers get null rather than an exception.
            var icon: Icon? = null
            try {
                iconDesc.apply {
                    if (!isBlank()) {
                        when {
                            // A "cl:" key missing from `imageIconsResources` makes `!!` throw,
                            // which the catch below turns into a null result.
                            startsWith("cl:") -> imageIconsResources[iconDesc]!!.also {
                                icon = Icon(TYPE.IMAGE, it)
                            }
                            else -> {
                                // Any prefix other than "gi:" or "fa:" still parses, but gives
                                // `TYPE.NONE`; `getDrawable` then returns null, because `NONE` has
                                // no font.
                                var type = TYPE.NONE
                                if (startsWith("gi:")) {
                                    type = TYPE.GLYPHICONS_FONT
                                } else if (startsWith("fa:")) {
                                    type = TYPE.FONTAWESOME_FONT
                                }

                                // Skip the prefix and an optional 'u'
                                var startIndex = 3
                                // All prefixes are three characters, so the code point starts at
                                // index 3, or 4 after a 'u'; "fa:uf015" and "fa:f015" both leave
                                // "f015".
                                if (get(startIndex) == 'u') {
                                    startIndex = 4
                                }

                                // Skip whitespace before unicode point string
                                while (Character.isWhitespace(get(startIndex)) && startIndex < length) {
                                    startIndex++
                                }
                                // Only when characters remain after the prefix, 'u' and whitespace
                                // is an icon built; otherwise the result stays null.
                                if (startIndex < length) {
                                    // Get decimal value of unicode point character
                                    val unicodeString = substring(startIndex)
                                    // The rest is read as hexadecimal: "F015" becomes "0xf015",
                                    // which is 61461; a non-hex tail throws
                                    // `NumberFormatException` and yields null.
                                    val decimalValue = Integer.decode("0x" + unicodeString.lowercase(Locale.ROOT))
                                    icon = Icon(type, decimalValue)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Logs the failing descriptor and swallows the error, so decode never throws to
                // its caller.
                Log.e(TAG, "decode() iconDesc: $iconDesc")
                e.printStackTrace()
            }
            return icon
        }

        /**
         * Keys include their "cl:" prefix, because the lookup above uses the whole descriptor
         * string.
         */
        private val imageIconsResources = mapOf(
                "cl:home" to R.drawable.ic_more_home,
                "cl:calendar" to R.drawable.ic_more_calendar,
                "cl:microphone" to R.drawable.ic_more_microphone,
                "cl:chat-with-cross" to R.drawable.ic_more_chat_with_cross,
                "cl:new-window" to R.drawable.ic_more_new_window,
                "cl:heart" to R.drawable.ic_more_heart,
                "cl:circle-info" to R.drawable.ic_more_circle_info,
                "cl:pencil" to R.drawable.ic_more_pencil,
                "cl:tv" to R.drawable.ic_more_tv,
                "cl:camera" to R.drawable.ic_more_camera,
                "cl:facebook" to R.drawable.ic_more_facebook,
                "cl:twitter" to R.drawable.ic_more_twitter,
                "cl:bible" to R.drawable.ic_more_bible,
                "cl:search" to R.drawable.ic_more_search,
                "cl:alerts" to R.drawable.ic_more_alerts,
                "cl:ellipsis" to R.drawable.ic_more_ellipsis,
                "cl:about" to R.drawable.ic_more_about,
                "cl:events2" to R.drawable.ic_more_events2,
                "cl:headphones" to R.drawable.ic_more_headphones,
                "cl:instagram" to R.drawable.ic_more_instagram,
                "cl:livestream2" to R.drawable.ic_more_livestream2,
                "cl:note" to R.drawable.ic_more_note,
                "cl:announce" to R.drawable.ic_more_announce,
                "cl:google" to R.drawable.ic_more_google,
                "cl:info" to R.drawable.ic_more_info,
                "cl:livestream1" to R.drawable.ic_more_livestream1,
                "cl:music" to R.drawable.ic_more_music,
                "cl:pinterest" to R.drawable.ic_more_pinterest
        )

        /**
         * Framework entry point for rebuilding icons from a `Parcel`; it delegates to the
         * protected parcel constructor.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Icon> {
            override fun createFromParcel(parcel: Parcel): Icon? {
                return Icon(parcel)
            }

            override fun newArray(size: Int): Array<Icon?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads fields in the same order `writeToParcel` writes them (type first, then code); the two
     * must change together.
     */
    protected constructor(parcel: Parcel) : this(parcel.readSerializable() as TYPE, parcel.readInt())

    /**
     * `fontPath` is 0 for `NONE` and `IMAGE`, which marks them as having no font.
     */
    enum class TYPE {
        NONE, IMAGE, FONTAWESOME_FONT(R.font.fontawesome_webfont), GLYPHICONS_FONT(R.font.glyphicons_regular);

        constructor() {
            this.fontPath = 0
        }

        constructor(fontPath: Int) {
            this.fontPath = fontPath
        }

        private val fontPath: Int

        var typeface: Typeface? = null
            get() {
                // The font is loaded from resources on the first read and then cached in the enum
                // constant. Types with `fontPath` 0 always return null here.
                if (field == null && fontPath != 0) {
                    val context = LibApplication.getInstance()
                    field = ResourcesCompat.getFont(context, fontPath)
                }
                return field
            }
            private set
    }

    /**
     * Each preset fixes a glyph size (float pixels) and a square box size (int pixels). The
     * overloads pick dip or dimension-resource input by argument type. Values are computed once,
     * when the enum is first used, from the application's resources at that moment.
     */
    enum class SIZE {
        ACTION_MENU(20f, 24f),
        FLOAT_ACTION_BUTTON(24f, 24f),
        MENU_ITEM(R.dimen.fragment_more_glyph_fontawesome_text_size, 35f),
        MORE_ITEM(R.dimen.fragment_drawer_glyph_fontawesome_text_size, 29f),
        ABOUT_US_BUTTON(R.dimen.fragment_about_us_glyph_image_size),
        PLAYER_BUTTON(R.dimen.fragment_player_glyph_image_size),
        PRAYERWALL_ICON(R.dimen.fragment_home_glyph_fontawesome_text_size),
        ALERT_READ(12f, 20f),
        ACTIVITY_ICON(14f, 14f),
        PAGELAYOUT_LISTVIEW(35f, 45f),
        PAGELAYOUT_STACKED_HALF(R.dimen.pagelayout_stacked_icon_half_icon_glyph, R.dimen.pagelayout_stacked_icon_half_icon_box),
        PAGELAYOUT_STACKED_FULL(R.dimen.pagelayout_stacked_icon_full_icon_glyph, R.dimen.pagelayout_stacked_icon_full_icon_box),
        PAGELAYOUT_STACKED_THIRD(R.dimen.pagelayout_stacked_icon_third_icon_glyph, R.dimen.pagelayout_stacked_icon_third_icon_box),
        PAGELAYOUT_STACKED_FEATURE(R.dimen.pagelayout_stacked_icon_featured_icon_glyph, R.dimen.pagelayout_stacked_icon_featured_icon_box),
        EVENT_CALENDAR(R.dimen.event_detail_logo_width);

        val glyphSize: Float
        val boxSize: Int

        /**
         * @param glyphSizeDip Glyph size in density-independent pixels (dip)/
         * @param boxSizeDip   Box size in density-independent pixels (dip).
         */
        constructor(glyphSizeDip: Float, boxSizeDip: Float) {
            // Both values are given in dip and converted with the device density; the box is
            // truncated to whole pixels.
            glyphSize = ThemeHelper.dipToPixels(glyphSizeDip)
            boxSize = ThemeHelper.dipToPixels(boxSizeDip).toInt()
        }

        /**
         * @param glyphSizeRes Glyph size in pixels
         */
        constructor(@DimenRes glyphSizeRes: Int) {
            // The box takes the glyph's pixel size truncated to an int, so box and glyph match
            // except for any fractional part.
            val context = LibApplication.getInstance()
            glyphSize = context.resources.getDimension(glyphSizeRes)
            boxSize = glyphSize.toInt()
        }

        /**
         * @param glyphSizeRes Glyph size in pixels
         * @param boxSizeDip   Box size in density-independent pixels (dip)
         */
        constructor(@DimenRes glyphSizeRes: Int, boxSizeDip: Float) {
            // Mixed form: the glyph comes from a dimension resource and the box from dip;
            // `MENU_ITEM` and `MORE_ITEM` use it.
            val context = LibApplication.getInstance()
            glyphSize = context.resources.getDimension(glyphSizeRes)
            boxSize = ThemeHelper.dipToPixels(boxSizeDip).toInt()
        }

        /**
         * @param glyphSizeRes Glyph size in pixels
         * @param boxSizeRes   Box size in pixels
         */
        constructor(@DimenRes glyphSizeRes: Int, @DimenRes boxSizeRes: Int) {
            // `getDimensionPixelSize` rounds the box to whole pixels, while the glyph keeps its
            // fractional size from `getDimension`.
            val context = LibApplication.getInstance()
            glyphSize = context.resources.getDimension(glyphSizeRes)
            boxSize = context.resources.getDimensionPixelSize(boxSizeRes)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * @param size Size of icon
     * @return Drawable for icon being passed in
     */
    @JvmOverloads
    fun getDrawable(size: SIZE, backgroundColor: Int = 0): Drawable? {
        // Null when the type has no font, for example `NONE`; `setAsMenuIcon` and
        // `setAsSubMenuIcon` need a non-null result.
        val drawable: Drawable?
        if (type == TYPE.IMAGE) {
            drawable = getImageIconDrawable(size)
        } else {
            val font = type.typeface
            if (font != null) {
                val text = String(Character.toChars(code))

                // Starts from the preset glyph size and shrinks it only if the rendered glyph is
                // wider than the box.
                var suggestedTextSize = size.glyphSize

                /* adjust suggestedTextSize to be within boxSize */
                val boxSize = size.boxSize

                var textRectBounds = TextDrawable.getTextBounds(font, text, suggestedTextSize)
                // Steps down one pixel per pass until the measured width fits, for example 24, 23,
                // 22 until the width is at most 24 px; a glyph that already fits keeps its size.
                while (textRectBounds.width() > boxSize) {
                    suggestedTextSize -= 1f
                    textRectBounds = TextDrawable.getTextBounds(font, text, suggestedTextSize)
                }
                // A background of 0 is replaced with white, so a fully transparent 0 color cannot
                // be passed through.
                drawable = TextDrawable(text, suggestedTextSize, boxSize, font, if (backgroundColor == 0) Color.WHITE else backgroundColor)
            } else {
                drawable = null
            }
        }
        return drawable
    }

    /**
     * Redraws the image resource smaller inside a canvas the same size as the original, so the
     * box-minus-glyph padding shows as empty space around it.
     */
    private fun getImageIconDrawable(size: SIZE): Drawable? {
        val context: Context = LibApplication.getInstance()

        var drawable: Drawable? = context.getDrawable(code)

        // Nonzero whenever the box differs from the glyph size; with the dimension-only
        // constructor that happens only for a fractional glyph size.
        val padding = size.boxSize - size.glyphSize
        if (padding != 0f) {

            val drawableWidth: Int = drawable!!.intrinsicWidth
            val drawableHeight: Int = drawable.intrinsicHeight

            val drawableWidthF = drawableWidth.toFloat()
            val drawableHeightF = drawableHeight.toFloat()
            val boxSizeF = size.boxSize.toFloat()

            // Landscape images have their height reduced by the padding scaled into image pixels,
            // and their width follows at the same ratio. Square and portrait images have their
            // width reduced first.
            val aspectRatioF = (drawableWidthF / drawableHeightF)
            val boxWidth: Int
            val boxHeight: Int
            if (aspectRatioF > 1) {
                // Example for the other branch: a 96x96 image with box 105 and glyph 90 has
                // padding 15. The width becomes 96 - (15*96/105 = 13.7, truncated to 13) = 83, and
                // the height is also 83.
                boxHeight = drawableHeight - (padding * (drawableHeightF / boxSizeF)).toInt()
                boxWidth = (drawableWidthF * (boxHeight.toFloat() / drawableHeightF)).toInt()
            } else {
                boxWidth = drawableWidth - (padding * (drawableWidthF / boxSizeF)).toInt()
                boxHeight = (drawableHeightF * (boxWidth.toFloat() / drawableWidthF)).toInt()
            }
            // The source is drawn scaled into `destRect` on a transparent ARGB_8888 bitmap of the
            // original size.
            val sourceBitmap = drawable.toBitmap()
            val resultBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBitmap)

            // For the 96x96 example: (96 - 83) / 2 = 6.5. The same offset is used for left and
            // top, so the image is drawn from 6.5 to 89.5 on both axes.
            val boxLeft = (drawableHeight - boxWidth) / 2f
            val destRect = RectF(
                    boxLeft, boxLeft,
                    boxWidth + boxLeft, boxHeight + boxLeft)
            canvas.drawBitmap(sourceBitmap, null, destRect, null)
            drawable = BitmapDrawable(LibApplication.getInstance().resources, resultBitmap)
        }
        return drawable
    }

    /**
     * Tints the action-menu-sized icon with the church's complementary navigation bar filter and
     * sets it on the item.
     */
    fun setAsMenuIcon(church: Church, menuItem: MenuItem) {
        val drawable = getDrawable(SIZE.ACTION_MENU)
        drawable!!.colorFilter = church.navBarComplementaryColorFilter
        menuItem.icon = drawable
    }

    /**
     * On a dark navigation bar the icon gets the bar's own color filter; otherwise it gets the
     * complementary one.
     */
    fun setAsSubMenuIcon(church: Church, menuItem: MenuItem) {
        val drawable = getDrawable(SIZE.ACTION_MENU)
        val isNavBarColorDark = ColorUtil.isDarkColor(church.navBarColor)
        drawable!!.colorFilter = if (isNavBarColorDark) church.navBarColorFilter else church.navBarComplementaryColorFilter
        menuItem.icon = drawable
    }

    /**
     * The type is written as a Serializable enum, followed by the code as an int, matching the
     * read order in the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(type)
        dest.writeInt(code)
    }
}
