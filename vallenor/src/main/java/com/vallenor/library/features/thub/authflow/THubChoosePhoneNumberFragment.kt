/*
 * Lets the user pick between two phone numbers, the phone in the view model's auth data and a
 * previous phone, and hands the choice to the shared auth-flow view model. onCreateView gets that
 * view model from the container through the owning activity and fills the two radio buttons. It
 * also starts selectedPhoneNumber as the primary number, and the radio group listener then
 * overwrites it on each change. The next button passes it to selectPhone only if it is non-empty,
 * and the back link switches the flow to email sign-in. Binding and view model are cleared in
 * onDestroyView, so both getters throw if used after that.
 */
package com.vallenor.library.features.thub.authflow

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubSigninChoosePhoneBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church

class THubChoosePhoneNumberFragment : AbstractFragment<AbstractArea, ChurchActivity>(), View.OnClickListener {

    private var _binding: FragmentThubSigninChoosePhoneBinding? = null
    /**
     * Non-null view of _binding, valid only between onCreateView and onDestroyView; outside that
     * window the !! throws.
     */
    private val binding: FragmentThubSigninChoosePhoneBinding get() = _binding!!

    private var _vm: THubAuthFlowViewModel? = null
    /**
     * Same lifetime rule as binding: set in onCreateView, nulled in onDestroyView.
     */
    private val vm: THubAuthFlowViewModel get() = _vm!!

    /**
     * Text of the chosen number. It starts as the primary phone, which may be null, and is later
     * replaced by the checked radio button's text.
     */
    private var selectedPhoneNumber: String? = null

    override fun applyChurchTheme(newChurch: Church?) {
        super.applyChurchTheme(newChurch)

        newChurch?.let {
            // checked radio buttons use the church color, unchecked ones gray
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val churchColor = it.themeColor
            val grayColor: Int = ContextCompat.getColor(binding.root.context, R.color.lightGray)
            val colors = intArrayOf(churchColor, grayColor)
            // ColorStateList matches state sets in order, so the empty set placed last catches
            // every unchecked case: a checked button gets themeColor, any other gets lightGray.
            val colorList = ColorStateList(states, colors)

            binding.newPhoneNumberRadioButton.buttonTintList = colorList
            binding.oldPhoneNumberRadioButton.buttonTintList = colorList
            binding.nextButton.setBackgroundColor(it.themeColor)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            binding.nextButton.id -> {
                // A null or empty selection makes the next button do nothing, for example when
                // authData has no phone and the user has not checked a button.
                selectedPhoneNumber?.let { selectedPhone ->
                    if (selectedPhone.isNotEmpty()) {
                        vm.selectPhone(selectedPhone)
                    }
                }
            }

            // Matched by resource id rather than through binding, and it covers the
            // backToEmailSignin view that gets this listener in onCreateView.
            R.id.back_to_email_signin -> {
                vm.startEmailSignIn()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubSigninChoosePhoneBinding.inflate(inflater, container, false)
        // owner must be non-null and a ChurchActivity here, or this line throws.
        _vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!! as ChurchActivity)

        val primaryPhone = vm.thubAuthData.authData?.phone
        val secondaryPhone = vm.thubAuthData.previousPhone

        binding.newPhoneNumberRadioButton.text = primaryPhone
        binding.oldPhoneNumberRadioButton.text = secondaryPhone
        selectedPhoneNumber = primaryPhone

        // The checked button is looked up by id across the whole activity, not within binding.
        binding.phoneNumbersRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            val rb = activity?.findViewById<RadioButton>(checkedId)
            // If the checked button is not found, this stores null, so nothing is passed to
            // selectPhone.
            selectedPhoneNumber = rb?.text?.toString()
        }

        binding.nextButton.setOnClickListener(this)
        binding.backToEmailSignin.setOnClickListener(this)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        _vm = null
    }

    companion object {
        private const val DEBUG = false
        private val TAG = THubChoosePhoneNumberFragment::class.java.simpleName

        fun newInstance(args: Bundle? = null) = THubChoosePhoneNumberFragment().apply {
            arguments = args
        }
    }
}
