/*
 * Asks in one multi-choice dialog which of the church's notification groups should send pushes,
 * and saves every choice together when OK is pressed; Cancel saves nothing.
 */
package com.vallenor.library.features

import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.model.Church
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Date

/**
 * Dialog shown when a church's notification groups change: one check box per group, saved on OK.
 */
class NotificationsGroupDialog {

    fun showDialog(activity: ChurchActivity, church: Church) {
        // A list fixes the order, so index i means the same group in names, checked and groups as
        // at dialog position i.
        val groups = church.notificationGroups.toList()
        if (groups.isEmpty()) {
            return
        }
        // Shown now, so the same update does not bring the dialog back.
        church.notificationGroupsLastDialog = Date()

        val names = groups.map { it.name ?: "" }.toTypedArray()
        // Starts from each group's current setting; the click listener updates it in place and OK
        // reads it back by the same index.
        val checked = groups.map { it.isEnabledNotifications }.toBooleanArray()

        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.notification_groups_dialog_title)
            .setMultiChoiceItems(names, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                val enableMap = HashMap<String, Boolean>()
                // Groups with no id are left out, so three groups with one missing id save two
                // entries.
                groups.forEachIndexed { i, group ->
                    group.id?.let { enableMap[it] = checked[i] }
                }
                LibApplication.getInstance().settingsUtils.setGroupPushNotificationsEnabled(church, enableMap)
            }
            .setNegativeButton(R.string.cancel, null)
        activity.showDialog(builder)
    }

    companion object {
        private const val DEBUG = false
        private val TAG = NotificationsGroupDialog::class.java.simpleName
    }
}
