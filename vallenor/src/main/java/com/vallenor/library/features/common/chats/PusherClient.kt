/*
 * Keeps two Pusher sockets, one for the organization's presence channel and one for chat channels,
 * each built lazily with its own authorizer flag, and routes their events into the app.
 * connectWithUser subscribes the presence channel when the user or organization changes, and
 * presence callbacks update GroupMembersOnlineCache. subscribeChannel connects the chats socket,
 * subscribes a chat's channel, records it in ongoingSubscriptions until the private listener
 * reports authorization, and binds the five chat events to that listener. The listener parses
 * payloads with Moshi and passes them to the matching chat-aware area of the current church.
 * disconnect tears down both sockets, and the next access to either socket builds a new one.
 */
package com.vallenor.library.features.common.chats

import android.util.Log

import androidx.annotation.WorkerThread

import com.vallenor.library.LibApplication
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.features.peoplegroups.GroupMembersOnlineCache
import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.repository.HttpClientFactory
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.DeviceUtil
import com.pusher.client.AuthorizationFailureException
import com.pusher.client.ChannelAuthorizer
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.Channel
import com.pusher.client.channel.PresenceChannel
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.User

import com.pusher.client.connection.ConnectionState
import com.squareup.moshi.JsonAdapter

import java.net.URI
import java.net.URL
import java.time.ZonedDateTime

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.runBlocking

import org.json.JSONObject

/**
 * Client to use Pusher with
 */
object PusherClient {
    private val TAG = PusherClient::class.java.simpleName
    private const val DEBUG = false
    private const val IS_PRODUCTION = true
    /**
     * Used both in PusherOptions and to build the cluster's websocket URL that getPusher passes to
     * HttpClientFactory.serverUrl.
     */
    private const val APP_CLUSTER= "us2"
    private val APP_KEY:String = "YOUR_PUSHER_APP_KEY"

    // events action name
    private const val NEW_MESSAGE_EVENT = "new_message"
    private const val EDITED_MESSAGE_EVENT = "edited_message"
    /**
     * Pusher only accepts events sent by a client when their names start with client- and they go
     * over a private or presence channel, which is why sendTypingStatus only triggers on private
     * chats.
     */
    private const val TYPING_EVENT = "client-typing_activity"
    private const val REACTION_EVENT = "message_reaction"
    private const val DELETED_MESSAGE_EVENT = "deleted_message"

    /**
     * Set by connectWithUser and read by getArea and disconnect; while it is null, every chat
     * event is dropped because no area can be found.
     */
    private var church:Church? = null


    // different instances for presence and chats since auth is different
    private var _presencePusher:Pusher? = null
        get() = if (field == null) {
            field = getPusher(true)
            field
        } else {
            field
        }
    /**
     * The !! cannot fail, because the backing getter assigns a new Pusher whenever the field is
     * null.
     */
    private val presencePusher:Pusher
        get() = _presencePusher!!

    /**
     * Same lazy pattern as the presence socket, but its authorizer is built with presence = false.
     */
    private var _chatsPusher:Pusher? = null
        get() = if (field == null) {
            field = getPusher(false)
            field
        } else {
            field
        }
    private val chatsPusher:Pusher
        get() = _chatsPusher!!

    /**
     * Stored by subscribePresenceChannel and read by the presence listener when the subscription
     * succeeds.
     */
    private var presenceChannel:PresenceChannel? = null

    // user
    private var peopleUserId:String? = null
    private var organizationId: String? = null

    // list of current chat channel subscriptions ongoing (pending authorization)
    private val ongoingSubscriptions = HashMap<String, Chat>()

    // moshi
    private val typingJSonParser: JsonAdapter<AppsChatsTypingEventDTO> by
        lazy {
            getTypingEventMoshiParser()
        }
    private val messageJSonParser: JsonAdapter<AppsChatsMessageDTO> by
        lazy {
            getMessageMoshiParser()
        }
    private val deleteJSonParser: JsonAdapter<AppsChatsDeleteEventDTO> by
        lazy {
            getDeletedEventMoshiParser()
        }

