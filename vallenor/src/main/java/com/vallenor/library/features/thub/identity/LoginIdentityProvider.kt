package com.vallenor.library.features.thub.identity

import android.content.Intent
import android.os.Bundle
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.repository.ErrorResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Short name for the providers of this package.
 */
typealias LoginParameters = LoginIdentityProvider.LoginParameters

/**
 * A way of signing in (OAuth provider, magic link). IdentityRegistry keeps one instance of each,
 * keyed by [deepLinkHost].
 */
interface LoginIdentityProvider {

    /**
     * Host of the deep link that brings the result of this provider back into the app.
     */
    val deepLinkHost: String

    /**
     * Logs in with the parameters extracted from the deep link; null when the provider can not
     * handle them.
     */
    suspend fun doLogin(activity: ChurchActivity, loginParameters: LoginParameters): Either<ErrorResult, THubManager.LOGIN_RESULT>?

    /**
     * Fills the dialog shown when the login failed.
     */
    fun fillErrorDialog(activity: ChurchActivity, fragment: LoginFragment, builder: MaterialAlertDialogBuilder, errorMessage: String?)

    /**
     * Null when the bundle does not hold this provider's parameters.
     */
    fun extractLoginParameters(args: Bundle?): LoginParameters?

    fun processIdentityIntent(churchActivity: ChurchActivity, intent: Intent)

    /**
     * Opens the first screen of this provider's sign-in.
     */
    fun startLogin(activity: ChurchActivity, args: Bundle?)

    /**
     * What a provider needs to log in; it travels in the extras of intents and in fragment
     * arguments.
     */
    interface LoginParameters {
        // Takes out the keys that toBundle puts in, so the same bundle cannot start a second
        // login.
        fun removeFromBundle(bundle: Bundle)
        fun toBundle(bundle: Bundle)
    }

    /**
     * The fragment that waits for the login result.
     */
    interface LoginFragment {
        fun stopWaitAnimation()
    }
}
