/*
 * Shows a spinner in a bottom sheet while a deep-link login completes. newInstance puts the church
 * id, provider name, intention and login parameters into the arguments. onStart resolves the
 * provider through IdentityRegistry and extracts the parameters. It then calls doLogin if no
 * THubManager user exists, and otherwise just closes the sheet. Views and the spinner exist only
 * between onCreateView and onDestroyView.
 */
package com.vallenor.library.features.thub.identity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentMagicLinkBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.identity.AbstractOAuthIdentityProvider.Companion.INTENTION
import com.vallenor.library.model.Church

/**
 * This fragment is used to process any login scheme that starts through a deep link back to the application
 */
class DeepLinkLoginFragment : AbstractFragment<AbstractArea, ChurchActivity>(),
    LoginIdentityProvider.LoginFragment {
    private var _binding: FragmentMagicLinkBinding? = null

    /**
     * The binding, spinner and loginProvider getters throw if used outside the view lifecycle,
     * because their backing fields are null there.
     */
    private val binding get() = _binding!!
    private var _spinner: LogoSpinningWheel? = null
    private val spinner get() = _spinner!!
    private var _loginProvider: LoginIdentityProvider? = null
    private val loginProvider get() = _loginProvider!!

    companion object {
        private val TAG = DeepLinkLoginFragment::class.java.simpleName
        const val ARGS_PROVIDER_NAME: String = "ARGS_PROVIDER_NAME"
        const val ARGS_ACCESS_TOKEN: String = "ARGS_ACCESS_TOKEN"
        const val ARGS_INTENTION: String = "ARGS_INTENTION"
        private const val DEBUG = false
        /**
         * This overload uses the LOGIN intention.
         */
        fun newInstance(
            churchId: String,
            providerName: String,
            loginParameters: LoginIdentityProvider.LoginParameters,
        ): DeepLinkLoginFragment {
            return newInstance(
                churchId,
                providerName,
                loginParameters,
                INTENTION.LOGIN,
            )
        }

        fun newInstance(
            churchId: String,
            providerName: String,
            loginParameters: LoginIdentityProvider.LoginParameters,
            intention: INTENTION,
        ): DeepLinkLoginFragment {
            val fragment = DeepLinkLoginFragment()
            val args = Bundle()
            // This key matches the church id extra that AbstractOAuthIdentityProvider reads.
            args.putString("com.vallenor.XTRA_CHURCH_ID", churchId)
            args.putSerializable(ARGS_INTENTION, intention)
            args.putSerializable(ARGS_PROVIDER_NAME, providerName)
            loginParameters.toBundle(args)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // Depends on the spinner, so it expects the view to exist already.
        newChurch?.let { spinner.setChurch(newChurch) }
    }

    override fun onBackPressed(): Boolean {
        owner!!.closeUserBottomSheet()
        return super.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentMagicLinkBinding.inflate(inflater, container, false)
        _spinner = LogoSpinningWheel(this, binding.waitSpinnerLayout)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing these fields releases the view and the provider once the view is gone.
        _binding = null
        _spinner = null
        _loginProvider = null
    }

    override fun onStart() {
        super.onStart()

        val args = arguments
        val localList = IdentityRegistry

        // If the provider or the parameters cannot be resolved, nothing happens and the spinner
        // never starts.
        localList.getProviderFromBundle(args)?.let { loginProvider ->
            _loginProvider = loginProvider

            loginProvider.extractLoginParameters(args)?.let { loginParameters ->
                spinner.start()
                // A signed-in user skips the login and the sheet just closes.
                if (THubManager.user == null) {
                    localList.doLogin(
                        owner!!,
                        this,
                        loginProvider,
                        loginParameters,
                    )
                } else {
                    owner!!.closeUserBottomSheet()
                }
            }
        }
    }

    /**
     * Implements LoginFragment so the login flow can stop the spinner.
     */
    override fun stopWaitAnimation() {
        spinner.stop()
    }
}
