/*
 * Shows chat rows fed by a ChatsListViewModel, which is created only once a church arrives through
 * onChurchChanged and the view exists. The view model's chat list drives the rows, and its network
 * status drives the swipe-refresh spinner. Text in the search box replaces the rows with message
 * hits that AppsChatsRepository loads on the IO dispatcher; a blank box brings back the cached
 * chat list. The inner ChatsAdapter holds (chat, message) pairs, so both modes share one row
 * layout. onDestroyView clears the binding and the view model, so the next view sets up its
 * observers again.
 */
package com.vallenor.library.features.groupchats

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import arrow.core.Either
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.vallenor.library.ChurchActivity
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.databinding.FragmentChatsListBinding
import com.vallenor.library.databinding.ListitemChatBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.common.chats.AppsChatsRepository
import com.vallenor.library.features.common.chats.ChatsActivity
import com.vallenor.library.model.AppsGroupChat
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.Church
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The group chats of the signed-in user (the "chats" area): each with its last message and an unread mark, newest
 * activity first; a tap opens the chat room. Text typed in the search box lists the chats' messages that contain it.
 */
class ChatsListFragment : AbstractFragment<GroupsChatsArea, ChurchActivity>() {

    companion object {
        fun newInstance(args: Bundle?): ChatsListFragment {
            val fragment = ChatsListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var _binding: FragmentChatsListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!
    private var viewModel: ChatsListViewModel? = null
    private val adapter = ChatsAdapter()
    /**
     * The last list from the view model, kept so that clearing the search can show it again
     * without a reload.
     */
    private var chats: List<Chat> = emptyList()
    /**
     * Only the newest search runs: each change of the text cancels the one before.
     */
    private var searchJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentChatsListBinding.inflate(inflater, container, false)
        binding.toolbar.visibility = View.GONE
        binding.chatsList.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { viewModel?.refreshChats() }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so a box holding only spaces counts as empty and shows the chats again.
                search(s?.toString()?.trim() ?: "")
            }
        })
        return binding.root
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // Returns when there is no church, no view yet, or a view model already set up for this
        // view, so the observers are registered once per view.
        if (newChurch == null || _binding == null || viewModel != null) return
        // ViewModelProvider hands back a ChatsListViewModel already in the owner's store, so the
        // factory's church is used only when the model is first created.
        val model = ViewModelProvider(owner!!, ChurchDependantViewModelFactory(application!!, newChurch))[ChatsListViewModel::class.java]
        viewModel = model
        model.allChatsList.observe(viewLifecycleOwner, Observer { list ->
            chats = list ?: emptyList()
            // While a search is shown, a new chat list only updates the cache; the rows switch
            // back when the box is cleared.
            if (binding.searchInput.text.isNullOrBlank()) adapter.show(chats.map { it to it.lastMessage })
        })
        model.networkStatus.observe(viewLifecycleOwner, Observer { status ->
            binding.swipeRefresh.isRefreshing = status == NetworkState.Status.RUNNING
        })
        // Loads even if the view model's init has already started a load, because refreshChats
        // cancels the running job first.
        model.refreshChats()
    }

    override fun onResume() {
        super.onResume()
        // back from a chat room: its read marks and last message
        viewModel?.refreshChats()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets onChurchChanged register observers again for the next view.
        viewModel = null
        _binding = null
    }

    private fun search(text: String) {
        searchJob?.cancel()
        // With no area, the search ends after the previous one is cancelled.
        val chatsArea = area ?: return
        if (text.isEmpty()) {
            adapter.show(chats.map { it to it.lastMessage })
            return
        }
        // Runs in the view's lifecycle scope, so it is cancelled along with the view.
        searchJob = viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { AppsChatsRepository.searchMessages(chatsArea, text) }
            // A Left result leaves the current rows as they are; the binding check skips results
            // that arrive after the view is gone.
            if (_binding != null && result is Either.Right) {
                // Each found message is paired with its own chat, so the row shows the hit under
                // that chat's name; a null item list shows no rows.
                adapter.show(result.value.items.orEmpty().map { it.chat to it })
            }
        }
    }

    /** One row a chat, with the message to show under its name (its last one, or a found one). */
    private inner class ChatsAdapter : RecyclerView.Adapter<ChatsAdapter.Holder>() {
        /**
         * Each pair holds a chat and the message to show; the message is null when there is none,
         * and the row then has no text and no time.
         */
        private var rows: List<Pair<Chat, ChatMessage?>> = emptyList()

        fun show(newRows: List<Pair<Chat, ChatMessage?>>) {
            rows = newRows
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(ListitemChatBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (chat, message) = rows[position]
            val row = holder.binding
            row.chatName.text = chat.title
            row.lastMessage.setCustomText(message?.text)
            row.lastVisitTime.text = message?.let {
                DateUtils.formatRelativeDateTime(requireContext(), Date.from(it.createdAt.toInstant()))
            }
            // INVISIBLE rather than GONE keeps the mark's space in the row.
            row.unreadMessages.visibility = if (chat.unreadMessagesCount > 0) View.VISIBLE else View.INVISIBLE
            // Only group chats get a members strip; for other chats it is hidden, which also
            // clears a recycled row.
            val group = (chat as? AppsGroupChat)?.group
            if (group != null) {
                row.membersList.root.visibility = View.VISIBLE
                PeopleGroupDetailsActivity.fillMembersList(this@ChatsListFragment, row.membersList, group)
            } else {
                row.membersList.root.visibility = View.GONE
            }
            (if (chat.hasImageURL()) Glide.with(this@ChatsListFragment).load(chat.imageURL)
            else Glide.with(this@ChatsListFragment).load(R.drawable.bg_groups_default))
                .transform(CenterCrop(), RoundedCorners(ThemeHelper.dipToPixels(12f).toInt()))
                .into(row.groupBanner)
            // The listener captures this row's chat and is replaced on each bind, so a recycled
            // row opens the right chat; with no owner a tap does nothing.
            row.chatCard.setOnClickListener {
                owner?.let { activity -> ChatsActivity.showChat(activity, chat.church, chat.areaId, chat.id) }
            }
        }

        inner class Holder(val binding: ListitemChatBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
