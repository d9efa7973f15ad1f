/*
 * Settings screen: it inflates the settings layout, wires a push notification switch and several
 * buttons, and fills in church-dependent content once a church is set. onCreateView has to run
 * before setChurch, because setChurch dereferences the button fields that onCreateView assigns.
 * setChurch treats the first non-null church as initial setup and any later one as the result of a
 * refresh, comparing update dates to choose a snackbar. The refresh button plays a sync animation
 * that chains into a sync-to-done animation, and that second animation restores the button when it
 * ends. A notification-change flag is reported to the application in onStop.
 */
package com.vallenor.library.features.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.vallenor.library.ChurchActivity
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.SettingsArea
import com.vallenor.library.features.WebBrowserFragment
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon
import com.vallenor.library.util.DeviceUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.JvmField
import com.vallenor.library.R

/** Displays fragment with information of the SettingsFragment.
 */
open class SettingsFragment : AbstractFragment<SettingsArea<*>, ChurchActivity>(), CompoundButton.OnCheckedChangeListener,
	View.OnClickListener {
	private var aboutView: TextView? = null
	private var refreshButton: MaterialButton? = null
	/**
	 * Flips on every change of the push switch, so toggling twice brings it back to false and
	 * onStop then reports nothing.
	 */
	private var changedNotificationsEnabled = false
	
	/**
	 * Set only by a refresh button click, so setChurch shows the "not updated" snackbar only for a
	 * refresh the user asked for.
	 */
	private var refreshingChurch = false

	/**
	 * Built on first use, so owner must be set by then; its end callback writes to refreshButton.
	 */
	private val syncToDoneAnimation by lazy {
		createSyncToDoneAnim()
	}

	private val syncAnimation by lazy {
		createSyncAnimation()
	}


	private var pushGroupNotificationsButton: MaterialButton? = null
	private var rateButton: MaterialButton? = null
	private var privacyPolicyButton: MaterialButton? = null
	private var emailButton: MaterialButton? = null
	private var supportButton: MaterialButton? = null
	
	protected open fun getVersionText(): String? {
		return getString(R.string.info_version, DeviceUtil.getAppVersion(libApplication))
	}
	
	/**
	 * Throws if button is null, so this must only be called after onCreateView has assigned the
	 * field.
	 */
	protected fun applyIcon(button: MaterialButton?, icon: Icon) {
		val iconDrawable: Drawable? = icon.getDrawable(Icon.SIZE.FLOAT_ACTION_BUTTON)
		button!!.icon = iconDrawable
	}
	
	/**
	 * The start callback relabels the button and blocks further clicks; the end callback swaps in
	 * the sync-to-done drawable, so the two animations play back to back.
	 */
	private fun createSyncAnimation(): AnimatedVectorDrawableCompat {
		val animatedDrawableCompat = AnimatedVectorDrawableCompat.create(owner!!, R.drawable.avd_sync)!!
		animatedDrawableCompat.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
			override fun onAnimationStart(drawable: Drawable) {
				super.onAnimationStart(drawable)
				refreshButton!!.setText(R.string.settings_refreshing)
				refreshButton!!.isClickable = false
			}
			
			override fun onAnimationEnd(drawable: Drawable) {
				super.onAnimationEnd(drawable)
				refreshButton!!.icon = syncToDoneAnimation
				syncToDoneAnimation.start()
			}
			
		})
		return animatedDrawableCompat
	}
	
	/**
	 * When this one ends, the button returns to the idle state onCreateView gave it: refresh
	 * label, empty icon, clickable.
	 */
	private fun createSyncToDoneAnim(): AnimatedVectorDrawableCompat {
		val animatedDrawableCompat = AnimatedVectorDrawableCompat.create(owner!!, R.drawable.avd_sync_to_done)!!
		animatedDrawableCompat.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
			override fun onAnimationEnd(drawable: Drawable) {
				super.onAnimationEnd(drawable)
				refreshButton!!.setText(R.string.settings_refresh)
				refreshButton!!.setIconResource(R.drawable.empty)
				refreshButton!!.isClickable = true
			}
		})
		return animatedDrawableCompat
	}
	
	override fun getChurch(): Church? {
		return super.getChurch()
	}
	
	override fun onCheckedChanged(
		buttonView: CompoundButton, isChecked: Boolean) {
		// Only the push notifications switch is handled; the setting is written at once, while the
		// report waits for onStop.
		if (buttonView.id == R.id.settings_push_notifications) {
			libApplication!!.settingsUtils.isPushNotificationsEnabled = (isChecked)
			changedNotificationsEnabled = !changedNotificationsEnabled
		}
	}
	
	override fun onClick(v: View) {
		val id = v.id
		// Email opens a message to the church address. The about text, version line and bottom
		// panel all open the church website.
		if (id == R.id.email_button) {
			(owner!! as ChurchActivity).sendEmail(
				church!!.email,
				"EmailUs",
				null)
		} else if (id == R.id.bottom_panel || id == R.id.developed || id == R.id.version) {
			(owner!! as ChurchActivity).goUrl(church!!.appWebsiteUrl,
				"VisitChurchLinkWebsite",
				area)
		} else if (id == R.id.privacy_policy_button) {
			// Opens a fixed privacy policy page in a settings bottom sheet, passing along this
			// fragment's own arguments.
			val privacyPolicyFragment = WebBrowserFragment.newInstance(
				"https://company.example/legal/privacy-policy",
				area!!.id.toString())
			privacyPolicyFragment.addArguments(arguments)
			(owner!! as ChurchActivity).openUserBottomSheet(
				privacyPolicyFragment, ChurchActivity.BOTTOM_SHEET_TYPE.SETTINGS, false, false)
		} else if (id == R.id.refresh_button) {
			// The animation starts before the activity is asked to refresh; the refreshed church
			// arrives later through setChurch, which stops it.
			refreshButton!!.icon = syncAnimation
			syncAnimation.start()
			refreshingChurch = true
			(owner!! as ChurchActivity).refreshChurch()
		} else if(id == R.id.settings_group_notifications) {
			val notificationsSettingsAreaID = "notification-settings"
			// The lookup result is nullable and is handed to selectArea as is.
			val notificationSettingsArea: AbstractArea? = church!!.getAreaById(notificationsSettingsAreaID)
			(owner!! as ChurchActivity).selectArea(notificationSettingsArea, arguments);
		}
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
		): View {
		val view = inflater.inflate(R.layout.fragment_settings, container, false)
		// Reset on each view creation, so a rebuilt view starts without a pending report.
		changedNotificationsEnabled = false
		view.findViewById<CompoundButton>(R.id.settings_push_notifications).apply {
			// The checked state is set before the listener is attached, so the initial value does
			// not fire onCheckedChanged and flip the flag.
			isChecked = libApplication!!.settingsUtils.isPushNotificationsEnabled
			setOnCheckedChangeListener(this@SettingsFragment)
		}
		pushGroupNotificationsButton = view.findViewById(R.id.settings_group_notifications)
		pushGroupNotificationsButton!!.visibility = View.VISIBLE
		pushGroupNotificationsButton!!.setOnClickListener(this)
		rateButton = view.findViewById(R.id.rate_app_store_button)
		rateButton!!.setOnClickListener(
			(owner!! as ChurchActivity).rateAppOnStoreOnClickListener
			)
		emailButton = view.findViewById(R.id.email_button)
		supportButton = view.findViewById(R.id.support_button)
		privacyPolicyButton = view.findViewById(R.id.privacy_policy_button)
		privacyPolicyButton!!.setOnClickListener(this)
		aboutView = view.findViewById(R.id.developed)
		refreshButton = view.findViewById(R.id.refresh_button)
		// The empty drawable is the idle icon; the refresh animations replace it only while a
		// refresh runs.
		refreshButton!!.setIconResource(R.drawable.empty)
		refreshButton!!.setOnClickListener(this)
		refreshingChurch = false
		return view
	}
	
	override fun onStart() {
		super.onStart()
		Stats.logArea(church, area)
	}
	
	override fun onStop() {
		super.onStop()
		// Reports only when the switch ends in a different state than at view creation; for
		// example, two toggles leave the flag false and nothing is sent.
		if (changedNotificationsEnabled) {
			libApplication!!.reportHomeOrFavoritesChanges()
			changedNotificationsEnabled = false
		}
	}
	
	override fun setChurch(newChurch: Church?) {
		// The old update date is captured before super replaces church; null here means no church
		// was set yet, which selects the initial setup branch.
		val oldUpdateDate = if (null != church) (church!!.updated) else null
		super.setChurch(newChurch)
		if(newChurch != null) {
			if (null == oldUpdateDate) {
				applyIcon(pushGroupNotificationsButton, notificationsIcon)
				applyIcon(rateButton, rateIcon)
				applyIcon(privacyPolicyButton, privacyPolicyIcon)
				// A blank church email hides both the email and support buttons, so support is
				// only offered alongside an email address.
				if (newChurch.email.isNullOrBlank()) {
					emailButton!!.visibility = View.GONE
					supportButton!!.visibility = View.GONE
				} else {
					emailButton!!.visibility = View.VISIBLE
					emailButton!!.setOnClickListener(this)
					applyIcon(emailButton, sendChurchEmailIcon)
					supportButton!!.visibility = View.VISIBLE
					supportButton!!.setOnClickListener(
						(owner!! as ChurchActivity).contactSupportOnCLickListener
						)
					applyIcon(supportButton, SettingsArea.contactSupportIcon)
				}
				aboutView!!.text = (newChurch.aboutAppDescription)
				aboutView!!.setTextColor(newChurch.themeColor)
				// The version line sits next to the about text and shares its website click
				// handling.
				val developed = requireView().findViewById<TextView>(R.id.version)
				developed.text = (getVersionText())
				// The about text and version line are clickable only when a website is set;
				// onClick opens it through the same branch as the bottom_panel id.
				newChurch.appWebsiteUrl.let {
					if(!it.isNullOrBlank()) {
						aboutView!!.setOnClickListener(this)
						developed.setOnClickListener(this)
					}
				}
			} else {  //If we have an old church, then this is the result of a refresh
				// Any later non-null church is treated as a refresh result, so the sync animation
				// is stopped whether or not data changed.
				syncAnimation.stop()
				// A newer updated date means the data changed, so the activity's ViewModelStore is
				// cleared to drop cached view models, and this snackbar shows even when
				// refreshingChurch is false.
				if (newChurch.updated.after(oldUpdateDate)) {
					(owner!! as ChurchActivity).viewModelStore.clear()
					Snackbar.make(
						(owner!! as ChurchActivity).rootLayout, R.string.church_updated_snack_message,
						Snackbar.LENGTH_LONG
						).show()
				} else if (refreshingChurch) {
					Snackbar.make(
						(owner!! as ChurchActivity).rootLayout, R.string.church_not_updated_snack_message,
						Snackbar.LENGTH_LONG
						).show()
				}
				// Cleared after every refresh result so a later unrequested church update shows no
				// "not updated" snackbar.
				refreshingChurch = false
			}
		}
	}
	
	companion object {
		private val TAG: String = SettingsFragment::class.java.simpleName
		private const val DEBUG = false
		private val rateIcon = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf005)
		private val sendChurchEmailIcon = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf003)
		private val privacyPolicyIcon = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf05a)
		@JvmField
		val notificationsIcon = Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf1d8)
	
	}
}
