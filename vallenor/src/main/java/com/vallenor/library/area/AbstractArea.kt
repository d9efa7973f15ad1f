/*
 * Holds the state every area of a church shares: titles, banner, icon, menu visibility and browser
 * preference. initFromXML fills most of that state from an XML element. The title getters fall
 * back on each other, so a blank long or short title yields the other one. The arguments bundle
 * passes the church and area ids on to fragments. Nested interfaces let subclasses declare that
 * they supply fragments, load more content, react to login and logout, or control the give button.
 */
package com.vallenor.library.area

import android.os.Bundle
import android.util.Log

import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon
import com.vallenor.library.util.StringUtils

import org.w3c.dom.Element

/**
 * Abstract area instance.
 */
abstract class AbstractArea protected constructor(val church: Church, val type: String, val id: String) {

    /**
     * A missing name, lname or bannerImg attribute resets its field to null, so calling this again
     * does not keep stale values. The external-browser flag comes from the church only when
     * neither the element nor an earlier value has set it.
     */
    open fun initFromXML(e: Element) {
        title = if (e.hasAttribute("name")) e.getAttribute("name") else null
        longTitle =
                if (e.hasAttribute("lname")) e.getAttribute("lname") else null

        //Banner
        // if ignoreBannerImg attribute is true, no banner is used.
        bannerURL = if (e.hasAttribute("ignoreBannerImg") && e.getAttribute("ignoreBannerImg").toBoolean()) {
            null
        } else if (!e.hasAttribute("bannerImg")) {
            null
        } else {
            e.getAttribute("bannerImg")
        }
        // getAttribute returns an empty string for an absent attribute. When decoding yields null,
        // a warning is logged and icon stays null.
        val iconAttr = e.getAttribute("icon")
        icon = Icon.decode(iconAttr)
        if (icon == null) Log.w(TAG, "initFromXML() area.id: $id has no valid icon!! XML attribute: ${e.getAttribute("icon")}")

        //extBrowserLink_Android
        if (e.hasAttribute("extBrowserLink_Android")) {
            useExternalBrowser = e.getAttribute("extBrowserLink_Android").toBoolean()
        } else if (useExternalBrowser == null && church.isUseExternalBrowser != null) {
            useExternalBrowser = church.isUseExternalBrowser
        }
        // An absent attribute reads as an empty string, which toBoolean treats as false, so areas
        // show in the more menu unless hideInMoreMenu is "true" in any case. The first-level and
        // more-list flags copy this value.
        isShowInMoreMenu = !(e.getAttribute("hideInMoreMenu")).toBoolean()
        isFirstLevelMenu = isShowInMoreMenu
        isShowInMoreList = isShowInMoreMenu // Default the same
        isShowMenuCard = if(e.hasAttribute("showMenuCard")) e.getAttribute("showMenuCard").toBoolean() else null
    }

    private var longTitleField: String? = null

    open fun showAreaTitle(): Boolean = true

    open val navBarLogoURL: String? get() = null

    val application: LibApplication = LibApplication.getInstance()

    var originalIndex: Int = 0

    open var title: String? = null

    /**
     * Returns the stored long title only when it is not blank, else title. For example, lname=""
     * with name="News" reads as "News".
     */
    open var longTitle: String?
        get() = if (StringUtils.isNotBlank(longTitleField)) longTitleField else title
        set(value) {
            longTitleField = value
        }

    /**
     * When title is blank this goes through longTitle, which can itself return that blank title if
     * no long title is stored.
     */
    val shortTitle: String?
        get() = if (StringUtils.isNotBlank(title)) title else longTitle

    open var bannerURL: String? = null
    open var icon: Icon? = null

    var isHomeArea: Boolean = false
        private set

    /**
     * Sets the flag on this area and records its id on the church. Nothing here clears the flag on
     * an area marked as home earlier.
     */
    fun setHomeArea() {
        isHomeArea = true
        church.homeAreaId = id
    }

    /**
     * Each read builds a new Bundle holding the church id and area id under these keys.
     */
    open val arguments: Bundle
        get() {
            return Bundle().apply {
                putString("com.vallenor.XTRA_CHURCH_ID", church.id)
                putString("com.vallenor.XTRA_AREA_ID", id)
            }
        }

    open val idAlias: Array<String>
        get() = defaultAlias

    open val areaTypeAlias: Array<String>
        get() = defaultAlias

    open var isFirstLevelMenu: Boolean = false

    open var isShowInMoreList: Boolean = false

    open var isShowInMoreMenu: Boolean = true

    open var isShowMenuCard: Boolean? = null

    open fun activate(activity: ChurchActivity, extras: Bundle?): Boolean = false

    open var useExternalBrowser: Boolean? = null

    /**
     * A null preference, meaning neither the XML nor the church set one, counts as false.
     */
    val isUseExternalBrowser: Boolean
        get() = useExternalBrowser ?: false

    open interface FragmentProviderArea<F : AbstractFragment<*, *>?> {
        fun getFragment(): F?
    }

    open interface OptionalFragmentProviderArea<F : AbstractFragment<*, *>?> : FragmentProviderArea<F> {
        fun hasFragment(): Boolean
    }

    /**
     * Marker for areas that support loading more content.
     */
    interface SupportsLoadMore

    open interface UserProtectedContent {
        fun onUserLogin()
        fun onUserLogout()
    }

    /**
     * Area that tells whether the floating give button is shown.
     */
    interface FabAwareArea {
        val isShowFloatingGiveButton: Boolean
    }

    /**
     * Replaces any icon decoded from XML with a FontAwesome glyph of the given code.
     */
    fun setFAIcon(code: Int) {
        icon = Icon(Icon.TYPE.FONTAWESOME_FONT, code)
    }

    override fun toString(): String {
        return super.toString() + " id: " + id
    }

    companion object {
        private val defaultAlias = arrayOf<String>()
        private const val DEBUG = false
        private val TAG = AbstractArea::class.java.simpleName
    }
}
