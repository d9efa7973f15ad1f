/*
 * Turns push messages about people-group join requests into either an in-app panel or a system
 * notification. onMessageReceived decides by message type and app state. In the foreground with a
 * capable activity it opens the pending-requests panel at once; otherwise launchNotification loads
 * the home church's images on the IO dispatcher, then posts the notification on the main
 * dispatcher. The notification's tap intent carries the church and group ids under two private
 * extra keys, and the public showPanel reads those same keys back to open the panel later.
 */
package com.vallenor.library.features.peoplegroups.pendingrequest

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.os.bundleOf
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.model.Church
import com.vallenor.library.notifications.FCMessagesListenerService
import com.vallenor.library.repository.ChurchRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onMessageReceived returns true for the two message types it recognises and false for any other
 * type.
 */
object PendingRequestUtils : FCMessagesListenerService.IncomingMessagesHandler {

    private val TAG: String = PendingRequestUtils::class.java.simpleName
    private val DEBUG = false

    // Read at each use: the Robolectric host builds a new application for each test
    internal val mApplication: LibApplication get() = LibApplication.getInstance()

    /**
     * A shared group key, so the system can bundle several pending-request notifications together.
     */
    private val PENDING_NOTIFICATIONS_GROUP = "PendingNotifications"
    /**
     * These two keys are written into the tap intent in launchNotification and read back in
     * showPanel(activity, intent), so both sides must use the same values.
     */
    private val XTRA_ALERT_CHURCH_ID = "com.vallenor.peoplegroups.pendingrequests.CHURCH_ID"
    private val XTRA_ALERT_GROUP_ID = "com.vallenor.peoplegroups.pendingrequests.GROUP_ID"

    private fun launchNotification(
        church: Church,
        groupId: String
    ) {
        // GlobalScope ties the coroutine to no activity or lifecycle, so it runs to completion
        // even if the caller goes away.
        GlobalScope.launch {
            // The result stays null when there is no home church or loading throws, and then no
            // notification is posted.
            val result: Array<Bitmap>? = withContext(Dispatchers.IO) {
                try {
                    val homeChurchId = mApplication.homeChurchId
                    if (homeChurchId != null) {
                        // The order matters: index 0 becomes the small icon and index 1 the large
                        // icon below.
                        return@withContext arrayOf(
                            ChurchRepository.loadChurchNotificationIconBitmap(homeChurchId),
                            ChurchRepository.loadChurchLogoBitmap(homeChurchId)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                null
            }
            if (result != null) {
                withContext(Dispatchers.Main) {
                    try {
                        // The id is the current time in milliseconds cut to its low 32 bits. Each
                        // post usually gets a new id and adds a notification rather than replacing
                        // one, but two posts in the same millisecond share an id.
                        val notificationId = System.currentTimeMillis().toInt()
                        val intent = Intent(mApplication, ChurchActivity::class.java).apply {
                            putExtra(
                                "com.vallenor.XTRA_CHURCH_ID",
                                mApplication.homeChurchId
                            )
                            putExtra(
                                XTRA_ALERT_CHURCH_ID,
                                church.id
                            )
                            putExtra(
                                XTRA_ALERT_GROUP_ID,
                                groupId
                            )
                            // If a ChurchActivity is already in the task, the activities above it
                            // are cleared instead of a second copy being stacked.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        val pendingIntent = PendingIntent.getActivity(mApplication, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val title = mApplication.getString(R.string.peoplegroups_pendingrequest_notification_title)
                        val text = mApplication.getString(R.string.peoplegroups_pendingrequest_notification_message)
                        // On Android 8 and later the notification only appears if a channel with
                        // the id "groups" has been created.
                        val builder = NotificationCompat.Builder(mApplication, "groups")
                            .setStyle(
                                NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title)
                                    .bigText(text)
                            )
                            .setSmallIcon(
                                IconCompat.createWithBitmap(result[0])
                            )
                            .setLargeIcon(
                                result[1]
                            )
                            .setTicker(text)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentTitle(title)
                            .setContentText(text)
                            .setContentIntent(pendingIntent)
                            .setGroup(PENDING_NOTIFICATIONS_GROUP)
                        with(NotificationManagerCompat.from(mApplication)) {
                            notify(notificationId, builder.build())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Opens the panel with the church id, the fixed area "peoplegroups" and the group id as the
     * entry.
     */
    private fun showPanel(activity: LibAbstractActivity<*>,
                          churchId: String,
                          groupId: String) {
        PendingRequestsFragment.showPendingRequests(
            activity,
            bundleOf(
                "com.vallenor.XTRA_CHURCH_ID" to churchId,
                "com.vallenor.XTRA_AREA_ID" to "peoplegroups",
                "com.vallenor.XTRA_ENTRY_ID" to groupId
            )
        )
    }

    /** Shows the panel of the group a join-request notification's tap names, if the intent names one. */
    fun showPanel(activity: LibAbstractActivity<*>, intent: Intent) {
        val churchId = intent.getStringExtra(XTRA_ALERT_CHURCH_ID)
        val groupId = intent.getStringExtra(XTRA_ALERT_GROUP_ID)
        // Intents that lack either extra, such as a normal launch, open nothing.
        if (churchId != null && groupId != null) showPanel(activity, churchId, groupId)
    }

    override fun onMessageReceived(
        data: Map<String, String?>
    ): Boolean {
        val type = data["type"]
        when {
            "group-join-request" == type -> {
                val groupId = data["group_id"]
                // A missing or empty group id only logs a warning, yet the message still counts as
                // handled.
                if (groupId != null && groupId.isNotEmpty()) {
                    val activity = mApplication.currentActivity
                    val currentChurch = ChurchRepository.currentChurch
                    // The panel opens only when the app is in the foreground and the current
                    // activity implements the panel interface. Otherwise a notification is posted
                    // if a current church exists, and if none exists the message is dropped.
                    if ( mApplication.isAppOnForeground &&
                           activity is PendingRequestsFragment.SupportsPendingRequestPanel) {
                        showPanel(
                            activity,
                            ChurchRepository.currentChurch!!.id,
                            groupId
                        )
                    } else if (currentChurch != null) {
                        launchNotification(currentChurch, groupId)
                    }
                } else {
                    Log.w(TAG, "onMessageReceived() Group Join Request notification arrived without group id (" +
                            "group_id parameter)")
                }
                return true
            }
            "joined-group" == type -> {
                // Not handled yet; only logged
                Log.w(TAG, "onMessageReceived() type: $type TODO")
                return true
            }
        }
        // Types other than the two above are reported as not handled.
        return false
    }

}
