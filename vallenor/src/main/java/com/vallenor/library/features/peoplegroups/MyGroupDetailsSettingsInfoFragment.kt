/*
 * Shows a people group's details (header image, name, privacy, description, meeting and leaders)
 * and lets a leader edit and save them or a member leave the group. Once notifyChurch receives a
 * church, the fragment observes the activity's view model: onGroupChange fills the read-only
 * views, and onGroupJoinStateChange drives the save and leave buttons. The edit button switches
 * editMode between showEditMode and hideEditMode, and onSaveButtonClick turns the edited fields
 * into an UpdateGroupDataDTO that carries only changed values. The cached group,
 * selectedHeaderImage and previousJoinState are shared by these paths, and the binding exists only
 * between onCreateView and onDestroyView.
 */
package com.vallenor.library.features.peoplegroups

import android.app.Dialog
import android.app.TimePickerDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TimePicker

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.databinding.FragmentGroupMyDetailsInfoBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.common.mediapicker.MediaPickerActivity
import com.vallenor.library.model.Church
import com.vallenor.library.model.GroupMeeting
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.Animation
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.FileUtils
import com.vallenor.library.util.logD
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView

import java.text.ParsePosition
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date

class MyGroupDetailsSettingsInfoFragment : AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>() {

    /**
     * Backing fields for the view binding and the leaders list; they are set in onCreateView and
     * cleared in onDestroyView, so the non-null getters below may only be read while the view
     * exists.
     */
    private var _binding: FragmentGroupMyDetailsInfoBinding? = null
    private var _recycler: RecyclerView? = null
    private val binding get() = _binding!!
    private val recycler get() = _recycler!!

    /**
     * Flipped only by onEditButtonClick; setGroupHeaderImage reads it to decide whether the
     * remove-image button may appear.
     */
    private var editMode = false
    /**
     * Latest group from the view model, cached so edit mode, save and the join-state messages can
     * compare against or show its values.
     */
    private var group: PeopleGroup? = null
    /**
     * Taken from the owning activity in notifyChurch; onLeaveButtonClick and onSaveButtonClick
     * read it, so they depend on notifyChurch having run first.
     */
    lateinit var viewModel: UserGroupViewModel

    /**
     * Last join state acted on; it filters repeated states and gates the leave button, which only
     * asks for confirmation while this is JOINED.
     */
    private var previousJoinState: PeopleGroup.JOIN_STATE? = null

    private val loadAnimation: AnimatedVectorDrawableCompat by lazy { createLoadAnimation() }

    private val weekDaysLabels: Array<String> by lazy { initWeekDayLabels() }

    /**
     * Value sent as the new avatar: the loaded image URL (no change), a base64 data URL of a
     * picked image, or a single space meaning the default image was chosen.
     */
    private var selectedHeaderImage: String? = ""

    /**
     * Labels are built in the map's iteration order, so a label's index lines up with its position
     * among the map entries.
     */
    private val frequencyLabels: Array<String> by lazy { initFrequencyLabels() }
    /**
     * Maps stored frequency keys to their display strings; onGroupChange uses it to show the
     * current meeting frequency.
     */
    private val frequency = mapOf(
        "not_specified" to R.string.peoplegroups_details_meeting_frequency_selector_notspecified,
        "weekly"        to R.string.peoplegroups_details_meeting_frequency_selector_weekly,
        "biWeekly"      to R.string.peoplegroups_details_meeting_frequency_selector_biWeekly,
        "monthly"       to R.string.peoplegroups_details_meeting_frequency_selector_monthly
    )

