/*
 * Describes one layout tile: a RecentEntry whose click-target fields say where it leads, plus the
 * text, colour, icon and size settings used to draw it. Four nested enums turn feed names into
 * constants through the shared parseEnum, and each enum has its own fallback. The Parcel
 * constructor and writeToParcel exchange the parent's fields first and then these fields in one
 * fixed order. Enums travel as ordinals, with -1 for null, and readEnum maps any ordinal outside
 * the enum back to null.
 */
package com.vallenor.library.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * One tile of a page layout: where it leads (the click-target fields of [RecentEntry]) and how
 * it is drawn. Colours are ARGB ints, [textSize] is in pixels.
 */
class MenuItem : RecentEntry {

    /**
     * parse trims the name and ignores case, so "fullthirdtall" gives FullThirdTall, while
     * "Quarter" or a blank name gives Half.
     */
    enum class STACKEDTILESIZE {
        Full, Half, Third, Feature, FullHalfTall, FullThirdTall, HalfSquare;

        companion object {
            /** The size with that name, ignoring case; unknown names give Half. */
            @JvmStatic
            fun parse(name: String?): STACKEDTILESIZE = parseEnum(name, values()) ?: Half
        }
    }

    enum class TEXTPLACEMENTHORIZONTAL {
        Left, Center, Right;

        companion object {
            /** The placement with that name, ignoring case; unknown names give Left. */
            @JvmStatic
            fun parse(name: String?): TEXTPLACEMENTHORIZONTAL = parseEnum(name, values()) ?: Left
        }
    }

    /**
     * The fallback here is Bottom, so an unknown name places the text at the bottom.
     */
    enum class TEXTPLACEMENTVERTICAL {
        Top, Center, Bottom;

        companion object {
            /** The placement with that name, ignoring case; unknown names give Bottom. */
            @JvmStatic
            fun parse(name: String?): TEXTPLACEMENTVERTICAL = parseEnum(name, values()) ?: Bottom
        }
    }

    enum class TEXT_WEIGHT {
        Light, Normal, Bold;

        companion object {
            /** The weight with that name, ignoring case; unknown names give Normal. */
            @JvmStatic
            fun parse(name: String?): TEXT_WEIGHT = parseEnum(name, values()) ?: Normal
        }
    }

    /**
     * The type of the area the tile leads to, when it leads to one.
     */
    override var areaType: String? = null

    var subTitle1: String? = null
    var subTitle2: String? = null
    var stackedTileSize: STACKEDTILESIZE? = null
    /**
     * Until these are set, a tile draws black text on white with transparent label and shadow
     * colours, and textSize stays -1f.
     */
    var backgroundColor: Int = Color.WHITE
    var textPlacementHorizontal: TEXTPLACEMENTHORIZONTAL? = null
    var textPlacementVertical: TEXTPLACEMENTVERTICAL? = null
    var textColor: Int = Color.BLACK
    var textSize: Float = -1f
    var textWeight: TEXT_WEIGHT? = null
    var labelColor: Int = Color.TRANSPARENT
    var iconColor: Int = Color.BLACK
    var icon: Icon? = null
    var shadowColor: Int = Color.TRANSPARENT
    var showTextDropShadow: Boolean = false
    var textDropShadowColor: Int = Color.TRANSPARENT
    var isTextSpacer: Boolean = false
    var groupInfo: MenuItemGroupInfo? = null

    /**
     * The church must not be null, because the !! throws NullPointerException before the parent
     * constructor runs. gotoItemType starts as None, so a new tile leads nowhere until a target is
     * set.
     */
    constructor(church: Church?) : super(church!!) {
        gotoItemType = ClickTarget.GOTOITEMTYPE.None
    }

    /**
     * The group info and its children are not parcelled.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        areaType = parcel.readString()
        subTitle1 = parcel.readString()
        subTitle2 = parcel.readString()
        // Each enum comes back through readEnum, so the -1 written for a null value reads back as
        // null.
        stackedTileSize = readEnum(parcel, STACKEDTILESIZE.values())
        backgroundColor = parcel.readInt()
        textPlacementHorizontal = readEnum(parcel, TEXTPLACEMENTHORIZONTAL.values())
        textPlacementVertical = readEnum(parcel, TEXTPLACEMENTVERTICAL.values())
        textColor = parcel.readInt()
        textSize = parcel.readFloat()
        textWeight = readEnum(parcel, TEXT_WEIGHT.values())
        labelColor = parcel.readInt()
        iconColor = parcel.readInt()
        // Icon's class loader is passed so the platform can find Icon's creator when unparcelling.
        icon = parcel.readParcelable(Icon::class.java.classLoader)
        shadowColor = parcel.readInt()
        showTextDropShadow = parcel.readByte().toInt() != 0
        textDropShadowColor = parcel.readInt()
        isTextSpacer = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(areaType)
        dest.writeString(subTitle1)
        dest.writeString(subTitle2)
        // A null size is written as -1. Feature, the fourth constant, is written as 3 and read
        // back as values()[3].
        dest.writeInt(stackedTileSize?.ordinal ?: -1)
        dest.writeInt(backgroundColor)
        dest.writeInt(textPlacementHorizontal?.ordinal ?: -1)
        dest.writeInt(textPlacementVertical?.ordinal ?: -1)
        dest.writeInt(textColor)
        dest.writeFloat(textSize)
        dest.writeInt(textWeight?.ordinal ?: -1)
        dest.writeInt(labelColor)
        dest.writeInt(iconColor)
        dest.writeParcelable(icon, flags)
        dest.writeInt(shadowColor)
        // Booleans take one byte each, 1 for true.
        dest.writeByte((if (showTextDropShadow) 1 else 0).toByte())
        dest.writeInt(textDropShadowColor)
        dest.writeByte((if (isTextSpacer) 1 else 0).toByte())
    }

    companion object {

        /**
         * Returns null rather than a default for a null, blank or unmatched name, so each parse
         * supplies its own fallback. " Half" and "HALF" both match Half.
         */
        private fun <E : Enum<E>> parseEnum(name: String?, values: Array<E>): E? {
            if (name.isNullOrBlank()) return null
            val trimmed = name.trim()
            return values.firstOrNull { it.name.equals(trimmed, ignoreCase = true) }
        }

        /**
         * An out-of-range ordinal, including -1, gives null instead of throwing
         * ArrayIndexOutOfBoundsException.
         */
        private fun <E : Enum<E>> readEnum(parcel: Parcel, values: Array<E>): E? {
            val ordinal = parcel.readInt()
            return if (ordinal in values.indices) values[ordinal] else null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MenuItem> = object : Parcelable.Creator<MenuItem> {
            override fun createFromParcel(parcel: Parcel): MenuItem = MenuItem(parcel)

            override fun newArray(size: Int): Array<MenuItem?> = arrayOfNulls(size)
        }
    }
}
