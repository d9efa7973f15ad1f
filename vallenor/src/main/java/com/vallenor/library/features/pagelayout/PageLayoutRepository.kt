/*
 * Turns a page-layout JSON feed into an ordered list of MenuItem tiles for a PageLayoutArea. It
 * also writes the header banners and area-wide layout settings onto that area. loadInitial fetches
 * the document through the application loader and stops early when its "updated" timestamp equals
 * the caller's. Otherwise it resolves each style property in three tiers: an "overrides" value
 * wins for every item; failing that, an item's own value wins over the "defaults" value, which
 * wins over a fixed fallback. decodeBasicMenuItem builds each item's click target and media,
 * remapping web links and direct IDs to app areas, and can register a hidden PageViewArea on the
 * church as a side effect. Any exception during loading is returned as an ErrorResult instead of
 * being thrown.
 */
package com.vallenor.library.features.pagelayout

import android.graphics.Color
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.area.LinkArea
import com.vallenor.library.area.PageLayoutArea
import com.vallenor.library.area.PageViewArea
import com.vallenor.library.media.Media
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.ClickTarget.GOTOITEMTYPE
import com.vallenor.library.model.Icon
import com.vallenor.library.model.MenuItem
import com.vallenor.library.model.MenuItemGroupInfo
import com.vallenor.library.model.MenuItemGroupInfo.GROUPTYPE
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.IOUtils.SOURCE
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.ISO8601DateParser
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.util.Utils
import org.json.JSONObject
import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Holds only constant lookup tables. Every per-load value is a local inside loadInitial, and
 * results are written to the passed area, to the returned items and, for some web links, to the
 * area's church.
 */
object PageLayoutRepository : FeedRepository<PageLayoutArea, MenuItem> {
    private val TAG = PageLayoutRepository::class.java.simpleName
    /**
     * These names are matched case-sensitively as map keys against the JSON "textSize" strings, so
     * "small" finds no entry where "Small" does.
     */
    private val TEXT_SIZE_XXSMALL = "XXSmall"
    private val TEXT_SIZE_XSMALL = "XSmall"
    private val TEXT_SIZE_SMALL = "Small"
    private val TEXT_SIZE_NORMAL = "Normal"
    private val TEXT_SIZE_LARGE = "Large"
    private val TEXT_SIZE_XLARGE = "XLarge"
    private val TEXT_SIZE_XXLARGE = "XXLarge"
    private const val DEBUG = false
    /**
     * A numeric textSize2 is multiplied by this factor and truncated to an int before the
     * dip-to-pixel conversion: 15 becomes 18 dip, and 13 becomes 15.6, truncated to 15 dip.
     */
    private const val TEXTSIZE2_CORRECTION_FACTOR = 1.2f
    /**
     * Fetched once when the object is initialised; the loader and resources used by every load
     * come from this instance.
     */
    private val application: LibApplication = LibApplication.getInstance()
    /**
     * getTextSize uses this generic table for every menu type except ListView. The per-item
     * "textSize" lookup in loadInitial uses it for every menu type.
     */
    private val textSizes = mapOf(
            TEXT_SIZE_XXSMALL to R.dimen.pagelayout_title_size_xxsmall,
            TEXT_SIZE_XSMALL to R.dimen.pagelayout_title_size_xsmall,
            TEXT_SIZE_SMALL to R.dimen.pagelayout_title_size_small,
            TEXT_SIZE_NORMAL to R.dimen.pagelayout_title_size_normal,
            TEXT_SIZE_LARGE to R.dimen.pagelayout_title_size_large,
            TEXT_SIZE_XLARGE to R.dimen.pagelayout_title_size_xlarge,
            TEXT_SIZE_XXLARGE to R.dimen.pagelayout_title_size_xxlarge
    )


    /**
     * Chosen by getTextSize only for ListView menus whose listViewType is ButtonStyle.
     */
    private val listViewButtonsTextSizes = mapOf(
            TEXT_SIZE_XXSMALL to R.dimen.pagelayout_title_listview_buttons_size_xxsmall,
            TEXT_SIZE_XSMALL to R.dimen.pagelayout_title_listview_buttons_size_xsmall,
            TEXT_SIZE_SMALL to R.dimen.pagelayout_title_listview_buttons_size_small,
            TEXT_SIZE_NORMAL to R.dimen.pagelayout_title_listview_buttons_size_normal,
            TEXT_SIZE_LARGE to R.dimen.pagelayout_title_listview_buttons_size_large,
            TEXT_SIZE_XLARGE to R.dimen.pagelayout_title_listview_buttons_size_xlarge,
            TEXT_SIZE_XXLARGE to R.dimen.pagelayout_title_listview_buttons_size_xxlarge
    )

    /**
     * Chosen by getTextSize for ListView menus with any other listViewType, including null.
     */
    private val listViewIconsTextSizes = mapOf(
            TEXT_SIZE_XXSMALL to R.dimen.pagelayout_title_listview_icons_size_xxsmall,
            TEXT_SIZE_XSMALL to R.dimen.pagelayout_title_listview_icons_size_xsmall,
            TEXT_SIZE_SMALL to R.dimen.pagelayout_title_listview_icons_size_small,
            TEXT_SIZE_NORMAL to R.dimen.pagelayout_title_listview_icons_size_normal,
            TEXT_SIZE_LARGE to R.dimen.pagelayout_title_listview_icons_size_large,
            TEXT_SIZE_XLARGE to R.dimen.pagelayout_title_listview_icons_size_xlarge,
            TEXT_SIZE_XXLARGE to R.dimen.pagelayout_title_listview_icons_size_xxlarge
    )

