/*
 * Shows a group's members in a RecyclerView, one row per member, with an avatar and a full name.
 * The adapter keeps its own mutable copy of the members in dataSet. Each row's position indexes
 * into that list. updateDataSet replaces the whole list and redraws every row. Each view holder
 * stores the fragment and member it was last bound to.
 */
package com.vallenor.library.features.peoplegroups

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.databinding.ListitemGroupDetailsAdminBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.PeopleGroupMember

/**
 * Recycler view adapter for a list of group members
 */
class GroupsDetailsLeadersListAdapter(
    val fragment: AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>,
    initialData: List<out PeopleGroupMember>
) : RecyclerView.Adapter<GroupsDetailsLeadersListAdapter.GroupMemberViewHolder>() {

    private var initialData: List<out PeopleGroupMember> = initialData
    /**
     * Spreading into a new list copies the elements, so later changes to the caller's list do not
     * reach dataSet.
     */
    val dataSet = mutableListOf(*initialData.toTypedArray())

    override fun onBindViewHolder(viewHolder: GroupMemberViewHolder, position: Int) {
        val item = dataSet[position]
        viewHolder.bindItem(fragment, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberViewHolder =
        GroupMemberViewHolder(ListitemGroupDetailsAdminBinding.inflate(
                LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = dataSet.count()

    /**
     * The contents are fully replaced and then notifyDataSetChanged rebinds every row, since no
     * per-item changes are computed.
     */
    fun updateDataSet(newData: List<PeopleGroupMember>) {
        dataSet.clear()
        dataSet.addAll(newData)
        notifyDataSetChanged()
    }

    companion object {
        private val TAG = GroupsDetailsLeadersListAdapter::class.java.simpleName
        private const val DEBUG = false
    }

    class GroupMemberViewHolder(
        val binding: ListitemGroupDetailsAdminBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * Both lateinit fields are set only in bindItem, so reading them before the first bind
         * throws.
         */
        lateinit var fragment: AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>
        lateinit var member: PeopleGroupMember

        fun bindItem(
            fragment: AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>,
            member: PeopleGroupMember
        ) {
            this.fragment = fragment
            this.member = member
            // The avatar is drawn by the activity's shared helper, given this fragment, the row's
            // image view and the member.
            PeopleGroupDetailsActivity.displayAvatar(fragment, binding.avatar, member, 57F)
            binding.name.text = member.fullName
            binding.root.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
        }
    }
}
