/*
 * Reports this app install's device state to a server through AppsDevicesService, one action type
 * per public method. Each action reads current values from the application and SettingsUtils at
 * call time, asks the subclass for the push token and app version, and packs them with an action
 * type into an AppsDevicesBodyDTO. It then sends the DTO with repository.register. The send runs
 * inside runBlocking, so it blocks the caller, and failsafe retries it on IOException with a
 * growing sleep between attempts. Only register tells the caller whether the send went through;
 * the other actions print failures and carry on.
 */
package com.vallenor.library.notifications

import android.content.Context
import com.vallenor.library.Config
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.settings.SettingsUtils
import com.vallenor.library.repository.RetrofitServiceBuilder
import java.io.IOException
import java.util.Random
import kotlinx.coroutines.runBlocking

/**
 * Subclasses supply only the push token and app version; every other field is read from the shared
 * application object and its settings.
 */
@Suppress("BlockingMethodInNonBlockingContext")
abstract class BaseAppsDevicesRepository {
    // Read at each use: the Robolectric host builds a new application for each test
    private val app: LibApplication @JvmName("currentApp") get() = LibApplication.getInstance()
    private val config: Config get() = app.config
    private val settingsUtils: SettingsUtils get() = app.settingsUtils
    private val random = Random()

    /**
     * Runs [work], retrying on IOException up to MAX_ATTEMPTS times; the backoff starts
     * at a random 2-3 sec and doubles after each failed attempt
     */
    private fun failsafe(work: () -> Unit): Boolean {
        // nextInt(1000) yields 0..999, so the first sleep is 2000..2999 ms. Starting from 2500,
        // the sleeps run 2500, 5000, 10000 and 20000 ms.
        var backoff = random.nextInt((MAX_BACKOFF_MILLI_SECONDS - MIN_BACKOFF_MILLI_SECONDS).toInt()) +
                MIN_BACKOFF_MILLI_SECONDS

        // `it` is the zero-based attempt index. A sleep follows each of the first four failures,
        // so a 2500 ms start can block the caller for about 37.5 s before failsafe returns false.
        repeat(MAX_ATTEMPTS) {
            try {
                // Exceptions other than IOException are not caught here; they leave failsafe at
                // once and reach the caller's catch.
                work()
                // repeat takes an inline lambda, so this return leaves failsafe itself, not just
                // the current iteration.
                return true
            } catch (ex: IOException) {
                // on the last attempt, we bomb
                if (it == (MAX_ATTEMPTS - 1)) {
                    return false
                }

                try {
                    Thread.sleep(backoff)
                    backoff *= 2
                } catch (ie: InterruptedException) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again for code up the stack; no further attempts are made.
                    Thread.currentThread().interrupt()
                    return false
                }
            }
        }