    /**
     * Returns Right with the decoded items and the feed's date, or Right with a null list and a
     * count of 0 when the feed is unchanged. It returns Left when the area has no feedURL or when
     * any step throws, such as a missing required key, a bad colour string or a loader failure.
     */
    override suspend fun loadInitial(area: PageLayoutArea, lastUpdated: Date?): Either<ErrorResult, ListResult<MenuItem>> {
        // When feedURL is null the block is skipped and execution falls through to the "No
        // endpoint defined" error at the end.
        area.feedURL?.let { feedURL ->
            try {
                val church = area.church
                val loader = application.loader
                var updated: Date? = lastUpdated
                val oldAreas: MutableMap<String, PageViewArea>

                // Load details
                oldAreas = HashMap<String, PageViewArea>()
                // Reset before anything is parsed, so a load that fails before the main menu is
                // read leaves the floating button hidden instead of keeping an earlier setting.
                area.isShowFloatingGiveButton = false

                // Load the content
                val source = if (lastUpdated == null) SOURCE.LATEST_CONTENT else SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT
                val items: MutableList<MenuItem> = ArrayList<MenuItem>()
                // On a first load (lastUpdated null) the source forces the latest content; later
                // loads accept a valid cached copy and fall back to the network.
                val pageLayout = loader.getJSONContent(feedURL, source)

                // "updated" is required: getString throws when the key is absent, and the catch
                // below turns that into a Left.
                val upd = ISO8601DateParser.parse(pageLayout.getString("updated"))
                // Equal dates return an empty result without touching banners, menu settings or
                // items, so the area keeps what the previous load wrote.
                if (updated != null && updated == upd) {
                    // Same dates, no need to refresh :-)
                    return Either.Right(ListResult(null, upd!!, 0))
                }

                // Clear any existing stuff
                for (a in oldAreas.values) {
                    church.deleteArea(a)
                }
                oldAreas.clear()


                // Load the page header
                val pageHeader = pageLayout.getJSONObject("pageHeader")
                val pageHeaderType = PageLayoutArea.PAGEHEADERTYPE.parse(pageHeader.getString("pageHeaderType"))

                val banners: MutableList<MenuItem> = ArrayList<MenuItem>()
                // The banner array is optional; without it the area receives an empty banner list.
                val jBanners = pageHeader.optJSONArray("banners")
                if (jBanners != null) {
                    var bannerCount = jBanners.length()
                    for (i in 0..<bannerCount) {
                        val childObj = jBanners.getJSONObject(i)
                        val imageUrl = childObj.getString("imageUrl")
                        // getString throws when "imageUrl" is missing, so the key itself is
                        // required, but entries whose value is blank are skipped.
                        if (imageUrl != null && !imageUrl.isBlank()) {
                            // Make up an ID that is unique for this banner item for caching
                            val fakeId = area.id + "/Banners/PageView/" + i
                            // Banners always default to the in-app browser. Their fake ID uses the
                            // raw array index, so a skipped entry leaves a gap: for area "A", the
                            // third entry becomes "A/Banners/PageView/2".
                            val m = decodeBasicMenuItem(area, false, childObj, fakeId)
                            banners.add(m)
                        }
                    }
                }
                // Replaces the area's banner list as a whole, with an empty list when no banner
                // qualified.
                area.banners = banners

                // Load the Main Menu
                val mainMenu = pageLayout.getJSONObject("mainMenu")
                val menuType = PageLayoutArea.MENUTYPE.parse(mainMenu.getString("menuType"))
                area.menuType = menuType
                area.navBarLogoURL = pageLayout.optString("navBarLogoUrl")
                // Only non-Stacked menus promote the first decoded banner's image to the single
                // banner shown; Stacked menus leave bannerURL as it was.
                if (area.menuType != PageLayoutArea.MENUTYPE.Stacked && banners.size > 0) {
                    // Set the first banner as the banner to display
                    area.bannerURL = banners[0].imageURL
                }
                // Required key; Color.parseColor throws on a string it cannot read, which fails
                // the whole load.
                area.backgroundScreenColor = Color.parseColor(mainMenu.getString("backgroundScreenColor"))
                // The margin is a count of steps multiplied by a pixel dimension. Stacked takes
                // its default count from an integer resource, Square defaults to 1 step, Thumbnail
                // uses a fixed dimension, and every other menu type gets 0.
                when (menuType) {
                    PageLayoutArea.MENUTYPE.Stacked -> {
                        val sizeStep = getPixelSize(R.dimen.pagelayout_stacked_margin_step).toFloat()
                        // A negative count is clamped to 0 before scaling: with a 4 px step, a
                        // margin of 3 gives 12 px, and -2 gives 0.
                        val margin = max(0.0, mainMenu.optInt("margin", application.resources.getInteger(R.integer.pagelayout_stacked_default_margin)).toDouble()).toInt()
                        area.margin = (sizeStep * margin).toInt()
                    }

                    PageLayoutArea.MENUTYPE.Square -> {
                        val sizeStep = getPixelSize(R.dimen.pagelayout_square_margin_step).toFloat()
                        val margin = max(0.0, mainMenu.optInt("margin", 1).toDouble()).toInt()
                        area.margin = (sizeStep * margin).toInt()
                    }

                    PageLayoutArea.MENUTYPE.Thumbnail -> area.margin = getPixelSize(R.dimen.pagelayout_title_size_xsmall)
                    else -> area.margin = 0
                }
                area.isDoNotDisplayIcons = mainMenu.optBoolean("doNotDisplayIcons")
                area.isShowFloatingGiveButton = mainMenu.optBoolean("showFloatingGiveButton")
                // This must be set before text sizes are resolved, because getTextSize picks its
                // table from area.menuType and area.listViewType.
                area.listViewType = PageLayoutArea.LISTVIEWTYPE.parse(mainMenu.optString("listViewType", "Normal"))
                // Variables that will have the settings (default + overriden values)
                var useExtBrowser: Boolean
                var textSize: Float // Needs a float in case it is stackedMenu (need to convert to the stackedTileSize)
                @ColorInt var textColor: Int
                // A missing "defaults" or "overrides" object becomes an empty JSONObject, so every
                // has() check on it is simply false.
                val defaults = mainMenu.optJSONObject("defaults") ?: JSONObject()
                val overrides = mainMenu.optJSONObject("overrides") ?: JSONObject()

                var stackedTileSize: MenuItem.STACKEDTILESIZE
                val overrideStackedTileSize: Boolean

                // Each property below follows this pattern. An overrides key sets the value and a
                // flag that makes the item loop ignore per-item values. Otherwise the defaults key
                // or a fixed fallback gives the value that items inherit when they lack their own.
                if (overrides.has("stackedTileSize")) {
                    stackedTileSize = MenuItem.STACKEDTILESIZE.parse(overrides.getString("stackedTileSize"))
                    overrideStackedTileSize = true
                } else {
                    overrideStackedTileSize = false
                    if (defaults.has("stackedTileSize"))
                        // Like overrides, an unrecognised name falls back to the parse default.
                        stackedTileSize = MenuItem.STACKEDTILESIZE.parse(defaults.getString("stackedTileSize"))
                    else
                        stackedTileSize = MenuItem.STACKEDTILESIZE.Half
                }

                val backgroundColor: Int
                val overrideBackgroundColor: Boolean
                if (overrides.has("backgroundColor")) {
                    overrideBackgroundColor = true
                    backgroundColor = Color.parseColor(overrides.getString("backgroundColor"))
                } else {
                    overrideBackgroundColor = false
                    val defValue = "#ffffffff"
                    backgroundColor = Color.parseColor(defaults.optString("backgroundColor", defValue)) // default is white
                }
                var textPlacementHorizontal: MenuItem.TEXTPLACEMENTHORIZONTAL
                var overrideTextPlacementHorizontal: Boolean
                if (overrides.has("textPlacementHorizontal")) {
                    textPlacementHorizontal = MenuItem.TEXTPLACEMENTHORIZONTAL.parse(overrides.optString("textPlacementHorizontal"))
                    overrideTextPlacementHorizontal = true
                } else {
                    overrideTextPlacementHorizontal = false
                    if (defaults.has("textPlacementHorizontal")) {
                        textPlacementHorizontal = MenuItem.TEXTPLACEMENTHORIZONTAL.parse(defaults.getString("textPlacementHorizontal"))
                    } else
                        textPlacementHorizontal = MenuItem.TEXTPLACEMENTHORIZONTAL.Left
                }

                // ListView menus force left placement and set the override flag, so both an
                // overrides value and per-item values for horizontal placement are ignored.
                if (area.menuType == PageLayoutArea.MENUTYPE.ListView) {
                    textPlacementHorizontal = MenuItem.TEXTPLACEMENTHORIZONTAL.Left
                    overrideTextPlacementHorizontal = true
                }

                var textPlacementVertical: MenuItem.TEXTPLACEMENTVERTICAL
                val overrideTextPlacementVertical: Boolean

                if (overrides.has("textPlacementVertical")) {
                    textPlacementVertical = MenuItem.TEXTPLACEMENTVERTICAL.parse(overrides.optString("textPlacementVertical"))
                    overrideTextPlacementVertical = true
                } else {
                    overrideTextPlacementVertical = false
                    if (defaults.has("textPlacementVertical")) {
                        textPlacementVertical = MenuItem.TEXTPLACEMENTVERTICAL.parse(defaults.getString("textPlacementVertical"))
                    } else
                        textPlacementVertical = MenuItem.TEXTPLACEMENTVERTICAL.Bottom
                }

                val textOpacity: Float
                val overrideTextOpacity: Boolean

                if (overrides.has("textOpacity")) {
                    // Clamped into 0..1: 1.5 becomes 1.0, and -0.2 becomes 0.0.
                    textOpacity = Utils.getInRange(0f, 1f, overrides.getDouble("textOpacity").toFloat()) // 0 - 1.0
                    overrideTextOpacity = true
                } else {
                    overrideTextOpacity = false
                    textOpacity = Utils.getInRange(0f, 1f, defaults.optDouble("textOpacity", 1.0).toFloat()) // 0 - 1.0
                }

                val overrideTextColor: Boolean
                if (overrides.has("textColor")) {
                    overrideTextColor = true
                    textColor = Color.parseColor(overrides.getString("textColor"))
                } else {
                    overrideTextColor = false
                    val defValue = "#ff000000"
                    textColor = Color.parseColor(defaults.optString("textColor", defValue)) // default is black
                }

                var textWeight: MenuItem.TEXT_WEIGHT
                val overrideTextSize: Boolean
                val overrideTextWeight: Boolean
                // In both tiers textSize2 (a number) beats textSize (a name). An unknown override
                // name falls back to the small generic title dimension whatever the menu type.
                if (overrides.has("textSize2")) {
                    overrideTextSize = true
                    textSize = ThemeHelper.dipToPixels((overrides.getInt("textSize2") * TEXTSIZE2_CORRECTION_FACTOR).toInt()).toFloat()
                } else if (overrides.has("textSize")) {
                    overrideTextSize = true
                    val ts = overrides.getString("textSize")
                    val size = getTextSize(area.menuType, area.listViewType, ts) ?: R.dimen.pagelayout_title_size_small
                    textSize = getPixelSize(size).toFloat()
                } else {
                    // -1f marks "no area-wide size". It remains when defaults give neither key,
                    // and the item loop then sizes Stacked items by tile; items of other menu
                    // types carry -1f unless they set a size of their own.
                    textSize = -1f

                    overrideTextSize = false
                    if (defaults.has("textSize2")) {
                        textSize = ThemeHelper.dipToPixels((defaults.getInt("textSize2") * TEXTSIZE2_CORRECTION_FACTOR).toInt()).toFloat()
                    } else if (defaults.has("textSize")) {
                        val ts = defaults.optString("textSize", "Small")
                        val size = getTextSize(area.menuType, area.listViewType, ts)

                        // An unrecognised default name leaves Stacked menus on the -1f tile-based
                        // sizing. Other menus take "Small" from the table for their menu type: on
                        // a ListView with ButtonStyle, "Huge" resolves to the small buttons
                        // dimension.
                        if (size == null) {
                            if (area.menuType == PageLayoutArea.MENUTYPE.Stacked) {
                                textSize = -1f
                            } else {
                                textSize = getPixelSize(getTextSize(area.menuType, area.listViewType, "Small")!!).toFloat()
                            }
                        } else {
                            textSize = getPixelSize(size).toFloat()
                        }
                    }
                }

                if (overrides.has("textWeight")) {
                    textWeight = MenuItem.TEXT_WEIGHT.parse(overrides.optString("textWeight"))
                    overrideTextWeight = true
                } else {
                    overrideTextWeight = false
                    textWeight = if (defaults.has("textWeight")) MenuItem.TEXT_WEIGHT.parse(defaults.getString("textWeight")) else MenuItem.TEXT_WEIGHT.Normal
                }

                // Label opacity
                val labelOpacity: Float
                val overrideLabelOpacity: Boolean

                if (overrides.has("labelOpacity")) {
                    // Clamped to 0..1 like the default and per-item values.
                    labelOpacity = Utils.getInRange(0f, 1f, overrides.getDouble("labelOpacity").toFloat())
                    overrideLabelOpacity = true
                } else {
                    overrideLabelOpacity = false
                    // Stacked labels default to half opacity and all other menu types to fully
                    // transparent, so labels of non-Stacked menus stay invisible unless an opacity
                    // is configured.
                    val defValue = if (area.menuType == PageLayoutArea.MENUTYPE.Stacked) 0.5 else 0.0
                    labelOpacity = Utils.getInRange(0f, 1f, defaults.optDouble("labelOpacity", defValue).toFloat()) // 0 - 1.0
                }

                val labelColor: Int
                val overrideLabelColor: Boolean
                val defValue = Color.argb(0, 255, 255, 255)
                // Stacked menus take their fallback label colour from a colour resource; other
                // menu types fall back to transparent white.
                val backgroundLabelColor = if (area.menuType == PageLayoutArea.MENUTYPE.Stacked) application.resources.getColor(R.color.pageLayout_stacked_label_color) else defValue
                if (overrides.has("labelColor")) {
                    overrideLabelColor = true
                    labelColor = Color.parseColor(overrides.getString("labelColor"))
                } else {
                    overrideLabelColor = false
                    labelColor = if (defaults.has("labelColor")) Color.parseColor(defaults.getString("labelColor")) else backgroundLabelColor
                }

                // Without an explicit icon colour, icons follow the resolved area text colour,
                // taken before any opacity is applied.
                val iconColor = when {
                    overrides.has("iconColor") -> Color.parseColor(overrides.getString("iconColor")) // Overriden
                    defaults.has("iconColor") -> Color.parseColor(defaults.getString("iconColor")) // Default
                    else -> textColor // Same as text color
                }

                val overrideUseExtBrowser: Boolean
                if (overrides.has("useExtBrowserAndroid")) {
                    overrideUseExtBrowser = true
                    useExtBrowser = overrides.getBoolean("useExtBrowserAndroid")
                } else {
                    overrideUseExtBrowser = false
                    // This resolved flag is also passed into decodeBasicMenuItem as the default
                    // for each item's own link handling.
                    useExtBrowser = defaults.optBoolean("useExtBrowserAndroid", false)
                }
                val shadowColor: Int
                val overrideShadowColor: Boolean
                if (overrides.has("shadowColor")) {
                    shadowColor = Color.parseColor(overrides.getString("shadowColor"))
                    overrideShadowColor = true
                } else {
                    overrideShadowColor = false
                    // Without a configured shadow colour, the shadow uses the resolved text
                    // colour.
                    shadowColor = if (defaults.has("shadowColor")) Color.parseColor(defaults.getString("shadowColor")) else textColor
                }

                val overrideIsTextSpacer: Boolean
                var isTextSpacer: Boolean
                if (overrides.has("isTextSpacer")) {
                    overrideIsTextSpacer = true
                    isTextSpacer = overrides.getBoolean("isTextSpacer")
                } else {
                    overrideIsTextSpacer = false
                    isTextSpacer = defaults.has("isTextSpacer") && defaults.getBoolean("isTextSpacer")
                }

                val textDropShadowColor: Int
                val overrideTextDropShadowColor: Boolean
                if (overrides.has("textDropShadowColor")) {
                    textDropShadowColor = Color.parseColor(overrides.getString("textDropShadowColor"))
                    overrideTextDropShadowColor = true
                } else {
                    overrideTextDropShadowColor = false
                    // Drop shadows default to an opaque grey when no colour is configured.
                    textDropShadowColor = if (defaults.has("textDropShadowColor")) Color.parseColor(defaults.getString("textDropShadowColor")) else Color.parseColor("#ff999999")
                }

                val showTextDropShadow: Boolean
                val overrideShowTextDropShadow: Boolean
                if (overrides.has("showTextDropShadow")) {
                    showTextDropShadow = overrides.getBoolean("showTextDropShadow")
                    overrideShowTextDropShadow = true
                } else {
                    overrideShowTextDropShadow = false
                    showTextDropShadow = defaults.has("showTextDropShadow") && defaults.getBoolean("showTextDropShadow")
                }

                // Loop through all the items and load the individual items
                val mainItems = mainMenu.getJSONArray("items")
                // Every item must be an object; getJSONObject throws on any other entry, which
                // fails the whole load.
                val l = mainItems.length()
                var index = 0
                for (i in 0..<l) {
                    val childObj = mainItems.getJSONObject(i)
                    val m: MenuItem
                    val isDisabled = childObj.optBoolean("disabled")
                    // Disabled items are dropped entirely and do not advance index, so item IDs
                    // stay contiguous over the kept items.
                    if (isDisabled)
                        continue

                    // Make up an ID that is unique for this item for caching
                    val fakeId = area.id + "/Items/PageView/" + i
                    // The fake ID uses the raw position while m.id uses the kept position. For
                    // area "A" with items [a, disabled b, c], item c gets fake ID
                    // "A/Items/PageView/2" and ID "A#1".
                    m = decodeBasicMenuItem(area, useExtBrowser, childObj, fakeId)
                    m.id = area.id + "#" + index
                    m.subTitle1 = childObj.optString("subTitle1")
                    m.subTitle2 = childObj.optString("subTitle2")

                    // Tile size is resolved before text size, because a Stacked item with no
                    // configured size picks its text dimension from this tile size.
                    if (overrideStackedTileSize)
                        m.stackedTileSize = stackedTileSize
                    else
                        m.stackedTileSize = if (childObj.has("stackedTileSize")) MenuItem.STACKEDTILESIZE.parse(childObj.getString("stackedTileSize")) else stackedTileSize

                    if (overrideBackgroundColor)
                        m.backgroundColor = backgroundColor
                    else
                        m.backgroundColor = if (childObj.has("backgroundColor")) Color.parseColor(childObj.getString("backgroundColor")) else backgroundColor

                    if (overrideTextPlacementHorizontal)
                        m.textPlacementHorizontal = textPlacementHorizontal
                    else
                        m.textPlacementHorizontal = if (childObj.has("textPlacementHorizontal")) MenuItem.TEXTPLACEMENTHORIZONTAL.parse(childObj.getString("textPlacementHorizontal")) else textPlacementHorizontal

                    if (overrideTextPlacementVertical)
                        m.textPlacementVertical = textPlacementVertical
                    else
                        m.textPlacementVertical = if (childObj.has("textPlacementVertical")) MenuItem.TEXTPLACEMENTVERTICAL.parse(childObj.getString("textPlacementVertical")) else textPlacementVertical

                    val localTextOpacity = if (overrideTextOpacity) textOpacity else Utils.getInRange(0f, 1f, childObj.optDouble("textOpacity", textOpacity.toDouble()).toFloat())
                    val localTextColor = if (overrideTextColor) textColor else
                        if (childObj.has("textColor")) Color.parseColor(childObj.getString("textColor")) else textColor
                    // The opacity becomes the alpha byte, truncated: 0.5 gives 127. This replaces
                    // the opaque colour decodeBasicMenuItem set.
                    m.textColor = ColorUtils.setAlphaComponent(localTextColor, (255 * localTextOpacity).toInt())

                    if (overrideTextSize)
                        m.textSize = textSize
                    else {
                        if (childObj.has("textSize2"))
                            m.textSize = ThemeHelper.dipToPixels((childObj.getInt("textSize2") * TEXTSIZE2_CORRECTION_FACTOR).toInt()).toFloat()
                        else {
                            val tempSize = when {
                                // An item's size name is always looked up in the generic table,
                                // whatever the menu type. An unknown name yields null, so the item
                                // takes the area value, which can be -1f on a Stacked menu rather
                                // than a tile-based size.
                                childObj.has("textSize") -> textSizes[childObj.getString("textSize")]
                                (area.menuType == PageLayoutArea.MENUTYPE.Stacked) && (textSize == -1f) -> // Selects the text size based on the stackedTileSize
                                    when (m.stackedTileSize) {
                                        // Feature and the two full-width tall tiles share the
                                        // featured dimension; other tile sizes not listed here
                                        // fall through to the area value.
                                        MenuItem.STACKEDTILESIZE.Feature, MenuItem.STACKEDTILESIZE.FullHalfTall, MenuItem.STACKEDTILESIZE.FullThirdTall -> R.dimen.pagelayout_title_stacked_size_featured
                                        MenuItem.STACKEDTILESIZE.Full -> R.dimen.pagelayout_title_stacked_size_full
                                        MenuItem.STACKEDTILESIZE.Half, MenuItem.STACKEDTILESIZE.HalfSquare -> R.dimen.pagelayout_title_stacked_size_half
                                        MenuItem.STACKEDTILESIZE.Third -> R.dimen.pagelayout_title_stacked_size_third
                                        else -> null
                                    }

                                else -> null
                            }

                            m.textSize = if (tempSize == null) {
                                textSize
                            } else {
                                getPixelSize(tempSize).toFloat()
                            }

                        }
                    }

                    if (overrideTextWeight)
                        m.textWeight = textWeight
                    else
                        m.textWeight = if (childObj.has("textWeight")) MenuItem.TEXT_WEIGHT.parse(childObj.optString("textWeight")) else textWeight

                    val localLabelOpacity = if (overrideLabelOpacity) labelOpacity else Utils.getInRange(0f, 1f, childObj.optDouble("labelOpacity", labelOpacity.toDouble()).toFloat())
                    val localLabelColor = if (overrideLabelColor) labelColor else
                        if (childObj.has("labelColor")) Color.parseColor(childObj.getString("labelColor")) else labelColor
                    // Label alpha is derived the same way as text alpha: the Stacked default of
                    // 0.5 gives an alpha of 127 on the label colour.
                    m.labelColor = ColorUtils.setAlphaComponent(localLabelColor, (255 * localLabelOpacity).toInt())
                    m.iconColor = if (overrideLabelColor || !childObj.has("iconColor")) iconColor else Color.parseColor(childObj.getString("iconColor"))

                    // This runs after decodeBasicMenuItem, so it replaces the useExternalBrowser
                    // value that decoding stored for web, video and external-app targets.
                    if (overrideUseExtBrowser)
                        m.useExternalBrowser = useExtBrowser
                    else
                        m.useExternalBrowser = childObj.optBoolean("useExtBrowserAndroid", useExtBrowser)

                    val iconStr = childObj.optString("icon")
                    val icon = Icon.decode(iconStr)
                    m.icon = icon

                    m.shadowColor = if (overrideShadowColor || !childObj.has("shadowColor")) shadowColor else Color.parseColor(childObj.getString("shadowColor"))

                    m.isTextSpacer = if (overrideIsTextSpacer || !childObj.has("isTextSpacer")) isTextSpacer else childObj.getBoolean("isTextSpacer")

                    // Menu-type specific adjustments run last, so they take precedence over every
                    // value resolved above.
                    when (area.menuType) {
                        PageLayoutArea.MENUTYPE.Stacked -> {
                            m.showTextDropShadow = if (overrideShowTextDropShadow || !childObj.has("showTextDropShadow")) showTextDropShadow else childObj.getBoolean("showTextDropShadow")
                            // The drop shadow colour is assigned only when the shadow is shown;
                            // otherwise the item keeps MenuItem's own value.
                            if (m.showTextDropShadow) {
                                m.textDropShadowColor = if (overrideTextDropShadowColor || !childObj.has("textDropShadowColor")) textDropShadowColor else Color.parseColor(childObj.getString("textDropShadowColor"))
                            }
                        }

                        // A ListView spacer becomes a centred, non-clickable row with no icon, and
                        // 0 as its background colour, which is fully transparent.
                        PageLayoutArea.MENUTYPE.ListView -> if (m.isTextSpacer) {
                            m.textPlacementHorizontal = MenuItem.TEXTPLACEMENTHORIZONTAL.Center
                            m.backgroundColor = 0
                            m.gotoItemType = ClickTarget.GOTOITEMTYPE.None
                            m.icon = null
                        }

                        PageLayoutArea.MENUTYPE.FeaturedContent -> {
                            // textContent is null when the key is absent.
                            val textContent = childObj.optString("textContent", null)
                            m.onceContentText = textContent
                            val groupInfoObj = childObj.optJSONObject("featuredContentDisplayInfo")
                            if (groupInfoObj != null) {
                                val groupInfo = MenuItemGroupInfo()
                                m.groupInfo = groupInfo
                                groupInfo.groupType = GROUPTYPE.parse(groupInfoObj.optString("displayType"))
                                // showTitle and showDate are required whenever the display info
                                // object exists; a missing key throws and fails the whole load.
                                groupInfo.showTitle = groupInfoObj.getBoolean("showTitle")
                                groupInfo.showDate = groupInfoObj.getBoolean("showDate")

                                // Now see if it has children
                                when (groupInfo.groupType) {

                                    GROUPTYPE.Cards -> {
                                        val groupItems = childObj.optJSONArray("children")

                                        if (groupItems != null) {
                                            // At most 25 card children are decoded; any beyond
                                            // that are ignored.
                                            val l2 = min(groupItems.length(), 25) // Limit how many items we load
                                            for (i2 in 0..<l2) {
                                                val childObj2 = groupItems.getJSONObject(i2)
                                                // Child IDs extend the parent's fake ID, for example
                                                // "A/Items/PageView/2/Cards/0".
                                                val fakeId2 = "$fakeId/Cards/$i2"
                                                // Children use the area-wide browser default, not
                                                // the parent item's flag. They go through no style
                                                // resolution, so they keep the opaque colours
                                                // decodeBasicMenuItem assigns.
                                                val m2 = decodeBasicMenuItem(area, useExtBrowser, childObj2, fakeId2)
                                                m2.onceContentText = childObj2.optString("textContent", null)
                                                groupInfo.addChildren(m2)
                                            }
                                        }
                                    }

                                    GROUPTYPE.Horizontal -> {
                                        // Load the other side of this relationship
                                        val relatedArea = church.getAreaById(m.areaId)
                                        if (relatedArea is AbstractBasicFeedArea<*>) {
                                            // Display limits are set only when the linked area is
                                            // a feed area; otherwise groupInfo keeps whatever
                                            // MenuItemGroupInfo starts with.
                                            groupInfo.maxItemsToDisplay = groupInfoObj.optInt("maxItemsToDisplay", 10)
                                            groupInfo.placeholderImgUrl = groupInfoObj.optString("placeholderImgUrl", null)
                                        }
                                    }

                                    GROUPTYPE.Vertical -> {
                                        // Load the other side of this relationship
                                        val relatedArea = church.getAreaById(m.areaId)
                                        if (relatedArea is AbstractBasicFeedArea<*>) {
                                            // Vertical groups backed by a feed area are fixed at
                                            // three items.
                                            groupInfo.maxItemsToDisplay = 3
                                        }
                                    }

                                    else -> {}
                                }
                            }
                        }

                        else -> {}
                    }
                    items.add(m)
                    index++
                }
                // The count matches the number of kept items, which excludes disabled ones.
                return Either.Right(ListResult(items, upd!!, items.size))

            } catch (e: Exception) {
                // Catch any errors here
                return Either.Left(ErrorResult("Error retrieving page data", e.localizedMessage))
            }
        }
        // Reached only when feedURL is null, because every path inside the try block or its catch
        // returns.
        return Either.Left(ErrorResult("Error retrieving page data", "No endpoint defined."))
    }

