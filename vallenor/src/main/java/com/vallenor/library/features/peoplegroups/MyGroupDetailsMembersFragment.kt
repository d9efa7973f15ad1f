/*
 * Builds a padded vertical RecyclerView in code and fills it from the hosting activity's view
 * model. Every non-null group emitted replaces the adapter's data with that group's
 * orderedByLeaderMembers. Observing starts once a view exists, either in onViewCreated or on a
 * later church change if the activity was missing then. The observing flag stops a second observer
 * from being added and is cleared together with the view.
 */
package com.vallenor.library.features.peoplegroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.VerticalSpacingtemDecorator

/**
 * The members of a group, leaders first, as a list of avatars and names.
 */
class MyGroupDetailsMembersFragment : AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>() {

    private var recycler: RecyclerView? = null
    private var membersAdapter: GroupsDetailsLeadersListAdapter? = null
    private var observing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val padding = ThemeHelper.dipToPixels(16f).toInt()
        list.setPadding(padding, padding, padding, padding)
        // With clipToPadding off, items scroll through the padding area instead of being cut at
        // its edge.
        list.clipToPadding = false
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.addItemDecoration(VerticalSpacingtemDecorator(ThemeHelper.dipToPixels(8f).toInt()))
        // The adapter starts empty and is filled only by onGroupChange.
        val adapter = GroupsDetailsLeadersListAdapter(this, listOf())
        membersAdapter = adapter
        list.adapter = adapter
        recycler = list
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeGroup()
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // Waits for a view because observeGroup registers on viewLifecycleOwner, which requires
        // one.
        if (newChurch != null && view != null) {
            observeGroup()
        }
    }

    private fun observeGroup() {
        // Prevents a second observer when onViewCreated and onChurchChanged both run for the same
        // view.
        if (observing) return
        val activity = owner ?: return
        observing = true
        // Bound to the view lifecycle, so LiveData drops the observer when the view is destroyed.
        // This is why onDestroyView resets observing.
        activity.viewModel.group.observe(viewLifecycleOwner, onGroupChange)
    }

    /**
     * A null group is ignored, so the list keeps the members it already shows.
     */
    private val onGroupChange = Observer<PeopleGroup?> { group ->
        if (group != null) {
            membersAdapter?.updateDataSet(group.orderedByLeaderMembers)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter and drops the references so nothing from the destroyed view
        // outlives it. A new onCreateView builds a fresh list.
        recycler?.adapter = null
        recycler = null
        membersAdapter = null
        observing = false
    }

    companion object {
        /**
         * The arguments are passed unchanged to the fragment.
         */
        fun newInstance(args: Bundle?): MyGroupDetailsMembersFragment {
            val fragment = MyGroupDetailsMembersFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
