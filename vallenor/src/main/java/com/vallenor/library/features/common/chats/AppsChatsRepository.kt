/*
 * Implements the chat feature's data access as a singleton that calls the chat REST service
 * through Retrofit and returns each outcome as an Either: Left holds an ErrorResult, Right holds
 * model objects. Every network method follows the same path: it sends the bearer token and
 * organization id, and on a 4xx HttpException it parses the error body with the same response DTO
 * so that the server's error field can be reported. Other status codes and any other exception end
 * in the outer catch as a "Connection Error". Server DTOs are turned into ChatMessage objects by
 * createMessageFromDTO, which is shared by list loading, sending, reacting and search; it drops
 * messages from another organization and event messages that are not join or leave. Per-chat
 * operations check chat.amIMember() before contacting the server. loadMessages first collects and
 * batch-fetches unknown senders and only then converts the messages.
 */
package com.vallenor.library.features.common.chats

import android.util.Log
import arrow.core.Either
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.features.peoplegroups.GroupEventAction
import com.vallenor.library.features.peoplegroups.PlainResponseDTO
import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMediaMeta
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import com.vallenor.library.model.ChatMessageMediaThumbnail
import com.vallenor.library.model.ChatMessageReaction
import com.vallenor.library.model.Church
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.ListResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.FileUtils
import com.squareup.moshi.JsonDataException
import java.io.File
import java.time.ZonedDateTime
import java.util.Date
import kotlin.collections.chunked
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Single shared instance serving Chat items for a GroupsChatsArea; its own fields are all
 * constants or vals fixed at initialisation, while the current user and cached members come from
 * THubManager and AppsUsersRepository.
 */
object AppsChatsRepository : FeedRepository<GroupsChatsArea, Chat>
{
    private val TAG = AppsChatsRepository::class.java.simpleName
    private const val DEBUG = false

    /**
     * Created once when the object is first used and shared by every request below.
     */
    private val DATA_SERVICE: AppsChatsService = RetrofitServiceBuilder.appsChatsService

    /**
     * Used as the page size for the chat list, for message pages and for search results alike.
     */
    private const val MESSAGES_LIMIT = 100
    /**
     * Compared against PlainResponseDTO.result in updateLastRedMessage; a null result does not
     * equal it and so is not treated as success.
     */
    private const val SUCCESS = "success"

