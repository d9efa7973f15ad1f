/*
 * Runs a two-step PIN entry on one text field: the user types a PIN and presses done, and if it
 * passes the checks the field is cleared and reused for a second entry. screenType selects the
 * titles, error messages and checks, and only onEditorAction moves it from CREATE to CONFIRM. When
 * the second entry matches the first, the first PIN is handed to the shared view model's
 * confirmPin. The binding and view model exist only between onCreateView and onDestroyView, so
 * every helper that reads them must run inside that window.
 */
package com.vallenor.library.features.thub.authflow

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.UiThread

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubSignupCreateConfirmPinBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil

class CreateConfirmPinFragment : AbstractFragment<AbstractArea,ChurchActivity>(), TextView.OnEditorActionListener {
    //----- Double-ton
    companion object {
        private val TAG = CreateConfirmPinFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args:Bundle? = null):CreateConfirmPinFragment {
            return CreateConfirmPinFragment().also { it.arguments = args }
        }
    }

    //----- Enum
    private enum class THubAuthFlowPinScreenType {
        CREATE,
        CONFIRM
    }

    //----- Component
    private var _binding: FragmentThubSignupCreateConfirmPinBinding? = null
    /**
     * Set in onCreateView and cleared in onDestroyView; the !! where it is used throws if a done
     * action arrives outside that window.
     */
    private var vm: THubAuthFlowViewModel? = null

    //----- Properties
    private var pin = ""
    /**
     * Holds the second entry and is compared with pin only while screenType is CONFIRM.
     */
    private var confirmedPin = ""
    private var screenType = THubAuthFlowPinScreenType.CREATE

    //----- Church
    @UiThread override fun applyChurchTheme(newChurch:Church?) {
        super.applyChurchTheme(newChurch)
    }


    //----- User Action
    @UiThread private fun changeScreenType(type:THubAuthFlowPinScreenType) {
        // Clearing the field last means the confirm step starts empty instead of showing the PIN
        // just typed.
        screenType = type
        when (type) {
            THubAuthFlowPinScreenType.CREATE -> {
                getBinding().title.text = getString(R.string.activity_user_setup_create_pin_title)
                getBinding().detail.text = getString(R.string.activity_user_setup_create_pin_message)
            }
            THubAuthFlowPinScreenType.CONFIRM -> {
                getBinding().title.text = getString(R.string.activity_user_setup_confirm_pin_title)
                getBinding().detail.text = getString(R.string.activity_user_setup_confirm_pin_message)
            }
        }
        // clear previous input
        getBinding().editTextEnterPin.setText("")
    }

    //----- View
    @UiThread private fun getBinding():FragmentThubSignupCreateConfirmPinBinding {
        // Throws NullPointerException when called before onCreateView or after onDestroyView,
        // while _binding is null.
        return _binding!!
    }

    /**
     * Reads the field's current text, and the caller first copies that text into pin or
     * confirmedPin, so the two agree. Only the first failing branch sets an error: four spaces
     * count as blank and get the required-field message, "12" fails the length check, and on
     * CONFIRM "1243" after "1234" passes the length check but fails the match. Returns true only
     * when no branch fired.
     */
    @UiThread private fun validatePin():Boolean {
        var hasValidationError = false
        val inputPin = getBinding().editTextEnterPin.text.toString()
        if (inputPin.isBlank()) {
            hasValidationError = true
            getBinding().editTextEnterPin.error = getString(
                when (screenType) {
                    THubAuthFlowPinScreenType.CREATE -> R.string.activity_user_setup_create_pin_error_required_field
                    THubAuthFlowPinScreenType.CONFIRM -> R.string.activity_user_setup_confirm_pin_error_required_field
                }
            )
        }
        else if (inputPin.length != 4) {
            hasValidationError = true
            getBinding().editTextEnterPin.error = getString(
                when (screenType) {
                    THubAuthFlowPinScreenType.CREATE -> R.string.activity_user_setup_create_pin_validation_error
                    THubAuthFlowPinScreenType.CONFIRM -> R.string.activity_user_setup_confirm_pin_validation_error
                }
            )
        }
        else if (screenType == THubAuthFlowPinScreenType.CONFIRM && confirmedPin != pin) {
            hasValidationError = true
            getBinding().editTextEnterPin.error = getString(R.string.activity_user_setup_confirm_pin_match_validation_error)
        }
        return !hasValidationError
    }


    //----- Android Lifecycle
    @UiThread override fun onCreateView(inflater:LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubSignupCreateConfirmPinBinding.inflate(inflater, container, false)
        vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!!)

        // Each new view starts at the create step, and pin keeps its old value until the next
        // create submit overwrites it.
        changeScreenType(THubAuthFlowPinScreenType.CREATE)

        // Listeners
        getBinding().editTextEnterPin.setOnEditorActionListener(this)

        // Show soft keyboard
        (W!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(getBinding().editTextEnterPin, InputMethodManager.SHOW_IMPLICIT)

        return getBinding().root
    }

    /**
     * Dropping the binding and view model lets the destroyed view be released, and any later
     * getBinding call throws.
     */
    @UiThread override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        vm = null
    }


    //----- TextView.OnEditorActionListener
    @UiThread override fun onEditorAction(v:TextView, actionId:Int, event:KeyEvent?):Boolean {
        // Only IME_ACTION_DONE is consumed; any other action returns false and is left to the
        // default handling.
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                when (screenType) {
                    THubAuthFlowPinScreenType.CREATE -> {
                        pin = getBinding().editTextEnterPin.text.toString()
                        if (validatePin()) {
                            changeScreenType(THubAuthFlowPinScreenType.CONFIRM)
                        }
                    }
                    // After a failed confirm the step stays at CONFIRM and pin is kept, so the
                    // user retypes only the second entry.
                    THubAuthFlowPinScreenType.CONFIRM -> {
                        confirmedPin = getBinding().editTextEnterPin.text.toString()
                        if (validatePin()) {
                            vm!!.confirmPin(pin)
                        }
                        else {
                            // clear inputs
                            getBinding().editTextEnterPin.setText("")
                        }
                    }
                }
                true
            }
            else -> {
                false
            }
        }
    }


    //----- Public API
    @UiThread override fun onResume() {
        super.onResume()
        // Hands the PIN field to DeviceUtil.focusEditText on every resume; owner!! throws if owner
        // is null.
        DeviceUtil.focusEditText(getBinding().editTextEnterPin, owner!!)
    }

}
