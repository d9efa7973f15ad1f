/*
 * Edits the signed-in user's email, phone number and phone country code. onCreateView builds a
 * sorted list of allowed country codes once and wires it into the country-code dropdown through
 * CountryFlagAdapter. It then fills the three fields from the current user, splitting a
 * "+"-prefixed number into its national number and region. commit copies the field texts onto a
 * clone of the current user and sends that clone to the user view model after the base-class
 * commit. The countries list lives in the companion object, so every instance shares the ordering
 * computed the first time a view is created.
 */
package com.vallenor.library.features.thub

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.vallenor.library.R
import com.vallenor.library.features.thub.authflow.THubAuthFlowViewModel
import com.vallenor.library.util.I18NUtil
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.jsramraj.flags.Flags
import java.util.Locale

class EditCoreInfoFragment : AbstractEditUserInfoFragment() {

    private var coreInfoEmailEditView: TextInputLayout? = null
    private var coreInfoPhoneEditView: TextInputLayout? = null
    private var coreInfoPhoneCountryCodeEditView: TextInputLayout? = null

    override fun commit() {
        val email = coreInfoEmailEditView!!.editText!!.text.toString()
        val phone = coreInfoPhoneEditView!!.editText!!.text.toString()
        val phoneCountryCode = coreInfoPhoneCountryCodeEditView!!.editText!!.text.toString()
        val qUser = THubManager.getUser()!!
        // The edits are written to the clone, and that clone is what updateProfile receives.
        val newUser = qUser.clone()
        newUser.email = email
        newUser.phoneNumber = phone
        newUser.phoneCountryCode = phoneCountryCode
        // The base commit runs after the new values have been read from the fields and before the
        // profile update is sent.
        super.commit()
        getUserViewModel()!!.updateProfile(newUser)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The list is built only while it is empty, so its order and the current-country slot
        // reflect the first view creation of any instance.
        if (countries.isEmpty()) {
            // Keeps only the codes that validCountryCode accepts.
            for (country in I18NUtil.getCountryCodesByName().values) {
                if (validCountryCode(country) != null) {
                    countries.add(country)
                }
            }
            val byCountry = I18NUtil.getCountryCodesByName().inverse()
            // Sorts the codes alphabetically by country name, found through the inverted
            // name-to-code map.
            countries.sortWith { o1, o2 -> byCountry[o1]!!.compareTo(byCountry[o2]!!) }

            // Move US near the top of the list
            val usCode = Locale.US.country
            // The US is removed and reinserted at index 1, so the first country by name stays at
            // index 0.
            countries.remove(usCode)
            countries.add(1, Locale.US.country)

            // Inject and de-dupe the current location
            val currentCountry =
                I18NUtil.getRegionCountryCode(validCountryCode(I18NUtil.getCurrentCountry(application!!)))
            // An allowed current country other than the US moves to index 1 and pushes the US to
            // index 2. For example, sorted [A, B, C, US] becomes [A, US, B, C], and with current
            // country C it then becomes [A, C, US, B].
            if (currentCountry != null && usCode != currentCountry) {
                val countryName = I18NUtil.getCountryCodesByName().inverse()[currentCountry]
                countries.remove(currentCountry)
                if (countryName != null && validCountryCode(currentCountry) != null) {
                    countries.add(1, currentCountry)
                }
            }
        }
        val layout = R.layout.fragment_user_details_core_info_edit
        val view =
            super.onCreateView(
                inflater,
                container,
                savedInstanceState,
                layout,
                R.id.core_info_edit_button
            )
        coreInfoEmailEditView = view.findViewById(R.id.core_info_edit_email)
        coreInfoPhoneEditView = view.findViewById(R.id.core_info_edit_phone)
        coreInfoPhoneCountryCodeEditView = view.findViewById(R.id.core_info_edit_phone_country_code)
        // The country-code field's editor is an autocomplete view, so the shared list serves as
        // its dropdown.
        val countryCodeSpinnerView =
            coreInfoPhoneCountryCodeEditView!!.editText!! as AppCompatAutoCompleteTextView
        val adapter = CountryFlagAdapter(
            requireActivity(),
            R.layout.dropdownitem_single_line,
            countries
        )
        countryCodeSpinnerView.setAdapter(adapter)
        val qUser = THubManager.getUser()!!
        coreInfoEmailEditView!!.editText!!.setText(qUser.email)
        val qPhone = qUser.phoneNumber
        // Only a number with a leading "+" is parsed, because parse is called with no default
        // region and so needs the international form.
        if (qPhone != null && qPhone.isNotBlank() && qPhone.startsWith("+")) {
            // First attempt, parse the phone into optional country code + phone number
            // This means we must have a valid country code.
            val instance = PhoneNumberUtil.getInstance()
            // A number that fails to parse is shown as stored, with the stored country code.
            val protoPhoneNumber = try {
                instance.parse(qPhone, null)
            } catch (e: NumberParseException) {
                coreInfoPhoneEditView!!.editText!!.setText(qPhone)
                (coreInfoPhoneCountryCodeEditView!!.editText!! as AutoCompleteTextView).setText(
                    qUser.phoneCountryCode, false
                )
                // Returning here skips the successful-parse branch but keeps the adapter and email
                // already set.
                return view
            }
            coreInfoPhoneEditView!!.editText!!.setText(
                instance.getNationalSignificantNumber(protoPhoneNumber)
            )
            // The region code is set with filtering off, so setting the text does not open the
            // dropdown.
            val qCountry = instance.getRegionCodeForNumber(protoPhoneNumber)
            (coreInfoPhoneCountryCodeEditView!!.editText!! as AutoCompleteTextView).setText(
                qCountry, false
            )
        } else {
            // Otherwise show the stored number and country code as they are
            coreInfoPhoneEditView!!.editText!!.setText(qPhone)
            (coreInfoPhoneCountryCodeEditView!!.editText!! as AutoCompleteTextView).setText(
                qUser.phoneCountryCode, false
            )
        }
        return view
    }

