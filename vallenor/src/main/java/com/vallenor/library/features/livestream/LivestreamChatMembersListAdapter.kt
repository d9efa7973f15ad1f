/*
 * Shows live-stream chat members in a RecyclerView from a private list that updateDataSet replaces
 * in full. Leader marks are read from the fragment's current chat at bind time. While that chat is
 * null no name gets a star, and rows bound earlier keep their marks until they are bound again.
 */
package com.vallenor.library.features.livestream

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.databinding.ListitemGroupDetailsAdminBinding
import com.vallenor.library.model.PeopleGroupMember

/**
 * The members grid of a live-stream chat: avatar and first name of each member, moderators marked
 * with a star.
 */
class LivestreamChatMembersListAdapter(
    val fragment: AppsChatRoomFragment,
    members: List<PeopleGroupMember>
) : RecyclerView.Adapter<LivestreamChatMembersListAdapter.MemberViewHolder>() {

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
            // A null chat gives null here, and the comparison with true treats it as not a leader.
            val leader = fragment.chat?.isLeader(member.peopleUserId) == true
            binding.name.text = if (leader) "${member.firstName} \u2605" else member.firstName
        }
    }
}
