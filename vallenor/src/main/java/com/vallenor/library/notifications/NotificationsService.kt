package com.vallenor.library.notifications

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The push-notifications server (RetrofitServiceBuilder.notificationsService).
 * [bearerToken] is the full "Bearer <jwt>" value (THubManager.bearerToken).
 */
interface NotificationsService {

    /**
     * data.device_id in the answer is the id used by the later PUT, DELETE and subscription calls.
     */
    @POST("devices")
    suspend fun registerDevice(
        @Header("Authorization") bearerToken: String,
        @Body body: NotificationsDevicesRegisterBodyDTO
    ): NotificationsDevicesRegisterResponseDTO

    /**
     * deviceId is the id stored from registerDevice's answer. The body carries the new push token.
     */
    @PUT("devices/{deviceId}")
    suspend fun updateDevice(
        @Header("Authorization") bearerToken: String,
        @Path("deviceId") deviceId: String,
        @Body body: NotificationsDevicesUpdateBodyDTO
    ): NotificationsGenericResponseDTO

    @DELETE("devices/{deviceId}")
    suspend fun deleteDevice(
        @Header("Authorization") bearerToken: String,
        @Path("deviceId") deviceId: String
    ): NotificationsGenericResponseDTO

    /**
     * The body names the device id and its channel.
     */
    @POST("subscriptions")
    suspend fun subscribe(
        @Header("Authorization") bearerToken: String,
        @Body body: NotificationsSubscriptionsBodyDTO
    ): NotificationsSubscriptionsDetailResponseDTO
}