    /**
     * Picker restricted to still images, cropped to a fixed 3:2 rectangle and written as JPEG at
     * quality 90. The minimum crop of 300 by 200 and the maximum of 99999 by 66666 both keep that
     * ratio; for example, a 900 by 600 selection is accepted, while fixAspectRatio stops the user
     * from dragging to another shape.
     */
    private val mediaPickerOptions: MediaPickerActivity.MediaPickerOptions =
        MediaPickerActivity.MediaPickerOptions().apply {
            setAllowTypeGiphy(false)
            setAllowTypeVideo(false)
            setCropOptions(CropImageOptions().apply {
                scaleType                       = CropImageView.ScaleType.FIT_CENTER
                cropShape                       = CropImageView.CropShape.RECTANGLE
                guidelines                      = CropImageView.Guidelines.ON_TOUCH
                aspectRatioX                    = 3
                aspectRatioY                    = 2
                maxZoom                         = 4
                autoZoomEnabled                 = false
                multiTouchEnabled               = false
                centerMoveEnabled               = true
                showCropOverlay                 = true
                allowFlipping                   = true
                snapRadius                      = 3f
                touchRadius                     = 48f
                initialCropWindowPaddingRatio   = 0.1f
                borderLineThickness             = 4f
                borderLineColor                 = Color.argb(150/*alpha*/,0/*red*/,0/*green*/,0/*blue*/)
                borderCornerThickness           = 0f
                borderCornerOffset              = 0f
                borderCornerLength              = 0f
                borderCornerColor               = Color.DKGRAY
                guidelinesThickness             = 0f
                guidelinesColor                 = Color.DKGRAY
                backgroundColor                 = Color.argb(150, 66, 66, 66)
                minCropWindowWidth              = 300
                minCropWindowHeight             = 200
                minCropResultWidth              = 300
                minCropResultHeight             = 200
                maxCropResultWidth              = 99999
                maxCropResultHeight             = 66666
                activityTitle                   = ""
                activityMenuIconColor           = 0
                customOutputUri                 = null
                outputCompressFormat            = Bitmap.CompressFormat.JPEG
                outputCompressQuality           = 90
                outputRequestWidth              = 0
                outputRequestHeight             = 0
                outputRequestSizeOptions        = CropImageView.RequestSizeOptions.RESIZE_INSIDE
                initialCropWindowRectangle      = null
                initialRotation                 = 0
                allowCounterRotation            = false
                flipHorizontally                = false
                flipVertically                  = false
                cropMenuCropButtonTitle         = null
                cropMenuCropButtonIcon          = 0
                allowRotation                   = true
                noOutputImage                   = false
                fixAspectRatio                  = true
            })
        }

    /**
     * Handles the picked image. setGroupHeaderImage first shows the URI and stores it in
     * selectedHeaderImage; the next line must come after it, because it replaces that value with
     * the base64 data URL that save sends. Reversing them would leave the bare URI in
     * selectedHeaderImage. A null result (picker cancelled) changes nothing.
     */
    private val mediaPickerLauncher = registerForActivityResult(MediaPickerActivity.PickMedia()) { media ->
        "MediaPickerLaucher  media: $media".logD()
        media?.let { medium ->
            setGroupHeaderImage(church!!, medium.imageUri.toString())
            selectedHeaderImage = getBase64Image(medium.imageUri.toString())
        }
    }

    /**
     * Created lazily on first use, so they wrap the card and button views of the binding that
     * exists at that moment.
     */
    private val meetingCardAnimator by lazy { Animation.showHide(binding.meetingCard) }
    private val leadersCardAnimator by lazy { Animation.showHide(binding.leadersCard) }
    private val buttonsAnimator by lazy { Animation.swap(binding.leaveButton, binding.saveButton) }

    /**
     * Runs when the hosting area supplies a church; a null church leaves the screen as is. It
     * reads the binding and viewLifecycleOwner, so it expects the view to exist, and it is where
     * the view model observers and the refresh and header-image listeners are attached.
     */
    override fun notifyChurch(newChurch: Church?) {
        super.notifyChurch(newChurch)
        if (newChurch == null) return

        val binding = binding ?: return
        viewModel = (owner!! as PeopleGroupDetailsActivity).viewModel
        viewModel.group.observe(viewLifecycleOwner, onGroupChange)
        viewModel.joinStatus.observe(viewLifecycleOwner, onGroupJoinStateChange)

        binding.swipeRefresh.setColorSchemeColors(newChurch.themeColor)
        // The spinner is cleared at once; fresh data shows up later through the group observer
        // rather than through the refresh indicator.
        binding.swipeRefresh.setOnRefreshListener {
            binding.swipeRefresh.isRefreshing = false
            viewModel.refreshGroup()
        }

        // HEADER IMAGE
        binding.headerImageSelectButton.setOnClickListener {
            DeviceUtil.hideSoftKeyboard(owner)
            mediaPickerLauncher.launch(mediaPickerOptions)
        }
        // Removing resets the preview to the default picture and sets selectedHeaderImage to the
        // single-space marker, which save then sends as the new avatar.
        binding.headerImageRemoveButton.setOnClickListener {
            showDefaultImageState(binding)
        }
    }

