/*
 * Carries a device token, platform and app version for Moshi to serialize; an omitted platform
 * becomes android, and an omitted version is fetched from DeviceUtil at construction.
 */
package com.vallenor.library.notifications

import com.vallenor.library.LibApplication
import com.vallenor.library.util.DeviceUtil
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationsDevicesUpdateBodyDTO constructor(
    @Json(name = "device_token")
    val deviceId: String,
    @Json(name = "platform")
    val platform: String = "android",
    @Json(name = "version")
    val version: String = DeviceUtil.getAppVersion(LibApplication.getInstance())
)
