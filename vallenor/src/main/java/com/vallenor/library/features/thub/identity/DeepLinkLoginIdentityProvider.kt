package com.vallenor.library.features.thub.identity

import android.content.Intent
import android.os.Bundle
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.features.thub.identity.LoginIdentityProvider.LoginFragment
import com.vallenor.library.features.thub.identity.LoginIdentityProvider.LoginParameters
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A provider whose result comes back to the app through a deep link: the link is received by
 * [IdentityCallbackActivity], which hands it to [handleIntentFromCallbackActivity]; the provider
 * then forwards it to ChurchActivity, which calls [processIdentityIntent].
 */
abstract class DeepLinkLoginIdentityProvider(override val deepLinkHost: String) : LoginIdentityProvider {

    /**
     * Reads the login parameters from the deep link (or the extras) of the intent.
     */
    abstract fun extractLoginParameters(intent: Intent): LoginParameters?

    abstract override fun extractLoginParameters(args: Bundle?): LoginParameters?

    abstract fun handleIntentFromCallbackActivity(activity: IdentityCallbackActivity, intent: Intent)

    /**
     * Called by ChurchActivity with the intent this provider forwarded to it.
     */
    abstract override fun processIdentityIntent(churchActivity: ChurchActivity, intent: Intent)

    abstract override fun startLogin(activity: ChurchActivity, args: Bundle?)

    /**
     * The given error message takes the place of the default text. OK stops the fragment's wait
     * animation and closes the login sheet.
     */
    override fun fillErrorDialog(
        activity: ChurchActivity,
        fragment: LoginFragment,
        builder: MaterialAlertDialogBuilder,
        errorMessage: String?
    ) {
        builder.setTitle(R.string.activity_magic_link_callback_authenticating_dialog_title_error)
            .setMessage(
                errorMessage
                    ?: activity.getString(R.string.activity_magic_link_callback_authenticating_dialog_message_error)
            )
            .setNeutralButton(R.string.activity_magic_link_callback_authenticating_dialog_ok_button) { _, _ ->
                fragment.stopWaitAnimation()
                activity.closeUserBottomSheet()
            }
    }
}
