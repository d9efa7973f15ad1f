/*
 * Handles mention-suggestion updates by applying the only match automatically and hiding the
 * suggestion popup when there is exactly one suggestion or none.
 */
package com.vallenor.library.features.common.chats

import android.view.View

class MentionSuggestionListener(
    private val adapter: MentionsListAdapter,
    private val fragment: AbstractChatMessageListFragment<*, *>,
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        when {
            // With exactly one suggestion, its capitalized first and last names are joined without
            // a space and set together with its user id. With two or more, nothing changes, so the
            // popup keeps its current visibility.
            adapter.dataList.count() == 1 -> {
                val chatMentionUserId = adapter.dataList.first()
                fragment.binding.textInput.setNameForCurrentMention(
                    "${chatMentionUserId.firstName.capitalize()}${chatMentionUserId.lastName.capitalize()}",
                    chatMentionUserId.peopleUserId
                )
                fragment.binding.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
            }
            adapter.dataList.isEmpty() ->
                fragment.binding.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
        }
    }
}
