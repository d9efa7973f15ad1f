/*
 * Shows the signed-in user's profile screen: contact details, church campus and preferred service,
 * and personal info rows built at runtime. Once a church is notified, the fragment observes the
 * user view model, and each user update rebuilds the personal rows, with separators between groups
 * and a placeholder when none apply. Tapping the name swaps in inline first and last name editors.
 * Committing them sends an updated user to the view model, and back while editing returns to the
 * display panel. Edit buttons open edit fragments in the activity's content container with
 * shared-element fade transitions, on a back stack entry tagged "USER_PROFILE".
 */
package com.vallenor.library.features.thub

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.ServicesArea
import com.vallenor.library.area.UserDetailsArea
import com.vallenor.library.databinding.FragmentUserDetailsBinding
import com.vallenor.library.databinding.FragmentUserDetailsPersonalInfoFieldBinding
import com.vallenor.library.databinding.FragmentUserDetailsPersonalInfoSeparatorBinding
import com.vallenor.library.model.Church
import com.vallenor.library.model.User
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.I18NUtil
import com.vallenor.library.util.listOfNotNullOrBlank
import com.google.common.collect.BiMap
import com.google.common.collect.HashBiMap
import java.time.ZoneId
import java.util.Date
import java.util.Locale

class MyDetailsFragment :
    AbstractUserDetailsFragment<UserDetailsArea>() {
    /**
     * Set in onCreateView; reading binding before then throws because of the non-null assertion.
     */
    private var _binding: FragmentUserDetailsBinding? = null
    private val binding get() = _binding!!

    /**
     * Display names in resource order; index i must line up with entry i of the codes array read
     * below.
     */
    private val genders: List<String> by lazy {
        val res = mutableListOf<String>().apply {
            resources
                .getTextArray(R.array.activity_thub_my_details_personal_info_gender_options_names)
                .forEach { name -> add(name.toString()) }
        }
        res
    }
    /**
     * Pairs each display name with the code at the same index, so a codes array longer than the
     * names array throws on genders[index]. HashBiMap rejects a code bound to two different names,
     * throwing IllegalArgumentException. updateUser uses inverse() to turn a stored code back into
     * its name.
     */
    private val genderCodesByName: BiMap<String, String> by lazy {
        val res = HashBiMap.create<String, String>()
        resources
            .getTextArray(R.array.activity_thub_my_details_personal_info_gender_options_codes)
            .forEachIndexed { index, code ->
                res[genders[index]] = code.toString()
            }
        res
    }
    private val maritalStatuses: List<String> by lazy {
        val res = mutableListOf<String>().apply {
            resources
                .getTextArray(R.array.activity_thub_my_details_personal_info_maritalstatus_options_names)
                .forEach { name -> add(name.toString()) }
        }
        res
    }
    /**
     * Built the same way as the gender map, with the same index pairing and duplicate-code rule.
     */
    private val maritalStatusCodesByName: BiMap<String, String> by lazy {
        val res = HashBiMap.create<String, String>()
         resources
            .getTextArray(R.array.activity_thub_my_details_personal_info_maritalstatus_options_codes)
            .forEachIndexed { index, code ->
                res[maritalStatuses[index]] = code.toString()
            }
        res
    }
    /**
     * Keys each available locale's country name in the default locale to its country code;
     * inverse() turns a stored address country code into a displayable name.
     */
    private val countryCodesByName: BiMap<String, String> by lazy {
        val res = HashBiMap.create<String, String>()
        Locale.getAvailableLocales().forEach { locale ->
            res[locale.displayCountry] = locale.country
        }
        res
    }

    /**
     * Starts observing the user only here, with viewLifecycleOwner, so it must run after the view
     * exists. The services row and edit button show only when the church displays services and its
     * services area has a list that is not empty; a null list makes `false == ...isEmpty()` false
     * and hides them. A null church leaves visibility unchanged.
     */
    override fun notifyChurch(newChurch: Church?) {
        super.notifyChurch(newChurch)
        THubManager.getUserViewModel().user.observe(viewLifecycleOwner, ::updateUser)
        if (newChurch != null) {
            val servicesArea = newChurch.getAreaByType("services") as ServicesArea?
            if (newChurch.isDisplayServices && servicesArea != null && false == servicesArea.services?.isEmpty()) {
                binding.churchInfoEditButton.visibility = View.VISIBLE
                binding.churchInfoCard.churchInfoServices.visibility = View.VISIBLE
                val preferedService = ServicesArea.getPreferredServiceTitle(church!!.id)
                binding.churchInfoCard.churchInfoServices.text = preferedService
            } else {
                binding.churchInfoEditButton.visibility = View.GONE
                binding.churchInfoCard.churchInfoServices.visibility = View.GONE
            }
        }
    }

    /**
     * Adds a separator only when rows already exist, so the first group never gets a leading one.
     * For example, gender alone gives one row, while an age plus gender gives age, born-on,
     * separator, gender.
     */
    private fun addSeparator() {
        if (binding.personalInfo.personalInfoFields.childCount > 0) {
            binding.personalInfo.personalInfoFields.addView(
                FragmentUserDetailsPersonalInfoSeparatorBinding
                    .inflate(layoutInflater, binding.personalInfo.personalInfoFields, false)
                    .root
            )
        }
    }

    /**
     * Null or blank text adds nothing, so a code missing from a BiMap produces no row.
     */
    private fun addText(text: String?) {
        if (text.isNullOrBlank()) return
        binding.personalInfo.personalInfoFields.addView(FragmentUserDetailsPersonalInfoFieldBinding.inflate(
            layoutInflater,
            binding.personalInfo.personalInfoFields,
            false
        ).apply {
            root.text = text
        }.root)
    }
    /**
     * Starts in display mode; tapping the name enters edit mode, and the last name's editor action
     * saves and returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userNameView!!.setOnClickListener(::editUsername)
        binding.lastnameEdit.setOnEditorActionListener { _, _, _ ->
            saveAndClearUsernameEdit()
            true
        }
        showInfoPanel()
    }
    /**
     * Requires a signed-in user, since getUser()!! throws otherwise. Copies the typed names onto a
     * clone of the current user, hands it to the view model, then drops focus and hides the
     * editors.
     */
    private fun commitUsername(v: View) {
        val firstname = binding.userFirstnameEdit.text.toString()
        val lastname = binding.lastnameEdit.text.toString()
        val newUser = THubManager.getUser()!!.clone().apply {
            firstName = firstname
            lastName = lastname
        }
        viewModel.updateProfile(newUser)

        v.clearFocus()
        showInfoPanel()
    }

    /**
     * owner must be a ChurchActivity or the cast throws; the keyboard is hidden first so it does
     * not stay over the flow.
     */
    private fun deleteUserAccountPanel() {
        DeviceUtil.hideSoftKeyboard(owner)
        (owner as ChurchActivity).openDeleteAccountFlowFromStart(null)
    }

    /**
     * Each edit panel passes its section label and edit button so they animate as shared elements
     * into the new fragment.
     */
    private fun editChurchInfoPanel() {
        setBottomSheetFragment(
            EditChurchInfoFragment(),
            binding.churchInfoLabel,
            binding.churchInfoEditButton
        )
    }

    private fun editCoreInfoPanel() {
        setBottomSheetFragment(
            EditCoreInfoFragment(),
            binding.coreInfoLabel,
            binding.coreInfoEditButton
        )
    }

    private fun editPersonalInfoPanel() {
        setBottomSheetFragment(
            EditPersonalInfoFragment(),
            binding.personalInfoLabel,
            binding.personalInfoEditButton
        )
    }

    /**
     * Prefills both editors from the current user. INVISIBLE keeps the name's layout space so the
     * header does not shift while the editors show.
     */
    private fun editUsername(v: View) {
        val user = THubManager.getUser()!!
        binding.userFirstnameEdit.setText(user.firstName)
        binding.lastnameEdit.setText(user.lastName)

        userNameView!!.visibility = View.INVISIBLE
        binding.userNameEdit.visibility = View.VISIBLE

        DeviceUtil.focusEditText(binding.userFirstnameEdit, owner)
    }

    /**
     * The name view is the one whose focus is cleared after committing.
     */
    private fun saveAndClearUsernameEdit() {
        commitUsername(userNameView!!)
    }

    /**
     * With keepOldContent true, f is added over this fragment and this fragment's exit transition
     * and exit or pop-enter animations are off, so it stays visible. Otherwise f replaces it.
     * Every call here uses the default, so the replace path runs. The animation arguments are
     * enter, exit, pop enter and pop exit.
     */
    private fun setBottomSheetFragment(f: Fragment, label: View?, cancel: View?, keepOldContent: Boolean = false) {
        val fm = (owner as ChurchActivity).supportFragmentManager
        val ft = fm.beginTransaction()
        ChurchActivity.BOTTOM_SHEET_TYPE.USER_PROFILE.animation.setCustomAnimations(ft)
        // context!! requires the fragment to be attached when an edit panel opens.
        val fadeInTransition = TransitionInflater.from(context!!.applicationContext)
            .inflateTransition(R.transition.fade_in)
        val fadeOutTransition = TransitionInflater.from(context!!.applicationContext)
            .inflateTransition(R.transition.fade_out)
        enterTransition = fadeInTransition
        exitTransition = if (keepOldContent) null else fadeOutTransition
        f.enterTransition = fadeInTransition
        f.exitTransition = fadeOutTransition
        ft.setCustomAnimations(
            R.anim.fade_in,
            if (keepOldContent) 0 else R.anim.fade_out,
            if (keepOldContent) 0 else R.anim.fade_in,
            R.anim.fade_out
        )
            .setReorderingAllowed(true)
            .addSharedElement(profileImageView!!, "profile_image")
            .addSharedElement(userNameView!!, "user_name")
            .addSharedElement(churchNameView!!, "church_name").also {
                // Label and cancel views are shared under their own transition names; null views
                // are skipped.
                label?.let { view ->
                    ft.addSharedElement(view, view.transitionName)
                }
                cancel?.let { view ->
                    ft.addSharedElement(view, view.transitionName)
                }
            }
            .run {
                if (keepOldContent) {
                    add(R.id.authentication_content, f, "USER_PROFILE")
                } else {
                    replace(R.id.authentication_content, f, "USER_PROFILE")
                }
            }
            .addToBackStack("USER_PROFILE")
            .commit()
    }

    /**
     * Returns from name editing to display mode and hides the keyboard; it leaves the editors'
     * text untouched.
     */
    private fun showInfoPanel() {
        DeviceUtil.hideSoftKeyboard(owner)

        userNameView!!.visibility = View.VISIBLE
        binding.userNameEdit.visibility = View.GONE
    }

    /**
     * Consumes back only while a name editor has focus, cancelling the edit without saving;
     * otherwise the parent decides.
     */
    override fun onBackPressed(): Boolean {
        return if (binding.userFirstnameEdit.hasFocus() || binding.lastnameEdit.hasFocus()) {
            showInfoPanel()
            true
        } else super.onBackPressed()
    }

    /**
     * Routes the four buttons registered in onCreateView; other ids go to the parent handler.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.core_info_edit_button -> editCoreInfoPanel()
            R.id.church_info_edit_button -> editChurchInfoPanel()
            R.id.personal_info_edit_button -> editPersonalInfoPanel()
            R.id.delete_user_account_button -> deleteUserAccountPanel()
            else -> super.onClick(v)
        }
    }
    /**
     * A null user hides all content. The personal rows are cleared and rebuilt on every update, so
     * repeated updates do not stack duplicates.
     */
    override fun updateUser(user: User?) {
        super.updateUser(user)
        if (user == null) {
            binding.contentScroll.visibility = View.GONE
            return
        }
        binding.contentScroll.visibility = View.VISIBLE
        //core
        binding.coreInfo.coreInfoEmail.text = user.email
        binding.coreInfo.coreInfoPhone.text = user.phoneNumber

        //church
        binding.churchInfoCard.churchInfoCampus.text = church!!.name
        val preferedService = ServicesArea.getPreferedService(church!!.id)
        // The service row shows only when the church displays services and a preferred service is
        // set and not blank.
        if (church!!.isDisplayServices && !preferedService.isNullOrBlank()) {
            binding.churchInfoCard.churchInfoServices.text = preferedService
            binding.churchInfoCard.churchInfoServices.visibility = View.VISIBLE
        } else {
            binding.churchInfoCard.churchInfoServices.visibility = View.GONE
        }

        //personal
        binding.personalInfo.personalInfoFields.removeAllViews()
        // Birth date gives two rows with no separator between them. The date is turned into a Date
        // at the start of that day in the system zone for the formatter.
        if (null != user.dateOfBirth) {
            addText(getString(R.string.activity_thub_my_details_years_old, user.age))
            addText(getString(
                R.string.activity_thub_my_details_born_on,
                DateUtils.formatMediumDate(
                    context,
                    Date.from(
                        user.dateOfBirth!!.atStartOfDay(ZoneId.systemDefault()).toInstant()
                    )
                )
            ))
        }
        user.gender?.takeIf { member -> member.isNotBlank() }?.let { gender ->
            addSeparator()
            // The stored gender is a code; the inverse map turns it back into its display name.
            addText(genderCodesByName.inverse()[gender])
        }
        user.maritalStatus?.takeIf { maritalStatus -> maritalStatus.isNotBlank() }?.let { maritalStatus ->
            addSeparator()
            // When an anniversary date exists, the status name and formatted date are merged into
            // one string.
            var text = maritalStatusCodesByName.inverse()[maritalStatus]
            if (null != user.maritalAniversaryDate) {
                text = getString(
                    R.string.activity_thub_my_details_marital_status_aniversary,
                    text,
                    DateUtils.formatMediumDate(
                        context,
                        Date.from(
                            user.maritalAniversaryDate!!.atStartOfDay(ZoneId.systemDefault()).toInstant()
                        )
                    )
                )
            }
            addText(text)
        }
        listOfNotNullOrBlank(
            user.addressLine1,
            user.addressLine2,
            user.addressCity,
            user.addressPostCode,
            if ("US" == user.addressCountryCode) I18NUtil.getUsaStatesNamesByCode().get(user.addressState) else user.addressState,
            countryCodesByName.inverse()[user.addressCountryCode]
        )
            .joinToString(separator = "\n") { line -> line }
            .takeIf { address -> !address.isNullOrBlank() }
            ?.let { text ->
                addSeparator()
                addText(text)
            }

        // Shows a placeholder row when no personal field produced one.
        if (binding.personalInfo.personalInfoFields.childCount == 0) {
            addText(getString(R.string.activity_thub_my_details_no_info))
        }
    }

    /**
     * This fragment is the click listener for the edit and delete buttons, dispatched by id in
     * onClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUserDetailsBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { (owner as ChurchActivity)!!.onBackPressed() }
        binding.coreInfoEditButton.setOnClickListener(this)
        binding.churchInfoEditButton.setOnClickListener(this)
        binding.personalInfoEditButton.setOnClickListener(this)
        binding.deleteUserAccountButton.setOnClickListener(this)
        return binding.root
    }

    companion object {
        private val TAG = MyDetailsFragment::class.java.simpleName
        private const val DEBUG = false
        /**
         * Returns a new fragment with the given bundle as its arguments.
         */
        fun newInstance(args: Bundle?): MyDetailsFragment {
            val args = args
            val f = MyDetailsFragment()
            f.setArguments(args)
            return f
        }
    }
}
