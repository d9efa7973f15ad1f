package com.vallenor.library.notifications

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The device-registration server (XML, at the config's base URL). Every action is a register call
 * told apart by [AppsDevicesBodyDTO.actionType].
 */
interface AppsDevicesService {

    /**
     * Returns nothing. A failed call surfaces as an exception from register.
     */
    @POST("devices")
    suspend fun register(@Body data: AppsDevicesBodyDTO)
}
