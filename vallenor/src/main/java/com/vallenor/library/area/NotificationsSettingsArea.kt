/*
 * Defines an area that gives out a new NotificationSettingsFragment carrying the area's arguments.
 * It never shows in the more menu.
 */
package com.vallenor.library.area

import com.vallenor.library.area.AbstractArea.FragmentProviderArea
import com.vallenor.library.features.NotificationSettingsFragment
import com.vallenor.library.model.Church

/**
 * The church is asserted with !!, so null throws; the type string is also the id.
 */
class NotificationsSettingsArea(church: Church?) : AbstractArea(church!!, AREA_TYPE, AREA_TYPE), FragmentProviderArea<NotificationSettingsFragment> {
    override fun getFragment(): NotificationSettingsFragment
        {
            val fragment = NotificationSettingsFragment()
            fragment.arguments = this.arguments
            return fragment
        }
    override var isShowInMoreMenu: Boolean
        get() = false
        /**
         * Writes still reach the base property, but the getter above keeps returning false.
         */
        public set(showInMoreMenu) {
            super.isShowInMoreMenu = showInMoreMenu
        }

    companion object {
        const val AREA_TYPE = "notification-settings"
    }
}
