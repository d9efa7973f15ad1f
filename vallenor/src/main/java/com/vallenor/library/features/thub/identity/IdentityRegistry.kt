/*
 * Keeps the three login providers, keyed by their deep link host, and runs a login in a coroutine,
 * then shows its result in a dialog. Incoming intents go through processIntentFromChurchActivity:
 * isIdentityIntent checks the scheme and the provider-name extra, and processIdentityIntent then
 * hands the intent to the provider for the URI host. doLogin calls the provider's login on the IO
 * dispatcher, turns its Either into a result and a message, and then calls alertUser on the main
 * thread. Only one login job is kept, so each new doLogin cancels the last one.
 */
package com.vallenor.library.features.thub.identity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.THubManager.LOGIN_RESULT
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object IdentityRegistry {
    private val TAG = IdentityRegistry::class.java.simpleName
    private const val DEBUG = false
    val FACEBOOK_OAUTH2 = FacebookOAuthIdentityProvider()
    val GOOGLE_OAUTH2 = GoogleOAuthIdentityProvider()
    val MAGICK_LINK = MagickLinkIdentityProvider()

    /**
     * Keys are the providers' deepLinkHost values; if two were equal, mapOf would keep only the
     * later provider.
     */
    private val byHost : Map<String?,DeepLinkLoginIdentityProvider> = mapOf(
        FACEBOOK_OAUTH2.deepLinkHost to FACEBOOK_OAUTH2,
        GOOGLE_OAUTH2.deepLinkHost to GOOGLE_OAUTH2,
        MAGICK_LINK.deepLinkHost to MAGICK_LINK
    )

    fun alertUser(
        activity: ChurchActivity,
        fragment: LoginIdentityProvider.LoginFragment,
        loginProvider: LoginIdentityProvider,
        loginResult: LOGIN_RESULT,
        errorMessage: String?
    ) {
        // The success title is set for every result, including NOT_LOGGED_IN, where
        // fillErrorDialog gets the same builder and may change it.
        var builder = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.activity_magic_link_callback_authenticating_dialog_title_success)
            .setCancelable(false)
        // Results outside the three listed cases still show a dialog that has only the title and
        // no button.
        when (loginResult) {
            THubManager.LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED -> {
                builder.setMessage(activity.getString(R.string.activity_magic_link_callback_authenticating_dialog_message_success))
                    .setNeutralButton(
                        R.string.activity_magic_link_callback_authenticating_dialog_ok_button,
                        DialogInterface.OnClickListener { _, _ ->
                            activity.closeUserBottomSheet()
                        })
            }
            THubManager.LOGIN_RESULT.LOGGED_IN -> {
                builder.setMessage(activity.getString(R.string.activity_magic_link_callback_authenticating_dialog_message_success))
                    .setNeutralButton(
                        R.string.activity_magic_link_callback_authenticating_dialog_ok_button,
                        DialogInterface.OnClickListener { _, _ ->
                            activity.closeUserBottomSheet()
                        })
            }
            THubManager.LOGIN_RESULT.NOT_LOGGED_IN -> {
                loginProvider.fillErrorDialog(activity, fragment, builder, errorMessage)
            }
            else -> {}
        }

        // show some result dialog
        activity.showDialog(builder)
    }

    fun doLogin(
        activity: ChurchActivity, fragment: LoginIdentityProvider.LoginFragment,
        loginProvider: LoginIdentityProvider,
        loginParameters: LoginIdentityProvider.LoginParameters
    ) {
        // Cancelling first means a second login request replaces the one still running.
        loginJob?.cancel()
        // The scope is made fresh each time and is not tied to the activity's lifecycle; loginJob
        // is its only handle.
        loginJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // weak reference to the activity for the login call
                val churchActivityRef: WeakReference<ChurchActivity> = WeakReference(activity)

                // Stays NOT_LOGGED_IN when the provider returns Left, so the dialog takes the
                // error path.
                var loginResult: LOGIN_RESULT = THubManager.LOGIN_RESULT.NOT_LOGGED_IN

                // A null from the provider, or a cleared weak reference hitting !!, throws here
                // and goes to the catch block.
                val either = loginProvider.doLogin(churchActivityRef.get()!!, loginParameters) ?: throw Exception("Unknown Identity Provider")
                // Right gives the login result and a null message; Left keeps the default result
                // and takes the ErrorResult's message.
                val errorMessage = when (either) {
                    is Either.Right -> {
                        loginResult = either.value
                        null
                    }
                    is Either.Left -> either.value.message
                }

                // show the results.
                withContext(Dispatchers.Main) {
                    // no result dialog for the magic link provider.
                    if (loginProvider.deepLinkHost != "magic")
                    {
                        IdentityRegistry.alertUser(activity, fragment, loginProvider, loginResult, errorMessage)
                    }
                }
            } catch (e: Exception) {
                // Failures end here with only a printed stack trace, so the user sees no dialog.
                e.printStackTrace()
            }
        }
    }

    private var loginJob : Job? = null


    /**
     * True only when the intent has a data URI whose scheme is "examplelink-" plus the package
     * name (for package "a.b", the scheme "examplelink-a.b"), and the ARGS_PROVIDER_NAME extra
     * names a registered host.
     */
    private fun isIdentityIntent(intent: Intent) :Boolean {
        return intent.data?.let { uri ->
            val identityProviderName = intent.getStringExtra(
                "ARGS_PROVIDER_NAME")
            val loginIdentityProvider = getProviderForHost(
                identityProviderName)

            "examplelink-" + LibApplication.getInstance().packageName == uri.scheme && loginIdentityProvider != null
        } ?: false
    }

    private fun processIdentityIntent(
        churchActivity: ChurchActivity,
        intent: Intent
    ) {
        // Routing uses the URI host, not the extra checked in isIdentityIntent; an unknown host
        // does nothing.
        intent.data?.also { uri ->
            this.getProviderForHost(
                uri.host)?.also { identityProvider ->
                identityProvider.processIdentityIntent(churchActivity, intent)
            }
        }
    }

    fun getProviderForHost(host: String?): LoginIdentityProvider? {
        return IdentityRegistry.byHost[host]
    }

    fun getProviderFromBundle(args: Bundle?): LoginIdentityProvider? {
        // Uses let without a safe call, so a null bundle passes a null host to the lookup.
        return args?.getString("ARGS_PROVIDER_NAME").let {
            getProviderForHost(it)
        }
    }

    fun getProviderFromIntent(intent: Intent):LoginIdentityProvider? {
        // The URI host wins; the bundle extras are tried when there is no data URI or its host has
        // no registered provider.
        return intent.data?.let { uri ->
            getProviderForHost(uri.host)
        } ?: getProviderFromBundle(intent.extras)
    }

    fun processIntentFromChurchActivity(
        churchActivity: ChurchActivity,
        intent: Intent
    ) {
        if( isIdentityIntent(intent)) {
            processIdentityIntent(churchActivity,intent)
        }
    }
}