    /**
     * Fetches the chat list, makes sure the people-groups area is loaded, turns each DTO into a
     * Chat through area.createChat, attaches its last message, and returns the chats newest first.
     * A server error field, an empty body or any thrown exception gives a Left instead.
     */
    override suspend fun loadInitial(area: GroupsChatsArea, lastUpdated: Date?): Either<ErrorResult, ListResult<out Chat>>
    {
        try
        {
            val church: Church = area.church

            var response: AppsChatsGetChatsResponseDTO?
            try
            {
                // Sends a fixed "client" header of "groups" here; the other calls take their
                // headers from area.getRepositoryHeaders().
                response = DATA_SERVICE.getChatsList(
                    bearerToken = THubManager.getBearerToken(),
                    headerMap = mapOf("client" to "groups"),
                    organizationId = church.requireOrganizationId(),
                    limit = MESSAGES_LIMIT,
                )
            }
            catch (e: HttpException)
            {
                e.printStackTrace()
                // Integer division keeps the whole 400–499 range: 404 / 100 = 4 goes on to parse
                // the body, while 500 / 100 = 5 is rethrown.
                if (e.response()!!.code() / 100 == 4)
                {
                    val rb = e.response()!!
                    // The error body is read with the same DTO as a success, so a 4xx response can
                    // still supply the error field checked further down.
                    val adapter = RetrofitServiceBuilder.moshi.adapter(AppsChatsGetChatsResponseDTO::class.java)
                    // string() consumes the error body, so it is read exactly once and kept in
                    // this local.
                    val errorBody = rb.errorBody()?.string()
                    if (errorBody != null)
                    {
                        try
                        {
                            // Only JsonDataException is handled here; any other exception from
                            // fromJson reaches the outer catch and becomes a Connection Error.
                            response = adapter.fromJson(errorBody)
                        }
                        catch (je: JsonDataException)
                        {
                            je.printStackTrace()
                            response = null
                        }
                    } else
                    {
                        response = null
                    }
                }
                else
                {
                    // Statuses other than 4xx leave the inner try and become a Connection Error
                    // Left in the outer catch.
                    throw e
                }
            }

            // Make sure the groups are loaded before the chats are built
            val peopleGroupsArea = church.getAreaByType("peoplegroups") as PeopleGroupsArea
            // If the church has no "peoplegroups" area, or it has another type, the cast throws
            // and the outer catch returns a Connection Error. Groups are loaded only when isLoaded
            // is false, so later calls do not load them again.
            if (!peopleGroupsArea.isLoaded)
            {
                peopleGroupsArea.loadGroups()
            }

            if (response?.data != null)
            {
                val chats = arrayListOf<Chat>()
                // The !! holds because data was checked for null on the line above.
                for (dto: AppsChatsChatDTO in response.data!!)
                {
                    // When createChat returns null for a DTO, that chat is dropped, so the result
                    // can hold fewer chats than the server sent.
                    area.createChat(dto)?.let {
                        // lastMessage stays null when the DTO has no last message or
                        // createMessageFromDTO rejects it.
                        it.lastMessage = createMessageFromDTO(it, dto.lastMessage)
                        chats.add(it)
                    }
                }
                // Descending sort by the last message time puts null times last; for example,
                // chats last active at 10:00, at 09:00 and never come out in that order. The count
                // reported is the number of chats kept, and Date() stamps the moment of loading.
                return Either.Right(ListResult(chats.sortedByDescending { it.lastMessage?.createdAt }, Date(), chats.size))
            } else
            {
                if (response?.error != null)
                {
                    // The server's error string becomes the title, with no detail message.
                    return Either.Left(ErrorResult(response.error!!, null))
                } else
                {
                    Log.e(TAG, "loadInitial() No response body from Chats endpoint!!")
                    return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            // localizedMessage may be null, in which case the ErrorResult has no detail text.
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    override suspend fun loadPage(area: GroupsChatsArea, page: Int): Either<ErrorResult, ListResult<out Chat>>
    {
        TODO("Not yet implemented")
    }


    /**
     * Returns null only when the input is null; an empty input gives an empty list. The return
     * inside also is a non-local return from this function, because also is inline.
     */
    private fun chatMediaFromDTO(mediaData: List<AppsChatsMediaDTO>?): List<ChatMessageMedia>?
    {
        mediaData?.also {

            val mediaList = arrayListOf<ChatMessageMedia>()
            for(mediaDto: AppsChatsMediaDTO in mediaData)
            {
                var thumbnail: ChatMessageMediaThumbnail? = null
                var meta: ChatMediaMeta? = null

                // The source, url and type all have to be filled in to produce a media object
                if(mediaDto.source == null || mediaDto.url == null || mediaDto.type == null)
                    continue

                mediaDto.thumbnail?.also {
                    // The thumbnail keeps the DTO's url and type, and its third field is always
                    // null here.
                    thumbnail = ChatMessageMediaThumbnail(it.url, it.type, null)
                    it.meta?.also { imgMeta ->
                        meta = ChatMediaMeta(imgMeta.width, imgMeta.height)
                    }
                }
                meta = mediaDto.meta?.let {
                    ChatMediaMeta(it.width, it.height)
                }

                // source, url and type are known to be non-null here, because entries missing any
                // of them were skipped above.
                mediaList.add(ChatMessageMedia(mediaDto.source, mediaDto.url, mediaDto.type, thumbnail, meta))
            }

            return mediaList
        }

        return null
    }

    /**
     * Builds one reaction per DTO. Its count is the number of userIds, and it is flagged when the
     * current user's peopleUserId is among them. For example, userIds ["a","b","c"] with current
     * user "b" gives reactions = 3 and userReacted = true. A null input gives an empty list, and a
     * DTO with null userIds throws on the !! below.
     */
    private fun createReactionsListFromDTO(reactionsData: List<AppsChatsMessageReactionDTO>?): List<ChatMessageReaction>
    {
        val reactionsList: ArrayList<ChatMessageReaction> = arrayListOf()
        val tHubUser: User? = THubManager.getUser()
        // Null when nobody is logged in; contains(null) is then false unless the id list itself
        // holds a null.
        val tHubPersonId = tHubUser?.peopleUserId

        reactionsData?.forEach { dto ->
            reactionsList.add(
                ChatMessageReaction(
                    emoji = dto.emoji,
                    reactions = dto.userIds!!.size,
                    userReacted = dto.userIds!!.contains(tHubPersonId)
                ))
        }

        return reactionsList
    }

    /**
     * Fetches each member one after another, suspending on each call, so the time taken grows with
     * the number of members. loadChat calls it before it builds the chat's last message.
     */
    private suspend fun preloadChatMembers(church: Church, chat: Chat)
    {
        // Preload member data for the new chat
        chat.memberIds.forEach {
            // getOrFetchMember's return value is not used; the call is made only for the data it
            // obtains.
            AppsUsersRepository.getOrFetchMember(church, it)
        }
    }

    /**
     * Converts one server message into a ChatMessage, or returns null when the DTO is null,
     * belongs to another organization, or is an event that lacks an actor or is neither JOIN nor
     * LEAVE. This function is not suspend, so both the list loaders and the single-message replies
     * of send and react can call it.
     */
    fun createMessageFromDTO(chat: Chat, cdto: AppsChatsMessageDTO?): ChatMessage?
    {
        cdto?.also { dto ->
            val tHubUser: User? = THubManager.getUser()

            // If the org id doesn't match the organization of the current user we must not process.
            if((!dto.organizationId.isNullOrBlank()) && dto.organizationId != tHubUser!!.organizationId)
                // A null or blank organization id is accepted as it is; only a non-blank id that
                // differs from the current user's is rejected.
                return null

            // apply is inline, so each return null inside it leaves createMessageFromDTO itself
            // rather than just the lambda.
            dto.event?.apply {

                // Only join and leave events with a known actor are processed
                if(actionBy == null)
                    return null

                else if(action != GroupEventAction.JOIN && action != GroupEventAction.LEAVE)
                    return null

                // Events not yet processed look up the member they refer to
                if(chat.lastReadMessageProcessedAt == null || chat.lastReadMessageProcessedAt!!.isBefore(dto.createdAt))
                {
                    // Runs only for events newer than chat.lastReadMessageProcessedAt, or for
                    // every event when that is unset. For example, with a processed-at time of
                    // 10:00, an event at 10:05 qualifies and one at 09:55 does not.
                    chat.getMember(actionBy!!.peopleUserId)
                    when (action)
                    {
                        GroupEventAction.JOIN -> {}
                        GroupEventAction.LEAVE -> {}
                        else -> {}
                    }
                }
            }

            // Events get type EVENT and no creatorId; everything else is TEXT, credited to
            // dto.peopleUserId. replyTo is left null and only the replied message's id is carried.
            // reactions is always a list, while media is null when the DTO had none.
            return ChatMessage(
                id = dto.id,
                chat = chat,
                type = if(dto.event == null) CHATMESSAGE_TYPE.TEXT else CHATMESSAGE_TYPE.EVENT,
                creatorId = if(dto.event != null) null else dto.peopleUserId,
                replyTo = null,
                replyToId = dto.replyTo?.id,
                createdAt = dto.createdAt,
                updatedAt = dto.updatedAt,
                text = dto.text,
                event = dto.event,
                reactions = createReactionsListFromDTO(dto.reactions),
                media = chatMediaFromDTO(dto.media)
            )
        }

        return null
    }

    /**
     * Deletes a message on the server if the current user is a member of the chat. A 4xx error
     * body is read as a PlainResponseDTO, and a blank error field there counts as no error.
     */
    suspend fun deleteMessage(area: ChatAwareArea, chat: Chat, message: ChatMessage): Either<ErrorResult, Boolean>
    {
        try
        {
            // Determine if we are a member of this chat. Only allow deletion if the user is a member.
            if (chat.amIMember())
            {

                try
                {
                    val church = area.church
                    // The service's return value is not kept; getting here without an exception
                    // counts as success.
                    DATA_SERVICE.deleteMessage(
                        bearerToken = THubManager.getBearerToken(),
                        headerMap = area.getRepositoryHeaders(),
                        organizationId = church.requireOrganizationId(),
                        chatId = chat.id,
                        messageId = message.id,
                    )

                    // Right(true) is returned whenever the call completes without throwing; the
                    // response content is not inspected.
                    return Either.Right(true)
                } catch (e: HttpException)
                {
                    e.printStackTrace()
                    // The same 4xx check as loadInitial; other statuses are rethrown and reported
                    // as a Connection Error.
                    if (e.response()!!.code() / 100 == 4)
                    {
                        val rb = e.response()!!
                        val adapter = RetrofitServiceBuilder.moshi.adapter(PlainResponseDTO::class.java)
                        val errorBody = rb.errorBody()?.string()
                        var response: PlainResponseDTO?
                        if (errorBody != null)
                        {
                            try
                            {
                                response = adapter.fromJson(errorBody)
                            } catch (je: JsonDataException)
                            {
                                je.printStackTrace()
                                response = null
                            }
                        }
                        else
                        {
                            response = null
                        }

                        // A blank error counts as missing: for example, an error of "" leads to
                        // the "Indeterminate error" result below.
                        if (response?.error != null && response.error!!.isNotBlank())
                        {
                            return Either.Left(ErrorResult(response.error!!, response.message))
                        }
                        else
                        {
                            Log.e(TAG, "deleteMessage() No response body from Apps Chat endpoint!!")
                            return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
                        }
                    }
                    else
                    {
                        throw e
                    }
                }
            }
            else
            {
                // This refusal is made locally, without contacting the server.
                Log.e(TAG, "deleteMessage()  You are not a member of this chat id ${chat.id}")
                return Either.Left(ErrorResult("Invalid chat", "You are not a member of this chat"))
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }


    /**
     * Fetches one chat by id, builds it through area.createChat, preloads its members and only
     * then attaches the last message. The result is Left when the server returns an error, no
     * data, or data that createChat rejects.
     */
    suspend fun loadChat(area: ChatAwareArea, chatId: String): Either<ErrorResult, Chat>
    {
        try
        {
            val church = area.church
            var response: AppsChatsGetChatInfoResponseDTO?

            try
            {
                // The headers come from the area, unlike loadInitial's fixed client header.
                response = DATA_SERVICE.getChat(
                    bearerToken = THubManager.getBearerToken(),
                    headerMap = area.getRepositoryHeaders(),
                    organizationId = church.requireOrganizationId(),
                    chatId = chatId,
                )
            } catch (e: HttpException)
            {
                e.printStackTrace()
                if (e.response()!!.code() / 100 == 4)
                {
                    val rb = e.response()!!
                    val adapter = RetrofitServiceBuilder.moshi.adapter(AppsChatsGetChatInfoResponseDTO::class.java)
                    val errorBody = rb.errorBody()?.string()
                    if (errorBody != null)
                    {
                        try
                        {
                            response = adapter.fromJson(errorBody)
                        } catch (je: JsonDataException)
                        {
                            je.printStackTrace()
                            response = null
                        }
                    }
                    else
                    {
                        response = null
                    }

                }
                else
                {
                    throw e
                }
            }

            if (response?.data != null)
            {
                // The return inside let leaves loadChat with the chat. The elvis branch runs only
                // when createChat returns null, giving the "Invalid chat data" Left.
                area.createChat(response.data!!)?.let {
                    // Preload member data for the new chat
                    preloadChatMembers(church, it)

                    // Runs after preloadChatMembers, so the members have already been fetched when
                    // the last message is converted.
                    it.lastMessage = createMessageFromDTO(it, response.data?.lastMessage)
                    return Either.Right(it)
                }
                    ?: return Either.Left(ErrorResult("Invalid chat data", "The chat data is not valid."))
            }
            else
            {
                if (response?.error != null)
                {
                    // The error string is passed as the title with no detail, which matches
                    // loadInitial.
                    return Either.Left(ErrorResult(response.error!!, null))
                } else
                {
                    Log.e(TAG, "loadChat() No response body from Chats endpoint!!")
                    return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Loads up to MESSAGES_LIMIT messages of a chat the user belongs to; before, after and at are
     * passed through to the service as given. The data is walked twice: first to collect uncached
     * senders and fetch them in batches, then to convert the messages. Both passes skip messages
     * created before chat.chatSessionStartTime.
     */
    suspend fun loadMessages(area: ChatAwareArea, chat: Chat, before: ZonedDateTime?, after: ZonedDateTime?, at: ZonedDateTime?): Either<ErrorResult, ListResult<ChatMessage>>
    {
        try
        {
            val church = area.church
            var response: AppsChatsMessagesListResponseDTO?

            // Determine if we are a member of this chat. Only allow messages to be loaded if the user is a member.
            if (chat.amIMember())
            {

                try
                {
                    // Any of before, after or at may be null; the service decides what a missing
                    // bound means.
                    response = DATA_SERVICE.getChatMessages(
                        bearerToken = THubManager.getBearerToken(),
                        headerMap = area.getRepositoryHeaders(),
                        organizationId = church.requireOrganizationId(),
                        chatId = chat.id,
                        before = before,
                        after = after,
                        at = at,
                        limit = MESSAGES_LIMIT
                    )
                }
                catch (e: HttpException)
                {
                    e.printStackTrace()
                    if (e.response()!!.code() / 100 == 4)
                    {
                        val rb = e.response()!!
                        val adapter = RetrofitServiceBuilder.moshi.adapter(
                            AppsChatsMessagesListResponseDTO::class.java
                        )
                        val errorBody = rb.errorBody()?.string()
                        if (errorBody != null)
                        {
                            try
                            {
                                response = adapter.fromJson(errorBody)
                            }
                            catch (je: JsonDataException)
                            {
                                je.printStackTrace()
                                response = null
                            }
                        }
                        else
                        {
                            response = null
                        }

                    }
                    else
                    {
                        throw e
                    }
                }

                // Only a non-null data list is converted; otherwise the error field, then the
                // generic message, is used.
                if (response?.data != null)
                {
                    val msgs = arrayListOf<ChatMessage>()
                    val userIds = arrayListOf<String>()

                    // Get the user IDs that need loading
                    response?.also { msgResponse ->
                        msgResponse.data!!.forEach { msgDto ->
                            // If the message is from before the timestamp we would have started to receive messages after adding a member (i.e. they joined), ignore it.
                            if (chat.chatSessionStartTime == null || !msgDto.createdAt.isBefore(chat.chatSessionStartTime))
                            {
                                // If messages were created by a user who may not be preloaded, add them to the extra users list.
                                msgDto.event?.apply {
                                    // Look for the actionBy user to preload.
                                    actionBy?.peopleUserId?.also {
                                        // For event messages the actor is looked up rather than
                                        // the poster. An id is added once for each message that
                                        // needs it, so the same uncached id can appear more than
                                        // once in userIds.
                                        if(AppsUsersRepository.getMember(it) == null)
                                            userIds.add(it)
                                    }
                                } ?: run {
                                    // else it's a regular Chat Message
                                    if (AppsUsersRepository.getMember(msgDto.peopleUserId) == null)
                                        // A plain message with no peopleUserId throws on the !!,
                                        // and the outer catch turns that into a Connection Error.
                                        userIds.add(msgDto.peopleUserId!!)
                                }
                            }
                        }
                    }

                    // Fetch the missing users in chunks
                    if(userIds.isNotEmpty())
                        // Fetches in batches of at most 50 ids: for example, 120 ids make three
                        // calls, of 50, 50 and 20 ids, awaited one after another.
                        userIds.chunked(50).forEach { issuedIdChunk ->
                            AppsUsersRepository.getUsersListInfo(church, issuedIdChunk)
                        }

                    // Convert and return the messages if required.
                    response.also { msgResponse ->
                        msgResponse.data!!.forEach { msgDto ->
                            // If the message is from before the timestamp we would have started to receive messages after adding a member (i.e. they joined), ignore it.
                            if (chat.chatSessionStartTime == null || !msgDto.createdAt.isBefore(chat.chatSessionStartTime))
                            {
                                // The same start-time filter as the first pass. isBefore is
                                // strict, so with a start of 12:00 a message at 11:59 is skipped
                                // and one at exactly 12:00 is kept. createMessageFromDTO can still
                                // drop a message here.
                                createMessageFromDTO(chat, msgDto)?.also {
                                    msgs.add(it)
                                }
                            }
                        }

                        // The count is the number of messages kept after filtering, which can be
                        // less than the number the server returned.
                        return Either.Right(ListResult(msgs, Date(), msgs.size))
                    }
                }
                else if (response?.error != null)
                {
                    return Either.Left(ErrorResult(response.error!!, response.message))
                }
                else
                {
                    Log.e(TAG, "loadMessages() No response body from Apps Chat endpoint!!")
                    return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
                }
            }
            else
            {
                // Non-members are refused before any request is made.
                Log.e(TAG, "loadMessages() You are not a member of this chat id ${chat.id}")
                return Either.Left(ErrorResult("Invalid chat", "You are not a member of this chat"))
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Gets a realtime channel authorization string for the current user's organization; presence
     * selects the presence endpoint over the plain channel one. It sends no area headers, and it
     * refuses locally when the channel name, socket id, user or the user's organizationId is
     * missing.
     */
    suspend fun pusherAuth(channelName: String?, socketId: String?, presence: Boolean): Either<ErrorResult, String>
    {
        val currentUser: User? = THubManager.getUser()

        try
        {
            // check if the user is logged in or not
            if (channelName == null || socketId == null || currentUser == null || currentUser.organizationId == null)
            {
                Log.e(TAG, "pusherAuth() no channel name or socketId or organizationId")
                return Either.Left(ErrorResult("Authorization error", "No channel name or socketId or organizationId."))
            }

            val body = PusherAutorizationRequestDTO(channelName, socketId)

            try
            {
                val result: String

                result = if (presence)
                {
                    DATA_SERVICE.presenceAutorizattion(
                        bearerToken = THubManager.getBearerToken(),
                        organizationId = currentUser.organizationId!!,
                        body = body
                    )
                }
                else
                {
                    DATA_SERVICE.channelAutorizattion(
                        bearerToken = THubManager.getBearerToken(),
                        organizationId = currentUser.organizationId!!,
                        body = body
                    )
                }

                // The raw string body from the service is returned unchanged.
                return Either.Right(result)
            } catch (e: HttpException)
            {
                // A missing error body is treated as an empty JSON object. A body that is not
                // valid JSON makes JSONObject throw, which the outer catch reports as a Connection
                // Error.
                val errorJSONString = e.response()?.errorBody()?.string() ?: "{}"

                val errorJSON = JSONObject(errorJSONString)
                // The channel name is added so the caller can tell which channel failed: for
                // example, a body of {"error":"denied"} becomes an object holding both error and
                // channel_name.
                errorJSON.put("channel_name", channelName)

                if (e.response()!!.code() / 100 == 4)
                {
                    // For 4xx responses the whole JSON text is the message, with the title
                    // "Authorization Error".
                    return Either.Left(ErrorResult("Authorization Error", errorJSON.toString()))
                }
                else
                {
                    e.printStackTrace()
                    throw e
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Adds the current user's emoji reaction to a message and returns the message as the server
     * sends it back. The membership check comes before the try, so a refusal is returned directly
     * and is never caught as a Connection Error.
     */
    suspend fun react(area: ChatAwareArea, chat: Chat, message: ChatMessage, emoji: String): Either<ErrorResult, ChatMessage>
    {
        if(!chat.amIMember())
        {
            Log.e(TAG, "react() You are not a member of this chat id ${chat.id}")
            return Either.Left(ErrorResult("Invalid chat", "You are not a member of this chat"))
        }

        try
        {

            val church = area.church
            // The request body carries only the emoji; the other reaction fields are left at their
            // defaults.
            val reactionBody = AppsChatsMessageReactionBodyDTO(
                AppsChatsMessageReactionDTO(
                    emoji = emoji,
                )
            )
            var response: AppsChatsSingleMessageResponseDTO?

            try
            {
                response = DATA_SERVICE.reactToMessage(
                    bearerToken = THubManager.getBearerToken(),
                    headerMap = area.getRepositoryHeaders(),
                    organizationId = church.requireOrganizationId(),
                    chatId = chat.id,
                    messageId = message.id,
                    body = reactionBody,
                )
            }
            catch (e: HttpException)
            {
                e.printStackTrace()
                if (e.response()!!.code() / 100 == 4)
                {
                    val rb = e.response()!!
                    val adapter = RetrofitServiceBuilder.moshi.adapter(
                        AppsChatsSingleMessageResponseDTO::class.java
                    )
                    val errorBody = rb.errorBody()?.string()
                    if (errorBody != null)
                    {
                        try
                        {
                            response = adapter.fromJson(errorBody)
                        }
                        catch (je: JsonDataException)
                        {
                            je.printStackTrace()
                            response = null
                        }
                    }
                    else
                    {
                        response = null
                    }
                }
                else
                {
                    throw e
                }
            }

            if (response?.data != null)
            {
                // If createMessageFromDTO rejects the returned message, the !! throws and the
                // outer catch reports a Connection Error.
                return Either.Right(createMessageFromDTO(chat, response.data)!!)
            }
            else if (response?.error != null)
            {
                return Either.Left(ErrorResult(response.error!!, response.message))
            }
            else
            {
                Log.e(TAG, "react() No response body from Apps Chat endpoint!!")
                return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Searches message text across the area's chats. There is no membership check and no session
     * start filter here. Each result is matched to its chat through area.getChat; results whose
     * chat is unknown are logged and skipped.
     */
    suspend fun searchMessages(area: ChatAwareArea, text: String): Either<ErrorResult, ListResult<ChatMessage>>
    {
        try
        {
            val church = area.church
            var response: AppsChatsMessagesListResponseDTO?

            try
            {
                // Results are limited to MESSAGES_LIMIT, the same as a page of messages.
                response = DATA_SERVICE.searchMessages(
                    bearerToken = THubManager.getBearerToken(),
                    headerMap = area.getRepositoryHeaders(),
                    organizationId = church.requireOrganizationId(),
                    text = text,
                    limit = MESSAGES_LIMIT,
                )
            }
            catch (e: HttpException)
            {
                e.printStackTrace()
                if (e.response()!!.code() / 100 == 4)
                {
                    val rb = e.response()!!
                    val adapter = RetrofitServiceBuilder.moshi.adapter(
                        AppsChatsMessagesListResponseDTO::class.java
                    )
                    val errorBody = rb.errorBody()?.string()
                    if (errorBody != null)
                    {
                        try
                        {
                            response = adapter.fromJson(errorBody)
                        }
                        catch (je: JsonDataException)
                        {
                            je.printStackTrace()
                            response = null
                        }
                    }
                    else
                    {
                        response = null
                    }

                }
                else
                {
                    throw e
                }
            }

            if (response?.data != null)
            {
                val msgs = arrayListOf<ChatMessage>()

                // Convert and return the messages if required.
                response.also { msgResponse ->
                    msgResponse.data!!.forEach { msgDto: AppsChatsMessageDTO ->
                        val chat = area.getChat(msgDto.chatId)
                        if(chat == null)
                        {
                            // This is only a warning; the search goes on with the remaining
                            // results.
                            Log.w(TAG, "searchMessages() received message with id ${msgDto.id} from an invalid area: ${msgDto.chatId}")
                        } else
                        {
                            createMessageFromDTO(chat, msgDto)?.also {
                                msgs.add(it)
                            }
                        }
                    }

                    // The count is the number of messages converted, not the number the server
                    // found.
                    return Either.Right(ListResult(msgs, Date(), msgs.size))
                }
            }
            else if (response?.error != null)
            {
                return Either.Left(ErrorResult(response.error!!, response.message))
            }
            else
            {
                Log.e(TAG, "searchMessages() No response body from Apps Chat endpoint!!")
                return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
            }

        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Posts a text message, optionally with one media item and a list of mention ids, to a chat
     * the user belongs to. The server's copy of the new message is converted and returned.
     */
    suspend fun sendMessage(area: ChatAwareArea, chat: Chat, text: String?, media: ChatMessageMedia? = null, mentions: List<String>? = null): Either<ErrorResult, ChatMessage>
    {
        val church = area.church

        if(!chat.amIMember())
        {
            Log.e(TAG, "sendMessage() You are not a member of this chat id ${chat.id}")
            return Either.Left(ErrorResult("Invalid chat", "You are not a member of this chat"))
        }

        try
        {
            // Starts with a body that has no media; it is replaced below when media is given.
            var messageBody: AppsChatsMessageBodyDTO = AppsChatsMessageBodyDTO(
                message = AppsChatsMessageContentDTO(text, null, null, mentions)
            )

            // Build media if provided
            media?.also {
                // The list only ever holds one entry, the single media argument.
                val mediaList = arrayListOf<AppsChatsMediaDTO>()
                var thumbnail: AppsChatsMediaThumbnailDTO? = null

                // A thumbnail DTO is built only when the media has a thumbnail; otherwise the
                // thumbnail stays null.
                it.thumbnail?.apply {
                    // For JPEG images fall back to the full image url and type when the thumbnail lacks them
                    if(it.type == "image/jpeg")
                    {
                        // For JPEG media, a missing thumbnail url or type is taken from the full
                        // image. For example, a thumbnail with null url and null type, on media
                        // with url U and type image/jpeg, is sent with url U and type image/jpeg.
                        thumbnail = AppsChatsMediaThumbnailDTO(
                            url = this.url ?: it.url,
                            type = this.type ?: it.type,
                            meta = this.meta?.let {
                                AppsChatsMediaMetaDTO(
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        )
                    }
                    else
                    {
                        // For other media types the thumbnail fields are sent exactly as they are,
                        // nulls included.
                        thumbnail = AppsChatsMediaThumbnailDTO(
                            url = this.url,
                            type = this.type,
                            meta = this.meta?.let {
                                AppsChatsMediaMetaDTO(
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        )
                    }
                }

                mediaList.add(
                    AppsChatsMediaDTO(
                        source = it.source,
                        url = it.url,
                        type = it.type,
                        thumbnail = thumbnail,
                        meta = it.meta?.let {
                            AppsChatsMediaMetaDTO(
                                width = it.width,
                                height = it.height
                            )
                        }
                    )
                )

                // The body is rebuilt rather than changed in place, keeping the same text and
                // mentions and now including the media list.
                messageBody = AppsChatsMessageBodyDTO(
                    message = AppsChatsMessageContentDTO(text, null, mediaList, mentions)
                )
            }

            var response: AppsChatsSingleMessageResponseDTO?

            try
            {
                // The parameter named reaction carries the whole message body.
                response = DATA_SERVICE.sendMessage(
                    bearerToken = THubManager.getBearerToken(),
                    headerMap = area.getRepositoryHeaders(),
                    organizationId = church.requireOrganizationId(),
                    chatId = chat.id,
                    reaction = messageBody
                )
            }
            catch (e: HttpException)
            {
                e.printStackTrace()
                if (e.response()!!.code() / 100 == 4)
                {
                    val rb = e.response()!!
                    val adapter = RetrofitServiceBuilder.moshi.adapter(
                        AppsChatsSingleMessageResponseDTO::class.java
                    )
                    val errorBody = rb.errorBody()?.string()
                    if (errorBody != null)
                    {
                        try
                        {
                            response = adapter.fromJson(errorBody)
                        }
                        catch (je: JsonDataException)
                        {
                            je.printStackTrace()
                            response = null
                        }
                    }
                    else
                    {
                        response = null
                    }
                }
                else
                {
                    throw e
                }
            }

            if(response?.data != null)
            {
                // A reply that createMessageFromDTO rejects makes the !! throw, and the outer
                // catch reports it as a Connection Error.
                return Either.Right(createMessageFromDTO(chat, response.data)!!)
            } else if(response?.error != null)
            {
                return Either.Left(ErrorResult(response.error!!, response.message))
            } else
            {
                Log.e(TAG, "sendMessage() No response body from Apps Chat endpoint!!")
                return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Tells the server which message the user has last read in a chat they belong to. Right(true)
     * is returned only when the result field equals SUCCESS; any other result gives the server's
     * error if there is one, otherwise the generic error.
     */
    suspend fun updateLastRedMessage(area: ChatAwareArea, chat: Chat, message: ChatMessage): Either<ErrorResult, Boolean>
    {

        try
        {
            // Determine if we are a member of this chat. Only allow updates if the user is a member.
            if (chat.amIMember())
            {
                val church = area.church
                var response: PlainResponseDTO?

                try
                {
                    // Unlike deleteMessage, the response body is kept and checked below rather
                    // than discarded.
                    response = DATA_SERVICE.updateLastReadMessage(
                        bearerToken = THubManager.getBearerToken(),
                        headerMap = area.getRepositoryHeaders(),
                        organizationId = church.requireOrganizationId(),
                        chatId = chat.id,
                        messageId = message.id,
                    )
                } catch (e: HttpException)
                {
                    e.printStackTrace()
                    if (e.response()!!.code() / 100 == 4)
                    {
                        val rb = e.response()!!
                        val adapter = RetrofitServiceBuilder.moshi.adapter(PlainResponseDTO::class.java)
                        val errorBody = rb.errorBody()?.string()
                        if (errorBody != null) {
                            try {
                                response = adapter.fromJson(errorBody)
                            } catch (je: JsonDataException) {
                                je.printStackTrace()
                                response = null
                            }
                        } else {
                            response = null
                        }

                    }
                    else
                    {
                        throw e
                    }
                }

                // A null response here means a 4xx with no body or an unparsable one.
                if (response != null)
                {
                    if (SUCCESS == response.result)
                    {
                        return Either.Right(true)
                    }
                    else
                    {
                        if (response.error != null)
                        {
                            return Either.Left(ErrorResult(response.error!!, response.message))
                        }
                        else
                        {
                            Log.e(TAG, "updateLastRedMessage() No response body from Apps Chat endpoint!!")
                            return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "updateLastRedMessage() No response body from Apps Chat endpoint!!")
                    return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
                }
            }
            else
            {
                Log.e(TAG, "updateLastRedMessage() You are not a member of this chat id ${chat.id}")
                return Either.Left(ErrorResult("Invalid chat", "You are not a member of this chat"))
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * Uploads a file to a chat the user belongs to, as one multipart part named "file", and
     * returns the service's response DTO when it contains data. The error field is not consulted:
     * any response without data, including a parsed 4xx body, gives the generic error.
     */
    suspend fun uploadMedia(area: ChatAwareArea, chat: Chat, file: File): Either<ErrorResult, AppsChatsMediaUploadResponseDTO>
    {
        try
        {
            val church = area.church

            if(!chat.amIMember())
            {
                Log.e(TAG, "uploadMedia() You are not a member of this chat id ${chat.id}")
                return Either.Left(ErrorResult("Invalid chat", "You are not a member of this chat"))
            }

            var result: AppsChatsMediaUploadResponseDTO?

            try
            {
                // The MIME type comes from FileUtils.getMimeType. okhttp reads the file content
                // when the request body is written, not when this part is created.
                val filePart = MultipartBody.Part.createFormData(
                    "file",
                    file.name,
                    file.asRequestBody(
                        FileUtils.getMimeType(file).toMediaType()
                    )
                )
                result = DATA_SERVICE.uploadMedia(
                    bearerToken = THubManager.getBearerToken(),
                    headerMap = area.getRepositoryHeaders(),
                    organizationId = church.requireOrganizationId(),
                    chatId = chat.id,
                    file = filePart,
                )
            } catch (e: HttpException)
            {
                e.printStackTrace()
                if (e.response()!!.code() / 100 == 4)
                {
                    val rb = e.response()!!
                    val adapter = RetrofitServiceBuilder.moshi.adapter(AppsChatsMediaUploadResponseDTO::class.java)
                    val errorBody = rb.errorBody()?.string()
                    if (errorBody != null)
                    {
                        try
                        {
                            result = adapter.fromJson(errorBody)
                        }
                        catch (je: JsonDataException)
                        {
                            je.printStackTrace()
                            result = null
                        }
                    }
                    else
                    {
                        result = null
                    }
                }
                else
                {
                    throw e
                }
            }

            if(result?.data != null)
            {
                // The whole response DTO is returned, not just its data field.
                return Either.Right(result)
            } else {
                return Either.Left(ErrorResult("Indeterminate error", "An unknown error has occurred."))
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }
}
