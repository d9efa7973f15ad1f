/*
 * Collects a first and last name and passes them to the shared view model's enterName once neither
 * is blank. Three routes lead to that call: the next button, the keyboard's next action on the
 * last-name field, and the done action, which reuses the button's click handler. Each route checks
 * the first name before the last and stops at the first blank one, showing the error on that
 * field's TextInputLayout, where a ClearErrorTextWatcher is attached. The binding exists only from
 * onCreateView to onDestroyView, and theming also reads it.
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
import com.vallenor.library.databinding.FragmentThubSignupNameBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.textfield.TextInputLayout

class EnterFullNameFragment : AbstractFragment<AbstractArea,ChurchActivity>(), View.OnClickListener, TextView.OnEditorActionListener {
    //----- Double-ton
    companion object {
        private val TAG = EnterFullNameFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args:Bundle? = null):EnterFullNameFragment {
            return EnterFullNameFragment().also { it.arguments = args }
        }
    }

    //----- Component
    private var _binding: FragmentThubSignupNameBinding? = null
    private var vm: THubAuthFlowViewModel? = null


    //----- Church
    @UiThread override fun applyChurchTheme(newChurch:Church?) {
        super.applyChurchTheme(newChurch)
        // A null church leaves the next button as laid out, and any other church gets the inverse
        // button theme. This branch reads the binding, so it must only run while the view exists.
        when (newChurch) {
            null -> {
                // no-op
            }
            else -> {
                getThemeHelper().setChurchButtonInverseTheme(getBinding().nextButton)
            }
        }
    }


    //----- User Action
    @UiThread private fun doNext() {
        val firstname = getBinding().firstnameText.text.toString()
        val lastname = getBinding().lastnameText.text.toString()
        // The names are sent exactly as typed, surrounding spaces included, because validation
        // only rejects blank text.
        vm!!.enterName(firstname, lastname)
    }


    //----- View
    @UiThread private fun getBinding():FragmentThubSignupNameBinding {
        return _binding!!
    }

    /**
     * Returns true when the text is empty or only whitespace, so true means an error. In that case
     * it also puts the required-field message on the layout rather than on the text field.
     */
    @UiThread private fun inputIsEmptyError(tv:TextView, til:TextInputLayout):Boolean {
        return when {
            // Has value
            tv.text.toString().isNotBlank() -> {
                false
            }
            // Missing value
            else -> {
                til.error = getString(R.string.activity_thub_signup_error_required_field)
                true
            }
        }
    }


    //----- Android Lifecycle
    @UiThread override fun onCreateView(inflater:LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubSignupNameBinding.inflate(inflater, container, false)
        vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!!)

        // Listeners
        getBinding().nextButton.setOnClickListener(this)
        getBinding().lastnameText.addTextChangedListener(ClearErrorTextWatcher(getBinding().lastname))
        getBinding().lastnameText.setOnEditorActionListener(this)
        getBinding().firstnameText.addTextChangedListener(ClearErrorTextWatcher(getBinding().firstname))
        getBinding().firstnameText.setOnEditorActionListener(this)

        // Display keyboard
        getBinding().firstnameText.requestFocus()
        (W!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(getBinding().firstname, InputMethodManager.SHOW_IMPLICIT)

        return getBinding().root
    }

    @UiThread override fun onDestroyView() {
        super.onDestroyView()
        // After this, getBinding throws, so clicks and editor actions can only be handled while
        // the view exists.
        _binding = null
    }


    //----- View.OnClickListener
    @UiThread override fun onClick(v:View) {
        when (v.id) {
            getBinding().nextButton.id -> {
                // The conditions run in order and stop at the first true one. With both fields
                // empty, only the first-name error appears, and the last name is checked once the
                // first is filled.
                when {
                    // Has Error
                    inputIsEmptyError(getBinding().firstnameText, getBinding().firstname) -> {
                        // no-op
                    }
                    inputIsEmptyError(getBinding().lastnameText, getBinding().lastname) -> {
                        // no-op
                    }
                    // Success
                    else -> {
                        doNext()
                    }
                }
            }
        }
    }


    //----- TextView.OnEditorActionListener
    @UiThread override fun onEditorAction(v:TextView, actionId:Int, event:KeyEvent?):Boolean {
        // NEXT falls through to the final return true, so it is consumed even for views other than
        // the two fields. DONE returns true and any other action returns false.
        when(actionId) {
            // Next focus
            EditorInfo.IME_ACTION_NEXT -> {
                when (v.id) {
                    getBinding().firstnameText.id -> {
                        // NEXT on the first name checks only that field, then moves focus to the
                        // last-name layout.
                        when {
                            // Has Error
                            inputIsEmptyError(getBinding().firstnameText, getBinding().firstname) -> {
                                // no-op
                            }
                            // Success
                            else -> {
                                getBinding().lastname.requestFocus()
                            }
                        }
                    }
                    getBinding().lastnameText.id -> {
                        // NEXT on the last field acts as submit, so the first name is checked
                        // again in case it was left blank.
                        when {
                            // Has Error
                            inputIsEmptyError(getBinding().firstnameText, getBinding().firstname) -> {
                                // no-op
                            }
                            inputIsEmptyError(getBinding().lastnameText, getBinding().lastname) -> {
                                // no-op
                            }
                            // Success
                            else -> {
                                doNext()
                            }
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
            }
            // Last focus
            EditorInfo.IME_ACTION_DONE -> {
                // DONE checks both names before calling doNext, as the next button does.
                onClick(getBinding().nextButton)
                return true
            }
            else -> {
                return false
            }
        }
        return true
    }


    //----- Public API
    @UiThread override fun onResume() {
        super.onResume()
        // Hands the first-name field to DeviceUtil.focusEditText on every resume; owner!! throws
        // if owner is null.
        DeviceUtil.focusEditText(getBinding().firstnameText, owner!!)
    }

}
