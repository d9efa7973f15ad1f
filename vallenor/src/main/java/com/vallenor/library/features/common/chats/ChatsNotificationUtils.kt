/*
 * Decides for each chat push whether to show a notification, and builds it. The push's type,
 * chat_id and client select the chat. Its saved ChatSettings and the screen currently open decide
 * whether the push stays silent. The notification opens ChatsActivity for that chat, and each chat
 * keeps one notification slot because the chat id's hash is both the request code and the
 * notification id.
 */
package com.vallenor.library.features.common.chats

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.notifications.FCMessagesListenerService
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.util.NotificationUtils

/**
 * Turns chat pushes ("chat_id" with "type" new_message or mention) into notifications on the chats
 * channel, unless the chat is muted (mentions still notify when the chat allows them) or open on
 * screen. Tapping one opens the chat room.
 */
object ChatsNotificationUtils : FCMessagesListenerService.IncomingMessagesHandler {

    private val TAG: String = ChatsNotificationUtils::class.java.simpleName

    private const val TYPE_NEW_MESSAGE = "new_message"
    private const val TYPE_MENTION = "mention"
    private const val CHATS_NOTIFICATIONS_GROUP = "ChatsNotifications"

    override fun onMessageReceived(data: Map<String, String?>): Boolean {
        val type = data["type"]
        // Any other type returns false; every path past this check returns true, even when nothing
        // is shown.
        if (type != TYPE_NEW_MESSAGE && type != TYPE_MENTION) {
            return false
        }
        val chatId = data["chat_id"]
        if (chatId.isNullOrBlank()) {
            Log.w(TAG, "onMessageReceived() chat message without chat_id")
            return true
        }
        // Pushes without a client are looked up as group chats.
        val client = data["client"] ?: "groups"
        val app = LibApplication.getInstance()
        try {
            val settings = app.database.chatSettingsDao().findByChat(client, chatId)
            // Example: a muted chat with allowMentions set stays silent for new_message but passes
            // for mention; an unmuted chat, or one with no saved row, always passes this check.
            if (settings != null && settings.isMuted && !(type == TYPE_MENTION && settings.allowMentions)) {
                return true
            }
        } catch (e: Exception) {
            // A failed settings read is only printed, and the push goes on as if the chat weren't
            // muted.
            e.printStackTrace()
        }
        val open = app.currentActivity
        if (app.isAppOnForeground && open is ChatsActivity && open.intent.getStringExtra("com.vallenor.XTRA_ENTRY_ID") == chatId) {
            // The chat is on screen: its messages show there.
            return true
        }
        val church = ChurchRepository.currentChurch ?: return true
        // The title falls back from title to chat_name to the channel's title; the text falls back
        // from body to text_message to empty.
        val title = data["title"] ?: data["chat_name"] ?: app.getString(R.string.notification_channel_chats_title)
        val text = data["body"] ?: data["text_message"] ?: ""
        val intent = Intent(app, ChatsActivity::class.java).apply {
            putExtra("com.vallenor.XTRA_CHURCH_ID", church.id)
            putExtra("com.vallenor.XTRA_ENTRY_ID", chatId)
            data["area_id"]?.let { putExtra("com.vallenor.XTRA_AREA_ID", it) }
            // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP
            // removes activities above an existing ChatsActivity in the task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // With a per-chat request code, FLAG_UPDATE_CURRENT replaces the extras of that chat's
        // earlier pending intent; a mutability flag such as FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            app, chatId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(app, NotificationUtils.CHATS_CHANNEL)
            .setSmallIcon(app.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)
            .setGroup(CHATS_NOTIFICATIONS_GROUP)
        try {
            NotificationManagerCompat.from(app).notify(chatId.hashCode(), builder.build())
        } catch (e: SecurityException) {
            Log.w(TAG, "onMessageReceived() notifications not allowed", e)
        }
        return true
    }
}
