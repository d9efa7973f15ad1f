/*
 * Ties a church's live stream, found through directId, to the chat system. The area supplies the
 * detail fragment and builds one LivestreamChat for the stream when asked. It sends incoming
 * message, delete and typing events to a per-chat view model held in its own ViewModelStore.
 * Companion functions read and write a display name for each church in the app settings, falling
 * back to the THub first name. Logging out drops the stream's chat and empties the store, so view
 * models are made afresh on next use; directId stays null until initFromXML sets it.
 */
package com.vallenor.library.area

import android.content.SharedPreferences
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.vallenor.library.LibApplication
import com.vallenor.library.features.common.chats.AppsChatsChatDTO
import com.vallenor.library.features.common.chats.AppsChatsDeleteEventDTO
import com.vallenor.library.features.common.chats.AppsChatsMessageDTO
import com.vallenor.library.features.common.chats.ChatAwareArea
import com.vallenor.library.features.livestream.LiveStreamChatRoomViewModel
import com.vallenor.library.features.livestream.LiveStreamDetailFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.LiveStream
import com.vallenor.library.model.LivestreamChat
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.viewmodel.UserGroupViewModelFactory
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar
import org.w3c.dom.Element

/**
 * Both constructor arguments must be non-null; the !! throws otherwise.
 */
