package com.cyvaro.kmm.thub

import com.cyvaro.kmm.core.net.toJSON
import io.ktor.http.HttpMethod
import kotlinx.serialization.Serializable

/**
 * The step-by-step sign-in/sign-up flow: each action posts what the user entered and THub answers with
 * the next step, a session once the flow is complete, or an error.
 */
object TCMTHubAuthFlowManager {
    /**
     * Mode and action names go into the request path as written, so renaming a constant changes
     * the endpoint that is called.
     */
    enum class TCMAuthStateMode { SIGNIN, SIGNUP }

    /**
     * The screens of the flow, one per action, and the end.
     */
    enum class TCMAppsAuthStep { EMAIL, EMAIL_CODE, PHONE, PHONE_CODE, PHONE_SELECTION, FULL_NAME, PIN, PROFILE_PICTURE, LOGIN_COMPLETE }

    /**
     * What the user just did: entered an email, its code, a phone, its code, chose a phone number, a
     * full name, a PIN, or an email and password.
     */
    enum class TCMAppsAuthFlowManagerAction { EMAIL, EMAILCODE, PHONE, PHONECODE, PHONE_SELECTION, FULLNAME, PIN, EMAILPASSWORD }

    /**
     * @property phoneNumberSelection Set when the entered phone differs from the account's one, to choose between them
     */
    @Serializable
    class TCMTHubAuthFlowResponse(
        val nextStep: TCMAppsAuthStep? = null,
        val sessionResponse: TCMTHubService.SessionResponse? = null,
        val phoneNumberSelection: PhoneNumberSelection? = null,
        val error: Error? = null,
    ) {
        @Serializable
        class PhoneNumberSelection(val newNumber: String, val currentAccountNumber: String)

        @Serializable
        class Error(val messageType: String? = null, val message: String? = null)
    }

    object TCMAppsAuthFlowManager {
        /**
         * Posts [data] for [action] in [mode]; a session in the answer becomes [TCMTHubManager]'s session.
         */
        suspend fun performAuthAction(
            mode: TCMAuthStateMode,
            action: TCMAppsAuthFlowManagerAction,
            data: TCMTHubAuthFlowRequestBody,
        ): TCMTHubAuthFlowResponse {
            // The path comes from the enum names: SIGNUP with PHONECODE posts to
            // "/auth/flow/SIGNUP/PHONECODE". The whole body is sent each time, not just this
            // step's field.
            val response = TCMTHubManager.call(
                TCMTHubAuthFlowResponse.serializer(), HttpMethod.Post,
                "/auth/flow/${mode.name}/${action.name}", TCMTHubAuthFlowRequestBody.serializer().toJSON(data)
            )
            // Only a non-blank session token replaces the kept one. A step whose answer has no
            // session leaves the current sign-in as it is.
            response.sessionResponse?.let { TCMTHubManager.keepToken(it) }
            return response
        }
    }
}
