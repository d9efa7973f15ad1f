/*
 * Defines the "aboutus" area, which supplies AboutUsFragment instances carrying its church and
 * area ids, plus shared FontAwesome icons for call, email, website and direction actions.
 */
package com.vallenor.library.area

import com.vallenor.library.features.AboutUsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon

/**
 * Both parameters are nullable but are forced non-null with !!, so a null church or id throws
 * NullPointerException at construction.
 */
class AboutUsArea(church: Church?, id: String?) : AbstractArea(church!!, AREA_TYPE, id!!), AbstractArea.FragmentProviderArea<AboutUsFragment> {

    override fun getFragment(): AboutUsFragment
    {
        // A new fragment is built on every call, each carrying a fresh copy of this area's
        // arguments bundle.
        val f = AboutUsFragment()
        f.arguments = arguments
        return f
    }

    companion object {

        const val AREA_TYPE = "aboutus"

        @JvmField
        val CALL_US_AREA_ICON = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf095)

        @JvmField
        val EMAIL_US_AREA_ICON = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf0e0)

        @JvmField
        val VISIT_WEBSITE_AREA_ICON = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf108)

        @JvmField
        val DIRECTION_AREA_ICON = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf041)
    }
}
