/*
 * Shows one alert in detail: its date, title, HTML content with tappable links, an optional link
 * button and a banner image. Showing an alert marks it read. The options menu toggles the read
 * state, and its icon and title always offer the opposite of the current state. The binding and
 * banner are created in onCreateView and cleared in onDestroy, so onItemSelected and
 * onChurchChanged must run between those two calls. newInstance turns on the options menu so that
 * the menu callbacks run.
 */
package com.vallenor.library.features.alerts

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.ImageViewerActivity
import com.vallenor.library.R
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.databinding.FragmentAlertDetailBinding
import com.vallenor.library.features.common.AbstractItemChurchFragment
import com.vallenor.library.model.Alert
import com.vallenor.library.model.BasicClickTarget
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.util.BannerHelper
import com.vallenor.library.util.DateUtils

/**
 * Fragment for the Alerts detail screen.
 */
class AlertDetailFragment
    : AbstractItemChurchFragment<Alert, AlertsArea, ChurchActivity>(), View.OnClickListener {

    // Backs setSelectedItem and getSelectedItem, through which the base class stores the chosen
    // alert.
    private var mAlert: Alert? = null
    private var _banner: BannerHelper? = null
    // Assigned in onItemSelected, which is also where the link listener is attached, so a link
    // click always finds it set.
    private lateinit var clickTarget: BasicClickTarget

    private val banner get() = _banner!!
    private var _binding: FragmentAlertDetailBinding? = null
    private val binding get() = _binding!!

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // Theme colours are applied only once a church is known.
        if (newChurch != null) {
            owner!!.themeHelper.setChurchThemeColor(binding.date)
            owner!!.themeHelper.setChurchButtonInverseTheme(binding.link)
        }
    }

    override fun setSelectedItem(newItem: Alert?) {
        mAlert = newItem
    }

    override fun getSelectedItem(): Alert? {
        return mAlert
    }

    override fun onItemSelected(item: Alert?): Boolean {
        // Fills the views only when the base class accepts the item, and returns false otherwise.
        if (super.onItemSelected(item)) {
            // Marks the alert read on every display, which also refreshes the menu icon.
            markAlertRead(true)
            // The item is unwrapped, so a null item must never be accepted by the base class.
            binding.date.text = DateUtils.formatMediumDateTime(owner, item!!.date)
            binding.title.text = item.title
            binding.description.text = item.contentHTML
            // Without this movement method, links in the description would not respond to taps.
            binding.description.movementMethod = LinkMovementMethod.getInstance()
            clickTarget = BasicClickTarget.buildClickTargetFromURL(owner!!, church!!, item.alternateURL, true)
            // GONE hides the button without leaving a gap when the URL leads nowhere in the app.
            if (clickTarget.gotoItemType != ClickTarget.GOTOITEMTYPE.None) {
                binding.link.visibility = View.VISIBLE
                binding.link.setOnClickListener(this)
                binding.link.text = clickTarget.title
            } else {
                binding.link.visibility = View.GONE
            }

            banner.setBanner(this, view, item.imageURL)
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container:
    ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAlertDetailBinding.inflate(inflater, container, false)
        _banner = BannerHelper(owner!!)
        // Hands the inflated root to the base class overload, which builds the returned view.
        return onCreateView(binding.root, inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        _binding = null
        _banner = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_alert_detail, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_alert_mark_unread) {
            // Flips the current state: a read alert becomes unread, and an unread one becomes
            // read. With no alert nothing changes, but the item still counts as handled.
            mAlert?.let { markAlertRead(!it.isRead) }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (mAlert != null) {
            val item = menu.findItem(R.id.menu_alert_mark_unread)
            // A read alert shows the mark-unread icon and title, and an unread one shows
            // mark-read.
            item.setIcon(if (mAlert!!.isRead) R.drawable.ic_markunread_black_24dp else R.drawable.ic_drafts_black_24dp)
            item.setTitle(if (mAlert!!.isRead) R.string.menu_alerts_mark_unread else R.string.menu_alerts_mark_read)
        }
        super.onPrepareOptionsMenu(menu)
    }

    private fun markAlertRead(read: Boolean) {
        if (mAlert != null) {
            // The read state is stored through the application's alert notification helper.
            application!!.alertsNotificationUtils.setAlertRead(mAlert!!,
                read)
        }
        // Invalidated even without an alert, so onPrepareOptionsMenu always runs again with the
        // current state.
        owner!!.invalidateOptionsMenu()
    }

    override fun onClick(v: View) {
        // Clicks are ignored until an alert is shown. The image click opens the viewer with the
        // area title.
        if (mAlert != null) {
            when (v.id) {
                R.id.link->
                    owner!!.handleClick(clickTarget)
                R.id.image-> ImageViewerActivity.showImage(owner,
                    mAlert!!.imageURL,
                    area!!.title)
            }
        }
    }

    companion object {
        private val TAG = AlertDetailFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle?): AlertDetailFragment {
            val fragment: AlertDetailFragment = AlertDetailFragment()
            fragment.arguments = args
            // Without this, onCreateOptionsMenu and the other menu callbacks would not be called.
            fragment.setHasOptionsMenu(true)
            return fragment
        }
    }
}
