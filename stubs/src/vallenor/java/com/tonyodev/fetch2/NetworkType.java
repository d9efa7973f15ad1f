package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's network type, which no registry serves: ALL downloads on any network, WIFI_ONLY waits
 * until the active network is Wi-Fi.
 */
public enum NetworkType {
    ALL, WIFI_ONLY
}