    /**
     * Returns the code unchanged when it is in THubAuthFlowViewModel.VALID_COUNTRY_CODES, and null
     * otherwise; a null input gives null, so nullable lookups can be passed straight in.
     */
    fun validCountryCode(code: String?): String? {
        return if (code != null && THubAuthFlowViewModel.VALID_COUNTRY_CODES.contains(code)) {
            code
        } else {
            null
        }
    }

    /**
     * Shows each code in the list as its flag plus "(prefix) name"; the list items are the country
     * codes themselves.
     */
    private class CountryFlagAdapter(context: Context, resource: Int, objects: List<String>) :
        ArrayAdapter<String?>(context, resource, 0, objects) {

        private val mInflater: LayoutInflater

        init {
            mInflater = LayoutInflater.from(context)
            //Initialize the flags module
            Flags.init(context.applicationContext)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Reuses a recycled row when one is given and inflates the flag layout only otherwise.
            if (null == convertView) {
                convertView = mInflater.inflate(
                    R.layout.dropdownitem_country_flag,
                    parent, false
                )!!
            }
            val flagView = convertView.findViewById<ImageView>(R.id.flag)
            val nameView = convertView.findViewById<TextView>(R.id.name)
            val countryCode = getItem(position)
            val countryName = I18NUtil.getCountryCodesByName().inverse()[countryCode]
            // A code with no known name gets an empty row, with no flag or prefix.
            if (countryName.isNullOrBlank()) {
                flagView.setImageDrawable(null)
                nameView.text = ""
            } else {
                // Errors from the flag or prefix lookup are printed, and the row is returned as it
                // stands.
                try {
                    flagView.setImageDrawable(Flags.forCountry(countryCode))
                    val phonePrefixForCountryCode = I18NUtil.getPhonePrefixForCountryCode(countryCode)
                    nameView.text =
                        String.format(
                            "(%1\$s) %2\$s", phonePrefixForCountryCode, countryName
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return convertView
        }

    }

    companion object {
        private val TAG = EditCoreInfoFragment::class.java.simpleName
        private const val DEBUG = false
        /**
         * Shared by all instances, filled once in onCreateView and not cleared anywhere in this
         * class.
         */
        val countries: MutableList<String> = ArrayList()
    }
}