    /**
     * The Pusher library calls authorize when subscribing to a private or presence channel. It
     * blocks the calling thread with runBlocking until AppsChatsRepository.pusherAuth answers. A
     * success value is returned as the auth payload. A failure is rethrown as
     * AuthorizationFailureException, with "{}" when the error has no message, which is the empty
     * JSON object that onAuthenticationFailure below can parse.
     */
    internal class PusherAuthorizer(val presence:Boolean): ChannelAuthorizer {
        @Suppress("TooGenericExceptionThrown")
        override fun authorize(channelName: String?, socketId:String?):String {
            val result = runBlocking {
                AppsChatsRepository.pusherAuth(
                    channelName = channelName,
                    socketId = socketId,
                    presence = presence)
            }
            return result.fold(
                { throw AuthorizationFailureException(it.message ?: "{}") },
                { it }
            )
        }
    }


    // === PRESENCE CHANNEL GOODS ===
    private val presenceChannelName:String
        get() = "presence-$organizationId"

    private val presenceChannelEventListener = object:PresenceChannelEventListener {
        override fun onSubscriptionSucceeded(channelName: String?) {
            // Marks every member already in the channel as online once the subscription is
            // confirmed.
            presenceChannel!!.users.forEach { user ->
                GroupMembersOnlineCache.setOnline(user.id, true)
            }
        }

        // A join or a leave changes a single member's flag, and a null user is ignored.
        override fun userSubscribed(channelName: String?, user: User?) {
            user?.let {
                GroupMembersOnlineCache.setOnline(user.id, true)
            }
        }
        override fun userUnsubscribed(channelName: String?, user: User?) {
            user?.let {
                GroupMembersOnlineCache.setOnline(user.id, false)
            }
        }

        override fun onAuthenticationFailure(message: String?, e: Exception?) {
        }
        override fun onEvent(event: PusherEvent?) {
        }
        // Sends the whole id list to the list overload of setOnline in one call.
        override fun onUsersInformationReceived(channelName: String?, users: Set<User>?) {
            users?.also {
                GroupMembersOnlineCache.setOnline(
                    it.map { u -> u.id }
                )
            }
        }
    }


    // Subscription goods
    private fun needsSubscription(channel:Channel):Boolean {
        // Example: right after subscribeChannel stores a chat, and before Pusher answers, a second
        // call for the same chat finds the key and does not subscribe again. unsubscribeChannel
        // uses the negation, so it only unsubscribes a channel that is subscribed or pending.
        return !channel.isSubscribed && !ongoingSubscriptions.containsKey(channel.name)
    }

