/*
 * Collects and checks a phone number, then asks the shared auth-flow view model to send an SMS
 * code to it. A spinner of country codes, built once in a list shared by every instance, picks the
 * region, and the spinner listener writes that choice into the view model's auth data. Validation
 * reads the typed text and that stored region, fills a reused PhoneNumber object and asks
 * libphonenumber whether it is valid for the region. The view and view model are set up in
 * onCreateView, and both references are dropped in onDestroyView.
 */
package com.vallenor.library.features.thub.authflow

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentThubPhoneVerificationBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.I18NUtil
import com.vallenor.library.view.ClearErrorTextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.jsramraj.flags.Flags
import com.cyvaro.kmm.thub.TCMTHubAuthFlowManager.TCMAuthStateMode

import java.util.Locale

/**
 * Listens for the Next and back-to-email clicks and for the keyboard Done action, all on itself.
 */
class THubPhoneVerificationFragment : AbstractFragment<AbstractArea, ChurchActivity>(), View.OnClickListener,
    TextView.OnEditorActionListener {

    private var _binding: FragmentThubPhoneVerificationBinding? = null
    /**
     * Non-null accessor that is only usable between onCreateView and onDestroyView, while _binding
     * is set.
     */
    private val binding get() = _binding!!
    private var vm: THubAuthFlowViewModel? = null
    private lateinit var adapter: PhoneFlagsDropdownAdapter
    private lateinit var countryCodeSpinner: Spinner
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * Reused on every validation; doNext reads the country code and national number left in it by
     * the last successful check.
     */
    private val phoneNumber = PhoneNumber()

    private inner class ValidatingTextWatcher(inputLayout: TextInputLayout) :
        ClearErrorTextWatcher(inputLayout) {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            validatePhoneNumber(false)
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)

        // The inverse button theme is applied only when a church is present, so a null church
        // leaves the Next button as it is.
        newChurch?.let {
            themeHelper.setChurchButtonInverseTheme(binding.nextButton)
        }
    }

    /**
     * Formats the number as a plus sign, the country code, then the national number; for example,
     * country code 44 and national number 7911123456 give "+447911123456".
     */
    private fun doNext() {
        if (validatePhoneNumber(true)) {
            val phoneFormatted = String.format("+%1\$s%2\$s", phoneNumber.countryCode.toString(), phoneNumber.nationalNumber.toString())
            vm!!.sendSMSCode(phoneFormatted)
        }
    }

    /**
     * Fills the shared countries list once per process, so later instances return at once and keep
     * the first ordering.
     */
    private fun setUpCountryCodes() {
        if (countries.isNotEmpty()) {
            return
        }

        // Only codes accepted by validCountryCode are kept, and they are sorted by country name
        // through the inverted name map.
        countries.addAll(I18NUtil.getCountryCodesByName().values.filter { validCountryCode(it) != null })
        val countryNamesByCode = I18NUtil.getCountryCodesByName().inverse()
        countries.sortWith { first, second -> countryNamesByCode[first]!!.compareTo(countryNamesByCode[second]!!) }
        val defaultCountryCode = Locale.US.country
        // Moves the US entry to index 1, so it sits second after the first name in alphabetical
        // order.
        countries.remove(defaultCountryCode)
        countries.add(1, Locale.US.country)

        // The device's own region, when valid, goes in front of the US entry
        val thisRegion = validCountryCode(I18NUtil.getCurrentCountry(application!!))
        val regionCode = I18NUtil.getRegionCountryCode(thisRegion)
        if (regionCode != null && defaultCountryCode != regionCode) {
            val regionName = I18NUtil.getCountryCodesByName().inverse()[regionCode]
            // The region is removed before it is reinserted, so it never appears twice; if it is
            // then dropped, it stays out of the list.
            countries.remove(regionCode)

            if (regionName != null && validCountryCode(regionCode) != null) {
                countries.add(1, regionCode)
            }
        }
    }

    /**
     * Returns the code unchanged when the view model accepts it, or null for null or unlisted
     * codes.
     */
    private fun validCountryCode(code: String?): String? {
        return if (code == null || !THubAuthFlowViewModel.VALID_COUNTRY_CODES.contains(code)) null else code
    }

    /**
     * Returns true when the number passes; only with updateUI set does it show error text or, on
     * success, hide the keyboard and clear focus.
     */
    private fun validatePhoneNumber(updateUI: Boolean): Boolean {
        var phone = PhoneNumberUtils.stripSeparators(binding.phoneText.text.toString())
        // The dial prefix comes from the spinner's current position in the shared countries list.
        val phonePrefix = I18NUtil.getPhonePrefixForCountryCode(countries[countryCodeSpinner.selectedItemPosition])

        val hasError = when {
            phone.isBlank() -> {
                if (updateUI) {
                    binding.phone.error = getString(R.string.activity_thub_signup_error_required_field)
                }

                true
            }
            else -> {
                // Drops a typed country prefix; for example, "+447911123456" with a prefix of "44"
                // becomes "7911123456" after the plus and then the prefix are removed.
                if (phone.contains(phonePrefix)) {
                    phone = phone.removePrefix("+").removePrefix(phonePrefix)
                }

                phoneNumber.rawInput = phone
                // nationalNumber is a Long, so leading zeros in the typed number are not kept.
                // Input that is not a plain number fitting a Long is treated as invalid.
                val nationalNumber = phone.toLongOrNull()
                if (nationalNumber != null) {
                    phoneNumber.nationalNumber = nationalNumber
                }
                // The country code is parsed from the spinner's prefix, while the region used for
                // the validity check comes from the view model's stored phoneCountryCode.
                phoneNumber.countryCode = Integer.parseInt(phonePrefix)
                phoneNumber.countryCodeSource = PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN

                val valid = nationalNumber != null &&
                    phoneNumberUtil.isValidNumberForRegion(phoneNumber, vm!!.thubAuthData!!.phoneCountryCode)

                if (!valid && updateUI) {
                    binding.phone.error = getString(R.string.phone_validation_error)
                }

                !valid
            }
        }

        return (!hasError).also {
            if (updateUI && !hasError) {
                DeviceUtil.hideSoftKeyboard(binding.phone.editText, owner!!)
                binding.phone.clearFocus()
            }
        }
    }

    /**
     * Next runs validation and sends the code, and the other link hands the flow back to email
     * sign-in.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.next_button -> doNext()
            R.id.back_to_email_signin -> vm!!.startEmailSignIn()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentThubPhoneVerificationBinding.inflate(inflater,container,false)
        // The view model comes from the hosting activity, so this fragment shares its state with
        // the rest of the auth flow.
        vm = THubAuthContainerFlowFragment.getTHubAuthFlowViewModel(owner!! as ChurchActivity)
        Flags.init(application)

        countryCodeSpinner = binding.phoneCountryCodeSpinner

        binding.title.text = getString(
            when(vm!!.mode.value as TCMAuthStateMode) {
                TCMAuthStateMode.SIGNUP -> R.string.activity_user_signup_phone_verification_title
                TCMAuthStateMode.SIGNIN -> R.string.activity_user_signin_phone_verification_title
            }
        )
        binding.phone.setBoxStrokeWidth(0)
        binding.nextButton.setOnClickListener(this)
        binding.backToEmailSignin.setOnClickListener(this)
        // Clears the error on the input layout as the user types.
        binding.phoneText.addTextChangedListener(ClearErrorTextWatcher(binding.phone))
        binding.phoneText.setOnEditorActionListener(this)
        binding.phoneText.requestFocus()
        application!!.getSystemService(Context.INPUT_METHOD_SERVICE)
            .let { (it as InputMethodManager).showSoftInput(binding.phoneText, InputMethodManager.SHOW_IMPLICIT) }

        setUpCountryCodes()
        adapter = PhoneFlagsDropdownAdapter(requireActivity(), countries)
        countryCodeSpinner.adapter = adapter
        // Keeps the view model's phoneCountryCode in step with the spinner, and clears it when
        // nothing is selected.
        countryCodeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                vm!!.thubAuthData!!.phoneCountryCode = countries[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                vm!!.thubAuthData!!.phoneCountryCode = null
            }
        }

        // Picks the initial country in this order: a code already stored in auth data, then one
        // taken from a stored phone number, then the device region.
        var phoneCountryCode = vm!!.thubAuthData!!.phoneCountryCode
        if (phoneCountryCode == null) {
            val phone = vm!!.thubAuthData!!.authData!!.phone
            if (phone != null && !phone.isBlank()) {
                // A stored number is read as a plus prefix and a space-separated rest; the first
                // token is mapped back to a country code, and the second token fills the text
                // field.
                if (phone.startsWith("+")) {
                    val parts = phone.split(" ")
                    if (parts.size >= 2) {
                        phoneCountryCode = I18NUtil.getCountryCodeForPhonePrefix(parts[0])
                        vm!!.thubAuthData!!.phoneCountryCode = phoneCountryCode
                        binding.phoneText.setText(parts[1])
                    }
                }
            }
        }

        if (phoneCountryCode == null) {
            val thisRegion = validCountryCode(I18NUtil.getCurrentCountry(application!!))
            phoneCountryCode = I18NUtil.getRegionCountryCode(thisRegion)
        }

        // The selection is posted, so it is applied after the spinner has been laid out with its
        // adapter.
        countryCodeSpinner.post { countryCodeSpinner.setSelection(countries.indexOf(phoneCountryCode)) }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding and the view model reference once the view is gone; the binding
        // getter must not be used after this.
        _binding = null
        vm = null
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the phone field runs the same path as the Next button and consumes the event;
        // other actions are passed on.
        return if (v.id == R.id.phone_text && actionId == EditorInfo.IME_ACTION_DONE) {
            doNext()
            true
        } else {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Puts focus back on the phone field each time the fragment resumes.
        DeviceUtil.focusEditText(binding.phoneText, owner!!)
    }

    /**
     * Shows each country code as a flag and its dial prefix; the open dropdown also shows the
     * country name.
     */
    private inner class PhoneFlagsDropdownAdapter(private val context: Context, private val items: List<String>) :
        BaseAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            return getCustomView(position, convertView, parent, true)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return getCustomView(position, convertView, parent, false)
        }

        /**
         * Reuses convertView when one is given and inflates the row layout otherwise; showNames
         * chooses between dropdown rows and the closed spinner view.
         */
        private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup?, showNames: Boolean): View {
            var row = convertView

            if (row == null) {
                val inflater = LayoutInflater.from(context)
                row = inflater.inflate(R.layout.dropdownitem_country_flag_spinner, parent, false)
            }

            val flagImageView = row!!.findViewById<View>(R.id.dropdown_country_flag) as ImageView
            val countryInfoText = row.findViewById<View>(R.id.dropdown_country_code) as TextView

            val code = getItem(position).toString()
            val countryName = I18NUtil.getCountryCodesByName().inverse()[code]

            countryInfoText.text = items[position]
            // A code with no country name gets no flag and an empty label.
            if (countryName == null || countryName.isBlank()) {
                flagImageView.setImageDrawable(null)
                countryInfoText.text = ""
            } else {
                try {
                    flagImageView.setImageDrawable(Flags.forCountry(code))
                    if (showNames) {
                        countryInfoText.text = String.format(
                            "(%1\$s) %2\$s", I18NUtil.getPhonePrefixForCountryCode(code), countryName
                        )
                        // Dropdown rows get right padding equal to their left padding, while the
                        // closed view below sets its right padding to zero.
                        row.setPadding(row.paddingLeft, row.paddingTop, row.paddingLeft, row.paddingBottom)
                    } else {
                        countryInfoText.text = String.format("(%1\$s)", I18NUtil.getPhonePrefixForCountryCode(code))
                        row.setPadding(row.paddingLeft, row.paddingTop, 0, row.paddingBottom)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return row
        }
    }

    companion object {
        private val TAG = THubPhoneVerificationFragment::class.java.simpleName
        private const val DEBUG = false

        /**
         * Shared by every instance and by the adapter; setUpCountryCodes fills it only while it is
         * empty.
         */
        val countries = mutableListOf<String>()

        /**
         * The given arguments are attached to the new fragment unchanged, and they may be null.
         */
        fun newInstance(args: Bundle? = null): THubPhoneVerificationFragment {
            val innerFragment = THubPhoneVerificationFragment()
            innerFragment.arguments = args
            return innerFragment
        }
    }
}