    override suspend fun loadPage(area: PageLayoutArea, page: Int): Either<ErrorResult, ListResult<MenuItem>> {
        // Page layouts load as one document, so paging always reports an error.
        return Either.Left(ErrorResult("Not supported", "This content type does not support pagination."))
    }

    /**
     * Builds one item's click target, media and base colours from its JSON. fakeId stands in for a
     * missing areaId and becomes the ID of any PageViewArea created for an in-app web link.
     * defaultItemUseExtBrowser applies when the item has no "useExtBrowserAndroid" of its own.
     */
    private fun decodeBasicMenuItem(area: PageLayoutArea, defaultItemUseExtBrowser: Boolean, childObj: JSONObject, fakeId: String): MenuItem {
        var gotoItemType: GOTOITEMTYPE
        var url: String?
        var gotoTypeString: String?
        var gotoArea: String?
        var gotoItemId: String?
        val church = area.church
        val m = MenuItem(church)

        // The title is null when the key is absent; a created PageViewArea copies it below.
        val value = childObj.optString("title", null)
        m.title = value
        // "gotoType" is required; getString throws when it is missing.
        gotoItemType = GOTOITEMTYPE.parse(childObj.getString("gotoType"))

        url = childObj.optString("areaType", null)
        gotoTypeString = url

        // Because of the fallback, an item without "areaId" points at its own fake ID.
        url = childObj.optString("areaId", fakeId) // Use the fakeId if we don't have an areaId defined
        gotoArea = url

        url = childObj.optString("gotoItemId", null)
        gotoItemId = url

        url = LinkArea.fixURls(childObj.optString("gotoUrl", null))

        var useExtBrowser = childObj.optBoolean("useExtBrowserAndroid", defaultItemUseExtBrowser)

        // For web links the URL is classified further. A null URL turns the item into a non-link.
        // An app-area URL becomes an Area target with the linked area's type when that area is
        // registered. Any other classification is adopted as is. Every non-null URL clears
        // gotoItemId.
        if (gotoItemType == GOTOITEMTYPE.WebUrl) {
            // See if it is an internal or external area
            if (url == null) {
                gotoItemType = GOTOITEMTYPE.None
            } else {
                val newType = LinkArea.getLinkType(church, url)
                if (newType == GOTOITEMTYPE.Area) {
                    gotoArea = ClickTarget.getAreaIdFromAppUrl(url)
                    val linkedArea = church.getAreaById(gotoArea)
                    if (linkedArea != null) {
                        gotoTypeString = linkedArea.type
                    }
                    gotoItemType = newType
                } else if (newType == GOTOITEMTYPE.WebUrl) {
                    // See if something should open in an external browser or not
                    useExtBrowser = LinkArea.checkUseExternalBrowser(url, area, church) or useExtBrowser
                    if (!useExtBrowser) {
                        gotoItemType = newType
                    }
                    // An in-app web link is wrapped in a PageViewArea registered on the church
                    // under fakeId and kept out of the more menu and list. The item then navigates
                    // to that area.
                    if (!useExtBrowser && !LinkArea.checkUseExternalBrowser(url, area, church)) {
                        // Lets create a PageView to display this
                        val a = PageViewArea(church, fakeId)
                        a.isShowInMoreMenu = false
                        a.isShowInMoreList = false
                        a.setFakeAreaData(url)
                        a.title = m.title
                        church.addArea(a, -1)

                        gotoArea = fakeId
                        gotoItemType = GOTOITEMTYPE.Area
                    }
                } else {
                    gotoItemType = newType
                }
                gotoItemId = null
            }
        } else if (GOTOITEMTYPE.None == gotoItemType) {
            val directId = childObj.optString("directId", null)

            if ((gotoTypeString == null) || gotoTypeString.isBlank() || (directId == null) || directId.isBlank()) {
                // Nothing to remap, keep the values as they are
            } else {
                when (gotoTypeString) {
                    "pageview" -> {}
                    "podcast" -> {
                        val a = church.getSermonSeriesListArea(directId)
                        if (a != null) {
                            gotoItemType = GOTOITEMTYPE.Area
                            gotoArea = a.id
                        }
                    }

                    "livestream" -> {
                        val liveStream = church.getLiveStream(directId)
                        if (liveStream != null) {
                            val remapArea = liveStream.getDirectArea(church)
                            gotoItemType = GOTOITEMTYPE.Area
                            gotoArea = remapArea.id
                        }
                    }

                    "pagelayout" -> {}
                }
            }
        }

        // Set all the values
        m.gotoItemType = gotoItemType
        m.areaType = gotoTypeString
        m.areaId = gotoArea
        m.gotoItemId = gotoItemId
        when (gotoItemType) {
            // An Area target whose area type is "none" is downgraded to no target, but the area ID
            // stays set on the item.
            GOTOITEMTYPE.Area -> if ("none" == gotoTypeString) {
                // The area type is "none", so treat it as though we have no area
                m.gotoItemType = GOTOITEMTYPE.None
            }

            GOTOITEMTYPE.WebUrl -> {
                m.gotoUrl = url
                m.useExternalBrowser = useExtBrowser
            }

            GOTOITEMTYPE.ExternalApp -> {
                // External app links are always opened outside the app, with the URL normalised by
                // the matching external app.
                val externalApp = church.getExternalAppForUrl(url)
                m.gotoUrl = externalApp.normalizeUrl(url)
                m.useExternalBrowser = true
            }

            // For email, SMS and phone targets, "value" is preferred and the goto URL is only the
            // fallback.
            GOTOITEMTYPE.Email, GOTOITEMTYPE.SMSNumber, GOTOITEMTYPE.PhoneNumber -> m.gotoUrl = childObj.optString("value", url)

            GOTOITEMTYPE.Video -> {
                m.videoURL = url
                m.useExternalBrowser = useExtBrowser
            }

            else -> {}
        }

        // Set the images
        val imgUrl = childObj.optString("imageUrl").trim { it <= ' ' }
        // Only a valid URL is kept. A YouTube or HTML5 video URL goes to videoURL, replacing one a
        // Video target set above; any other valid URL becomes the image.
        if (URLUtil.isValidUrl(imgUrl)) {
            if (Media.isYoutubeVideo(imgUrl) || Media.isHTML5Video(imgUrl)) {
                m.videoURL = imgUrl
            } else {
                m.imageURL = imgUrl
            }
        }


        // Disable opacity
        m.textColor = if (childObj.has("textColor")) ColorUtils.setAlphaComponent(Color.parseColor(childObj.getString("textColor")), 255) else Color.BLACK

        // Alpha is forced to 255, so "#80ff0000" becomes "#ffff0000". The defaults are black text
        // and white labels. Main items have both replaced by the loop, while banners and card
        // children keep them.
        m.labelColor = if (childObj.has("labelColor")) ColorUtils.setAlphaComponent(Color.parseColor(childObj.getString("labelColor")), 255) else Color.WHITE

        return m
    }


    /**
     * Resolves a dimension resource to whole pixels for the current display density.
     */
    private fun getPixelSize(size: Int): Int {
        return application.resources.getDimensionPixelSize(size)
    }

    /**
     * Returns the dimension resource for a size name, or null when the name is not a key in the
     * chosen table. A null menuType uses the generic table; a ListView with a null or non-button
     * listViewType uses the icons table, so "Large" there resolves to the icons large dimension.
     */
    private fun getTextSize(menuType: PageLayoutArea.MENUTYPE?, listViewType: PageLayoutArea.LISTVIEWTYPE?, ts: String): Int? {
        val textSizes = when (menuType) {
            PageLayoutArea.MENUTYPE.ListView -> when (listViewType) {
                PageLayoutArea.LISTVIEWTYPE.ButtonStyle -> listViewButtonsTextSizes
                else -> listViewIconsTextSizes
            }
            else -> this.textSizes
        }
        return textSizes[ts]
    }

}
