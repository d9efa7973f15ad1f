/*
 * Collects the emailed code and forwards it, or a resend request, to the shared auth-flow view
 * model fetched from the container through the owning activity. onCreateView fills the detail text
 * with the email from the view model's auth data, which must be non-null at that point. A blank
 * code puts an error on the input layout instead of calling authenticateEmailCode, and a non-blank
 * code clears that error first. onDestroyView drops binding and view model, so onClick would throw
 * after it.
 */
package com.vallenor.library.features.thub.authflow

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubEmailCodeAuthenticationBinding
import com.vallenor.library.features.common.AbstractFragment

/**
 * Shows which email address the code was sent to, takes the code and lets the user ask for it again.
 */
class THubEmailCodeAuthenticationFragment : AbstractFragment<AbstractArea, ChurchActivity>(), View.OnClickListener {

    private var _binding: FragmentThubEmailCodeAuthenticationBinding? = null
    private val binding: FragmentThubEmailCodeAuthenticationBinding get() = _binding!!

    private var vm: THubAuthFlowViewModel? = null

    override fun onClick(v: View) {
        when (v.id) {
            binding.resendCode.id -> {
                // vm is nulled in onDestroyView, so this !! relies on clicks arriving only while
                // the view exists.
                vm!!.resendEmaildCode()
            }
            binding.verifyButton.id -> {
                val code = binding.codeText.text.toString()
                // isBlank treats whitespace-only input like empty input, so "  " shows the
                // required-field error and nothing is sent.
                if (code.isBlank()) {
                    binding.code.error = getString(R.string.activity_thub_signup_error_required_field)
                } else {
                    binding.code.error = null
                    vm!!.authenticateEmailCode(code)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubEmailCodeAuthenticationBinding.inflate(inflater, container, false)
        vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!! as ChurchActivity)

        // Html.fromHtml with a flags argument needs API 24 (N). Below that, the formatted string
        // is set as-is, without HTML parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.detail.text = Html.fromHtml(
                getString(R.string.activity_user_signin_authentication_message_email, vm!!.thubAuthData.authData!!.email),
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            binding.detail.text = getString(R.string.activity_user_signin_authentication_message_email, vm!!.thubAuthData.authData!!.email)
        }

        binding.resendCode.setOnClickListener(this)
        binding.verifyButton.setOnClickListener(this)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        vm = null
    }

    companion object {
        private const val DEBUG = false
        private val TAG = THubEmailCodeAuthenticationFragment::class.java.simpleName

        fun newInstance(args: Bundle? = null) = THubEmailCodeAuthenticationFragment().apply {
            arguments = args
        }
    }
}