        // will never reach here
        return false
    }

    private fun getServerFavoritesIdsWithNotifications(): String {
        // With push turned off, no favourites are sent, whatever per-member flags are stored. With
        // push on, enabled ids 12 and 7 give "12,7".
        return if (settingsUtils.isPushNotificationsEnabled) {
            settingsUtils.getAllMembersPushNotificationsEnabled().joinToString(separator = ",")
        } else {
            ""
        }
    }

    private fun getServerNotificationGroups(): String {
        val groups = settingsUtils.getAllGroupNotifications()
        val groupSB = StringBuilder()
        // The !! throws NullPointerException if SettingsUtils returns null. That happens before
        // any try in the callers, so the exception reaches their caller. Example: {"a"=[1,2],
        // "b"=[3]} becomes "a:1,2;b:3"; an empty map gives an empty string, and a key with no
        // items gives "a:".
        for ((key, value) in groups!!) {
            if (groupSB.isNotEmpty()) {
                groupSB.append(';')
            }
            groupSB.append(key)
            groupSB.append(':')
            val valueSB = StringBuilder()
            for (item in value) {
                if (valueSB.isNotEmpty()) {
                    valueSB.append(',')
                }
                valueSB.append(item)
            }
            groupSB.append(valueSB)
        }

        return groupSB.toString()
    }

    /**
     * Unlike app and settingsUtils, this is read once when the instance is built and kept for the
     * instance's lifetime.
     */
    internal val repository: AppsDevicesService = RetrofitServiceBuilder.appDevicesService

    protected abstract fun getPushToken(): String?
    protected abstract fun getAppVersion(): String?

    protected fun getApp(): LibApplication {
        // Hands subclasses the same per-call lookup, so they also see the current application.
        return app
    }

    fun clearBadgetCount(deviceId: String) {
        val type = AppsDeviceActionType.CLEARBADGECOUNT
        val packageName = app.packageName
        val cyvaroDeviceId = app.cyvaroDeviceId
        // Both !! calls throw NullPointerException when the subclass returns null. This happens
        // before the try below, so the exception reaches the caller instead of being printed.
        val version = getAppVersion()!!
        val pushToken = getPushToken()!!
        val isCustomApp = app.resources.getBoolean(R.bool.config_isCustomApp)
        val pushNotificationsEnabled = settingsUtils.isPushNotificationsEnabled
        val serverFavoritesIdsWithNotifications = getServerFavoritesIdsWithNotifications()
        val serverNotificationGroups = getServerNotificationGroups()

        val data = AppsDevicesBodyDTO(
            actionType = type,
            deviceId = deviceId,
            packageName = packageName,
            cyvaroDeviceId = cyvaroDeviceId,
            version = version,
            token = pushToken,
            isCustomApp = isCustomApp,
            pushEnabled = pushNotificationsEnabled,
            favorites = serverFavoritesIdsWithNotifications,
            groups = serverNotificationGroups
        )
        // failsafe's result is dropped, so a send that failed after all attempts looks the same to
        // the caller as one that succeeded.
        try {
            failsafe {
                // runBlocking holds this thread until the call inside finishes, so failsafe sees
                // any IOException it throws and can retry.
                runBlocking {
                    repository.register(data)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the same payload as clearBadgetCount, with only the action type changed.
     */
    fun ping(deviceId: String) {
        val type = AppsDeviceActionType.PING
        val packageName = app.packageName
        val cyvaroDeviceId = app.cyvaroDeviceId
        val version = getAppVersion()!!
        val pushToken = getPushToken()!!
        val isCustomApp = app.resources.getBoolean(R.bool.config_isCustomApp)
        val pushNotificationsEnabled = settingsUtils.isPushNotificationsEnabled
        val serverFavoritesIdsWithNotifications = getServerFavoritesIdsWithNotifications()
        val serverNotificationGroups = getServerNotificationGroups()

        val data = AppsDevicesBodyDTO(
            actionType = type,
            deviceId = deviceId,
            packageName = packageName,
            cyvaroDeviceId = cyvaroDeviceId,
            version = version,
            token = pushToken,
            isCustomApp = isCustomApp,
            pushEnabled = pushNotificationsEnabled,
            favorites = serverFavoritesIdsWithNotifications,
            groups = serverNotificationGroups
        )
        try {
            failsafe {
                runBlocking {
                    repository.register(data)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns true when one attempt completed. It returns false when every attempt failed, the
     * sleep was interrupted, or a non-IO exception escaped failsafe.
     */
    fun register(deviceId: String): Boolean {
        var success = true

        val type = AppsDeviceActionType.REGISTER
        val packageName = app.packageName
        val cyvaroDeviceId = app.cyvaroDeviceId
        val version = getAppVersion()!!
        val pushToken = getPushToken()!!
        val isCustomApp = app.resources.getBoolean(R.bool.config_isCustomApp)
        val pushNotificationsEnabled = settingsUtils.isPushNotificationsEnabled
        val serverFavoritesIdsWithNotifications = getServerFavoritesIdsWithNotifications()
        val serverNotificationGroups = getServerNotificationGroups()

        val data = AppsDevicesBodyDTO(
            actionType = type,
            deviceId = deviceId,
            packageName = packageName,
            cyvaroDeviceId = cyvaroDeviceId,
            version = version,
            token = pushToken,
            isCustomApp = isCustomApp,
            pushEnabled = pushNotificationsEnabled,
            favorites = serverFavoritesIdsWithNotifications,
            groups = serverNotificationGroups
        )
        try {
            success = failsafe {
                runBlocking {
                    repository.register(data)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            success = false
        }

        return success
    }

    /**
     * Adds sessionStart and sessionEnd to the otherwise standard payload; their order and units
     * are passed through unchecked.
     */
    fun sessionEnds(context: Context?, deviceId: String, sessionStart: Long, sessionEnd: Long) {
        val type = AppsDeviceActionType.ENDSESSION
        val packageName = app.packageName
        val cyvaroDeviceId = app.cyvaroDeviceId
        val version = getAppVersion()!!
        val pushToken = getPushToken()!!
        val isCustomApp = app.resources.getBoolean(R.bool.config_isCustomApp)
        val pushNotificationsEnabled = settingsUtils.isPushNotificationsEnabled
        val serverFavoritesIdsWithNotifications = getServerFavoritesIdsWithNotifications()
        val serverNotificationGroups = getServerNotificationGroups()

        val data = AppsDevicesBodyDTO(
            actionType = type,
            deviceId = deviceId,
            packageName = packageName,
            cyvaroDeviceId = cyvaroDeviceId,
            version = version,
            token = pushToken,
            isCustomApp = isCustomApp,
            pushEnabled = pushNotificationsEnabled,
            favorites = serverFavoritesIdsWithNotifications,
            groups = serverNotificationGroups,
            sessionStart = sessionStart,
            sessionEnd = sessionEnd
        )

        try {
            failsafe {
                runBlocking {
                    repository.register(data)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends count as badgeCount with no range check, so zero or negative values go out as given.
     */
    fun setBadgetCount(deviceId: String, count: Int) {
        val type = AppsDeviceActionType.SETBADGECOUNT
        val packageName = app.packageName
        val cyvaroDeviceId = app.cyvaroDeviceId
        val version = getAppVersion()!!
        val pushToken = getPushToken()!!
        val isCustomApp = app.resources.getBoolean(R.bool.config_isCustomApp)
        val pushNotificationsEnabled = settingsUtils.isPushNotificationsEnabled
        val serverFavoritesIdsWithNotifications = getServerFavoritesIdsWithNotifications()
        val serverNotificationGroups = getServerNotificationGroups()

        val data = AppsDevicesBodyDTO(
            actionType = type,
            deviceId = deviceId,
            packageName = packageName,
            cyvaroDeviceId = cyvaroDeviceId,
            version = version,
            token = pushToken,
            isCustomApp = isCustomApp,
            pushEnabled = pushNotificationsEnabled,
            favorites = serverFavoritesIdsWithNotifications,
            groups = serverNotificationGroups,
            badgeCount = count
        )
        try {
            failsafe {
                runBlocking {
                    repository.register(data)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        private val TAG = BaseAppsDevicesRepository::class.java.simpleName
        private const val DEBUG = false
        /**
         * MAX minus MIN sets the spread of the first random backoff; MAX does not cap the later
         * doubled sleeps.
         */
        private const val MAX_BACKOFF_MILLI_SECONDS = 3000L
        private const val MIN_BACKOFF_MILLI_SECONDS = 2000L
        /**
         * Counts total attempts, not retries: at most five sends, with up to four sleeps between
         * them.
         */
        private const val MAX_ATTEMPTS = 5
    }
}
