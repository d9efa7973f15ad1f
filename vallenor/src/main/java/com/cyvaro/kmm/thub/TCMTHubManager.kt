package com.cyvaro.kmm.thub

import com.cyvaro.kmm.core.net.TCMCoreHttp
import com.cyvaro.kmm.core.net.fromCallOrError
import com.cyvaro.kmm.thub.TCMTHubService.DeleteAccountResponse
import com.cyvaro.kmm.thub.TCMTHubService.MeResponse
import com.cyvaro.kmm.thub.TCMTHubService.PhoneAvailabilityResponse
import com.cyvaro.kmm.thub.TCMTHubService.SessionResponse
import com.cyvaro.kmm.thub.TCMTHubService.TokenResponse
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The THub session: signs in (password, Facebook, Google, email code), keeps the session token in
 * memory and sends it with the calls that need it. The app stores the token itself and hands it back
 * through [restoreSession] on the next start.
 */
object TCMTHubManager {
    /**
     * What an email challenge is for.
     */
    enum class TCMThubAuthFlowType { SIGN_IN, DELETE_ACCOUNT }

    /**
     * Read on every call, so setEnv takes effect from the next request on. It leaves the kept
     * token as it is.
     */
    private var env = TCMTHubService.ENV.PRODUCTION

    /**
     * Volatile so that a token set on one thread is seen by calls made on another.
     */
    @Volatile
    private var token: String? = null

    fun setEnv(env: TCMTHubService.ENV) {
        this.env = env
    }

    /**
     * The current session token (a raw JWT), or null when signed out.
     */
    fun getLatestBearerToken(): String? = token

    /**
     * Only forgets the token in memory; no THub call is made.
     */
    fun logout() {
        token = null
    }

    /**
     * Exchanges the current token for a fresh one; without a token, or when THub gives none, the
     * token stays as it is.
     */
    suspend fun refreshToken() {
        // Without a session there is nothing to exchange, so no call is made.
        if (token == null) return
        // keepToken ignores a missing or blank token, so a refresh that fails keeps the old
        // session.
        keepToken(call(SessionResponse.serializer(), HttpMethod.Post, "/session/refresh"))
    }

    suspend fun login(email: String, password: String): SessionResponse =
        keepToken(post(SessionResponse.serializer(), "/auth/login") { put("email", email); put("password", password) })

    /**
     * This parameter shadows the session token, so the body carries the Facebook token.
     */
    suspend fun loginWithFacebook(token: String): SessionResponse =
        keepToken(post(SessionResponse.serializer(), "/auth/facebook") { put("token", token) })

    /**
     * A null token is sent as JSON null, not left out.
     */
    suspend fun loginWithGoogle(token: String?): SessionResponse =
        keepToken(post(SessionResponse.serializer(), "/auth/google") { put("token", token) })

    /**
     * Signs in with the code of an email challenge (the magic link's token and code).
     */
    suspend fun verifyEmailChallenge(token: String, code: String): SessionResponse =
        keepToken(post(SessionResponse.serializer(), "/auth/email/verify") { put("token", token); put("code", code) })

    /**
     * Takes [token] as the session and asks THub for its user; a session THub refuses is dropped.
     */
    suspend fun restoreSession(token: String?): SessionResponse? {
        // A null or blank token returns before any call and leaves the current token untouched.
        if (token.isNullOrBlank()) return null
        // Set first, because call sends whatever token is kept at that moment.
        this.token = token
        val response = getCurrentUserSession()
        // Any answer without a user drops the token, including a 4xx that decoded.
        if (response.user == null) this.token = null
        return response
    }

    suspend fun getCurrentUserSession(): SessionResponse = call(SessionResponse.serializer(), HttpMethod.Get, "/session")

    /**
     * Has THub email a password reset link that leads to [redirectUri].
     */
    suspend fun resetPassword(email: String, redirectUri: String) {
        val body = buildJsonObject { put("email", email); put("redirectUri", redirectUri) }
        // Goes straight to TCMCoreHttp, so the answer is not decoded and is ignored.
        TCMCoreHttp.call(HttpMethod.Post, env.endpointUrl + "/auth/password/reset", token, body.toString())
    }

    /**
     * Has THub email a code and a link `<redirectUri><linkHost>?<tokenParam>=…&<codeParam>=…`; the answer's
     * token goes with the code to [verifyEmailChallenge] or [verifyEmailChallengeToken].
     */
    suspend fun requestEmailChallenge(
        email: String,
        redirectUri: String,
        linkHost: String,
        tokenParam: String,
        codeParam: String,
        flow: TCMThubAuthFlowType,
        target: String,
    ): TokenResponse = post(TokenResponse.serializer(), "/auth/email/challenge") {
        put("email", email); put("redirectUri", redirectUri); put("linkHost", linkHost)
        put("tokenParam", tokenParam); put("codeParam", codeParam); put("flow", flow.name); put("target", target)
    }

    /**
     * Has THub text a code to [phone]; the answer's token goes with the code to [verifyPhone].
     */
    suspend fun challengePhone(phone: String, target: String): TokenResponse =
        post(TokenResponse.serializer(), "/auth/phone/challenge") { put("phone", phone); put("target", target) }

    /**
     * Returns a verification token for deleteAccount; the session token is not changed.
     */
    suspend fun verifyPhone(token: String, code: String): TokenResponse =
        post(TokenResponse.serializer(), "/auth/phone/verify") { put("token", token); put("code", code) }

    suspend fun verifyEmailChallengeToken(token: String, code: String): TokenResponse =
        post(TokenResponse.serializer(), "/auth/email/challenge/verify") { put("token", token); put("code", code) }

    /**
     * Deletes the signed-in account, proven by its password or by the token of a verified phone or email.
     */
    suspend fun deleteAccount(password: String?, phoneToken: String?, emailToken: String?): DeleteAccountResponse =
        post(DeleteAccountResponse.serializer(), "/account/delete") {
            // Arguments left null are sent as JSON null, not left out.
            put("password", password); put("phoneToken", phoneToken); put("emailToken", emailToken)
        }

    suspend fun me(): MeResponse = call(MeResponse.serializer(), HttpMethod.Get, "/me")

    /**
     * Whether THub can text phones of the country [countryCode] (ISO 3166-1 alpha-2).
     */
    suspend fun checkPhoneAvailability(countryCode: String): PhoneAvailabilityResponse =
        call(PhoneAvailabilityResponse.serializer(), HttpMethod.Get, "/phone/availability?countryCode=${countryCode.encodeURLParameter()}")

    /**
     * Keeps the token of a successful sign-in as the session.
     */
    internal fun keepToken(response: SessionResponse): SessionResponse {
        // A missing or blank token, as in an error answer, keeps the earlier session instead of
        // signing out.
        if (!response.token.isNullOrBlank()) token = response.token
        return response
    }

    private suspend fun <T> post(serializer: KSerializer<T>, path: String, body: JsonObjectBuilder.() -> Unit): T =
        call(serializer, HttpMethod.Post, path, buildJsonObject(body).toString())

    /**
     * One THub call with the session token; a `4xx` answer decodes into [T] too.
     */
    internal suspend fun <T> call(serializer: KSerializer<T>, method: HttpMethod, path: String, body: String? = null): T =
        serializer.fromCallOrError { TCMCoreHttp.call(method, env.endpointUrl + path, token, body) }
}
