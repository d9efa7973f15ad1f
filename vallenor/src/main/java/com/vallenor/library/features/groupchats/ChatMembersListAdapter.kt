/*
 * Shows group members in a RecyclerView from a private list that updateDataSet replaces in full.
 * At bind time each row uses the fragment given at construction to load the avatar, and the group
 * to decide which names get the star. A change of leaders therefore shows only after the rows are
 * bound again.
 */
package com.vallenor.library.features.groupchats

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.databinding.ListitemGroupDetailsAdminBinding
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.model.PeopleGroupMember

/**
 * The members grid of a group chat: avatar and name of each member, leaders marked with a star
 * after the name.
 */
class ChatMembersListAdapter(
    val fragment: ChatRoomFragment,
    members: List<PeopleGroupMember>,
    val amILeader: Boolean,
    val group: PeopleGroup
) : RecyclerView.Adapter<ChatMembersListAdapter.MemberViewHolder>() {

    /**
     * Copied into a mutable list so updateDataSet can clear and refill it without touching the
     * caller's list.
     */
    private val dataSet = members.toMutableList()

    fun updateDataSet(newData: List<PeopleGroupMember>) {
        dataSet.clear()
        dataSet.addAll(newData)
        // Every row is redrawn, because no per-item difference is worked out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder =
        MemberViewHolder(ListitemGroupDetailsAdminBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(dataSet[position])
    }

    override fun getItemCount(): Int = dataSet.size

    inner class MemberViewHolder(val binding: ListitemGroupDetailsAdminBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(member: PeopleGroupMember) {
            PeopleGroupDetailsActivity.displayAvatar(fragment, binding.avatar, member, 57f)
            binding.name.text = if (group.isLeader(member)) "${member.firstName} \u2605" else member.firstName
            // Set visible on each bind, so a recycled row shows whatever visibility its layout or
            // an earlier use left on it.
            binding.root.visibility = View.VISIBLE
        }
    }
}
