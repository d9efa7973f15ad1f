/*
 * Shows a chat room's messages in a RecyclerView. Every list passed to submitList first goes
 * through processList, which adds day-separator items and reverses the order. Each item's message
 * type then chooses a layout id, and onCreateViewHolder turns that id into a day, event or
 * user-message holder. User-message holders take resources, theme, chat, members and actions from
 * the owning fragment. They load media through Glide request chains with fallbacks, and they send
 * reaction and delete actions back to the fragment, reading whichever message is currently bound.
 */
package com.vallenor.library.features.common.chats

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.emoji2.widget.EmojiTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.databinding.ListitemChatLineEventBinding
import com.vallenor.library.databinding.ListitemChatLineNewdayBinding
import com.vallenor.library.databinding.ListitemChatLineTextBinding
import com.vallenor.library.features.common.chats.media.ChatImageViewerActivity
import com.vallenor.library.features.common.chats.media.ChatVideoPlayerActivity
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.BindableViewHolder
import java.io.File
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * amILeader is fixed for the adapter's lifetime and decides whether each user-message holder
 * installs the long-press delete menu.
 */
class ChatRoomMessagesAdapter(val fragment: AbstractChatMessageListFragment<*, *>, val amILeader: Boolean) :
    ListAdapter<ChatMessage, BindableViewHolder<ChatMessage>>(DIFF_CALLBACK) {

    companion object {
        private val TAG = ChatRoomMessagesAdapter::class.java.simpleName
        private const val DEBUG = false

        /**
         * Two messages count as the same item when their ids match. Their contents count as
         * unchanged while createdAtDate and updatedAt also match, so changes to any other field,
         * such as reactions, are not rebound unless one of those two values changes too.
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<ChatMessage> = object : DiffUtil.ItemCallback<ChatMessage>() {
            override fun areContentsTheSame(msg1: ChatMessage, msg2: ChatMessage): Boolean {
                return msg1.id == msg2.id
                        && msg1.createdAtDate == msg2.createdAtDate
                        && msg1.updatedAt == msg2.updatedAt
            }

            override fun areItemsTheSame(msg1: ChatMessage, msg2: ChatMessage): Boolean {
                return msg1.id == msg2.id
            }
        }
    }

    /**
     * Read once, when the adapter is built; bindItem compares each author id against it to tint
     * the user's own messages.
     */
    val myUserId = THubManager.user?.peopleUserId
    /**
     * Resolved once and shared by every holder, so binds do not look up the colour resource again.
     */
    val myBackgroundColorList = ColorStateList.valueOf(
        ResourcesCompat.getColor(
            fragment.resources,
            R.color.chats_my_message_background,
            null
        )
    )

    /**
     * Looked up on each bind to turn mention ids in message text into display names; assign a new
     * list before binds that need the new names.
     */
    var membersList: List<PeopleGroupMember> = listOf()

    override fun onBindViewHolder(viewHolder: BindableViewHolder<ChatMessage>, position: Int) {
        getItem(position)?.let { message ->
            viewHolder.bindItem(message)
        }
    }

    /**
     * viewType is the layout id returned by getItemViewType, so each branch inflates the matching
     * binding. Any unknown id falls back to the text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<ChatMessage> {
        val holder = when (viewType) {
            R.layout.listitem_chat_line_text -> {
                val binding = ListitemChatLineTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ChatUserMessageViewHolder(binding)
            }
            R.layout.listitem_chat_line_event -> {
                val binding = ListitemChatLineEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ChatEventViewHolder(binding)
            }
            R.layout.listitem_chat_line_newday -> {
                val binding = ListitemChatLineNewdayBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ChatDayViewHolder(binding)
            }
            else -> {
                val binding = ListitemChatLineTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ChatUserMessageViewHolder(binding)
            }
        }

        return holder
    }

    /**
     * Both submitList overloads route through processList, so the adapter only ever holds the
     * processed list, with day separators added and order reversed.
     */
    override fun submitList(list: List<ChatMessage>?) {
        super.submitList(processList(list))
    }

    override fun submitList(list: List<ChatMessage>?, commitCallback: Runnable?) {
        super.submitList(processList(list), commitCallback)
    }

    /**
     * Walks the messages in the order given and inserts a DAY item before each message whose
     * truncated-to-day createdAt differs from the previous message's. No separator goes before the
     * first message, and DAY items already in the input never get another one in front. Example: A
     * and B on day 1 and C on day 2 give [A, B, DAY_C, C], which is reversed to [C, DAY_C, B, A].
     * A null list is returned unchanged, and an empty list gives an empty list.
     */
    private fun processList(list: List<ChatMessage>?): List<ChatMessage>? {
        if (list == null) {
            return list
        }

        val newList = mutableListOf<ChatMessage>()
        var lastMessage: ChatMessage? = null
        var lastTime: ZonedDateTime? = null
        list.forEach { msg ->
            val time = msg.createdAt.truncatedTo(ChronoUnit.DAYS)
            // The lastMessage check skips a separator before the very first message, and the type
            // check keeps separators from stacking.
            if (msg.msgType != CHATMESSAGE_TYPE.DAY && lastMessage != null && time != lastTime) {
                // The separator id is built from the following message's id and its day, so it
                // stays stable across resubmissions. This keeps DiffUtil matching it as the same
                // item.
                newList.add(
                    ChatMessage(
                        "DAY_${msg.id}-$time",
                        msg.chat,
                        CHATMESSAGE_TYPE.DAY,
                        null,
                        null,
                        null,
                        msg.createdAt
                    )
                )
            }
            newList.add(msg)
            lastTime = time.truncatedTo(ChronoUnit.DAYS)
            lastMessage = msg
        }

        return newList.reversed()
    }

    /**
     * Mixes the hash codes of the id's two halves and of the whole id, using weights 17, 37 and
     * 71. The arithmetic runs in Int and wraps on overflow before the conversion, so the Long
     * result always lies within Int range.
     */
    override fun getItemId(position: Int): Long {
        val s = getItem(position).id
        return (s.substring(0, s.length / 2).hashCode() * 17 +
                s.substring(s.length / 2, s.length).hashCode() * 37 +
                s.hashCode() * 71).toLong()
    }

    /**
     * Returns layout resource ids as view types, which lets onCreateViewHolder switch on the same
     * constants. The when covers every CHATMESSAGE_TYPE value, so no else branch is needed.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).msgType) {
            CHATMESSAGE_TYPE.TEXT -> R.layout.listitem_chat_line_text
            CHATMESSAGE_TYPE.EVENT -> R.layout.listitem_chat_line_event
            CHATMESSAGE_TYPE.DAY -> R.layout.listitem_chat_line_newday
        }
    }

    /**
     * Keeps the bound message in msg so that click and touch listeners made once per holder act on
     * whatever message is bound when they fire. Reading msg before the first bind throws
     * UninitializedPropertyAccessException.
     */
    abstract inner class AbstractChatMessageViewHolder(itemView: View) : BindableViewHolder<ChatMessage>(itemView) {
        lateinit var msg: ChatMessage

        override fun bindItem(item: ChatMessage) {
            msg = item
        }
    }

    inner class ChatDayViewHolder(val binding: ListitemChatLineNewdayBinding) : AbstractChatMessageViewHolder(binding.root) {
        override fun bindItem(item: ChatMessage) {
            super.bindItem(item)

            // Uses createdAtDate of the separator, which processList copies from the message that
            // follows the day change.
            binding.day.text = DateUtils.formatMonthDay(fragment.requireContext(), msg.createdAtDate)
        }
    }

    inner class ChatEventViewHolder(val binding: ListitemChatLineEventBinding) : AbstractChatMessageViewHolder(binding.root) {
        override fun bindItem(item: ChatMessage) {
            super.bindItem(item)

            // Requires msg.event to be non-null, otherwise the bind throws. The action's
            // chatMessageId is used as a string resource with one argument, the acting user's full
            // name, which may be null.
            binding.message.text = fragment.getString(msg.event!!.action.chatMessageId, msg.event!!.actionBy?.fullName)
        }
    }

    inner class ChatUserMessageViewHolder(val binding: ListitemChatLineTextBinding) : AbstractChatMessageViewHolder(binding.root) {

        /**
         * Holds the view returned by the fragment's reaction popup for the latest touch on the
         * emoji button.
         */
        var reactions: View? = null

        /**
         * Runs once per holder rather than per bind, so the leader chip keeps the church colours
         * that were current when the holder was created.
         */
        init {
            val church = fragment.church
            if (church != null) {
                binding.isLeader.chipBackgroundColor = ColorStateList.valueOf(church.themeColor)
                binding.isLeader.setTextColor(church.themeComplementaryColor)
            }
        }

        override fun bindItem(item: ChatMessage) {
            super.bindItem(item)

            // A message with an empty id gets the sending progress bar and an invisible reaction
            // button; any other id reverses both.
            if (msg.id == "") {
                fragment.themeHelper.setProgressBarTheme(binding.sendingMessageProgressBar)
                binding.sendingMessageProgressBar.visibility = View.VISIBLE
                binding.newEmojiButton.visibility = View.INVISIBLE
            } else {
                binding.sendingMessageProgressBar.visibility = View.GONE
                binding.newEmojiButton.visibility = View.VISIBLE
            }

            // The tint is reset for other authors because holders are recycled and could still
            // carry the highlight from an earlier own message.
            if (msg.authorId == myUserId) {
                binding.root.backgroundTintList = myBackgroundColorList
            } else {
                binding.root.backgroundTintList = null
            }

            // Resolves a mention id to the first matching member's capitalised first and last
            // names joined with no space between them. Returning null when no member matches
            // leaves that mention to the view's own handling.
            binding.message.setMentionDisplayNameForId { peopleUserId ->

                membersList
                    .filter { it.peopleUserId == peopleUserId }.let { member ->
                        if (member.isNotEmpty()) {
                            val author = member.first()
                            "${author.firstName.capitalize()}${author.lastName.capitalize()}"
                        } else {
                            null
                        }
                    }
            }
            binding.message.setCustomText(msg.text)

            // Reads the text after setCustomText has rendered it, so a message that ends up empty,
            // such as a media-only one, has its text view removed from the layout.
            if (binding.message.text.isNullOrEmpty()) {
                binding.message.visibility = View.GONE
            } else {
                binding.message.visibility = View.VISIBLE
            }

            // Binding requires the fragment's chat to be set and throws NullPointerException if it
            // is not.
            fragment.chat!!
            msg.authorOrUnknown?.let { author ->

                binding.avatar.visibility = View.VISIBLE
                PeopleGroupDetailsActivity.displayAvatar(
                    fragment,
                    binding.avatar,
                    author,
                    36f
                )

                binding.author.visibility = View.VISIBLE
                binding.author.text = author.getFullName()

                // Display leader marker, if needed
                binding.isLeader.isVisible = msg.chat.isLeader(author.peopleUserId)
            } ?: run {
                // INVISIBLE rather than GONE keeps the avatar and name space, so lines without a
                // known author stay aligned.
                binding.avatar.visibility = View.INVISIBLE
                binding.author.visibility = View.INVISIBLE
                binding.isLeader.visibility = View.INVISIBLE
            }

            // All media views are reset before the media check because a recycled holder may still
            // show media from an earlier message.
            binding.media.visibility = View.GONE
            binding.giphyLogo.visibility = View.GONE
            binding.loadingMediaProgressBar.visibility = View.GONE
            binding.playButton.visibility = View.GONE

            // Only the first media entry is shown. An empty list makes first() throw
            // NoSuchElementException.
            item.media?.let { mediaList ->

                val media = mediaList.first()
                if (media != null) {

                    fragment.themeHelper.setProgressBarTheme(binding.loadingMediaProgressBar)
                    binding.loadingMediaProgressBar.visibility = View.VISIBLE

                    val url = media.url
                    binding.media.visibility = View.VISIBLE
                    // JPEG and GIF open the image viewer and MP4 opens the video player. Any other
                    // type ignores the tap.
                    binding.media.setOnClickListener {
                        when (media.type) {
                            "image/jpeg", "image/gif" -> {
                                ChatImageViewerActivity.showImage(fragment.requireActivity(), item)
                            }
                            "video/mp4" -> {
                                ChatVideoPlayerActivity.showVideo(fragment.requireActivity(), url, item)
                            }
                        }
                    }

                    if (media.type == "video/mp4") {
                        binding.playButton.visibility = View.VISIBLE
                    }

                    // The size comes from the thumbnail's meta first, then the media's own meta,
                    // else 1024. For example, with no thumbnail and media meta of 640 by 480 it
                    // yields 640 by 480; with no meta at all, 1024 by 1024.
                    val metaWidth = (media.thumbnail?.meta?.width ?: media.meta?.width ?: 1024).toInt()
                    val metaHeight = (media.thumbnail?.meta?.height ?: media.meta?.height ?: 1024).toInt()

                    if (media.source == "giphy") {
                        // GIPHY display
                        displayGiphy(media, metaWidth, metaHeight, url)

                    } else if (media.source == "uploaded") {
                        // Uploaded media display
                        displayUploaded(media, metaWidth, metaHeight, url)

                    } else {
                        // Default display
                        var requestBuilder = Glide.with(fragment)
                            .load(url)
                            .placeholder(ColorDrawable(Color.GRAY))
                            .centerCrop()
                            .transition(DrawableTransitionOptions.withCrossFade(250))
                            .error(ColorDrawable(Color.GRAY))
                            .listener(hideLoadingMediaProgressBarListener)

                        // When there is a non-blank thumbnail URL, the thumbnail is loaded
                        // instead, and the full image is requested only if the thumbnail load
                        // fails.
                        if (!media.thumbnail?.url.isNullOrBlank()) {
                            requestBuilder = Glide.with(fragment)
                                .load(media.thumbnail?.url!!)
                                .placeholder(ColorDrawable(Color.GRAY))
                                .centerCrop()
                                .transition(DrawableTransitionOptions.withCrossFade(250))
                                .error(requestBuilder)
                                .listener(hideOnSuccessLoafingMediaProgressBarListener)
                        }

                        requestBuilder.into(binding.media)
                    }
                }
            }

            // The chips are rebuilt from scratch on every bind, since a recycled container would
            // otherwise keep another message's reactions.
            binding.emojiContainer.removeAllViews()
            if (msg.reactions.isNullOrEmpty()) {
                binding.emojiContainer.visibility = View.GONE
            } else {
                binding.emojiContainer.visibility = View.VISIBLE
            }
            msg.reactions.forEach { reaction ->
                // Add reaction to container
                EmojiTextView(fragment.requireContext()).apply {
                    // Vertical padding is 4 dp and horizontal padding twice that, 8 dp, with a 12
                    // dp gap after each chip.
                    val padding = ThemeHelper.dipToPixels(4f).toInt()
                    setPadding(padding * 2, padding, padding * 2, padding)
                    setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    setTextColor(ResourcesCompat.getColor(fragment.resources, R.color.giving_content_subtitle, null))
                    text = "${reaction.emoji} ${reaction.reactionsCount}"
                    background = ResourcesCompat.getDrawable(fragment.resources,
                        if (reaction.meReacted) R.drawable.ripple_oval_16dp_selected else R.drawable.ripple_oval_16dp,
                        null)

                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.rightMargin = ThemeHelper.dipToPixels(12f).toInt()

                    binding.emojiContainer.addView(this, layoutParams)

                    // The emoji is kept in the tag, and the click handler reads msg at click time,
                    // so the reaction goes to the message bound at that moment.
                    tag = reaction.emoji
                    setOnClickListener {
                        fragment.sendEmoji(msg, it.tag as String)
                    }
                }
            }

            // Set on every bind, but the listener reads the holder's current msg, so the one
            // shared instance is enough.
            binding.newEmojiButton.setOnTouchListener(emojiTouchListener)

            // The listener is attached to media, text and root, so a long press anywhere on the
            // line opens the menu. Holders in a non-leader adapter never get one.
            if (amILeader) {
                val listener = object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        val popup = PopupMenu(fragment.requireContext(),binding.root)
                        popup.menu.add("Delete")

                        // The plain title added above is replaced by a red span. The click check
                        // compares against this same span object.
                        val deleteTitle = SpannableString("Delete")
                        deleteTitle.setSpan(ForegroundColorSpan(Color.RED), 0, deleteTitle.length, 0)
                        popup.menu.getItem(0).title = deleteTitle

                        popup.setOnMenuItemClickListener { menuItem ->
                            if (menuItem .title == deleteTitle){
                                if (DEBUG) {
                                    Log.d(TAG, "Delete message ${msg.id}")
                                }
                                fragment.deleteMessage(msg)
                            }

                            // Returning true marks every menu click as handled, including ones
                            // that do not match the delete title.
                            return@setOnMenuItemClickListener true
                        }

                        popup.show()
                        return true
                    }
                }

                binding.media.setOnLongClickListener(listener)
                binding.message.setOnLongClickListener(listener)
                binding.root.setOnLongClickListener(listener)
            }
        }

        /**
         * Loads the URL as an animated GIF, centred inside the view with a gray placeholder and
         * error drawable, and shows the GIPHY logo.
         */
        private fun displayGiphy(media: ChatMessageMedia, metaWidth: Int, metaHeight: Int, url: String) {
            binding.giphyLogo.visibility = View.VISIBLE

            val errorPlaceholder = ColorDrawable(Color.GRAY)
            val options = RequestOptions()
                .placeholder(errorPlaceholder)
                .error(errorPlaceholder)
                .centerInside()
            var requestBuilder = Glide.with(fragment)
                .asGif()
                .load(url)
                .apply(options)
                .listener(alwaysHideBarGifListener)

            // The cross-fade is added only when the media has no meta of its own.
            if (media.meta == null) {
                // Trigger transition if we haven't received any size for the item
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade(250))
            }

            requestBuilder.into(binding.media)
        }

        /**
         * Builds a chain that Glide tries from the outside in: the thumbnail over the network when
         * there is one, then the full URL over the network, then the same url opened as a local
         * file. Each network request carries THubManager.bearerToken as an Authorization header.
         */
        private fun displayUploaded(media: ChatMessageMedia, metaWidth: Int, metaHeight: Int, url: String) {
            val errorPlaceholder = ColorDrawable(Color.GRAY)
            val options = RequestOptions()
                .placeholder(errorPlaceholder)
                .error(errorPlaceholder)
                .centerInside()
            // Innermost fallback, the url read as a file path. Only this request is sized to
            // metaWidth by metaHeight, and clone() keeps that override out of the shared options.
            var requestBuilder = Glide.with(fragment)
                .load(File(url))
                .apply(options.clone().override(metaWidth, metaHeight))
                .listener(hideLoadingMediaProgressBarListener)

            if (media.meta == null) {
                // Trigger transition if we haven't received any size for the item
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade(250))
            }

            // Wraps the local-file request as its error fallback, so the file is tried only if the
            // remote load fails.
            requestBuilder = Glide.with(fragment)
                .load(GlideUrl(
                    url,
                    LazyHeaders.Builder()
                        .addHeader("Authorization", THubManager.bearerToken)
                        .build()))
                .apply(options)
                .error(requestBuilder)
                .listener(hideOnSuccessLoafingMediaProgressBarListener)

            if (media.meta == null) {
                // Trigger transition if we haven't received any size for the item
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade(250))
            }

            // When a thumbnail URL is present it becomes the first request, falling back to the
            // remote full image and then to the file.
            if (!media.thumbnail?.url.isNullOrBlank()) {
                requestBuilder = Glide.with(fragment)
                    .load(GlideUrl(
                        media.thumbnail?.url!!,
                        LazyHeaders.Builder()
                            .addHeader("Authorization", THubManager.bearerToken)
                            .build()))
                    .apply(options)
                    .error(requestBuilder)
                    .listener(hideOnSuccessLoafingMediaProgressBarListener)
                if (media.meta == null) {
                    // Trigger transition if we haven't received any size for the item
                    requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade(250))
                }
            }

            requestBuilder.into(binding.media)
        }

        /**
         * Opens the reaction popup on ACTION_DOWN. Returning true consumes every touch event, so
         * the button never receives a normal click.
         */
        private val emojiTouchListener: View.OnTouchListener = object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    reactions = fragment.showReactionPopup(v, msg)
                }

                return true
            }
        }

        /**
         * Hides the media progress bar on both success and failure. Returning false lets Glide go
         * on to set the loaded or error drawable on the target.
         */
        private val hideLoadingMediaProgressBarListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                binding.loadingMediaProgressBar.visibility = View.GONE
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                binding.loadingMediaProgressBar.visibility = View.GONE
                return false
            }
        }

        /**
         * Behaves the same as hideLoadingMediaProgressBarListener and is attached to the thumbnail
         * and network requests that have error fallbacks.
         */
        private val hideOnSuccessLoafingMediaProgressBarListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                binding.loadingMediaProgressBar.visibility = View.GONE
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                binding.loadingMediaProgressBar.visibility = View.GONE
                return false
            }
        }

        /**
         * The GIF form of the same listener, needed because asGif requests expect a
         * RequestListener of GifDrawable.
         */
        private val alwaysHideBarGifListener: RequestListener<GifDrawable> = object : RequestListener<GifDrawable> {
            override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                binding.loadingMediaProgressBar.visibility = View.GONE
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                binding.loadingMediaProgressBar.visibility = View.GONE
                return false
            }
        }
    }
}
