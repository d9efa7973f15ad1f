package com.cyvaro.kmm.apps.userdata

/**
 * Enum containing the different environments that the TCM Apps API serves.
 */
internal enum class ENV(val endpointUrl: String) {
    /**
     * In this package PRODUCTION and QA share the same base URL.
     */
    PRODUCTION("https://apps.vendor-apps.example/api/v1"),
    QA("https://apps.vendor-apps.example/api/v1")
}
