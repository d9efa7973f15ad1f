package com.vallenor.library.notifications

import android.content.Context
import android.util.Log
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.repository.ChurchRepository
import kotlinx.coroutines.runBlocking

/**
 * Keeps the Firebase registration token and registers the device when it changes.
 */
object FCMSession {
    private val TAG = FCMSession::class.java.simpleName
    private const val PREFS_REGISTRATION_TOKEN = "com.vallenor.library.notifications.FCMSession.REGISTRATION_TOKEN"

    /**
     * The last token received from Firebase, or null before the first one arrives.
     */
    @JvmStatic
    fun getRegistrationToken(context: Context): String? {
        return settings(context).getString(PREFS_REGISTRATION_TOKEN, null)
    }

    /**
     * Stores the new token and registers the device with it, with the legacy device server and,
     * when a user is identified, with the notifications server.
     */
    @JvmStatic
    fun onRegisterComplete(context: Context, token: String) {
        // Stored before the network work starts, because NotificationsRepository.registerDevice
        // reads the token back from these settings.
        settings(context).edit().putString(PREFS_REGISTRATION_TOKEN, token).apply()
        // Runs on a plain new thread, off the caller's thread. runBlocking below blocks only this
        // thread.
        Thread {
            try {
                AppsDeviceRepository.register(token)
                val church = ChurchRepository.currentChurch
                if (church != null && THubManager.isIdentified) {
                    runBlocking { NotificationsRepository.registerDevice(church) }
                }
            } catch (e: Exception) {
                // Failures are only logged. Nothing here retries.
                Log.w(TAG, "onRegisterComplete() device registration failed", e)
            }
        }.start()
    }

    /**
     * Falls back to the singleton when the context's application is not a LibApplication.
     */
    private fun settings(context: Context) =
        (context.applicationContext as? LibApplication ?: LibApplication.getInstance()).settings
}
