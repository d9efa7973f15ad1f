package com.vallenor.library.features.peoplegroups

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemChatBinding
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.ThemeHelper

/**
 * The rows of a groups list (the user's groups, or all groups when [allGroups]): banner, name,
 * description and members; a pending request is marked. A tap opens the group.
 */
class GroupsListAdapter(
    val fragment: AbstractGroupsListFragment,
    val allGroups: Boolean
) : ListAdapter<PeopleGroup, GroupsListAdapter.GroupViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PeopleGroup>() {
            override fun areItemsTheSame(oldItem: PeopleGroup, newItem: PeopleGroup): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: PeopleGroup, newItem: PeopleGroup): Boolean =
                oldItem.title == newItem.title &&
                        oldItem.summary == newItem.summary &&
                        oldItem.imageURL == newItem.imageURL &&
                        oldItem.joinState == newItem.joinState &&
                        oldItem.membersCount == newItem.membersCount
        }
    }

    override fun getItemId(position: Int): Long = getItem(position).id.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder =
        GroupViewHolder(ListitemChatBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class GroupViewHolder(val binding: ListitemChatBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(group: PeopleGroup) {
            binding.chatName.text = group.title
            binding.lastMessage.setCustomText(group.summary)
            binding.unreadMessages.visibility = View.GONE
            if (allGroups && group.joinState == PeopleGroup.JOIN_STATE.PENDING_APPROVAL) {
                binding.lastVisitTime.visibility = View.VISIBLE
                binding.lastVisitTime.setText(R.string.peoplegroups_details_info_pending_approval_button)
            } else {
                binding.lastVisitTime.visibility = View.GONE
            }
            (if (group.hasImageURL()) Glide.with(fragment).load(group.imageURL)
            else Glide.with(fragment).load(R.drawable.bg_groups_default))
                .transform(CenterCrop(), RoundedCorners(ThemeHelper.dipToPixels(12f).toInt()))
                .into(binding.groupBanner)
            PeopleGroupDetailsActivity.fillMembersList(fragment, binding.membersList, group)
            binding.chatCard.setOnClickListener { fragment.selectItem(group) }
        }
    }
}
