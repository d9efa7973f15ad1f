/*
 * Edits the signed-in user's personal details: birth date, gender, marital status with its
 * anniversary date, and a postal address. onCreateView builds the gender, marital-status and
 * country option lists and binds each TextInputLayout. It then wires the date-picker icons and
 * dropdown adapters and copies THubManager.user into the fields, turning stored codes into display
 * names. commit reads the fields back into a clone of that user, turning names into codes and
 * two-digit-year dates into LocalDate values, and sends it to userViewModel.updateProfile only
 * after both dates parse. Choosing a country switches the state field between a list of US states
 * and free text.
 */
package com.vallenor.library.features.thub

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.fragment.app.DialogFragment

import com.vallenor.library.R
import com.vallenor.library.model.User
import com.vallenor.library.util.I18NUtil
import com.google.android.material.textfield.TextInputLayout
import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import com.jsramraj.flags.Flags

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditPersonalInfoFragment : AbstractEditUserInfoFragment() {

  companion object {
    private val TAG = EditPersonalInfoFragment::class.java.simpleName
    private const val DEBUG = false

    /**
     * Shared by every instance through the companion object and filled only by the first
     * onCreateView that finds it empty, so its order stays fixed for the rest of the process.
     */
    val countries: MutableList<String> = mutableListOf()
  }

  private var personalInfoBirthDateEditView: TextInputLayout? = null
  private var personalInfoGenderEditView: TextInputLayout? = null
  private var personalInfoMaritalStatusEditView: TextInputLayout? = null
  private var personalInfoMaritalStatusDateEditView: TextInputLayout? = null
  private var personalInfoAddress1EditView: TextInputLayout? = null
  private var personalInfoAddress2EditView: TextInputLayout? = null
  private var personalInfoCityEditView: TextInputLayout? = null
  private var personalInfoZipEditView: TextInputLayout? = null
  private var personalInfoStateEditView: TextInputLayout? = null
  private var personalInfoCountryEditView: TextInputLayout? = null

  /**
   * Maps each gender display name to its stored code. commit looks names up directly, and
   * onCreateView uses inverse() to show a stored code. A name or code not in the map yields null.
   */
  private val genderCodesByName: BiMap<String, String> = HashBiMap.create()
  /**
   * Display names in resource order, backing the gender dropdown; filled once per fragment
   * instance.
   */
  private val genders: MutableList<String> = mutableListOf()
  private val maritalStatusCodesByName: BiMap<String, String> = HashBiMap.create()
  private val maritalStatuses: MutableList<String> = mutableListOf()

  /**
   * Formats with a two-digit year, so 1987-05-14 shows as 05-14-87. commit and DatePickerFragment
   * parse the same pattern back.
   */
  private fun setInputLayoutDate(bd: Date, inputLayout: TextInputLayout?) {
    val format = SimpleDateFormat("MM-dd-yy", Locale.US)
    inputLayout!!.editText!!.setText(format.format(bd))
  }

  /**
   * For code US the state field becomes a read-only dropdown of state names sorted alphabetically.
   * Any other code, null included, removes the adapter and makes the field ordinary editable text.
   * The field's text is not touched, so callers set it afterwards.
   */
  private fun setUsaStatesAdapter(countryCode: String?) {
    val editText = personalInfoStateEditView!!.editText as AutoCompleteTextView?
    if ("US" == countryCode) {
      val options: MutableList<String> = ArrayList(I18NUtil.usaStatesNamesByCode.values)
      options.sort()
      val adapter =
        ArrayAdapter(
          requireActivity(),
          R.layout.dropdownitem_single_line,
          0,
          options
        )
      editText!!.setAdapter(adapter)
      editText.setCursorVisible(false)
      editText.setFocusable(false)
      editText.setFocusableInTouchMode(false)
      personalInfoStateEditView!!.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
    } else {
      editText!!.setAdapter(null)
      editText.setCursorVisible(true)
      editText.setFocusable(true)
      editText.setFocusableInTouchMode(true)
      personalInfoStateEditView!!.endIconMode = TextInputLayout.END_ICON_NONE
    }
  }

  private fun showDatePickerDialog(textInputLayout: TextInputLayout?) {
    // The dialog is given this fragment and the target layout, so the picked date lands in the
    // field whose icon opened it.
    val newFragment = DatePickerFragment(this, textInputLayout)
    newFragment.show(parentFragmentManager, "datePicker")
  }

  override fun commit() {
    val birthdate = personalInfoBirthDateEditView!!.editText!!.text.toString()
    val gender = personalInfoGenderEditView!!.editText!!.text.toString()
    val maritalStatus = personalInfoMaritalStatusEditView!!.editText!!.text.toString()
    val maritalAniversaryDate =
      personalInfoMaritalStatusDateEditView!!.editText!!.text.toString()
    val address1 = personalInfoAddress1EditView!!.editText!!.text.toString()
    val address2 = personalInfoAddress2EditView!!.editText!!.text.toString()
    val addressCity = personalInfoCityEditView!!.editText!!.text.toString()
    val addressPostCode = personalInfoZipEditView!!.editText!!.text.toString()
    val addressState = personalInfoStateEditView!!.editText!!.text.toString()
    val addressCountryCode = personalInfoCountryEditView!!.editText!!.text.toString()

    // The edits below go to the object returned by clone(), which is what updateProfile receives.
    val u = THubManager.user!!.clone()
    try {
      if (!birthdate.isBlank()) {
        // The yy pattern parses with a base year of 2000, so 05-14-87 first becomes 2087-05-14.
        // Because that is after today, 100 years are taken off, giving 1987-05-14. A blank field
        // leaves dateOfBirth as cloned.
        val dob =
          LocalDate.parse(
            birthdate,
            DateTimeFormatter.ofPattern("MM-dd-yy")
          )
        u.dateOfBirth = if (dob.isAfter(LocalDate.now())) dob.minusYears(100) else dob
      }
    } catch (e: Exception) {
      // On a bad date the error dialog shows and the method returns before super.commit and
      // updateProfile, so nothing is sent.
      e.printStackTrace()
      showErrorDialog(
        "Invalid Date of Birth",
        "The date provided is not valid."
      )
      return
    }
    // Text that is not one of the resource names, empty text included, maps to null.
    u.gender = genderCodesByName[gender]
    u.maritalStatus = maritalStatusCodesByName[maritalStatus]
    try {
      if (!maritalAniversaryDate.isBlank()) {
        val maDate =
          LocalDate.parse(
            maritalAniversaryDate,
            DateTimeFormatter.ofPattern("MM-dd-yy")
          )
        u.maritalAniversaryDate =
          if (maDate.isAfter(LocalDate.now())) maDate.minusYears(100) else maDate
      }
    } catch (e: Exception) {
      e.printStackTrace()
      showErrorDialog(
        "Invalid Marital Status Aniversary date",
        "The date provided is not valid."
      )
      return
    }
    u.addressLine1 = address1
    u.addressLine2 = address2
    u.addressCity = addressCity
    u.addressPostCode = addressPostCode
    // The country field holds a display name. For the USA the state field holds a state name,
    // turned back into its code through the inverse map, while other countries keep the typed
    // text.
    if ("US" == I18NUtil.countryCodesByName[addressCountryCode]) {
      u.addressState = I18NUtil.usaStatesNamesByCode.inverse()[addressState]
    } else {
      u.addressState = addressState
    }
    u.addressCountryCode = I18NUtil.countryCodesByName[addressCountryCode]
    // Reached only after both dates have parsed, and before the update is sent.
    super.commit()
    userViewModel!!.updateProfile(u)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // genders
    if (genders.isEmpty()) {
      // Codes and names are paired by index, so the names array needs at least as many entries as
      // codes. HashBiMap.put rejects a code already bound to a different name.
      val codes = resources.getTextArray(R.array.activity_thub_my_details_personal_info_gender_options_codes)
      val names = resources.getTextArray(R.array.activity_thub_my_details_personal_info_gender_options_names)
      for (i in codes.indices) {
        genders.add(names[i].toString())
        genderCodesByName[names[i].toString()] = codes[i].toString()
      }
    }
    // marital statuses
    if (maritalStatuses.isEmpty()) {
      val codes = resources.getTextArray(R.array.activity_thub_my_details_personal_info_maritalstatus_options_codes)
      val names = resources.getTextArray(R.array.activity_thub_my_details_personal_info_maritalstatus_options_names)
      for (i in codes.indices) {
        maritalStatuses.add(names[i].toString())
        maritalStatusCodesByName[names[i].toString()] = codes[i].toString()
      }
    }
    // countries: sorted, with the device region's country and the USA placed near the top
    if (countries.isEmpty()) {
      // After both names are removed and the list is sorted, add(1, ...) needs at least one entry
      // left. With sorted names [A, B, C] and a device-region name R, the USA name goes to index 1
      // and R then takes index 1, giving [A, R, USA, B, C]. When the region is the USA or has no
      // name, only the USA name is placed.
      countries.addAll(I18NUtil.countryCodesByName.keys)
      val usa = Locale.US.displayCountry
      val deviceRegionCountry = I18NUtil.getRegionCountryCode(I18NUtil.getCurrentCountry(application!!))
      val deviceRegionCountryName = I18NUtil.countryCodesByName.inverse()[deviceRegionCountry]
      countries.remove(usa)
      countries.remove(deviceRegionCountryName)
      countries.sort()
      countries.add(1, usa)
      if (deviceRegionCountryName != null && usa != deviceRegionCountryName) {
        countries.add(1, deviceRegionCountryName)
      }
    }

    // The superclass overload inflates the layout and handles the edit button. Every field below
    // is looked up in the view it returns.
    val mainView =
      super.onCreateView(
        inflater,
        container,
        savedInstanceState,
        R.layout.fragment_user_details_personal_info_edit,
        R.id.personal_info_edit_button
      )
    // birthdate
    personalInfoBirthDateEditView = mainView.findViewById(R.id.personal_info_edit_birthdate)
    // gender
    personalInfoGenderEditView = mainView.findViewById(R.id.personal_info_edit_gender)
    // maritalstatus
    personalInfoMaritalStatusEditView =
      mainView.findViewById(R.id.personal_info_edit_maritalstatus)
    // maritalstatusdate
    personalInfoMaritalStatusDateEditView =
      mainView.findViewById(R.id.personal_info_edit_maritalstatusdate)
    // address1
    personalInfoAddress1EditView = mainView.findViewById(R.id.personal_info_edit_address)
    // address2
    personalInfoAddress2EditView = mainView.findViewById(R.id.personal_info_edit_address2)
    // city
    personalInfoCityEditView = mainView.findViewById(R.id.personal_info_edit_city)
    // zip
    personalInfoZipEditView = mainView.findViewById(R.id.personal_info_edit_zip)
    // state
    personalInfoStateEditView = mainView.findViewById(R.id.personal_info_edit_state)
    // country
    ///Autocomplete to select country
    personalInfoCountryEditView = mainView.findViewById(R.id.personal_info_edit_country)
    // listeners
    // birthdate
    personalInfoBirthDateEditView!!.setEndIconOnClickListener {
      showDatePickerDialog(
        personalInfoBirthDateEditView
      )
    }
    // gender
    val genderEditText = personalInfoGenderEditView!!.editText as AppCompatAutoCompleteTextView?
    var adapter =
      ArrayAdapter(
        requireActivity(),
        R.layout.dropdownitem_single_line,
        0,
        genders
      )
    genderEditText!!.setAdapter(adapter)
    // marital status
    val maritalStatusEditText =
      personalInfoMaritalStatusEditView!!.editText as AppCompatAutoCompleteTextView?
    adapter =
      ArrayAdapter(
        requireActivity(),
        R.layout.dropdownitem_single_line,
        0,
        maritalStatuses
      )
    maritalStatusEditText!!.setAdapter(adapter)
    // marital status date
    personalInfoMaritalStatusDateEditView!!.setEndIconOnClickListener {
      showDatePickerDialog(
        personalInfoMaritalStatusDateEditView
      )
    }
    // state
    val stateEditText = personalInfoStateEditView!!.editText as AppCompatAutoCompleteTextView?
    // country
    val countryEditText = personalInfoCountryEditView!!.editText as AppCompatAutoCompleteTextView?
    // state&country
    val countriesAdapter =
      CountryFlagAdapter(
        requireActivity(),
        R.layout.dropdownitem_country_flag,
        countries
      )
    countryEditText!!.setAdapter(countriesAdapter)
    // Only picking an entry from the list switches the state field's mode; typing a country name
    // without picking it does not.
    countryEditText.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
      val countryName = countriesAdapter.getItem(position)
      val countryCode = I18NUtil.countryCodesByName[countryName]
      setUsaStatesAdapter(countryCode)
    }
    // populate
    val u: User = THubManager.user!!
    // The stored LocalDate is turned into a Date at local midnight only so it can go through the
    // SimpleDateFormat in setInputLayoutDate.
    if (u.dateOfBirth != null) {
      val bd: Date =
        Date.from(Instant.from(u.dateOfBirth!!.atStartOfDay(ZoneId.systemDefault())))
      setInputLayoutDate(bd, personalInfoBirthDateEditView)
    } else {
      personalInfoBirthDateEditView!!.editText!!.setText(null)
    }
    // Passing false keeps the dropdown from filtering and opening while the saved value is shown.
    // An unknown code shows as empty.
    genderEditText.setText(genderCodesByName.inverse()[u.gender], false)
    maritalStatusEditText.setText(maritalStatusCodesByName.inverse()[u.maritalStatus], false)
    if (u.maritalAniversaryDate != null) {
      val bd: Date =
        Date.from(Instant.from(u.maritalAniversaryDate!!.atStartOfDay(ZoneId.systemDefault())))
      setInputLayoutDate(bd, personalInfoMaritalStatusDateEditView)
    } else {
      personalInfoMaritalStatusDateEditView!!.editText!!.setText(null)
    }
    personalInfoAddress1EditView!!.editText!!.setText(u.addressLine1)
    personalInfoAddress2EditView!!.editText!!.setText(u.addressLine2)
    personalInfoCityEditView!!.editText!!.setText(u.addressCity)
    personalInfoZipEditView!!.editText!!.setText(u.addressPostCode)
    // The adapter is chosen before the state text is set. For a US address the stored state code
    // is shown as its name in the dropdown field, and for other countries the stored text is shown
    // as is.
    setUsaStatesAdapter(u.addressCountryCode)
    stateEditText!!.setText(if ("US" == u.addressCountryCode) I18NUtil.usaStatesNamesByCode[u.addressState] else u.addressState, false)
    countryEditText.setText(I18NUtil.countryCodesByName.inverse()[u.addressCountryCode], false)

    personalInfoBirthDateEditView!!.requestFocus()
    return mainView
  }

  /**
   * This dialog keeps direct references to the owning fragment and its input layout. It writes the
   * picked date back through setInputLayoutDate. Recreated by the system without them (the device
   * turned), it closes; the field's icon opens it again.
   */
  class DatePickerFragment(
    private val fragment: EditPersonalInfoFragment? = null,
    private val textInputLayout: TextInputLayout? = null
  ) :
    DialogFragment(), DatePickerDialog.OnDateSetListener {

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      if (fragment == null) {
        // With showsDialog off, no dialog is built, so onCreateDialog never dereferences the
        // missing textInputLayout before dismiss removes the fragment.
        showsDialog = false
        dismiss()
      }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      // Use the current date as the default date in the picker
      val c = Calendar.getInstance()

      // -1 marks that no date was parsed. val1M stays 1-based until the DatePickerDialog call
      // subtracts one.
      var val1Y: Int = -1
      var val1M: Int = 0
      var val1Day: Int = 1

      val date: CharSequence? =
        if (textInputLayout!!.editText!!.getText() != null) {
          textInputLayout.editText!!.text.toString()
        } else {
          null
        }
      if (date != null && date.length > 0) {
        // Get the date in a proper format.
        val v =
          DateTimeFormatter.ofPattern("MM-dd-yy").parse(date)

        // Parsing 05-14-87 gives year 2087, month 5, day 14. The year is after the current one, so
        // the picker opens on 1987-05-14. Text that does not match MM-dd-yy makes the parse above
        // throw.
        val1Y = v[ChronoField.YEAR]
        val1M = v[ChronoField.MONTH_OF_YEAR]
        val1Day = v[ChronoField.DAY_OF_MONTH]
        if (val1Y > c[Calendar.YEAR]) {
          val1Y -= 100
        }
      }
      if (val1Y == -1) {
        val1Y = c[Calendar.YEAR]
        // Calendar months are 0-based; val1M holds a 1-based month
        val1M = c[Calendar.MONTH] + 1
        val1Day = c[Calendar.DAY_OF_MONTH]
      }

      val dialog = DatePickerDialog(requireActivity(), this, val1Y, val1M - 1, val1Day)
      // Days after today cannot be picked, in line with commit pulling future two-digit years back
      // a century.
      dialog.datePicker.setMaxDate(c.timeInMillis)
      return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
      val bd: Date =
        Date.from(Instant.from(LocalDate.of(year, month + 1, day).atStartOfDay(ZoneId.systemDefault())))
      // The !! depends on onCreate having dismissed any instance recreated without its fragment.
      fragment!!.setInputLayoutDate(bd, textInputLayout)
    }
  }

  private class CountryFlagAdapter(
    context: Context,
    resource: Int,
    objects: List<String>
  ) :
    ArrayAdapter<String?>(context, resource, 0, objects) {
    private val mInflater: LayoutInflater

    init {
      this.mInflater = LayoutInflater.from(context)
      // The flag library is initialised with the application context every time an adapter is
      // built.
      Flags.init(context.applicationContext)
    }

    override fun getView(pos: Int, view: View?, parent: ViewGroup): View {
      // A recycled row is reused; otherwise the flag row layout is inflated.
      val curView = view ?: mInflater.inflate(R.layout.dropdownitem_country_flag, parent, false)
      val image: ImageView = curView.findViewById(R.id.flag)
      val text: TextView = curView.findViewById(R.id.name)
      val inputText = getItem(pos)
      if (inputText != null && !inputText.isBlank()) {
        try {
          // The row shows a country name, and its code is looked up to get the flag. If anything
          // here throws, the stack trace is printed and the row is returned without the new flag
          // or name.
          val countryCode = I18NUtil.countryCodesByName[inputText]
          image.setImageDrawable(Flags.forCountry(countryCode))
          text.text = inputText
        } catch (e: Exception) {
          e.printStackTrace()
        }
      } else {
        // Null or blank entries clear both views, so a recycled row shows nothing.
        image.setImageDrawable(null)
        text.text = ""
      }
      return curView
    }
  }
}
