package com.cyvaro.kmm.thub

import kotlinx.serialization.Serializable

/**
 * The THub (identity) API: its environments and the answers [TCMTHubManager] decodes. A `4xx` answer
 * carries the same shape, with `message` or `error` set.
 */
object TCMTHubService {
    /**
     * Base URLs carry no trailing slash and end at the version segment.
     */
    enum class ENV(val endpointUrl: String) {
        /**
         * Paths are appended with their leading slash, so "/session" becomes ".../v1/session".
         */
        PRODUCTION("https://thub.vendor.example/v1"),
        QA("https://thub.vendor-qa.example/v1")
    }

    /**
     * Every field has a default, so an error answer that holds only message or error still
     * decodes.
     */
    @Serializable
    class SessionResponse(
        val token: String? = null,
        val user: THubUser? = null,
        val message: String? = null,
        val error: Error? = null,
    )

    /**
     * id, email, firstName and lastName have no default, so a user missing any of them fails to
     * decode.
     */
    @Serializable
    class THubUser(
        val id: String,
        val email: String,
        val phone: String? = null,
        val firstName: String,
        val lastName: String,
        val organizations: List<Organization> = emptyList(),
    )

    @Serializable
    class Organization(val owner: Boolean = false)

    @Serializable
    class Error(val message: String? = null)

    /**
     * Answer of a challenge request or check: the token that stands for the verified email or phone.
     */
    @Serializable
    class TokenResponse(val token: String? = null)

    @Serializable
    class DeleteAccountResponse(val error: Error? = null)

    @Serializable
    class MeResponse(val data: Me? = null, val message: String? = null) {
        @Serializable
        class Me(val id: String, val email: String, val firstName: String, val lastName: String)
    }

    @Serializable
    class PhoneAvailabilityResponse(val supported: Boolean = false)
}
