package com.vallenor.library.notifications

/**
 * This enum describe one action from the push notifications to server sends to admin the device status and communication
 */
enum class AppsDeviceActionType( val xmlValue:String) {
    REGISTER("register"),
    UNREGISTER("unregister"),
    CLEARBADGECOUNT("clearbadgecount"),
    SETBADGECOUNT("setbadgecount"),
    ENDSESSION("endSession"),
    PING("ping"),
    /**
     * The empty value is used for actions that have no matching type.
     */
    UNKNOWN("");
}
