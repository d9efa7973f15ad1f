package com.vallenor.library.features.peoplegroups

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup

/**
 * Subclass of GroupsListFragment which only shows the "My" groups. Searching moves
 * to the AllGroupsListFragment view.
 *
 * Inputs: None.
 *
 */
class MyGroupsListFragment: AbstractGroupsListFragment() {
    override fun getArea(): PeopleGroupsArea?
        = super.getArea()
    override fun setArea(value: PeopleGroupsArea?) {
            super.setArea(value)
        }

    companion object {
        private val TAG = MyGroupsListFragment::class.java.simpleName
        private const val DEBUG = false

        /**
         * A better way to initialize the fragment that attaches initialization
         * data, basically our "real constructor", called when our fragment is
         * created.
         */
        fun newInstance(args: Bundle?): MyGroupsListFragment =
            MyGroupsListFragment().apply {
                arguments = args
            }
    }

    /**
     * Called when the church changes; wires up the views once a church and a binding are present.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)

        // Listeners and the observer need both a church and a live view binding; a church change
        // that arrives before the view exists does nothing here.
        if ( newChurch != null && _binding != null) {
            // If the search field gains focus while we have no groups, move to showing all groups.
            binding.search.editText?.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus && (adapter == null || adapter!!.itemCount == 0)) {
                    setFragmentResult("MoveToAllGroups", bundleOf("MoveToAllGroups" to true))
                    view.clearFocus()
                }
            }

            // If the user taps on the find group button, then move to showing all groups.
            binding.findGroupButton.setOnClickListener {
                setFragmentResult("MoveToAllGroups", bundleOf("MoveToAllGroups" to true))
            }

            // I'm interested if my groups list changes.
            groupsViewModel!!.myGroups.observe(viewLifecycleOwner, onGroupsChange)

            // Pass search filter changes on to our viewmodel.
            binding.search.editText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke posts the full current text, so the filter always holds the
                    // latest search string, including empty after clearing.
                    groupsViewModel!!.myGroupsFilter.postValue("$text")
                }

            })

            groupsViewModel!!.retrieveGroups()
        }
    }

    /**
     * The adapter has data loaded into for displaying if this method is called.
     */
    override fun displayResults() {
        // Uses the loaded list size, not the adapter's count, to decide between the empty panel
        // and the list.
        if ( groupsViewModel?.myGroupsList?.value != null &&
            groupsViewModel?.myGroupsList?.value!!.size > 0) {
            binding.noGroups.visibility = View.GONE
            binding.swipeRefresh.visibility = View.VISIBLE
        }
        else {
            binding.noGroups.visibility = View.VISIBLE
            binding.swipeRefresh.visibility = View.GONE
        }
    }

    /**
     * Our view is being created - do it.
     *
     * @param savedInstanceState If the fragment is being re-created from
     * a previous saved state, this is the state, otherwise null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // We start with no groups in view
        binding.noGroups.visibility = View.GONE
        binding.swipeRefresh.visibility = View.VISIBLE

        return binding.root
    }


    override fun onResume() {
        super.onResume()
        // Groups are fetched again on every resume so the list reflects changes made elsewhere,
        // such as joining or leaving a group.
        groupsViewModel?.retrieveGroups()
    }

    /**
     * The list of groups has changed, update to display it.
     */
    override fun updateGroupList(groupList: List<PeopleGroup>?) {
        // A null list, or an empty list with no filter text, counts as having no groups: the "no
        // groups" panel shows and the list is hidden. An empty list while a filter is typed keeps
        // the list visible, so the search box stays usable and the user can clear the filter.
        val showingAll = groupList == null ||
                (groupList.isEmpty() && groupsViewModel!!.myGroupsFilter.value.isNullOrBlank())

        binding.noGroups.visibility = if ( showingAll ) View.VISIBLE else View.GONE
        binding.swipeRefresh.visibility = if ( !showingAll ) View.VISIBLE else View.GONE

        if (showingAll) {
            recycler.adapter = null
        } else {
            if (adapter == null) {
                // Set up the adapter for the list of groups.
                adapter = GroupsListAdapter(this, false)
                // Stable ids require the adapter to return a unique, unchanging id for each group;
                // this must be set before the adapter is attached to the recycler.
                adapter!!.setHasStableIds(true)
            }
            // The adapter is created once and reused, and only attached when the recycler has
            // none, since showing no groups detaches it.
            if (recycler.adapter == null) {
                // Set up the list
                recycler.adapter = adapter
            }

            adapter!!.submitList(groupList)
            recycler.scheduleLayoutAnimation()
        }
    }
}
