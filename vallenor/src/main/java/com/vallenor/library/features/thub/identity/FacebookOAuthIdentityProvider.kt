/*
 * Sets up the Facebook OAuth provider with fixed endpoints, the "email" scope and response type
 * "token". makeAuthRequest builds the authorization URL and opens it in a custom tab. doLogin
 * passes the token from the deep link to THubManager.loginWithFacebook.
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

class FacebookOAuthIdentityProvider : AbstractOAuthIdentityProvider(
    name = "Facebook",
    deepLinkHost = "facebook-oauth",
    enabled = true,
    stateCode = "fb",
    discoveryEndpoint = null,
    authEndpoint = Uri.parse("https://www.facebook.com/v8.0/dialog/oauth"),
    tokenEndpoint = Uri.parse("https://graph.facebook.com/v2.5/oauth/access_token"),
    redirectUri = Uri.parse(RetrofitServiceBuilder.appsBaseUrl + "auth/redirect/social/facebook"),
    clientId = "YOUR_FACEBOOK_APP_ID",
    clientSecret = null,
    scope = "email",
    responseType = "token",
    buttonImageRes = R.drawable.ic_more_facebook,
    buttonContentDescriptionRes = R.string.oauth_facebook,
) {

    companion object {
        private val TAG = FacebookOAuthIdentityProvider::class.java.simpleName

        private const val DEBUG = false
    }

    override fun makeAuthRequest(
        activity: ChurchActivity,
        args: Bundle?,
        intention: INTENTION,
    ) {
        // Runs first, so random holds a value for the state parameter.
        super.makeAuthRequest(activity, args, intention)

        // Attaches the state from getState to the redirect URI, which then travels as a single
        // encoded redirect_uri parameter.
        val _redirectUri = redirectUri.buildUpon().appendQueryParameter("state", getState(activity, random!!))
            .build()

        // authEndpoint is non-null here because this class's constructor passes it.
        val builder = authEndpoint!!.buildUpon()
        builder.appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", _redirectUri.toString())
            .appendQueryParameter("response_type", responseType)
            .appendQueryParameter("prompt", "login") // to always force new login
            .appendQueryParameter("scope", scope)

        val uri = builder.build()

        val customTabsIntent = CustomTabs()
        customTabsIntent.openUri(activity, uri)
    }

    /**
     * The cast relies on the parameters coming from this provider's extractLoginParameters.
     */
    override suspend fun doLogin(
        activity: ChurchActivity,
        loginParameters: LoginParameters,
    ): Either<ErrorResult, THubManager.LOGIN_RESULT> = THubManager.loginWithFacebook(
        activity,
        (loginParameters as OauthLoginParameters).accessToken,
    )
}
