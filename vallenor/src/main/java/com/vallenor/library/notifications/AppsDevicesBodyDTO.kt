package com.vallenor.library.notifications

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The XML body of a device action. [favorites] is "id1,id2"; [groups] is "key:v1,v2;key2:v3".
 * The session bounds go with ENDSESSION, the badge count with SETBADGECOUNT.
 */
@Root(name = "device")
data class AppsDevicesBodyDTO(
    val actionType: AppsDeviceActionType,
    @field:Element(name = "deviceId") val deviceId: String,
    @field:Element(name = "packageName") val packageName: String,
    @field:Element(name = "cyvaroDeviceId", required = false) val cyvaroDeviceId: String?,
    @field:Element(name = "version") val version: String,
    @field:Element(name = "token") val token: String,
    @field:Element(name = "isCustomApp") val isCustomApp: Boolean,
    @field:Element(name = "pushEnabled") val pushEnabled: Boolean,
    @field:Element(name = "favorites", required = false) val favorites: String,
    @field:Element(name = "groups", required = false) val groups: String,
    @field:Element(name = "sessionStart", required = false) val sessionStart: Long? = null,
    @field:Element(name = "sessionEnd", required = false) val sessionEnd: Long? = null,
    @field:Element(name = "badgeCount", required = false) val badgeCount: Int? = null
) {
    /**
     * actionType has no element annotation, so it reaches the XML only through this field, as the
     * "action" element holding its xmlValue.
     */
    @field:Element(name = "action")
    private val action: String = actionType.xmlValue
}
