package com.vallenor.library.features.common.chats

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.emoji2.widget.EmojiButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentBaseChatRoomBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.common.mediapicker.MediaItem
import com.vallenor.library.features.common.mediapicker.MediaPickerActivity
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.model.User
import java.time.ZonedDateTime

/**
 * Base of the chat rooms (group chats and livestream chats): the messages list, the text input with
 * mentions, the emoji reactions popup and the sending of drafts. Subclasses inflate their own layout,
 * which includes the base chat room layout, and give it through [getChatMessagesListBinding].
 */
abstract class AbstractChatMessageListFragment<A, AC> : AbstractFragment<A, AC>()
        where A : AbstractArea, A : ChatAwareArea, AC : LibAbstractActivity<LibApplication> {

    enum class AUTOSCROLL_MODE {
        NONE,
        TO_LAST_MESSAGE,
        TO_MY_SENT_MESSAGE
    }

    lateinit var recyclerView: RecyclerView

    lateinit var adapter: ChatRoomMessagesAdapter

    val mediaPicked = MutableLiveData<MediaItem?>()

    var autoScrollMode = AUTOSCROLL_MODE.TO_LAST_MESSAGE

    var chat: Chat? = null

    var _chatViewModel: AbstractChatRoomViewModel? = null

    val chatViewModel: AbstractChatRoomViewModel
        get() = _chatViewModel!!

    private var mentionsAdapter: MentionsListAdapter? = null
    private var mentionSuggestionListener: MentionSuggestionListener? = null
    private var viewBound = false
    private var typing = false
    /** The chat whose messages this view has loaded (the chat is posted again after each read mark). */
    private var loadedChatId: String? = null

    open val onChatChange: Observer<Chat?> = Observer { newChat -> updateChat(newChat) }

    private val onMessagesChange = Observer<List<ChatMessage>?> { messages ->
        if (!this::adapter.isInitialized) return@Observer
        // The callback runs after the list diff is applied, so the scroll reaches the new items.
        adapter.submitList(messages) {
            if (autoScrollMode != AUTOSCROLL_MODE.NONE && adapter.itemCount > 0) {
                // In the reversed layout, position 0 is the newest message, at the bottom.
                recyclerView.scrollToPosition(0)
                // After the sent message has been scrolled to, later updates follow the last
                // message again.
                autoScrollMode = AUTOSCROLL_MODE.TO_LAST_MESSAGE
            }
        }
        // The newest message counts as read once it is on screen.
        messages?.lastOrNull { it.id.isNotEmpty() && it.msgType != CHATMESSAGE_TYPE.DAY }?.let { last ->
            if (chat != null && chat!!.unreadMessagesCount > 0) {
                // A read mark is sent only while the chat has unread messages, because each mark
                // posts the chat again.
                chatViewModel.updateLastReadMessage(last)
            }
        }
    }

    /**
     * The chat room ids are the "com.vallenor.XTRA_ENTRY_ID" argument unless a subclass knows better.
     */
    open fun getChatId(): String? = arguments?.getString("com.vallenor.XTRA_ENTRY_ID")

    abstract fun getChatMessagesListBinding(): FragmentBaseChatRoomBinding

    open fun isMentionsSupported(): Boolean = true

    open fun isMediaAttachmentsSupported(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val base = getChatMessagesListBinding()
        recyclerView = base.messages
        // The adapter lists the newest message first, so the list grows from the bottom.
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)
        base.mediaList.visibility = View.GONE
        base.emojiPopupContainer.root.visibility = View.GONE
        base.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
        base.emojiPopupContainer.root.setOnClickListener { hideReactionPopup() }

        val mentions = MentionsListAdapter(this)
        mentionsAdapter = mentions
        mentionSuggestionListener = MentionSuggestionListener(mentions, this)
        base.mentionsPopupContainer.mentionsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        base.mentionsPopupContainer.mentionsRecyclerView.adapter = mentions

        base.sendButton.setOnClickListener { sendDraft() }
        base.textInput.addTextChangedListener(inputWatcher)
        // Pictures and videos are picked in MediaPickerActivity and go with the next send
        val attach = base.root.findViewById<View>(R.id.attach_button)
        attach.visibility = if (isMediaAttachmentsSupported()) View.VISIBLE else View.GONE
        attach.setOnClickListener {
            mediaPickerLauncher.launch(MediaPickerActivity.MediaPickerOptions(allowTypeGiphy = false))
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindChatViewModel(church)
        THubManager.userViewModel.user.observe(viewLifecycleOwner) { user -> updateUser(user) }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        if (view != null) {
            bindChatViewModel(newChurch)
        }
    }

    /**
     * Finds the chat room view model of this chat in the area and observes it, once per view.
     */
    @Suppress("UNCHECKED_CAST")
    private fun bindChatViewModel(newChurch: Church?) {
        // The view model is bound once per view; with no church the binding waits for a later
        // church change.
        if (viewBound || newChurch == null) return
        if (area == null) {
            // The area named by the argument is used first, then the church's "chats" area.
            val areaId = arguments?.getString("com.vallenor.XTRA_AREA_ID")
            val found = (if (areaId != null) newChurch.getAreaById(areaId) else null)
                ?: newChurch.getAreaByType<AbstractArea>("chats")
            // An area that is not chat-aware leaves the area unset, and binding stops at the next
            // line.
            if (found is ChatAwareArea) {
                area = found as A
            }
        }
        val chatArea: A = area ?: return
        val chatId = getChatId() ?: return
        // viewBound is set only once both the area and the chat id exist, so a later church change
        // can still bind.
        viewBound = true
        _chatViewModel = chatArea.getChatRoomViewModelViewModel(chatId)
        chatViewModel.chat.observe(viewLifecycleOwner, onChatChange)
        chatViewModel.messages.observe(viewLifecycleOwner, onMessagesChange)
        chatViewModel.draftedMessage.observe(viewLifecycleOwner, DraftedMessageObserver(this))
        // who else is typing, under the messages
        chatViewModel.activityMessage.observe(viewLifecycleOwner) { message ->
            val typingView = getChatMessagesListBinding().root.findViewById<TextView>(R.id.typing_message)
            typingView.text = message
            typingView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // The send button is updated again whenever media is picked.
        mediaPicked.observe(viewLifecycleOwner) { updateSendButton() }
        chatViewModel.error.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                owner?.showErrorSnackbar(getChatMessagesListBinding().root, error.cause, error.message)
            }
        }
    }

    /**
     * Shows a newly loaded chat: the messages adapter (leaders may delete messages), the real-time
     * channel and the latest messages.
     */
    open fun updateChat(newChat: Chat?) {
        chat = newChat
        if (newChat == null || view == null) return
        // The leader flag is fixed when the adapter is built, so a change of that flag needs a new
        // adapter.
        if (!this::adapter.isInitialized || adapter.amILeader != newChat.amILeader()) {
            adapter = ChatRoomMessagesAdapter(this, newChat.amILeader())
        }
        // The adapter is only set on the list when it changed, so the list is not reset on every
        // chat update.
        if (recyclerView.adapter !== adapter) {
            recyclerView.adapter = adapter
        }
        // Only members subscribe to the chat's channel.
        if (newChat.amIMember()) {
            try {
                // A failed subscription is printed and does not stop the messages from loading.
                PusherClient.subscribeChannel(newChat)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Only a newly shown chat loads its latest messages: a reload on every read mark would replace messages that
        // arrived or were sent meanwhile with an older page
        if (loadedChatId != newChat.id) {
            loadedChatId = newChat.id
            chatViewModel.loadLatestMessages()
        }
    }

    fun setMembersList(members: List<PeopleGroupMember>) {
        if (this::adapter.isInitialized) {
            adapter.membersList = members
            adapter.notifyDataSetChanged()
        }
        mentionsAdapter?.setMembers(members)
    }

    fun sendEmoji(msg: ChatMessage, emoji: String) {
        hideReactionPopup()
        // Messages with an empty id have not been stored yet and cannot take reactions.
        if (msg.id.isNotEmpty()) {
            chatViewModel.sendReactionToMessage(msg, emoji)
        }
    }

    fun deleteMessage(msg: ChatMessage) {
        chatViewModel.deleteMessage(msg)
    }

    /**
     * Opens the emoji popup for [msg]; a tap on an emoji reacts with it. Returns the popup view, or
     * null when there is no view.
     */
    fun showReactionPopup(anchor: View, msg: ChatMessage): View? {
        if (view == null) return null
        val popup = getChatMessagesListBinding().emojiPopupContainer
        listOf(popup.emoji1, popup.emoji2, popup.emoji3, popup.emoji4,
            popup.emoji5, popup.emoji6, popup.emoji7, popup.emoji8).forEach { button: EmojiButton ->
            button.setOnClickListener { sendEmoji(msg, button.text.toString()) }
        }
        popup.root.visibility = View.VISIBLE
        return popup.root
    }

    private fun hideReactionPopup(): Boolean {
        if (view == null) return false
        val root = getChatMessagesListBinding().emojiPopupContainer.root
        if (root.visibility == View.VISIBLE) {
            root.visibility = View.GONE
            return true
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        // Back closes the reaction popup first, and goes further only when no popup was open.
        return hideReactionPopup() || super.onBackPressed()
    }

    /**
     * Called with the signed-in user (null when signed out) while the view exists.
     */
    protected open fun updateUser(newUser: User?) {
    }

    /**
     * Posts the typed text (and the picked media) as a draft; [DraftedMessageObserver] sends it.
     */
    private fun sendDraft() {
        val currentChat = chat ?: return
        val base = getChatMessagesListBinding()
        // The text is trimmed, so an input of only spaces counts as empty.
        val text = base.textInput.text?.toString()?.trim() ?: ""
        // A send needs text or picked media; otherwise nothing is posted.
        if (text.isEmpty() && mediaPicked.value == null) return
        // The typing state is ended before the draft is posted.
        stopTyping()
        val draft = ChatMessage(
            id = "",
            chat = currentChat,
            type = CHATMESSAGE_TYPE.TEXT,
            creatorId = THubManager.user?.peopleUserId,
            replyTo = null,
            replyToId = null,
            createdAt = ZonedDateTime.now(),
            text = text,
            mentions = if (isMentionsSupported()) base.textInput.mentions else null
        )
        // The next list update scrolls to the newest message and then falls back to
        // TO_LAST_MESSAGE.
        autoScrollMode = AUTOSCROLL_MODE.TO_MY_SENT_MESSAGE
        chatViewModel.postDraftedMessage(draft)
    }

    /** Sending needs a text or a picked picture or video. */
    private fun updateSendButton() {
        if (view == null) return
        val base = getChatMessagesListBinding()
        base.sendButton.isEnabled = !base.textInput.text.isNullOrBlank() || mediaPicked.value != null
    }

    /**
     * Registered as the fragment is constructed, as activity result launchers must be registered
     * before the fragment is started.
     */
    private val mediaPickerLauncher = registerForActivityResult(MediaPickerActivity.PickMedia()) { media ->
        if (media != null) mediaPicked.value = media
    }

    private fun stopTyping() {
        if (typing) {
            typing = false
            _chatViewModel?.stopTyping()
        }
    }

    private val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (view == null) return
            val text = s?.toString() ?: ""
            updateSendButton()
            // startTyping is sent only when the input goes from empty to non-empty, not on every
            // key.
            if (text.isNotEmpty() && !typing) {
                typing = true
                _chatViewModel?.startTyping()
            } else if (text.isEmpty()) {
                stopTyping()
            }
            updateMentionsPopup(text)
        }
    }

    /**
     * While an "@query" is typed just before the cursor, lists the members whose name starts with it.
     */
    private fun updateMentionsPopup(text: String) {
        val base = getChatMessagesListBinding()
        val mentions = mentionsAdapter ?: return
        // selectionEnd is negative when there is no selection, and the end of the text is used
        // instead.
        val cursor = base.textInput.selectionEnd.takeIf { it >= 0 } ?: text.length
        // Example: "hi @jo" with the cursor at 6 finds '@' at 3, giving the query "jo".
        val at = text.lastIndexOf('@', (cursor - 1).coerceAtLeast(0))
        val query = if (at >= 0 && at < cursor) text.substring(at + 1, cursor) else null
        // A query containing whitespace ends the mention: "@jo hi" hides the popup.
        if (!isMentionsSupported() || query == null || query.any { it.isWhitespace() }) {
            // The popup is hidden with INVISIBLE, which keeps its space in the layout.
            base.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
            return
        }
        mentions.filter(query)
        base.mentionsPopupContainer.reactionsCardView.visibility = View.VISIBLE
        mentionSuggestionListener?.invoke(query)
    }

    override fun onDestroyView() {
        // Subclasses may already have dropped their binding here, so no view is touched.
        stopTyping()
        chat?.let { current ->
            try {
                PusherClient.unsubscribeChannel(current)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Reset so that the next view binds the view model and loads the latest messages again.
        viewBound = false
        loadedChatId = null
        super.onDestroyView()
    }
}

/**
 * The base chat room views of [this] fragment.
 */
internal val AbstractChatMessageListFragment<*, *>.binding: FragmentBaseChatRoomBinding
    get() = getChatMessagesListBinding()