    // == PRIVATE CHANNEL GOODS ==
    private val privateChannelEventListener = object:PrivateChannelEventListener {
        // This also runs for public chat channels, because subscribeChannel passes the same
        // listener to subscribe. Such chats are marked authorized too. Names that are not pending
        // are ignored.
        override fun onSubscriptionSucceeded(channelName:String?) {
            if (channelName != null) {
                val chat = ongoingSubscriptions[channelName]
                if (chat != null) {
                    chat.setAuthorized(true)
                    ongoingSubscriptions.remove(channelName)
                }
            }
        }

        // The message is read as JSON to recover channel_name. The matching chat is marked
        // unauthorized and removed from the pending map, so a later subscribeChannel can try
        // again. A message that is not JSON lands in the catch and is only logged.
        override fun onAuthenticationFailure(message: String?, e: Exception?) {
            try {
                val json = JSONObject(message ?: "{}")
                val channelName = json.optString("channel_name")
                if (channelName.isNotEmpty()) {
                    val chat = ongoingSubscriptions[channelName]
                    if (chat != null) {
                        chat.setAuthorized(false)
                        ongoingSubscriptions.remove(channelName)
                    }
                } else {
                    Log.w(TAG, "Chat Private channel onAuthenticationFailure() but no channel_name with message: '$message'")
                }
            } catch (ex: Exception) {
                Log.w(TAG, "Chat Private channel onAuthenticationFailure() exception with message: '$message'", ex)
            }
        }
        // Dispatches on the event name and ignores names it does not know. Any exception from
        // parsing or from the area is logged, so one bad payload does not escape the listener.
        override fun onEvent(event: PusherEvent?) {
            event?.also { e ->
                try {
                    when (e.eventName) {
                        NEW_MESSAGE_EVENT -> {
                            // A new message is passed to the area only when its peopleUserId
                            // differs from the signed-in user's. Otherwise it is logged and
                            // dropped.
                            messageJSonParser.fromJson(e.data)?.also { message ->
                                if (peopleUserId != message.peopleUserId) {
                                    getArea(e.channelName, message.chatId)
                                        ?.addNewMessage(message.chatId, message)
                                } else {
                                    Log.w(
                                        TAG,
                                        "Chat channel onEvent() ${event?.channelName}, event: ${event?.eventName}"
                                                + " user.peopleUserId doesn't match! (${peopleUserId})"
                                    )
                                }
                            }
                        }
                        EDITED_MESSAGE_EVENT -> {
                            // edited messages are parsed but not applied to the areas
                            messageJSonParser.fromJson(e.data)
                        }
                        // Typing events from the user's own id, or with no sender id, are skipped.
                        // The sender must also be found by AppsUsersRepository.getMember, or
                        // nothing is updated.
                        TYPING_EVENT -> {
                            typingJSonParser.fromJson(e.data)?.also { typingEvent ->
                                if (peopleUserId != typingEvent.peopleUserId && typingEvent.peopleUserId != null) {
                                    AppsUsersRepository.getMember(typingEvent.peopleUserId)?.also { user ->
                                        getArea(e.channelName, typingEvent.chatId)
                                            ?.updateTypingMember(typingEvent.chatId, user, typingEvent.typing)
                                    }
                                }
                            }
                        }
                        // A reaction arrives as a full message DTO, and updateMessagesWith
                        // replaces the stored copy of that message.
                        REACTION_EVENT -> {
                            messageJSonParser.fromJson(e.data)?.also { message ->
                                getArea(e.channelName, message.chatId)?.updateMessagesWith(message.chatId, message)
                            }
                        }
                        // A deletion has its own DTO but goes through the same updateMessagesWith
                        // path as reactions.
                        DELETED_MESSAGE_EVENT -> {
                            deleteJSonParser.fromJson(e.data)?.also { message ->
                                getArea(e.channelName,  message.chatId)?.updateMessagesWith(message.chatId, message)
                            }
                        }
                    }
                } catch (ex: Exception) {
                    Log.w(TAG, "Error receiving event ${event?.eventName} for channel ${event?.channelName} with data ${event?.data}")
                    ex.printStackTrace()
                }
            }
        }

    }

    /**
     * Does nothing while offline, or when both ids are unchanged. Example: user A moving from org
     * 1 to org 2 disconnects both sockets first and then subscribes presence-2. User B replacing A
     * within org 1 skips the disconnect, and subscribePresenceChannel keeps the already subscribed
     * presence-1. church is only replaced when the ids change.
     */
    @JvmStatic
    fun connectWithUser(newUser: com.vallenor.library.model.User?, newChurch:Church?) {
        val app = LibApplication.getInstance()
        if (DeviceUtil.isOnline(app)) {
            if (peopleUserId != newUser?.peopleUserId || organizationId != newUser?.organizationId) {
                if (peopleUserId != null && organizationId != newUser?.organizationId) {
                    // disconnect so when subscribePresenceChannel() is called it connects
                    disconnect()
                }
                // Both ids must be present, since subscribePresenceChannel throws otherwise.
                if (newUser?.organizationId != null && newUser.peopleUserId != null) {
                    subscribePresenceChannel(newUser)
                }
                church = newChurch
            }
        }
    }

    /**
     * Channels whose names start with livestreams-chat are matched to a live stream area by chat
     * id. Every other channel goes to the church's "chats" area, cast to ChatAwareArea. A null
     * church gives null, and the event is dropped.
     */
    private fun getArea(channelName: String, chatId: String):ChatAwareArea? {
        return if (church != null) {
            if (channelName.startsWith("livestreams-chat")) {
                LiveStreamVideoArea.getAreaWithChatId(church!!, chatId)
            } else {
                church!!.getAreaByType("chats") as ChatAwareArea?
            }
        } else {
            null
        }
    }

