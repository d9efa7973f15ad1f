/*
 * Carries the token and code pair of a magic link from the callback activity to ChurchActivity and
 * then into the login screen. The pair is read from the link's query, or else from extras, and is
 * only built when both values are non-empty. The callback activity's intent is forwarded with the
 * pair as extras. In ChurchActivity, processIdentityIntent strips the pair and link from the
 * intent and opens DeepLinkLoginFragment with it. doLogin finally hands the pair to
 * THubManager.loginWithMagicLink.
 */
package com.vallenor.library.features.thub.identity

import android.content.Intent
import android.os.Bundle
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.identity.LoginIdentityProvider.LoginParameters
import com.vallenor.library.repository.ErrorResult

/**
 * Login through the link e-mailed by THub (THubRepository.sendEmailChallenge): the link comes back
 * as `<scheme>://magic?token=…&code=…`.
 */
class MagickLinkIdentityProvider : DeepLinkLoginIdentityProvider("magic") {

    data class MagicLinkLoginParameters(val token: String, val code: String) : LoginParameters {
        override fun removeFromBundle(bundle: Bundle) {
            bundle.remove(XTRA_TOKEN)
            bundle.remove(XTRA_CODE)
        }

        override fun toBundle(bundle: Bundle) {
            bundle.putString(XTRA_TOKEN, token)
            bundle.putString(XTRA_CODE, code)
        }
    }

    companion object {
        /**
         * Fully qualified keys, so they do not collide with other extras in the same intent or
         * arguments bundle.
         */
        const val XTRA_TOKEN = "com.vallenor.library.features.thub.identity.MagickLinkIdentityProvider.XTRA_TOKEN"
        const val XTRA_CODE = "com.vallenor.library.features.thub.identity.MagickLinkIdentityProvider.XTRA_CODE"
    }

    /**
     * The link's query wins; if either value is missing or empty, the extras are tried instead.
     * For example, a link with `?token=abc` but no code falls back to the extras set by
     * handleIntentFromCallbackActivity.
     */
    override fun extractLoginParameters(intent: Intent): LoginParameters? {
        val uri = intent.data
        val token = uri?.getQueryParameter("token")
        val code = uri?.getQueryParameter("code")
        return if (!token.isNullOrEmpty() && !code.isNullOrEmpty()) {
            MagicLinkLoginParameters(token, code)
        } else {
            extractLoginParameters(intent.extras)
        }
    }

    override fun extractLoginParameters(args: Bundle?): LoginParameters? {
        val token = args?.getString(XTRA_TOKEN)
        val code = args?.getString(XTRA_CODE)
        // A null bundle or either key missing or empty gives null.
        return if (!token.isNullOrEmpty() && !code.isNullOrEmpty()) MagicLinkLoginParameters(token, code) else null
    }

    override fun handleIntentFromCallbackActivity(activity: IdentityCallbackActivity, intent: Intent) {
        // An intent without a usable pair starts nothing; the callback activity finishes anyway.
        val loginParameters = extractLoginParameters(intent) ?: return
        val nextIntent = Intent(activity, ChurchActivity::class.java).apply {
            // With CLEAR_TOP and SINGLE_TOP, a ChurchActivity already in the task gets the intent
            // through onNewIntent instead of a new instance being stacked.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            data = intent.data
            putExtra(DeepLinkLoginFragment.ARGS_PROVIDER_NAME, deepLinkHost)
            putExtra("com.vallenor.XTRA_CHURCH_ID", LibApplication.getInstance().homeChurchId)
            val extras = Bundle()
            loginParameters.toBundle(extras)
            putExtras(extras)
        }
        activity.startActivity(nextIntent)
    }

    override fun processIdentityIntent(churchActivity: ChurchActivity, intent: Intent) {
        val loginParameters = extractLoginParameters(intent) ?: return
        // The church comes from the extra, else from the home church; with neither, nothing
        // happens and the pair stays in the intent.
        val churchId = intent.getStringExtra("com.vallenor.XTRA_CHURCH_ID")
            ?: LibApplication.getInstance().homeChurchId
            ?: return
        // The link is consumed here, so a recreated activity does not log in a second time.
        intent.extras?.let { loginParameters.removeFromBundle(it) }
        intent.removeExtra(DeepLinkLoginFragment.ARGS_PROVIDER_NAME)
        // The data is cleared too, because extractLoginParameters reads the query first and would
        // find the pair again.
        intent.data = null
        churchActivity.intent = intent
        churchActivity.openUserBottomSheet(
            DeepLinkLoginFragment.newInstance(churchId, deepLinkHost, loginParameters),
            ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN,
            false,
            false,
        )
    }

    /**
     * Asks for the e-mail address the link is sent to.
     */
    override fun startLogin(activity: ChurchActivity, args: Bundle?) {
        activity.openUserBottomSheet(
            MagicLinkSendEmailFragment.newInstance(args),
            ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN,
            false,
            false,
        )
    }

    override suspend fun doLogin(
        activity: ChurchActivity,
        loginParameters: LoginParameters,
    ): Either<ErrorResult, THubManager.LOGIN_RESULT>? {
        // Parameters of another provider give null, meaning this provider can not handle them.
        val params = loginParameters as? MagicLinkLoginParameters ?: return null
        return THubManager.loginWithMagicLink(activity, params.token, params.code)
    }
}
