/*
 * Keeps the full member list and the last query, and derives dataList from both. New members are
 * refiltered with the current query, and a new query filters the current members. Choosing a row
 * completes the mention in the input and hides the popup.
 */
package com.vallenor.library.features.common.chats

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.util.ThemeHelper

/**
 * The members offered while a mention is typed. [dataList] holds those whose first or last name
 * starts with the typed query; a tap puts the member's name into the input.
 */
class MentionsListAdapter(
    private val fragment: AbstractChatMessageListFragment<*, *>
) : RecyclerView.Adapter<MentionsListAdapter.MentionViewHolder>() {

    private var members: List<PeopleGroupMember> = listOf()

    var dataList: List<PeopleGroupMember> = listOf()
        private set

    private var query = ""

    fun setMembers(newMembers: List<PeopleGroupMember>) {
        members = newMembers
        filter(query)
    }

    fun filter(newQuery: String) {
        query = newQuery
        // An empty query keeps every member. The concatenated check lets a query with no space
        // span both names, so "johnd" matches John Doe.
        dataList = members.filter { member ->
            newQuery.isEmpty() ||
                    member.firstName.startsWith(newQuery, ignoreCase = true) ||
                    member.lastName.startsWith(newQuery, ignoreCase = true) ||
                    "${member.firstName}${member.lastName}".startsWith(newQuery, ignoreCase = true)
        }
        // The whole list may change, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionViewHolder {
        val text = TextView(parent.context)
        // 8dp converted to pixels; the horizontal padding is twice that.
        val padding = ThemeHelper.dipToPixels(8f).toInt()
        text.setPadding(padding * 2, padding, padding * 2, padding)
        text.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return MentionViewHolder(text)
    }

    override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    inner class MentionViewHolder(private val text: TextView) : RecyclerView.ViewHolder(text) {
        fun bind(member: PeopleGroupMember) {
            text.text = member.fullName
            text.setOnClickListener {
                // Example: john doe becomes "JohnDoe". With no space, the inserted "@JohnDoe "
                // stays one token, as the input requires of a mention being typed, and the
                // concatenated filter matches it too.
                val name = member.firstName.replaceFirstChar { it.uppercase() } +
                        member.lastName.replaceFirstChar { it.uppercase() }
                fragment.binding.textInput.setNameForCurrentMention(name, member.peopleUserId)
                fragment.binding.mentionsPopupContainer.reactionsCardView.visibility = android.view.View.INVISIBLE
            }
        }
    }
}
