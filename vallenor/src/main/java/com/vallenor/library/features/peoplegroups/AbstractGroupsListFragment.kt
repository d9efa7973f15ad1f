/*
 * Base list screen for people groups. Whenever a church is set, it themes the search box, swipe
 * refresh and find button with the church colour. It then fetches that church's
 * UserGroupsListViewModel from the owner's store and observes its network status. Lists pushed
 * into onGroupsChange, which subclasses attach to a LiveData, are buffered in groupList and handed
 * to updateGroupList only while the status is not RUNNING, then dropped. onCreateView must run
 * before notifyChurch does any of this, because that work is skipped while _binding is null;
 * binding and recycler throw once onDestroyView has cleared them.
 */
package com.vallenor.library.features.peoplegroups

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.databinding.FragmentGroupsListBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.groupchats.ChatsListViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestsFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.VerticalSpacingtemDecorator
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

abstract class AbstractGroupsListFragment : AbstractFragment<PeopleGroupsArea, ChurchActivity>() {

	/**
	 * churchKey combines the class's canonical name with church.hashCode(), so each church gets a
	 * separate UserGroupsListViewModel, while churches with equal hash codes resolve to the same
	 * store entry.
	 */
	companion object {
		private val TAG = AbstractGroupsListFragment::class.java.simpleName

		private const val DEBUG = false

		/** Key of a church's view model in the activity's store, so another church gets its own. */
		internal fun churchKey(modelClass: Class<*>, church: Church): String =
			"${modelClass.canonicalName}:${church.hashCode()}"
	}

	/**
	 * Replaced on every notifyChurch call with a non-null church. tryUpdateGroupList and
	 * subclasses dereference it with !!, so it must be set before any status or list arrives.
	 */
	var groupsViewModel: UserGroupsListViewModel? = null

	private var chatsListViewModel: ChatsListViewModel? = null

	protected var adapter: GroupsListAdapter? = null

	private var _recycler: RecyclerView? = null

	var _binding: FragmentGroupsListBinding? = null

	override fun notifyChurch(newChurch: Church?) {
		super.notifyChurch(newChurch)
		if (newChurch != null && _binding != null) {
			// A ColorStateList uses the first state set that matches. A selected box gets the
			// church's theme colour, and the empty array catches every other state with the gray
			// colour.
			val colors = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
			binding.search.setBoxStrokeColorStateList(ColorStateList(
				colors,
				intArrayOf(
					newChurch.themeColor,
					ResourcesCompat.getColor(resources, R.color.groups_gray, null)
				)
			))

			binding.swipeRefresh.setColorSchemeColors(newChurch.themeColor)
			binding.swipeRefresh.setOnRefreshListener {
				groupsViewModel?.refreshGroups()
			}

			themeHelper.setChurchButtonInverseTheme(binding.findGroupButton)

			// owner and application must be non-null here. A new provider is built on each call so
			// that the factory receives the new church.
			viewModelProvider = ViewModelProvider(owner!!, ChurchDependantViewModelFactory(application!!, newChurch))
			val newGroupsViewModel = viewModelProvider!!.get(churchKey(UserGroupsListViewModel::class.java, newChurch), UserGroupsListViewModel::class.java)
			// Only a different instance is detached, so its three LiveData stop feeding this view.
			// A model returned again for the same church keeps its observers.
			groupsViewModel?.takeIf { it !== newGroupsViewModel }?.let { old ->
				old.networkStatus.removeObservers(viewLifecycleOwner)
				old.myGroups.removeObservers(viewLifecycleOwner)
				old.allGroups.removeObservers(viewLifecycleOwner)
			}
			groupsViewModel = newGroupsViewModel
			// Requested by class alone, so the store's default key is used and the church does not
			// pick the instance once one exists.
			chatsListViewModel = viewModelProvider!!.get(ChatsListViewModel::class.java)
			groupsViewModel!!.networkStatus.observe(viewLifecycleOwner, onNetworkStateChange)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		_binding = FragmentGroupsListBinding.inflate(inflater, container, false)

		binding.let {
			_recycler = it.groupsList
			recycler.layoutManager = LinearLayoutManager(context)
			recycler.addItemDecoration(
				VerticalSpacingtemDecorator(ThemeHelper.dipToPixels(16f).toInt())
			)
		}
		return binding.root
	}

	var viewModelProvider: ViewModelProvider? = null
	private var groupList: List<PeopleGroup>? = null

	/**
	 * Flushes any buffered list before toggling the spinner, so on SUCCESS the subclass already
	 * has the list when displayResults runs. The spinner shows only for RUNNING, and statuses
	 * other than the three handled cause no extra action.
	 */
	private val onNetworkStateChange: Observer<NetworkState.Status> = object : Observer<NetworkState.Status> {
		override fun onChanged(status: NetworkState.Status?) {
			tryUpdateGroupList()
			binding.swipeRefresh.isRefreshing = status == NetworkState.Status.RUNNING
			when (status) {

				NetworkState.Status.NO_CONNECTION -> owner!!.showNoConnectivityDialog()
				NetworkState.Status.FAILED -> owner!!.showErrorSnackbar(
					binding.root,
					"Error",
					"There have been an error retrieving the group list.<br/>Please, try again later."
				)
				NetworkState.Status.SUCCESS -> {
					displayResults()
				}
				else -> {}
			}
		}
	}

	abstract fun displayResults()

	/**
	 * Keeps only the latest list: a second list arriving while RUNNING replaces the first one
	 * before it is ever shown.
	 */
	val onGroupsChange: Observer<List<PeopleGroup>> = object : Observer<List<PeopleGroup>> {
		override fun onChanged(list: List<PeopleGroup>) {
			groupList = list
			tryUpdateGroupList()
		}
	}

	/**
	 * Detaches the adapter and drops the reference, so the next view starts without one and
	 * subclasses that create it lazily build a new one.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
		_recycler?.adapter = null
		_recycler = null
		adapter = null
	}


	abstract fun updateGroupList(groupList: List<PeopleGroup>?)

	/**
	 * Hides pending requests first, then passes the group and optional args to the owner. With no
	 * owner, only the hiding happens.
	 */
	fun selectItem(entry: PeopleGroup, args: Bundle? = null) {
		PendingRequestsFragment.hidePendingRequests()

		if (DEBUG) Log.v(
			TAG,
			"Sending to upstream to open PeopleGroup ${entry.title} with ID ${entry.id}"
		)
		owner?.handleClick(entry, args)
	}

	protected val recycler: RecyclerView
		get() = _recycler!!

	/**
	 * Example: a list arriving during RUNNING stays in groupList. When the status turns SUCCESS,
	 * the status observer calls this again, the list goes to updateGroupList and groupList becomes
	 * null, so it is not delivered twice.
	 */
	private fun tryUpdateGroupList() {
		if (groupsViewModel!!.networkStatus.getValue() != NetworkState.Status.RUNNING) {
			groupList?.let { notNullGroups ->
				if (DEBUG) Log.v(TAG, "Adding ${notNullGroups.size} Groups")
				updateGroupList(notNullGroups)
				groupList = null
			}
		} else {
			if (DEBUG) Log.v(TAG, "Still receiving Groups. Ignoring this call.")
		}
	}

	/**
	 * Throws when read before onCreateView or after onDestroyView.
	 */
	val binding: FragmentGroupsListBinding
		get() {
			return _binding!!
		}

}