class LiveStreamVideoArea(church: Church?, id: String?): AbstractArea(church!!, AREA_TYPE, id!!), AbstractArea.FragmentProviderArea<LiveStreamDetailFragment>,
    ChatAwareArea, AbstractArea.UserProtectedContent {
    companion object {
        private val TAG = LiveStreamVideoArea::class.java.simpleName
        private const val DEBUG = false

        const val AREA_TYPE = "livestream"

        const val CHATS_CHANNEL_PREFIX = "livestreams-chat"
        const val CHATS_CLIENT_TYPE = "livestreams"

        /**
         * A stored non-blank name wins; otherwise the THub first name is used when identified,
         * else "". The result is never null despite the nullable return type.
         */
        fun getSuggestedUsername(churchId: String): String? {
            var userName = getUsername(churchId)
            if (userName.isNotBlank()) {
                return userName
            } else {
                val thub = THubManager
                userName = if (thub.isIdentified) thub.firstName ?: "" else ""
            }
            return userName
        }

        /**
         * The key is built per church, e.g. churchId "42" reads "PREFS_PROFILE_USER_NAME_42", with
         * "" when the key is absent.
         */
        fun getUsername(churchId: String): String {
            return LibApplication.getInstance().settings.getString(
                String.format(
                    "PREFS_PROFILE_USER_NAME_%1\$s",
                    churchId
                ), ""
            )!!
        }

        /**
         * Writes into the caller's editor without saving, so the caller must apply or commit it as
         * setUsername does. A null or blank name removes the key, so getUsername returns "" again.
         */
        fun restoreUsername(edit: SharedPreferences.Editor, churchId: String, username: String?) {
            if (username != null && !username.isBlank()) {
                edit.putString(String.format(
                    "PREFS_PROFILE_USER_NAME_%1\$s",
                    churchId), username)
            } else {
                edit.remove(String.format(
                    "PREFS_PROFILE_USER_NAME_%1\$s",
                    churchId))
            }
        }

        fun setUsername(churchId: String, username: String?) {
            val edit = LibApplication.getInstance().settings.edit()
            restoreUsername(edit, churchId, username)
            edit.apply()
        }

        /**
         * The first area of this type whose stream has chat enabled and a non-blank appsChatId
         * equal to chatId wins; null if none match. The cast assumes every area of AREA_TYPE is a
         * LiveStreamVideoArea.
         */
        fun getAreaWithChatId(church: Church, chatId: String): LiveStreamVideoArea? {
            for (area in church.getAllAreaByType(AREA_TYPE)) {
                val liveStream = (area as LiveStreamVideoArea).liveStream
                if (liveStream != null && liveStream.hasChat) {
                    if (liveStream.appsChatId != null &&
                        !liveStream.appsChatId.isNullOrBlank() &&
                        liveStream.appsChatId == chatId) return area
                }
            }
            return null
        }
    }

    /**
     * Owned by this area and holds chat room view models under keys "chat-<chatId>"; onUserLogout
     * clears it.
     */
    private val viewModelStore = ViewModelStore()

    var directId: String? = null

    /**
     * Looked up again on every access, so each liveStream!! in createChat asks the church anew.
     */
    val liveStream: LiveStream?
        get() = church.getLiveStream(directId)

    override fun getFragment(): LiveStreamDetailFragment = LiveStreamDetailFragment.newInstance(arguments)

    override val chatClient: String
        get() = CHATS_CLIENT_TYPE

    override fun onUserLogin() {}

    override fun onUserLogout() {
        liveStream?.chat = null
        viewModelStore.clear()
    }

    /**
     * The string template turns a null liveStreamsUrl into the text "null".
     */
    override val repositoryHeaders: Map<String, String>
        get() = mapOf(
            "client" to chatClient,
            "client-url" to "${church.liveStreamsUrl}"
        )

    /**
     * A new chat is built only with a logged-in user and a stream that has chat and an appsChatId.
     * Otherwise the stream's existing chat, possibly null, is returned. The stream title must be
     * non-null or the !! throws.
     */
    override suspend fun createChat(chatDto: AppsChatsChatDTO): Chat? {
        var clearedAt: ZonedDateTime? = null

        val user = THubManager.user
        if (user != null && liveStream != null && liveStream!!.hasChat && liveStream!!.appsChatId != null) {
            val sessionStartTime = liveStream!!.sessionStartTime
            if (liveStream!!.clearChatHistoryPerSession && sessionStartTime != null) {
                // history is cleared from half an hour before the session start
                val startTime = Calendar.getInstance()
                startTime.time = sessionStartTime
                startTime.add(Calendar.MINUTE, -30)
                // Turned back into a time in the device zone, e.g. a 19:00 session start gives
                // clearedAt 18:30.
                clearedAt = ZonedDateTime.ofInstant(startTime.time.toInstant(), ZoneId.systemDefault())
            }

            liveStream!!.chat = LivestreamChat(
                liveStream!!.appsChatId!!,
                church,
                id,
                liveStream!!.title!!,
                null,
                chatDto.lastMessageReadAt,
                chatDto.unreadMessageCount,
                clearedAt,
                liveStream!!.appsChatLeaders
            )
        }

        return liveStream?.chat
    }

    /**
     * Holds at most one chat: the stream's, if set.
     */
    override fun getAllChats(): List<Chat>  {
        return liveStream?.chat?.let { listOf(it) } ?: emptyList()
    }

    /**
     * chatId is ignored; any id yields the stream's chat.
     */
    override fun getChat(chatId: String): Chat? {
        return liveStream?.chat
    }

    /**
     * The provider returns the same instance for the same key until the store is cleared, so the
     * factory only runs on the first request per chat.
     */
    override fun getChatRoomViewModelViewModel(chatId: String): LiveStreamChatRoomViewModel {
        return ViewModelProvider(viewModelStore,
            UserGroupViewModelFactory(LibApplication.getInstance(), church, id)).get("chat-$chatId", LiveStreamChatRoomViewModel::class.java)
    }

    /**
     * Events go through the shared view model so an open chat room sees them; the view model's
     * result is passed back.
     */
    override fun updateMessagesWith(chatId: String, deleteDTO: AppsChatsDeleteEventDTO): Boolean {
        return getChatRoomViewModelViewModel(chatId).updateMessagesWith(deleteDTO)
    }

    override fun updateMessagesWith(chatId: String, messageDTO: AppsChatsMessageDTO): Boolean {
        return getChatRoomViewModelViewModel(chatId).updateMessagesWith(messageDTO)
    }

    override fun addNewMessage(chatId: String, messageDTO: AppsChatsMessageDTO) {
        getChatRoomViewModelViewModel(chatId).addNewMessage(messageDTO)
    }

    /**
     * Only the member's peopleUserId reaches the view model.
     */
    override fun updateTypingMember(chatId: String, member: PeopleGroupMember, typing: Boolean) {
        getChatRoomViewModelViewModel(chatId).updateTypingMember(member.peopleUserId, typing)
    }

    /**
     * Base attributes are read first; DOM getAttribute gives "" when directId is absent.
     */
    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        directId = e.getAttribute("directId")
    }
}
