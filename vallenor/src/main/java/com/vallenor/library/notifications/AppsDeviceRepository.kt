package com.vallenor.library.notifications

object AppsDeviceRepository : BaseAppsDevicesRepository(){
    override fun getPushToken(): String { return "" }

    override fun getAppVersion(): String? {
        val churchId =  app.homeChurchId
        // A null or blank home church id falls back to the master church id.
        return if (churchId.isNullOrBlank()) app.masterChurchId else churchId
    }
}
