/*
 * Registers the app's notification channels and reports whether notifications are allowed at the
 * app, channel and channel-group level. Each enabled check starts from the app-wide flag in
 * NotificationManagerCompat. A channel or group overrides that flag only when one exists under the
 * shared id. showSystemNotificationsDisabled builds a dialog whose confirm button calls two of
 * these checks to pick which system settings page to open. The channel check reads the alerts
 * channel that initChannels creates; until that channel exists, it falls back to the app-wide
 * flag.
 */
package com.vallenor.library.util

import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.settings.SettingsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object NotificationUtils {

    /**
     * Channel ids are persistent keys: the system stores the user's settings per id, so changing a
     * value here produces a separate channel.
     */
    const val ALERTS_CHANNEL = "alerts"
    const val GROUPS_CHANNEL = "groups"
    const val CHATS_CHANNEL = "chats"
    const val MEDIA_CHANNEL = "media"

    /**
     * The group id reuses the alerts channel id; isGroupSystemNotificationsEnabled looks up a
     * channel group under this id.
     */
    const val ALERTS_GROUP = ALERTS_CHANNEL

    private val TAG = NotificationUtils::class.java.simpleName
    private const val DEBUG = false

    /**
     * Creates the notification channels the app posts to
     */
    fun initChannels(context: Context) {
        // Notification channels exist only from API 26 (O), so on older versions there is nothing
        // to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Creating a channel with an id that already exists keeps the user's importance and other
        // choices, so repeating these calls does not reset them.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //alerts
        var channel = NotificationChannel(ALERTS_CHANNEL, context.getString(R.string.notification_channel_alerts_title), NotificationManager.IMPORTANCE_HIGH)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)

        //media content
        channel = NotificationChannel(MEDIA_CHANNEL, context.getString(R.string.notification_channel_media_title), NotificationManager.IMPORTANCE_LOW)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // A one-entry pattern of 0 ms, combined with enableVibration(true), gives the media
        // channel a vibration setting with no actual buzz.
        channel.vibrationPattern = longArrayOf(0)
        channel.enableVibration( true )
        notificationManager.createNotificationChannel(channel)

        //chats & messages
        channel = NotificationChannel(CHATS_CHANNEL, context.getString(R.string.notification_channel_chats_title), NotificationManager.IMPORTANCE_HIGH)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)

        //groups
        channel = NotificationChannel(GROUPS_CHANNEL, context.getString(R.string.notification_channel_groups_title), NotificationManager.IMPORTANCE_HIGH)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
    }

    fun isAppNotificationsEnabled(app: LibApplication?): Boolean {
        // The !! throws NullPointerException for a null app, so callers must pass an application
        // despite the nullable type.
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(app!!)
        return notificationManager.areNotificationsEnabled()
    }

    fun isChannelNotificationsEnabled(mApplication: LibApplication?): Boolean {
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(mApplication!!)
        var enabled = notificationManager.areNotificationsEnabled()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the alerts channel decides. IMPORTANCE_NONE means disabled, and any
            // other importance means enabled, even when the app-wide flag is off. If the channel
            // is absent, the app-wide flag stands.
            val channel = notificationManager.getNotificationChannel(ALERTS_CHANNEL)
            if (channel != null) {
                enabled = channel.importance != NotificationManager.IMPORTANCE_NONE
            }
        }
        return enabled
    }

    fun isGroupSystemNotificationsEnabled(mApplication: LibApplication?): Boolean {
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(mApplication!!)
        var enabled = notificationManager.areNotificationsEnabled()
        // Channel groups can only be blocked from API 28 (P), so older versions use the app-wide
        // flag alone. A missing group also leaves that flag unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val group = notificationManager.getNotificationChannelGroup(ALERTS_GROUP)
            if (group != null) {
                enabled = !group.isBlocked
            }
        }
        return enabled
    }

    fun showSystemNotificationsDisabled(activity: ChurchActivity, church: Church): Dialog? {
        // The dialog uses a custom view with the settings icon and a description. It is shown
        // through the activity, and the displayed dialog is returned to the caller.
        val app: LibApplication = LibApplication.getInstance()

        val builder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(activity)
                .setCancelable(true)

        val inflater: LayoutInflater = activity.layoutInflater
        val view: View = inflater.inflate(R.layout.dialog_notification_groups_disabled, activity.rootLayout, false)

        activity.themeHelper.setDialogTitlesTextColor(view.findViewById<TextView>(R.id.title))

        val drawable: Drawable? = SettingsFragment.notificationsIcon.getDrawable(Icon.SIZE.FLOAT_ACTION_BUTTON)

        val imageView = view.findViewById<ImageView>(R.id.image)
        imageView.setImageDrawable(drawable)

        activity.themeHelper.setBackgroundShadowedColor(imageView)

        // The label is built from Church.CUSTOM_LABEL.settings together with
        // R.string.menu_settings. It fills both the description text and the positive button text.
        val customLabel = church.getCustomLabel(
            Church.CUSTOM_LABEL.settings, R.string.menu_settings
        )

        val description: String = activity.getString(R.string.dialog_notifications_groups_device_disabled_description, customLabel)
        val dialogDescription = view.findViewById<View>(R.id.description) as TextView
        dialogDescription.text = description

        val positiveButtonLabel: String = activity.getString(R.string.dialog_notifications_groups_disabled_open_settings, customLabel)
        builder.setView(view)
            .setPositiveButton(positiveButtonLabel){ dialog: DialogInterface?, which: Int ->
                val intent = Intent()
                // Below O, the app settings page takes the legacy app_package and app_uid extras
                // rather than the provider extra used on newer versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", activity.packageName)
                    intent.putExtra("app_uid", activity.applicationInfo.uid)
                } else {
                    // For example, app notifications on with the alerts channel at IMPORTANCE_NONE
                    // gives appEnabled true and channelEnabled false, so the alerts channel page
                    // opens. With app notifications off, the app page opens instead.
                    val appEnabled = isAppNotificationsEnabled(app)
                    val channelEnabled = isChannelNotificationsEnabled(app)
                    if (appEnabled && !channelEnabled) {
                        intent.action = "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.CHANNEL_ID", ALERTS_CHANNEL)
                    } else {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    }
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                }
                activity.startActivity(intent)
            }
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface?, which: Int ->
            }

        // maximizeDialogHeight runs only after showDialog has produced the AlertDialog it adjusts.
        val dialog: AlertDialog = activity.showDialog(builder)
        activity.maximizeDialogHeight(dialog)

        return dialog
    }

}