    @Suppress("UnusedPrivateMember")
    private fun getDeletedEventMoshiParser():JsonAdapter<AppsChatsDeleteEventDTO> {
        return RetrofitServiceBuilder.moshi.adapter(AppsChatsDeleteEventDTO::class.java)
    }

    /**
     * By default the socket connects to the cluster over TLS on port 443, and the authorizer flag
     * decides which auth request is sent.
     */
    private fun getPusher(presence:Boolean):Pusher {
        val pusherOptions = PusherOptions()
            .setCluster(APP_CLUSTER)
            .setUseTLS(true)
            .setWssPort(443)
            .setChannelAuthorizer(PusherAuthorizer(presence))
        // With the app's hosts pointed at the loopback stand-in (HttpClientFactory.serverUrl), the cluster's host
        // answers there with the address of the stand-in's Pusher socket
        val standIn = HttpClientFactory.serverUrl("https://ws-$APP_CLUSTER.pusher.com/")
        // When serverUrl maps the cluster URL to plain http, the body at that URL is read as a
        // URI, and its host and port become the websocket target with TLS turned off. This is a
        // blocking network read during socket creation.
        if (standIn.startsWith("http://")) {
            val socket = URI(URL(standIn).readText().trim())
            pusherOptions.setHost(socket.host).setWsPort(socket.port).setUseTLS(false)
        }
        return Pusher(APP_KEY, pusherOptions)
    }


    @Suppress("UnusedPrivateMember")
    private fun getTypingEventMoshiParser():JsonAdapter<AppsChatsTypingEventDTO> {
        return RetrofitServiceBuilder.moshi.adapter(AppsChatsTypingEventDTO::class.java)
    }

    @Suppress("UnusedPrivateMember")
    private fun getMessageMoshiParser():JsonAdapter<AppsChatsMessageDTO> {
        return RetrofitServiceBuilder.moshi.adapter(AppsChatsMessageDTO::class.java)
    }

    /**
     * Throws IllegalStateException when either id is missing. Then it connects the presence socket
     * if needed and subscribes the organization's presence channel.
     */
    @Suppress("RedundantSuspendModifier")
    @WorkerThread
    private fun subscribePresenceChannel(newUser:com.vallenor.library.model.User) :PresenceChannel {
        if (newUser.organizationId == null) {
            throw IllegalStateException("No organization set")
        } else if (newUser.peopleUserId == null) {
            throw IllegalStateException("No People User Id set")
        } else {
            if (presencePusher.connection?.state != ConnectionState.CONNECTED) {
                presencePusher.connect()
            }

            // The ids must be stored before the channel lookup, because presenceChannelName is
            // derived from organizationId.
            peopleUserId = newUser.peopleUserId
            organizationId = newUser.organizationId
            presenceChannel = presencePusher.getPresenceChannel(presenceChannelName)
            // A channel that is already known and subscribed is kept. One that is missing or not
            // subscribed is subscribed again with the shared presence listener.
            if (presenceChannel == null) {
                presenceChannel = presencePusher.subscribePresence(presenceChannelName, presenceChannelEventListener)
            } else if (!presenceChannel!!.isSubscribed) {
                presenceChannel = presencePusher.subscribePresence(presenceChannelName, presenceChannelEventListener)
            }
            return presenceChannel!!
        }
    }

