/*
 * Shows PeopleGroup rows through ListAdapter, so every submitted list is diffed by group id and by
 * the fields a row displays. Each row inflates listitem_group, binds the chat card inside it and
 * keeps a separate join button. Binding sets the name, summary, banner, member strip and a tap
 * that hands the group to fragment.selectItem. In the all-groups list, a pending group gets a
 * label and a not-joined group gets a join button. That button calls join on a per-group
 * UserGroupItemViewModel taken from the fragment's owner.
 */
package com.vallenor.library.features.peoplegroups

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemChatBinding
import com.vallenor.library.model.PeopleGroup
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

/**
 * The rows of a groups list (the user's groups, or all groups when [allGroups]): banner, name,
 * description and members; a pending request is marked. A tap opens the group. In all groups, a
 * group the user has not joined has a join button (the row's UserGroupItemViewModel joins it;
 * the area then lists the group's new state).
 */
class GroupsListAdapter(
    val fragment: AbstractGroupsListFragment,
    val allGroups: Boolean
) : ListAdapter<PeopleGroup, GroupsListAdapter.GroupViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Contents are compared only on the shown fields. A change elsewhere, such as different
         * members with the same count, does not rebind the row.
         */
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

    /**
     * Derives the Long item id from the hash of the group id string, so equal group ids always
     * give equal item ids.
     */
    override fun getItemId(position: Int): Long = getItem(position).id.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.listitem_group, parent, false)
        // The binding is built on the chat_card view, while the holder's itemView is that card's
        // parent (see GroupViewHolder). This lets RecyclerView handle the card and the join button
        // together.
        return GroupViewHolder(ListitemChatBinding.bind(row.findViewById(R.id.chat_card)), row.findViewById(R.id.join_button))
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class GroupViewHolder(val binding: ListitemChatBinding, val joinButton: MaterialButton) :
        RecyclerView.ViewHolder(binding.root.parent as View) {
        fun bind(group: PeopleGroup) {
            binding.chatName.text = group.title
            binding.lastMessage.setCustomText(group.summary)
            // Groups never show an unread counter, so the view from the chat layout stays hidden.
            binding.unreadMessages.visibility = View.GONE
            // The pending-approval label appears only in the all-groups list; the user's own list
            // never shows it.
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
            // The listener is set again on every bind, so it always captures the group currently
            // shown in this recycled holder.
            binding.chatCard.setOnClickListener { fragment.selectItem(group) }
            if (allGroups && group.joinState == PeopleGroup.JOIN_STATE.NOT_JOINED) {
                // Looked up on each bind of a not-joined group; for the same key, the provider
                // returns the existing instance.
                val itemViewModel = itemViewModel(group)
                joinButton.visibility = View.VISIBLE
                joinButton.isEnabled = true
                joinButton.setOnClickListener {
                    // Disabled before the call, so a second tap cannot start a second join. The
                    // button is enabled again only by a later bind where the group is still
                    // NOT_JOINED.
                    joinButton.isEnabled = false
                    itemViewModel.join()
                }
            } else {
                joinButton.visibility = View.GONE
                // A recycled holder reused for a joined or pending group must not keep the
                // previous group's join action, so the listener is cleared here.
                joinButton.setOnClickListener(null)
            }
        }
    }

    private fun itemViewModel(group: PeopleGroup): UserGroupItemViewModel {
        // Both !! throw if the fragment has no application or owner, so rows must be bound only
        // while the fragment is attached.
        val factory = ChurchDependantViewModelFactory(fragment.application!!, group.church)
        // Keyed by getViewModelInstanceName(group), so each group gets its own view model in the
        // owner's store, and rows showing the same group share it. setGroupValue runs on every
        // lookup with the latest group.
        return ViewModelProvider(fragment.owner!!, factory)[
            UserGroupItemViewModel.getViewModelInstanceName(group), UserGroupItemViewModel::class.java
        ].also { it.setGroupValue(group) }
    }
}
