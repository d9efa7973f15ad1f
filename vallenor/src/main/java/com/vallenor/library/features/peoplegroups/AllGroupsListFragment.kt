/*
 * Shows every group of the current church together with a search box. On each church change it
 * attaches onGroupsChange to allGroups, asks for a fresh retrieval when logged in, and posts each
 * edit of the search text as the allGroupsFilter value. Lists then reach updateGroupList, which
 * either detaches the adapter or submits the list to a GroupsListAdapter created on first use.
 */
package com.vallenor.library.features.peoplegroups

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup

class AllGroupsListFragment : AbstractGroupsListFragment() {
	companion object {
		private val TAG = AllGroupsListFragment::class.java.simpleName

		private const val DEBUG = false

		fun newInstance(args: Bundle?): AllGroupsListFragment {
			if (DEBUG) Log.v(TAG, "newInstance()")
			val f = AllGroupsListFragment()
			f.arguments = args
			return f
		}
	}

	/**
	 * Nothing extra happens on SUCCESS; the list itself arrives through updateGroupList.
	 */
	override fun displayResults() {}

	override fun notifyChurch(newChurch: Church?) {
		super.notifyChurch(newChurch)

		// Runs after the base class has set groupsViewModel, which the !! calls below rely on.
		if (newChurch != null && binding != null) {
			if (DEBUG) Log.v(TAG, "ChurchArea changed to $newChurch")
			groupsViewModel!!.allGroups.observe(viewLifecycleOwner, onGroupsChange)

			if (THubManager.isLoggedIn()) {
				//If logged in, force a look-up to the server.
				groupsViewModel!!.retrieveGroups()
			}


			binding.search.editText?.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

				}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					// Each keystroke posts the whole current text, so the filter holds the full
					// query rather than the change.
					groupsViewModel!!.allGroupsFilter.postValue(s.toString())
				}

				override fun afterTextChanged(s: Editable?) {

				}
			})
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = super.onCreateView(inflater, container, savedInstanceState)

		binding.let {
			// This screen keeps the no-groups view hidden and the list area visible from the
			// start.
			it.noGroups.visibility = View.GONE
			it.swipeRefresh.visibility = View.VISIBLE
		}
		return view
	}

	override fun updateGroupList(groupList: List<PeopleGroup>?) {
		if (groupList != null) {
			// An empty list counts as nothing yet only when there is no filter. With filter "abc"
			// and no matches, the else branch submits the empty list so that old results
			// disappear.
			if (groupList.isEmpty() && groupsViewModel!!.allGroupsFilter.getValue().isNullOrBlank()) {
				if (DEBUG) Log.v(TAG, "Received an empty list. Hopefully we will get a later update.")
				recycler.adapter = null
			} else {
				adapter?.let { adapter ->
					if (DEBUG) Log.v(TAG, "Updating the adapter list")
				} ?: let {
					if (DEBUG) Log.v(TAG, "Creating a new adapter")
					// Created once per view; onDestroyView resets it to null.
					adapter = GroupsListAdapter(this, true).apply {
						setHasStableIds(true)
					}
				}

				if (recycler.adapter == null) {
					recycler.adapter = adapter
				}

				// A fresh copy of the list is submitted, then the layout animation is scheduled to
				// replay for the new items.
				adapter?.let { adapter ->
					adapter.submitList(groupList.toMutableList())
					recycler.scheduleLayoutAnimation()
				}

			}
		} else {
			recycler.adapter = null
		}
	}

}
