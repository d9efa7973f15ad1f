/*
 * Supplies the base device repository with the push token, or an empty string when none exists,
 * and a church id as the app version.
 */
package com.vallenor.library.notifications

object AppsDeviceRepository : BaseAppsDevicesRepository(){
    override fun getPushToken(): String { return FCMSession.getRegistrationToken(getApp()) ?: "" }

    override fun getAppVersion(): String? {
        val churchId =  getApp().homeChurchId
        // A null or blank home church id falls back to the master church id.
        return if (churchId.isNullOrBlank()) getApp().masterChurchId else churchId
    }
}
