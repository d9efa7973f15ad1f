package com.vallenor.library.features

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.area.MoreArea
import com.vallenor.library.area.SettingsArea
import com.vallenor.library.databinding.FragmentMoreBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils

/**
 * Lists the church areas marked for the More list and puts settings and inbox actions, with an
 * unread badge, in the options menu.
 */
class MoreFragment : AbstractFragment<MoreArea, ChurchActivity>() {
    val binding get() = _binding!!
    private var _binding: FragmentMoreBinding? = null
    private var adapter: MoreListAdapter? = null
    private var settingsArea: SettingsArea<*>? = null
    private var alertsArea: AlertsArea? = null
    /**
     * Scroll state of the list, saved in onPause and restored on the next bind, so returning to
     * the tab keeps the list position.
     */
    private var state: Parcelable? = null

    private var alertsBadge: BadgeDrawable? = null

    /**
     * Any new-badge broadcast rebuilds the options menu so onPrepareOptionsMenu can refresh the
     * badge count.
     */
    private val mBadgetsBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            owner?.let{
                (it as ChurchActivity).invalidateOptionsMenu()
            }
        }
    }

    override fun bindChurch(newChurch: Church?) {
        super.bindChurch(newChurch)
        // Without a view there is nothing to bind, so settings and inbox areas are cleared and
        // their menu items hide.
        if (newChurch != null && view != null) {
            val church = newChurch
            settingsArea = church.getAreaByType("settings") as SettingsArea<*>?
            alertsArea = church.getAreaByType("alert") as AlertsArea?
            val displayedAreas = ArrayList<AbstractArea>().also {
                church.areas.forEach { area ->
                    if (area.isShowInMoreList) {
                        it.add(area)
                    }
                }
            }
            // The adapter is built once per view; a later bind with another area list keeps the
            // first adapter, and onDestroyView clears it.
            if (adapter == null) {
                adapter = MoreListAdapter(owner, R.layout.listitem_more, displayedAreas)
            }
            binding.list.setAdapter(adapter)
            // The adapter doubles as the click listener, opening the tapped area.
            binding.list.setOnItemClickListener(adapter)
            if (state != null) {
                binding.list.onRestoreInstanceState(state)
            }
        } else {
            settingsArea = null
            alertsArea = null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_more, menu)
        this.settingsArea?.also {
            it.icon!!.setAsMenuIcon(
                church!!,
                menu.findItem(R.id.menu_more_settings)
            )
        }
        this.alertsArea?.also {
            it.icon!!.setAsMenuIcon(church!!,menu.findItem(R.id.menu_more_inbox))
            // Create badge
            BadgeDrawable.create(requireContext()).apply {

                alertsBadge = this
                // Limits how many characters the badge shows, so large counts are cut short.
                this.maxCharacterCount = 3
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter lets the list let go of the adapter before the binding is dropped.
        if (_binding?.list != null) {
            binding.list.setAdapter(null)
        }
        _binding = null
        adapter = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_more_inbox -> {
                (owner as ChurchActivity).selectTopSubArea(alertsArea!!, null)
                return true
            }
            R.id.menu_more_settings -> {
                (owner as ChurchActivity).selectTopSubArea(settingsArea!!, null)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        // Unregistered in onPause and registered again in onResume, so badge broadcasts are only
        // handled while the fragment is in the foreground.
        libApplication!!.let { context ->
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBadgetsBroadcastReceiver)
        }

        // Taken after unregistering; binding must still exist here, which holds because onPause
        // comes before onDestroyView.
        state = binding.list.onSaveInstanceState()
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onPrepareOptionsMenu(menu: Menu) {

        val settingsMenuItem: MenuItem = menu.findItem(R.id.menu_more_settings)
        if (this.settingsArea == null) {
            settingsMenuItem.isVisible = false
        } else {
            settingsMenuItem.isVisible = true
        }

        val inboxMenuItem: MenuItem = menu.findItem(R.id.menu_more_inbox)
        if (this.alertsArea == null) {
            inboxMenuItem.isVisible = false
        } else {
            inboxMenuItem.isVisible = true
            libApplication!!.let {
                val badgetCount = it.getBadgetCount(church!!.getId())

                // hasNumber() tells whether the badge is attached: it is attached only when a
                // number is first set and detached after clearNumber, so it is never attached
                // twice.
                if (badgetCount > 0) {
                    // alertsBadge is created in onCreateOptionsMenu whenever alertsArea is set,
                    // which this branch requires.
                    if (!alertsBadge!!.hasNumber()){
                        BadgeUtils.attachBadgeDrawable(alertsBadge!!,
                            (owner as ChurchActivity).toolbar,
                            R.id.menu_more_inbox
                        );
                    }
                    alertsBadge!!.number = badgetCount
                } else {
                    if (alertsBadge!!.hasNumber()) {
                        alertsBadge!!.clearNumber()
                        BadgeUtils.detachBadgeDrawable(alertsBadge!!,
                            (owner as ChurchActivity).toolbar,
                            R.id.menu_more_inbox
                        );
                    }
                }
            }
        }

        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        val badgetsFilter = IntentFilter("com.vallenor.BROADCAST_NEW_BADGET_ACTION")
        libApplication!!.let { context: LibApplication ->
            LocalBroadcastManager.getInstance(context).registerReceiver(mBadgetsBroadcastReceiver, badgetsFilter)
        }
    }

    override fun onStart() {
        super.onStart()
        Stats.logArea((this.owner as ChurchActivity).church, this.area)
    }

    class MoreItemHolder {
        var icon: ImageView? = null
        var title: TextView? = null
    }

    /**
     * Rows are reused through a MoreItemHolder kept in the view tag, so each view is looked up
     * once per inflated row.
     */
    inner class MoreListAdapter(c: Context?, textViewResourceId: Int, items: List<AbstractArea>?) :
        ArrayAdapter<AbstractArea>(c!!, textViewResourceId, items!!), AdapterView.OnItemClickListener {
        private val inflation: LayoutInflater
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: MoreItemHolder
            if (convertView == null) {
                view = inflation.inflate(R.layout.listitem_more, parent, false)
                holder = MoreItemHolder()
                holder.icon = view.findViewById(R.id.icon)
                // The theme tint is set only when a row is first inflated; reused rows keep the
                // tint of the church shown at that time.
                holder.icon!!.setColorFilter(church!!.themeColorFilter)
                holder.title = view.findViewById(R.id.title)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as MoreItemHolder
            }
            val area = this.getItem(position)

            if (area!!.icon != null) {
                holder.icon!!.setImageDrawable(area.icon!!.getDrawable(Icon.SIZE.MORE_ITEM))
            } else {
                Log.w(TAG,"getView() area.id: ${area.id}, title: ${area.title} HAS NO ICON!")
            }

            holder.title!!.text = area.longTitle
            return view
        }

        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val area = this.getItem(position)
            (owner as ChurchActivity).selectRightSubArea(area!!, null)
        }

        init {
            inflation = LayoutInflater.from(c!!)
        }
    }

    companion object {
        private val TAG = MoreFragment::class.java.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle?): MoreFragment {
            val f = MoreFragment()
            f.arguments = args
            // Turned on here so the settings and inbox menu callbacks run for every instance made
            // through this factory.
            f.setHasOptionsMenu(true)
            return f
        }
    }
}