    /**
     * Each socket is unsubscribed and disconnected only while online, but both fields are set to
     * null either way, so the next access builds new sockets.
     */
    fun disconnect() {
        val app = LibApplication.getInstance()
        // presence
        _presencePusher?.also { pusher ->
            if (DeviceUtil.isOnline(app)) {
                pusher.unsubscribe(presenceChannelName)
                pusher.disconnect()
            }
        }
        _presencePusher = null
        // Clears the online flags even when offline, since the presence data is gone along with
        // the socket.
        GroupMembersOnlineCache.clear()

        // chats
        _chatsPusher?.also { pusher ->
            // unsubscribe the chats of the chat areas
            church?.also { church ->
                church.areas.forEach { area ->
                    if (area is ChatAwareArea) {
                        // Every chat of every ChatAwareArea in the current church is unsubscribed,
                        // whether or not the device is online.
                        area.allChats.forEach { chat ->
                            pusher.unsubscribe(chat.pusherChannelName)
                        }
                    }
                }
            }
            if (DeviceUtil.isOnline(app)) {
                pusher.disconnect()
            }
        }
        _chatsPusher = null
        // so that the next connectWithUser (the same user signing in again) connects anew
        peopleUserId = null
    }

    /**
     * Only private chats with a subscribed channel send typing status. Reading chatsPusher creates
     * the socket if none exists. peopleUserId!! requires that connectWithUser has already set a
     * user.
     */
    fun sendTypingStatus(chat:Chat, typing:Boolean) {
        if (chat.isPusherChannelPrivate) {
            val channel =
                chatsPusher.getPrivateChannel(chat.pusherChannelName)
            if (channel != null && channel.isSubscribed) {
                val adapter = RetrofitServiceBuilder.moshi.adapter(AppsChatsTypingEventDTO::class.java)
                val typingEvent = AppsChatsTypingEventDTO(
                        chatId = chat.id,
                        peopleUserId = peopleUserId!!,
                        timestamp = ZonedDateTime.now(),
                        typing = typing
                    )
                // Triggering an event via a subscribed channel:
                if (channel.isSubscribed &&
                        chatsPusher.connection.state == ConnectionState.CONNECTED) {
                    // If the socket is not connected, the status is dropped without retry.
                    channel.trigger(TYPING_EVENT, adapter.toJson(typingEvent))
                }
            }
        }
    }

    /**
     * Connects the chats socket if needed, then returns the existing channel when it is subscribed
     * or pending. Otherwise it subscribes a new one and marks it pending.
     */
    fun subscribeChannel(chat:Chat):Channel {
        if (chatsPusher.connection?.state != ConnectionState.CONNECTED) {
            chatsPusher.connect()
        }
        var channel: Channel? = if (chat.isPusherChannelPrivate) {
            chatsPusher.getPrivateChannel(chat.pusherChannelName)
        } else {
            chatsPusher.getChannel(chat.pusherChannelName)
        }
        // A public chat uses getChannel and subscribe. A private one uses getPrivateChannel and
        // subscribePrivate, which triggers PusherAuthorizer.
        if (channel == null || needsSubscription(channel)) {
            ongoingSubscriptions[chat.pusherChannelName] = chat // notice that it's in the list but might get fail
            channel = if (chat.isPusherChannelPrivate) {
                chatsPusher.subscribePrivate(chat.pusherChannelName, privateChannelEventListener)
            } else {
                chatsPusher.subscribe(chat.pusherChannelName, privateChannelEventListener)
            }
            // The same listener receives these bound events in onEvent. Channels that are already
            // subscribed or pending are returned without binding again.
            channel!!.bind(TYPING_EVENT, privateChannelEventListener)
            channel.bind(NEW_MESSAGE_EVENT, privateChannelEventListener)
            channel.bind(EDITED_MESSAGE_EVENT, privateChannelEventListener)
            channel.bind(REACTION_EVENT, privateChannelEventListener)
            channel.bind(DELETED_MESSAGE_EVENT, privateChannelEventListener)
        }
        @Suppress("UnsafeCallOnNullableType")
        return channel!!
    }

    /**
     * Does nothing when the socket knows no channel by that name, and only unsubscribes one that
     * is subscribed or pending authorization.
     */
    fun unsubscribeChannel(chat:Chat) {
        val channel = if (chat.isPusherChannelPrivate) {
            chatsPusher.getPrivateChannel(chat.pusherChannelName)
        } else {
            chatsPusher.getChannel(chat.pusherChannelName)
        }
        if (channel != null) {
            if (!needsSubscription(channel)) {
                chatsPusher.unsubscribe(channel.name)
            }
        }
    }
}
