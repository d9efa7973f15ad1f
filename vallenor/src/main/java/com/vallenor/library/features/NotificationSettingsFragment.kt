/*
 * Builds a scrolling column of push switches, one per notification group of the bound church, and
 * records each toggle through the application's settingsUtils. onCreateView only makes the empty
 * column and keeps it in groupsList; bindChurch fills it, so a church bound before the view exists
 * draws nothing until it is bound again. Each toggle sets changedGroups, and onStop sends a single
 * report for the whole visit, then clears the flag.
 */
package com.vallenor.library.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.NotificationsSettingsArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.ThemeHelper

/**
 * The push switches of a church's notification groups; each change is saved by [SettingsUtils]
 * (com.vallenor.library.features.settings) and sent to the devices server when the screen stops.
 */
class NotificationSettingsFragment : AbstractFragment<NotificationsSettingsArea, ChurchActivity>() {

    /**
     * Set only between onCreateView and onDestroyView; null tells bindChurch there is no column to
     * fill.
     */
    private var groupsList: LinearLayout? = null
    /**
     * Set by any switch toggle and cleared in onStop after reporting, so several toggles in one
     * visit cause one report.
     */
    private var changedGroups = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels, used as the same padding on all four sides.
        val padding = ThemeHelper.dipToPixels(16f).toInt()
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        groupsList = list
        // The column is WRAP_CONTENT inside a ScrollView, so a long list of groups scrolls instead
        // of being cut off.
        return ScrollView(context).apply {
            addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onStop() {
        super.onStop()
        // As SettingsFragment: the changed subscriptions go to the devices server once, when the
        // screen stops.
        if (changedGroups) {
            LibApplication.getInstance().reportHomeOrFavoritesChanges()
            changedGroups = false
        }
    }

    override fun onDestroyView() {
        groupsList = null
        super.onDestroyView()
    }

    override fun bindChurch(newChurch: Church?) {
        super.bindChurch(newChurch)
        val list = groupsList ?: return
        // Cleared first so rebinding, or binding another church, does not stack switches; a null
        // church leaves the column empty.
        list.removeAllViews()
        if (newChurch == null) return

        val groups = newChurch.notificationGroups
        // With no groups, one line of text takes the place of the switches.
        if (groups.isEmpty()) {
            list.addView(TextView(list.context).apply { setText(R.string.notification_groups_empty) })
            return
        }
        val settingsUtils = LibApplication.getInstance().settingsUtils
        for (group in groups) {
            val switch = SwitchCompat(list.context).apply {
                text = group.name
                // The starting state is set before the listener is attached, so it neither writes
                // a setting nor marks a change.
                isChecked = group.isEnabledNotifications
                // A group without an id writes no setting but still sets changedGroups, so onStop
                // still reports.
                setOnCheckedChangeListener { _, isChecked ->
                    group.id?.let { settingsUtils.setGroupPushNotificationsEnabled(newChurch, it, isChecked) }
                    changedGroups = true
                }
            }
            list.addView(switch, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    companion object {
        private const val DEBUG = false
        private val TAG = NotificationSettingsFragment::class.java.simpleName
    }
}
