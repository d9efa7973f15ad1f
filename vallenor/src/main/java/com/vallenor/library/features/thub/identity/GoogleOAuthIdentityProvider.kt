/*
 * Sets up the shared OAuth provider base with Google's endpoints, the "profile email" scope and
 * the "token id_token" response type, and starts a browser login in a custom tab. makeAuthRequest
 * runs the superclass setup first, then makes a new hashed nonce, builds the authorization URI
 * with state and nonce values passed through getState, and opens it. The login step later casts
 * its parameters to OauthLoginParameters and passes only the access token to
 * THubManager.loginWithGoogle.
 */
package com.vallenor.library.features.thub.identity

import android.net.Uri
import android.os.Bundle
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.vallenor.library.CustomTabs
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.identity.AbstractOAuthIdentityProvider.Companion.INTENTION
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.Utils
import java.security.SecureRandom

class GoogleOAuthIdentityProvider : AbstractOAuthIdentityProvider(
    "Google",
    "google-oauth",
    true,
    "google",  // deepLinkAuthority
    Uri.parse("https://accounts.google.com/.well-known/openid-configuration"),  // configurationEndpoint
    Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),  // authEndpoint
    Uri.parse("https://googleapis.com/oauth2/v4/token"),  // tokenEndpoint
    clientId =         "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com",
    null,  // clientSecret
    Uri.parse(RetrofitServiceBuilder.appsBaseUrl + "auth/redirect/social/google"),  // redirectUri
    "profile email",  // scope
    "token id_token",  // responseType
    R.drawable.ic_more_google,  // iconResource
    R.string.oauth_google // buttonTextResource
){
    // nonce sent with the last auth request
    private var nonce: String? = null

    /**
     * The cast expects OauthLoginParameters; any other LoginParameters subtype throws
     * ClassCastException here.
     */
    override suspend fun doLogin(activity: ChurchActivity, loginParameters: LoginIdentityProvider.LoginParameters): Either<ErrorResult, THubManager.LOGIN_RESULT>? {
        return THubManager.loginWithGoogle(activity, (loginParameters as OauthLoginParameters).accessToken)
    }

    override fun makeAuthRequest(activity: ChurchActivity, args: Bundle?, intention: INTENTION) {
        // The superclass call comes first; random must be non-null before the URI is built, or
        // random!! below throws.
        super.makeAuthRequest(activity, args, intention)
        // The random long is turned into its decimal text, which may start with '-', and its bytes
        // go to Utils.toSHA1; each request replaces the nonce from the one before.
        val nonce = SecureRandom().nextLong().toString().toByteArray()
        this.nonce = Utils.toSHA1(nonce)
        // Rebuilding redirectUri gives an equal URI, which is sent as the redirect_uri text.
        var callbackUri : Uri = redirectUri.buildUpon().build()
        // build the auth request uri and open it in a custom tab.
        val uri = authEndpoint!!.buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", callbackUri.toString())
            .appendQueryParameter("response_type", responseType)
            .appendQueryParameter("prompt", "login")
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("access_type", "online")
            .appendQueryParameter("include_granted_scopes", "true")
            .appendQueryParameter("state",getState(activity, random!!))
            .appendQueryParameter("nonce",getState(activity,this.nonce!!))
            .build()
        CustomTabs().openUri(activity, uri)
    }

    companion object {
        private val TAG = GoogleOAuthIdentityProvider::class.java.simpleName
        private const val DEBUG = false
    }
}