    /**
     * Fills the read-only views from each non-null group; a null group is ignored, so the last
     * shown values stay. It also prefills the meeting edit fields and hides them, so an update
     * that arrives during edit mode hides those fields again.
     */
    private val onGroupChange = Observer<PeopleGroup?> { val group = it ?: return@Observer
        this.group = group
        setGroupHeaderImage(church!!, group.imageURL)
        // Only leaders see the edit button; it stays hidden for everyone else from onCreateView
        // on.
        binding.editButton.isVisible = group.amILeader

        with(binding) {
            name.text = group.title

            if (group.isPrivate) {
                privateTitle.setText(R.string.peoplegroups_details_private_group)
                privateTitle.setCompoundDrawablesWithIntrinsicBounds(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_private, null), /*left*/
                    null/*top*/,
                    null/*right*/,
                    null/*bottom*/)
                privateDescription.setText(R.string.peoplegroups_details_private_group_description)
            } else {
                privateTitle.setText(R.string.peoplegroups_details_public_group)
                // Clears the lock icon set for private groups, so a group that turns public does
                // not keep it.
                privateTitle.setCompoundDrawables(null, null, null, null)
                privateDescription.setText(R.string.peoplegroups_details_public_group_description)
            }

            if (group.summary.isNotBlank()) {
                descriptionCard.visibility = View.VISIBLE
                description.text = group.summary
            } else {
                descriptionCard.visibility = View.GONE
            }

            if (group.meeting != null) {
                meetingCard.visibility = View.VISIBLE
                meetingInfo.visibility = View.VISIBLE
                meetingInfo.text = group.meetingString
                editMeetingInfoDay.visibility = View.GONE
                editMeetingInfoTime.visibility = View.GONE
                editMeetingInfoFrequency.visibility = View.GONE
                // The day is stored as a key of GroupMeeting.weekDays and shown as its string;
                // save maps the label back to a key by its position in weekDaysLabels.
                editMeetingInfoDay.editText!!.setText(
                    getString(GroupMeeting.weekDays[group.meeting!!.day]!!)
                )
                // The time button text is later parsed back with the same locale time format, both
                // by TimePickerFragment and on save, so it must stay in that format.
                // A meeting time that did not parse shows as not specified.
                editMeetingInfoTime.text = group.meeting!!.timeAsDate
                    ?.let { DateFormat.getTimeFormat(context).format(it) }
                    ?: getString(R.string.peoplegroups_details_meeting_frequency_selector_notspecified)
                // Each click builds a new picker bound to this button; the picker reads the
                // current text to start at that time and writes the chosen time back into the
                // button.
                editMeetingInfoTime.setOnClickListener {
                    TimePickerFragment(editMeetingInfoTime)
                        .show(parentFragmentManager, FRAGMENT_TAG_TIME_PICKER)
                }
                editMeetingInfoFrequency.editText!!.setText(
                    getString(frequency[group.meeting!!.frequency]!!)
                )
            } else {
                meetingCard.visibility = View.GONE
            }

            if (group.leaders.isNotEmpty()) {
                leadersCard.visibility = View.VISIBLE
                // A new adapter is built for every group update, so the leaders list always
                // matches the latest group.
                groupLeaders.adapter = GroupsDetailsLeadersListAdapter(this@MyGroupDetailsSettingsInfoFragment, group.leaders)
            } else {
                leadersCard.visibility = View.GONE
            }

            TAG.logD { "onGroupChange() editmode : $editMode" }
        }
    }

    /**
     * Shows the bundled default picture and marks the choice with the single-space value in
     * selectedHeaderImage, which onSaveButtonClick treats as no change when the group had no
     * image.
     */
    private fun showDefaultImageState(binding: FragmentGroupMyDetailsInfoBinding) {
        selectedHeaderImage = " "
        Glide.with(this)
            .load(R.drawable.bg_groups_default)
            .centerCrop()
            .into(binding.headerImagePreview)
        binding.headerImageSelectButton.text = getString(R.string.peoplegroups_details_header_image_choose_button)
        binding.defaultLabel.visibility = View.VISIBLE
        binding.headerImageRemoveButton.visibility = View.GONE
    }

    /**
     * Tints the gradient overlay with the church theme colour, then shows either the default state
     * (null or blank URL) or the remote image. For a real URL it also records that URL in
     * selectedHeaderImage, so a later save sees no avatar change unless the user picks or removes
     * an image.
     */
    private fun setGroupHeaderImage(church: Church, imageURL: String?) {
        binding.headerImageGradient.setColorFilter(church.themeColor, PorterDuff.Mode.SRC_IN)
        if (imageURL.isNullOrBlank()) {
            showDefaultImageState(binding)
        } else {
            Glide.with(this)
                .load(imageURL)
                .centerCrop()
                .into(binding.headerImagePreview)
            binding.headerImageSelectButton.text = getString(R.string.peoplegroups_details_header_image_replace_button)
            binding.defaultLabel.visibility = View.GONE
            // The remove button is only revealed while editing; hideEditMode hides it again after
            // this call.
            if (editMode) {
                binding.headerImageRemoveButton.visibility = View.VISIBLE
            }
            selectedHeaderImage = imageURL
        }
    }

    /**
     * Leaves edit mode without saving: the view fields are shown again from the cached group and
     * the edit fields are hidden. Calling setGroupHeaderImage with the stored URL also drops any
     * picked or removed image from selectedHeaderImage.
     */
    private fun hideEditMode() {
        "hideEditMode() editmode : $editMode".logD()

        binding.swipeRefresh.isEnabled = true
        DeviceUtil.hideSoftKeyboard(owner)
        binding.editButton.setText(R.string.edit)
        binding.name.visibility = View.VISIBLE
        binding.editName.visibility = View.GONE

        binding.privateDescription.visibility = View.VISIBLE
        binding.privateSwitchContainer.visibility = View.GONE
        setGroupHeaderImage(church!!, group?.imageURL)
        binding.headerImageSelectButton.visibility = View.GONE
        binding.headerImageRemoveButton.visibility = View.GONE

        binding.meetingInfo.visibility = View.VISIBLE
        binding.editMeetingInfoDay.visibility = View.GONE
        binding.editMeetingInfoTime.visibility = View.GONE
        binding.editMeetingInfoFrequency.visibility = View.GONE

        // Shows the description card only when the stored summary has text; a null group counts as
        // no summary.
        binding.descriptionCard.isVisible = group?.summary?.isBlank() == false
        binding.description.visibility = View.VISIBLE
        binding.editDescription.visibility = View.GONE

        // Save becomes visible here, the first time edit mode is left; the swap animator then sets
        // which of leave or save is shown.
        binding.saveButton.visibility = View.VISIBLE

        leadersCardAnimator.show()
        buttonsAnimator.show()
    }

    /**
     * Enters edit mode by copying the cached group into the input fields. Refresh is switched off
     * because a group update would run onGroupChange, which hides the meeting edit fields while
     * the user is editing.
     */
    private fun showEditMode() {
        "showEditMode() editmode : $editMode".logD()

        binding.swipeRefresh.isEnabled = false
        binding.editButton.setText(R.string.cancel)
        binding.name.visibility = View.GONE
        binding.editName.visibility = View.VISIBLE
        binding.editName.editText!!.setText(group?.title)
        binding.editName.requestFocus()

        binding.headerImageSelectButton.visibility = View.VISIBLE
        binding.headerImageRemoveButton.visibility = View.VISIBLE

        binding.privateDescription.visibility = View.GONE
        binding.privateSwitchContainer.visibility = View.VISIBLE
        binding.privateSwitch.isChecked = group?.isPrivate ?: false

        // Meeting fields are only editable for groups that already have a meeting; save builds no
        // meeting otherwise.
        if (group!!.meeting != null) {
            binding.meetingInfo.visibility = View.GONE
            binding.editMeetingInfoDay.visibility = View.VISIBLE
            binding.editMeetingInfoTime.visibility = View.VISIBLE
            binding.editMeetingInfoFrequency.visibility = View.VISIBLE
            (binding.editMeetingInfoDay.editText as MaterialAutoCompleteTextView)
                .setAdapter(
                    ArrayAdapter(
                        requireContext(),
                        R.layout.dropdownitem_single_line,
                        0,
                        weekDaysLabels)
                )
            (binding.editMeetingInfoFrequency.editText as MaterialAutoCompleteTextView)
                .setAdapter(
                    ArrayAdapter(
                        requireContext(),
                        R.layout.dropdownitem_single_line,
                        0,
                        frequencyLabels)
                )
        }

        binding.descriptionCard.visibility = View.VISIBLE
        binding.description.visibility = View.GONE
        binding.editDescription.visibility = View.VISIBLE
        binding.editDescription.editText!!.setText(group?.summary)

        leadersCardAnimator.hide()
        buttonsAnimator.hide()
    }

    /**
     * Updates the leave and save buttons from the view model's join state. A state is handled only
     * once group and church are known, and a state equal to the last one handled is skipped.
     * Because previousJoinState changes only inside this check, a state that arrives before the
     * group is not recorded.
     */
    private val onGroupJoinStateChange = Observer<PeopleGroup.JOIN_STATE> {
        if (previousJoinState != it && group != null && church != null) {

            previousJoinState = it;

            binding.leaveButton.visibility = View.VISIBLE
            when(it) {
                PeopleGroup.JOIN_STATE.SAVING -> {
                    // The same loading drawable serves both buttons; a state for either button
                    // restarts it on that button.
                    binding.saveButton.icon = loadAnimation
                    binding.saveButton.text = ""
                    loadAnimation.start()
                }
                PeopleGroup.JOIN_STATE.SAVED -> {
                    binding.saveButton.icon = null
                    binding.saveButton.setText(R.string.save)
                    loadAnimation.stop()
                    (owner!! as PeopleGroupDetailsActivity).showSnackBar(
                        getString(R.string.peoplegroups_details_info_update_success_title),
                        getString(R.string.peoplegroups_details_info_update_success_message))
                }
                PeopleGroup.JOIN_STATE.SAVE_ERROR -> {
                    binding.saveButton.icon = null
                    binding.saveButton.setText(R.string.save)
                    loadAnimation.stop()
                }
                PeopleGroup.JOIN_STATE.JOINING -> {
                    binding.leaveButton.icon = loadAnimation
                    binding.leaveButton.text = ""
                    loadAnimation.start()
                }
                PeopleGroup.JOIN_STATE.JOINED -> {
                    binding.leaveButton.icon = null
                    binding.leaveButton.setText(R.string.peoplegroups_details_info_leave_group_button)
                }
                PeopleGroup.JOIN_STATE.NOT_JOINED -> {
                    // A checkmark marks a finished leave; from now on the leave button does
                    // nothing, because previousJoinState is no longer JOINED.
                    binding.leaveButton.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_checkmark_24, null )
                    binding.leaveButton.setText(R.string.peoplegroups_details_info_group_left_button)
                    (owner!! as PeopleGroupDetailsActivity)
                        .showSnackBar(
                            getString(R.string.peoplegroups_details_info_leave_success_title),
                            getString(R.string.peoplegroups_details_info_leave_success_message, group!!.title))
                }
                PeopleGroup.JOIN_STATE.LEAVING -> {
                    binding.leaveButton.icon = loadAnimation
                    loadAnimation.start()
                    binding.leaveButton.setText(R.string.peoplegroups_details_info_leaving_button)
                }
                PeopleGroup.JOIN_STATE.PENDING_APPROVAL -> {
                    binding.leaveButton.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_pending_16, null )
                    binding.leaveButton.setText(R.string.peoplegroups_details_info_pending_approval_button)
                }
                else -> Unit
            }
        }
    }

    /**
     * Built lazily on first use from the owner context, so the first SAVING, JOINING or LEAVING
     * state needs the owner to be attached.
     */
    private fun createLoadAnimation(): AnimatedVectorDrawableCompat {
        return AnimatedVectorDrawableCompat.create(owner!!, R.drawable.avd_loading)!!
            .apply {
                registerAnimationCallback(object : Animatable2Compat.AnimationCallback(){
                    override fun onAnimationStart(drawable: Drawable) {
                        super.onAnimationStart(drawable)
                    }

                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)
                    }
                })
            }
    }

    /**
     * Resolves each week-day string resource in the map's iteration order; index i matches the
     * i-th key, which is how save turns a label back into a day key.
     */
    private fun initWeekDayLabels(): Array<String> = GroupMeeting.weekDays.values
        .map { getString(it) }
        .toTypedArray()

    private fun initFrequencyLabels(): Array<String> = frequency.values
        .map { getString(it) }
        .toTypedArray()

    /**
     * The target button is held as a constructor field, which saved state does not keep; recreated
     * by the system without it (the device turned), the dialog closes and the button opens it again.
     */
    class TimePickerFragment(private val editMeetingInfoTime: MaterialButton? = null)
        : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A picker recreated without its target button cannot show or report a time, so it
            // turns off dialog creation before dismissing. This keeps onCreateDialog, which reads
            // the button, from running.
            if (editMeetingInfoTime == null) {
                showsDialog = false
                dismiss()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            // Rebuilds the current hour and minute by parsing the shown text in the locale time
            // format; with no time shown the picker starts at the current time.
            val time = LocalDateTime.ofInstant(
                (DateFormat
                    .getTimeFormat(context)
                    .parse(editMeetingInfoTime!!.text.toString(), ParsePosition(0)) ?: Date())
                    .toInstant(),
                ZoneId.systemDefault())

            // The picker uses the device's 12-hour or 24-hour setting, matching the format the
            // button text is written and parsed in.
            return TimePickerDialog(
                activity,
                this,
                time.hour,
                time.minute,
                DateFormat.is24HourFormat(activity)
            )
        }

        // Writes the chosen time into the button in the locale time format. The fixed calendar day
        // only anchors the Date, and the format prints the time alone: 18 and 30 become "6:30 PM"
        // in a 12-hour US locale or "18:30" in a 24-hour one.
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            val time = java.util.Date.from(
                LocalTime.of(hourOfDay, minute).atDate(LocalDate.of(2021, 1, 1))
                    .atZone(ZoneId.systemDefault()).toInstant()
            )
            TAG.logD { "onTimeSet() hourOfDay: $hourOfDay, minute: $minute, time: $time, text: ${DateFormat.getTimeFormat(context).format(time)}" }
            editMeetingInfoTime!!.text = DateFormat.getTimeFormat(context).format(time)
        }
    }

    companion object {
        private val TAG = MyGroupDetailsSettingsInfoFragment::class.java.simpleName
        private const val DEBUG = false
        private const val FRAGMENT_TAG_TIME_PICKER = "timePicker"
        /**
         * Creates the fragment with the given arguments bundle attached.
         */
        fun newInstance(arguments: Bundle?): MyGroupDetailsSettingsInfoFragment {
            return MyGroupDetailsSettingsInfoFragment().apply {
                this.arguments = arguments
            }
        }
    }

    /**
     * Inflates the layout and hides all three action buttons. They appear later: edit through
     * onGroupChange for leaders, leave through any handled join state, and save through
     * hideEditMode and the swap animator.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentGroupMyDetailsInfoBinding.inflate(inflater, container, false)
        _recycler = binding.groupLeaders

        recycler.apply {
            setHasFixedSize(true)
            clipChildren = false
        }

        binding.editButton.apply {
            isVisible = false
            setOnClickListener{ onEditButtonClick() }
        }
        binding.leaveButton.apply {
            isVisible = false
            setOnClickListener{ onLeaveButtonClick() }
        }
        binding.saveButton.apply {
            isVisible = false
            setOnClickListener{ onSaveButtonClick() }
        }

        return binding.root
    }

    /**
     * Reads the picked content URI and returns it as a JPEG data URL, matching the crop output
     * format. If the context is gone or no stream is returned, the result is null.
     */
    private fun getBase64Image(imageUrl: String): String? =
        context
            ?.contentResolver
            ?.openInputStream(Uri.parse(imageUrl))
            ?.let{ inputStream ->
                "data:image/jpeg;base64," + FileUtils.inputStreamToBase64(inputStream)
            }

    /**
     * Toggles between the edit and view layouts and clears any refresh spinner left showing. Save
     * also calls it to leave edit mode when nothing changed.
     */
    private fun onEditButtonClick() {
        editMode = !editMode
        binding.swipeRefresh.isRefreshing = false
        if (editMode) {
            showEditMode()
        } else {
            hideEditMode()
        }
    }

    /**
     * Asks for confirmation before leaving and does nothing unless the last handled join state is
     * JOINED. Only the positive button calls viewModel.leave; the result then arrives as join
     * states.
     */
    private fun onLeaveButtonClick() {
        if (church == null || previousJoinState != PeopleGroup.JOIN_STATE.JOINED) {
            return
        }
        (owner!! as PeopleGroupDetailsActivity)
            .showDialog(
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.peoplegroups_confirm_dialog_title)
                    .setMessage(
                        getString(
                            R.string.peoplegroups_details_info_leave_group_dialog_message,
                            group!!.title))
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.peoplegroups_details_info_leave_group_dialog_confirm_button) { _, _ -> viewModel.leave() }
            )
    }

    /**
     * Collects the edited values and sends only those that differ from the cached group; a null
     * field in the DTO means no change. If every field is unchanged it just leaves edit mode, and
     * otherwise the view model saves and reports progress through join states.
     */
    private fun onSaveButtonClick() {
        if (church == null) {
            return
        }
        DeviceUtil.hideSoftKeyboard(owner)
        val name            = binding.editName.editText!!.text.toString()
        val description     = binding.editDescription.editText!!.text.toString()
        val isPrivate       = binding.privateSwitch.isChecked
        // Labels are turned back into keys by position. If the chosen day label is third in
        // weekDaysLabels, index 2 picks the third key of GroupMeeting.weekDays; the frequency
        // label's index likewise picks a key from GroupMeeting.frequency, so the label arrays and
        // those key lists must share order.
        val meeting = if (group?.meeting != null)
            GroupMeetingDTO(
                day = GroupMeeting.weekDays
                    .keys.toList()[weekDaysLabels.indexOf(binding.editMeetingInfoDay.editText!!.text.toString())],
                // With no time picked, the stored time is kept.
                time = DateFormat
                    .getTimeFormat(requireContext())
                    .parse(binding.editMeetingInfoTime.text.toString(), ParsePosition(0))
                    ?.let { GroupMeeting.parser.format(it) } ?: group!!.meeting!!.time,
                frequency = GroupMeeting.frequency
                    .keys.toList()[frequencyLabels.indexOf(binding.editMeetingInfoFrequency.editText!!.text.toString())]
            ) else null
        // Each field is compared with the cached group. The meeting is compared with a DTO built
        // from the stored meeting's day, time and frequency. Privacy is always sent when no group
        // is cached.
        val dto             = UpdateGroupDataDTO(
            name            = if (name != group?.title) name else null,
            description     = if (description != group?.summary) description else null,
            groupAccess     = if (group == null || isPrivate != group!!.isPrivate) { if (isPrivate) GroupAccess.PRIVATE else GroupAccess.PUBLIC } else null,
            meeting         = if (meeting != group?.meeting?.run { GroupMeetingDTO(day, time, frequency) }) meeting else null,
            avatarImage     = if (selectedHeaderImage != group?.imageURL) selectedHeaderImage else null
        )
        // A removal marker against a group with no image is no real change. Example: the group's
        // imageURL is null and the user taps remove, so avatarImage is " ". With nothing else
        // edited, this branch only closes edit mode and nothing is sent.
        if ( dto.name == null
            && dto.description == null
            && dto.groupAccess == null
            && dto.meeting == null
            && (dto.avatarImage == null || (dto.avatarImage == " " && group?.imageURL.isNullOrBlank()))) {
            onEditButtonClick()
        } else {
            "onSaveClick() updating group with changes $dto".logD()
            viewModel.updateGroup(dto)
        }
    }

    /**
     * Drops the view references once the view is destroyed; the binding getters throw if read
     * after this until onCreateView runs again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _recycler = null
    }
}
