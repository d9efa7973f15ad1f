package com.cyvaro.kmm.apps

/**
 * Enum containing the different environments that the TCM Apps API serves.
 */
internal enum class ENV(val endpointUrl: String) {
    /**
     * Base URLs carry no trailing slash and end at the version segment.
     */
    PRODUCTION("https://apps.vendor.example/v1"),
    QA("https://apps.vendor-qa.example/v1")
}
