/*
 * Base area for settings screens, typed by the fragment class F. It also holds type-name constants
 * for other menu areas. getFragment always builds a plain SettingsFragment with this area's
 * arguments and casts it to F. The area can also be found under the alias "show-settings".
 */
package com.vallenor.library.area

import com.vallenor.library.features.settings.SettingsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon

import kotlin.jvm.JvmField

/**
 * A null church, area or id throws a NullPointerException at construction.
 */
open class SettingsArea<F : SettingsFragment>(church: Church?, area: String?, id: String?) :
    AbstractArea(church!!, area!!, id!!),
    AbstractArea.FragmentProviderArea<F> {

    override var isShowInMoreMenu: Boolean = false
        set(value) {
            super.isShowInMoreMenu = value
        }

    @Suppress("UNCHECKED_CAST")
    override fun getFragment(): F = SettingsFragment().also { frag ->
        frag.arguments = arguments
    } as F

    /**
     * Lets lookups by the id "show-settings" resolve to this area.
     */
    override val idAlias: Array<String>
        get() = ID_ALIAS

    companion object {
        const val RATE_AREA_TYPE = "Rate"
        const val AREA_SETTINGS_TYPE = "settings"
        const val VISIT_WEBSITE_AREA_TYPE = "VisitWebsite"
        const val CALL_US_AREA_TYPE = "CallUs"
        const val VISIT_TWITTER_AREA_TYPE = "VisitTwitter"
        const val AREA_ABOUT_TYPE = "about"
        const val VISIT_FACEBOOK_AREA_TYPE = "VisitFacebook"
        const val VISIT_ABOUT_CHURCHLINK_AREA_NAME = "VisitChurchLinkWebsite"
        const val EMAIL_US_AREA_TYPE = "EmailUs"
        const val CONTACT_SUPPORT_AREA_TYPE = "ContactSupport"
        /**
         * A FontAwesome icon built from a fixed glyph code.
         */
        @JvmField
        val contactSupportIcon = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xF0E0)
        private val ID_ALIAS = arrayOf("show-settings")
        private const val AREA_SHOW_SETTINGS_ID = "show-settings"
    }
}
