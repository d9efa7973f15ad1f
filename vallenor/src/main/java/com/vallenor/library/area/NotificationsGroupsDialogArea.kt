/*
 * Defines an area with no screen of its own: activating it opens the notification-groups dialog
 * for its church, and it never appears in the more menu.
 */
package com.vallenor.library.area

import android.os.Bundle
import com.vallenor.library.ChurchActivity
import com.vallenor.library.features.NotificationsGroupDialog
import com.vallenor.library.model.Church

/**
 * church must be non-null or the !! throws; the area type also serves as its id.
 */
class NotificationsGroupsDialogArea(church: Church?) : AbstractArea(
    church!!, AREA_SHOW_NOTIFICATIONS_GROUPS_DIALOG_TYPE, AREA_SHOW_NOTIFICATIONS_GROUPS_DIALOG_TYPE
) {
    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        NotificationsGroupDialog().showDialog(activity, church)
        return true
    }

    /**
     * The getter always reports false, while the setter still passes the value to the base
     * property.
     */
    override var isShowInMoreMenu: Boolean
        get() = false
        set(showInMoreMenu) {
        super.isShowInMoreMenu = showInMoreMenu
    }

    companion object {
        const val AREA_SHOW_NOTIFICATIONS_GROUPS_DIALOG_TYPE: String = "show-group-notifications"
    }
}
