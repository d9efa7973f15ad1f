package com.vallenor.library.notifications

import android.util.Log
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.repository.RetrofitServiceBuilder

/**
 * Registers this device with the push-notifications server and subscribes it to the organization
 * of the current church; called by THubManager when the user's services connect and disconnect.
 */
object NotificationsRepository {
    private val TAG = NotificationsRepository::class.java.simpleName
    private const val DEBUG = false

    /**
     * The device id given by the server on registration, kept so later calls update the same
     * device.
     */
    private const val PREFS_DEVICE_ID = "com.vallenor.library.notifications.NotificationsRepository.DEVICE_ID"

    private val app get() = LibApplication.getInstance()
    private val service get() = RetrofitServiceBuilder.notificationsService

    /**
     * For organization id 42 this gives the channel "organizations.42".
     */
    private fun channelFor(organizationId: String) = "organizations.$organizationId"

    /**
     * Registers (or updates) the device and subscribes it to the church's organization channel.
     * Nothing is sent while there is no push token yet; FCMSession calls in again once there is.
     */
    suspend fun registerDevice(church: Church) {
        // Every failure, network errors included, is logged and swallowed. Callers never see an
        // exception.
        try {
            val token = FCMSession.getRegistrationToken(app)
            if (token.isNullOrBlank()) {
                if (DEBUG) Log.d(TAG, "registerDevice() no push token yet")
                return
            }
            val bearer = THubManager.bearerToken
            // The first call POSTs and stores the returned id. Later calls PUT the new token to
            // that id instead of creating another device.
            var deviceId = app.settings.getString(PREFS_DEVICE_ID, null)
            if (deviceId == null) {
                val response = service.registerDevice(bearer, NotificationsDevicesRegisterBodyDTO(app.packageName, token))
                deviceId = response.data?.deviceId
                // Without an id nothing is stored and no subscription is made, so the next call
                // attempts a fresh registration.
                if (deviceId == null) {
                    Log.w(TAG, "registerDevice() failed: ${response.error} ${response.message}")
                    return
                }
                app.settings.edit().putString(PREFS_DEVICE_ID, deviceId).apply()
            } else {
                // The update's answer is not checked, and subscribing follows regardless.
                service.updateDevice(bearer, deviceId, NotificationsDevicesUpdateBodyDTO(token))
            }
            // A church without an organization id still gets the device registered, but no
            // subscription is made.
            church.organizationId?.let { organizationId ->
                service.subscribe(bearer, NotificationsSubscriptionsBodyDTO(deviceId, channelFor(organizationId)))
            }
        } catch (e: Exception) {
            Log.w(TAG, "registerDevice() failed", e)
        }
    }

    /**
     * Removes the device from the server, so it gets no more pushes for the logged-out user.
     */
    suspend fun unregisterDevice() {
        // Nothing stored means nothing was registered, so no request is made.
        val deviceId = app.settings.getString(PREFS_DEVICE_ID, null) ?: return
        try {
            service.deleteDevice(THubManager.bearerToken, deviceId)
        } catch (e: Exception) {
            Log.w(TAG, "unregisterDevice() failed", e)
        } finally {
            // Dropped even when the delete failed, so the next registerDevice registers a new
            // device.
            app.settings.edit().remove(PREFS_DEVICE_ID).apply()
        }
    }
}
