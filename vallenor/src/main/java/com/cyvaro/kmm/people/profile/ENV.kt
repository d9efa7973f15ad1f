package com.cyvaro.kmm.people.profile

/**
 * Enum containing the different environments that the People Profile API serves.
 */
internal enum class ENV(val endpointUrl: String) {
    /**
     * Base URLs carry no trailing slash and end at the version segment.
     */
    PRODUCTION("https://people.vendor.example/v1"),
    /**
     * Like PRODUCTION, this has no trailing slash, because the services append paths that start
     * with "/".
     */
    QA("https://people.vendor-qa.example/v1")
}
