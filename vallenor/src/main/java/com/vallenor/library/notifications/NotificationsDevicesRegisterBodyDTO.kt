/*
 * Describes the JSON body that registers a device for notifications, mapping Kotlin property names
 * onto the snake_case keys that are sent.
 */
package com.vallenor.library.notifications

import com.vallenor.library.LibApplication
import com.vallenor.library.util.DeviceUtil
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An omitted platform becomes "android", and an omitted version is read from DeviceUtil at
 * construction.
 */
@JsonClass(generateAdapter = true)
data class NotificationsDevicesRegisterBodyDTO(
    @Json(name = "application_uid") val applicationId: String,
    @Json(name = "device_token") val deviceId: String,
    @Json(name = "platform") val platform: String = "android",
    @Json(name = "version") val version: String = DeviceUtil.getAppVersion(LibApplication.getInstance())
)
