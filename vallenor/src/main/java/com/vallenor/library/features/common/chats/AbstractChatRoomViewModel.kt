/*
 * Holds the state of one chat room as LiveData and keeps it in step with both user actions and
 * incoming events. The chat is fetched through the subclass's getOrCreateChat once `chat` is first
 * observed, and most operations do nothing but log until that value is set. Incoming message,
 * delete and typing events build fresh list copies and post them. User actions run repository
 * calls on the IO dispatcher, report progress through messageNetworkStatus and send failures to
 * error. Picked MP4 videos are transcoded before upload, and subclasses supply chat lookup plus
 * the updatedChat and updateMembersList hooks.
 */
package com.vallenor.library.features.common.chats

import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import arrow.core.Either

import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.AppsUsersRepository
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMediaMeta
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import com.vallenor.library.model.ChatMessageMediaThumbnail
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.FileUtils
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.printVerboseMessage
import com.vallenor.library.viewmodel.SingleLiveEvent
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener

import java.io.File
import java.io.FileInputStream
import java.time.ZonedDateTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Base view model for a chat room: loads the chat and its messages, tracks typing members,
 * and sends, reacts to, deletes and uploads media for messages.
 */
abstract class AbstractChatRoomViewModel(application: LibApplication,
                                         val area: ChatAwareArea,
                                         val chatId: String) :
		AndroidViewModel(application) {

	/**
	 * Covers loading the chat and message pages. Per-message actions report through
	 * messageNetworkStatus, so a failed send or reaction leaves this status untouched.
	 */
	val networkStatus = MutableLiveData(NetworkState.Status.IDLE)
	val repository = AppsChatsRepository

	/**
	 * Both postError and postMessageError feed this one stream, so a single observer sees every
	 * failure.
	 */
	val error = SingleLiveEvent<ErrorResult>()

	/**
	 * Working list that only updateTypingMember edits. Each change posts a copy to typingMembers,
	 * so observers never hold the list while it is being changed.
	 */
	private val typingMembersList = arrayListOf<PeopleGroupMember>()
	private val typingMembers = MutableLiveData<List<PeopleGroupMember>>(typingMembersList)
	/**
	 * Maps the member count to text. For example, one member gives "<fullName> is typing...", two
	 * give both first names, and three or more give the generic text. A null or empty list gives
	 * an empty string.
	 */
	val activityMessage: LiveData<String> = typingMembers.map { members ->
		if (members?.isNotEmpty() != true) {
			""
		} else {
			val membersSize = members.size
			when (membersSize) {
				1 -> "${members[0].fullName} is typing..."
				2 -> "${members[0].firstName} and ${members[1].firstName} are typing..."
				else -> "Multiple users are typing..."
			}
		}
	}

	/**
	 * The builder block runs once the LiveData becomes active, after construction, so
	 * unreadMessagesCount (declared below) is already initialised when it is used here. The cast
	 * lets updateLastReadMessage post the updated chat back into this same LiveData.
	 */
	internal val _chat = liveData<Chat?> {
		// Emitting null keeps every chat.value-dependent method below a no-op.
		if (!THubManager.isLoggedIn()) {
			emit(null)
			postError(
				ErrorResult(
					"Unauthorized",
					"User is not logged in."
				)
			)
			return@liveData
		}

		networkStatus.postValue(NetworkState.Status.RUNNING)

		val gottenChat = getOrCreateChat(chatId)
		if (gottenChat != null) {
			// Seeds the observable count from the stored chat. Later changes come from
			// addNewMessage and updateLastReadMessage.
			unreadMessagesCount.postValue(gottenChat.unreadMessagesCount)
			networkStatus.postValue(NetworkState.Status.SUCCESS)
		} else {
			// The error is reported, but null is still emitted below, so observers get a value in
			// both cases.
			postError(
				ErrorResult(
					"Unknown chat",
					"The requested chat doesn't exist."
				)
			)
		}
		
		emit(gottenChat)
	} as MutableLiveData<Chat?>

	val chat: LiveData<Chat?> = _chat
	/**
	 * Mirrors Chat.unreadMessagesCount. The methods that change the count write both.
	 */
	val unreadMessagesCount = MutableLiveData<Int>()


	/**
	 * Always replaced with a new list and never changed in place, so a previously observed list
	 * stays stable.
	 */
	internal val _messages = MutableLiveData<List<ChatMessage>>()
	val messages: LiveData<List<ChatMessage>> = _messages


	private val _draftedMessage = MutableLiveData<ChatMessage?>()
	val draftedMessage: LiveData<ChatMessage?> = _draftedMessage

	// Network Status
	internal val messageNetworkStatus = MutableLiveData(NetworkState.Status.IDLE)

	/**
	 * Synchronous lookup used by the event handlers addNewMessage and updateTypingMember, which do
	 * not read chat.value.
	 */
	abstract fun getChat(chatId: String): Chat?

	abstract suspend fun getOrCreateChat(chatId: String): Chat?

	private fun uploadUriMedia(chat: Chat, uri: Uri, onUpload: (ChatMessageMedia?) -> Unit) {
		val path = FileUtils.getPath(getApplication(), uri)
		uploadUriMedia(chat, File(path!!), onUpload)
	}

	/**
	 * Handles a delete event by copying every message whose id differs from the deleted one. If no
	 * message list has been loaded, an empty list is posted. It returns true whenever the chat is
	 * loaded, even if no id matched.
	 */
	fun updateMessagesWith(deleteDTO: AppsChatsDeleteEventDTO): Boolean {
		if (chat.value != null) {
			val localUpdatedMessageList: ArrayList<ChatMessage> = arrayListOf()
			val dummyLocalCopy: List<ChatMessage>? = _messages.value
			dummyLocalCopy?.let { localMessages ->
				val newTrimmedList = localMessages.filter { it.id != deleteDTO.id }
				localUpdatedMessageList.addAll(newTrimmedList)
			}

			_messages.postValue(localUpdatedMessageList)
			return true
			
		} else {
			Log.w(TAG, "updateMessagesWith() Delete but it's not initialized yet. chat.id: $chatId")
			return false
		}
	}

	/**
	 * Uploads through the repository and turns the response into a ChatMessageMedia marked
	 * "uploaded". onUpload is invoked on the IO dispatcher, so callers must switch threads for UI
	 * work.
	 */
	private fun uploadUriMedia(chat: Chat, file: File, onUpload: (ChatMessageMedia?) -> Unit) {
		messageNetworkStatus.postValue(NetworkState.Status.RUNNING)

		viewModelScope.launch {
			withContext(Dispatchers.IO) {

				val result = repository.uploadMedia(area, chat, file)

				// On failure the callback receives null, so callers learn the upload ended without
				// a media value.
				if (result is Either.Left) {
					postMessageError(result.value)
					onUpload(null)
				} else if (result is Either.Right) {

					val mediaUploadResponse = result.value
					val mediaResult = mediaUploadResponse.data!!
					// Each thumbnail field, including its width and height, may be null on its
					// own. The main url and type are required.
					val thumbnail = ChatMessageMediaThumbnail(
						mediaResult.thumbnail?.url,
						mediaResult.thumbnail?.type,
						ChatMediaMeta(
							mediaResult.thumbnail?.meta?.width,
							mediaResult.thumbnail?.meta?.height)
					)
					onUpload(
						ChatMessageMedia(
							"uploaded",
							mediaResult.url!!,
							mediaResult.type!!,
							thumbnail,
							ChatMediaMeta(
								mediaResult.meta?.width,
								mediaResult.meta?.height)
						)
					)

					messageNetworkStatus.postValue(NetworkState.Status.SUCCESS)
				}
			}
		}
	}

	/**
	 * Only replaces a message already in the list with the same id. An unknown id is not appended
	 * and gives false, as do an unloaded chat or a DTO the repository cannot convert.
	 */
	fun updateMessagesWith(messageDTO: AppsChatsMessageDTO): Boolean {
		val currentChat = chat.value
		if (currentChat != null) {
			val message = repository.createMessageFromDTO(currentChat, messageDTO)
			if (message != null) {

				val localUpdatedMessageList: ArrayList<ChatMessage> = arrayListOf()
				val dummyLocalCopy: List<ChatMessage>? = _messages.value
				dummyLocalCopy?.let { localMessages ->
					localUpdatedMessageList.addAll(localMessages)
				}

				val oldMsg = localUpdatedMessageList.firstOrNull { it.id == message.id }
				if (oldMsg != null) {
					// Replace this value with the new one if the ids are equal
					val foundLoc = localUpdatedMessageList.indexOf(oldMsg)

					if (foundLoc > -1) {
						localUpdatedMessageList[foundLoc] = message
					}

					_messages.postValue(localUpdatedMessageList)
					return true
				}
			}
		}

		Log.w(TAG, "updateMessagesWith() chat but it's not initialized yet. chat.id: $chatId")
		return false
	}

	/**
	 * runBlocking waits for the launched child, so the calling thread is held until the IO work
	 * finishes and the member value is set. Returns null if the repository lookup yields null.
	 */
	private fun addMemberToChat(chat: Chat, peopleUserId: String): PeopleGroupMember? {
		var peopleGroupMember: PeopleGroupMember? = null
		runBlocking {
			launch {
				withContext(Dispatchers.IO) {
					chat.addMember(peopleUserId)
					peopleGroupMember = AppsUsersRepository.getOrFetchMember(area.church, peopleUserId)
				}
			}
		}
		return peopleGroupMember
	}


	/**
	 * Chat-level failure: marks the room's loading status as failed.
	 */
	internal fun postError(errorValue: ErrorResult) {
		networkStatus.postValue(NetworkState.Status.FAILED)
		error.postValue(errorValue)
	}

	/**
	 * Message-level failure: only messageNetworkStatus is set to failed, and networkStatus keeps
	 * its value.
	 */
	internal fun postMessageError(errorValue: ErrorResult) {
		messageNetworkStatus.postValue(NetworkState.Status.FAILED)
		error.postValue(errorValue)
	}

	/**
	 * Registers the author as a member, converts the DTO, records it as the chat's last message
	 * and appends it. Returns true whenever the chat is found, even if conversion yields null and
	 * nothing is added.
	 */
	fun addNewMessage(messageDTO: AppsChatsMessageDTO): Boolean {
		val gottenChat = getChat(chatId)
		if (gottenChat != null) {
			// Parse new message member into local cache
			addMemberToChat(gottenChat, messageDTO.peopleUserId)

			val message = repository.createMessageFromDTO(gottenChat, messageDTO)
			if (message != null) {

				gottenChat.lastMessage = message
				// Counts as unread only when another user wrote it and it is newer than the last
				// read time, or nothing has been read yet. For example, with last read at 10:00, a
				// message from someone else at 10:05 raises the count from 3 to 4.
				if (message.authorId != THubManager.user?.peopleUserId &&
					(gottenChat.lastReadMessageReadAt == null ||
					gottenChat.lastReadMessageReadAt?.isBefore(message.createdAt) == true)) {
					gottenChat.unreadMessagesCount++
					unreadMessagesCount.postValue(gottenChat.unreadMessagesCount)
				}

				// Copied and set on the main thread, so a message arriving right after this one
				// copies the list with this one in it.
				viewModelScope.launch {
					val localUpdatedMessageList: ArrayList<ChatMessage> = arrayListOf()
					val dummyLocalCopy: List<ChatMessage>? = _messages.value
					dummyLocalCopy?.let { localMessages ->
						localUpdatedMessageList.addAll(localMessages)
					}

					localUpdatedMessageList.add(message)
					// Called before the list is set, so the hook sees the list that includes the
					// new message.
					updateMembersList(localUpdatedMessageList)

					_messages.value = localUpdatedMessageList
				}
			}
			return true
		} else {
			Log.w(TAG, "addNewMessage() Received a message for a chat but it's not initialized yet. chat.id: $chatId")
			return false
		}
	}

	fun clearDraftedMessage() {
		_draftedMessage.postValue(null)
	}

	/**
	 * The local list is not changed here. Only updateMessagesWith(AppsChatsDeleteEventDTO) removes
	 * messages from it.
	 */
	fun deleteMessage(message: ChatMessage) {
		val myChat = chat.value
		if (myChat != null) {
			messageNetworkStatus.postValue(NetworkState.Status.RUNNING)

			viewModelScope.launch {
				withContext(Dispatchers.IO) {
					val deleteUtility = repository.deleteMessage(area, myChat, message)
					when (deleteUtility) {
						is Either.Left -> {
							postMessageError(deleteUtility.value)
						}
						is Either.Right -> {
							messageNetworkStatus.postValue(NetworkState.Status.SUCCESS)
						}
						else -> {}
					}
				}
			}
		}
	}

	/**
	 * A null time loads the most recent page.
	 */
	fun loadLatestMessages() {
		loadMessagesAt(null)
	}

	/**
	 * The loaded page replaces the whole list rather than being merged into it. Both
	 * updateMembersList and the status update run on the IO dispatcher.
	 */
	fun loadMessagesAt(time: ZonedDateTime?) {
		val myChat = chat.value
		if (myChat != null) {

			networkStatus.postValue(NetworkState.Status.RUNNING)

			viewModelScope.launch {
				withContext(Dispatchers.IO) {

					val messagesUtility = repository.loadMessages(area, myChat, null, null, time)

					when (messagesUtility) {
						is Either.Left -> {
							postError(messagesUtility.value)
						}
						is Either.Right -> {
							val messages = messagesUtility.value.items!!
							_messages.postValue(messages)

							// Update member list with the latest ones.
							updateMembersList(messages)

							networkStatus.postValue(NetworkState.Status.SUCCESS)
						}
					}
				}
			}
		} else {
			Log.w(TAG, "loadMessagesAt() chat is not initialized yet. chat.id: $chatId")
		}
	}

	fun postDraftedMessage(msg: ChatMessage) {
		_draftedMessage.postValue(msg)
	}

	/**
	 * On success, the server's message is appended and onSend(true) is called. On failure,
	 * onSend(false) is called. Both callbacks run on the IO dispatcher.
	 */
	fun sendMessage(text: String, media: ChatMessageMedia? = null, mentions: List<String>? = null, onSend: (Boolean) -> Unit) {

		val myChat = chat.value
		if (myChat != null) {
			messageNetworkStatus.postValue(NetworkState.Status.RUNNING)

			viewModelScope.launch {
				withContext(Dispatchers.IO) {

					val sendMessageUtility = repository.sendMessage(area, myChat, text, media, mentions)

					when (sendMessageUtility) {
						is Either.Left -> {
							postMessageError(sendMessageUtility.value)
							onSend(false)
						}
						is Either.Right -> {
							// Marks the chat as read up to now, so the sender's own message does
							// not count as unread.
							myChat.lastReadMessageReadAt = ZonedDateTime.now()

							// The list is read and set on the main thread, matching addNewMessage,
							// so an incoming message and a sent one each copy the other's result.
							withContext(Dispatchers.Main) {
								val localUpdatedMessageList: ArrayList<ChatMessage> = arrayListOf()
								val dummyLocalCopy: List<ChatMessage>? = _messages.value
								dummyLocalCopy?.let { localMessages ->
									localUpdatedMessageList.addAll(localMessages)
								}

								val message = sendMessageUtility.value
								localUpdatedMessageList.add(message)

								_messages.value = localUpdatedMessageList
							}
							messageNetworkStatus.postValue(NetworkState.Status.SUCCESS)
							onSend(true)
						}
						else -> {}
					}
				}
			}
		} else {
			Log.w(TAG, "sendMessage() but it's not initialized yet. chat.id: $chatId")
		}
	}

	/**
	 * On success, swaps in the server's version of the message by id. If the id is no longer in
	 * the list, the list is posted unchanged.
	 */
	fun sendReactionToMessage(message: ChatMessage, emoji: String) {
		val myChat = chat.value
		if (myChat != null) {
			messageNetworkStatus.postValue(NetworkState.Status.RUNNING)

			viewModelScope.launch {
				withContext(Dispatchers.IO) {

					val reactMessageUtility = repository.react(area, myChat, message, emoji)

					when (reactMessageUtility) {
						is Either.Left -> {
							postMessageError(reactMessageUtility.value)
						}
						is Either.Right -> {
							val localUpdatedMessageList: ArrayList<ChatMessage> = arrayListOf()
							val dummyLocalCopy: List<ChatMessage>? = _messages.value
							dummyLocalCopy?.let { localMessages ->
								localUpdatedMessageList.addAll(localMessages)
							}

							val oldMsg = localUpdatedMessageList.firstOrNull { it.id == message.id }
							val replaceIndex = if (oldMsg != null) localUpdatedMessageList.indexOf(oldMsg) else -1
							printVerboseMessage(TAG, "sendReactionToMessage() oldMsg index: ${replaceIndex?.toString()}")
							replaceIndex?.let { localIndex ->
								if (localIndex != -1) {
									localUpdatedMessageList[localIndex] = reactMessageUtility.value
								}
							}

							_messages.postValue(localUpdatedMessageList)
							messageNetworkStatus.postValue(NetworkState.Status.SUCCESS)
						}
						else -> {}
					}
				}
			}
		}
	}

	/**
	 * Typing status goes out only once the chat has loaded.
	 */
	fun startTyping() {
		chat.value?.let {
			PusherClient.sendTypingStatus(it, true)
		}
	}

	fun stopTyping() {
		chat.value?.let {
			PusherClient.sendTypingStatus(it, false)
		}
	}

	/**
	 * Recounts unread messages as the TEXT and EVENT messages after the read one. For example, if
	 * five messages are read at index 1 and indices 2 to 4 are TEXT, EVENT and another type, the
	 * count becomes 2. It then stores the read position on the server.
	 */
	open fun updateLastReadMessage(message: ChatMessage) {
		val myChat = chat.value
		if (myChat != null) {
			val chatMessages = messages.value
			if (chatMessages != null) {
				val readMessageIndex = chatMessages.indexOf(message)
				if (readMessageIndex >= 0) {
					var unreadMessages = 0
					for (i in (readMessageIndex + 1) until chatMessages.size) {
						val otherMessage = chatMessages[i]
						if (otherMessage.msgType == CHATMESSAGE_TYPE.TEXT ||
							otherMessage.msgType == CHATMESSAGE_TYPE.EVENT) {
							unreadMessages++
						}
					}
					// Posts only on change, so reading the same position twice does not notify
					// observers again.
					if (unreadMessagesCount.value == null || unreadMessages != unreadMessagesCount.value) {
						myChat.unreadMessagesCount = unreadMessages
						unreadMessagesCount.postValue(unreadMessages)
					}
				}
			}
			// Messages with an empty id are not sent to the server. Only the local count above is
			// updated for them.
			if (message.id.isNotEmpty()) {
				messageNetworkStatus.postValue(NetworkState.Status.RUNNING)

				viewModelScope.launch {
					withContext(Dispatchers.IO) {

						val updateChatUtility = repository.updateLastRedMessage(area, myChat, message)

						when (updateChatUtility) {
							is Either.Left -> {
								postMessageError(updateChatUtility.value)
							}
							is Either.Right -> {
								// The read time becomes the message's creation time, which
								// addNewMessage compares against incoming messages.
								myChat.lastReadMessageReadAt = message.createdAt

								_chat.postValue(myChat)
								messageNetworkStatus.postValue(NetworkState.Status.SUCCESS)

								// Hook for subclasses, called on the IO dispatcher after the chat
								// is reposted.
								updatedChat(myChat)
							}
							else -> {}
						}
					}
				}
			} else {
				Log.w(TAG, "updateLastReadMessage() last message read is a dummy one we are just sending to server.")
			}
		}
	}

	/**
	 * No-op by default; subclasses override to react to a saved read position.
	 */
	open fun updatedChat(chat: Chat) {

	}

	/**
	 * No-op by default; subclasses override to derive members from loaded or appended messages.
	 */
	open fun updateMembersList(items: List<ChatMessage>) {

	}

	/**
	 * Resolves the member through addMemberToChat, which also adds them to the chat. Starting
	 * twice or stopping a member who is not typing returns early without posting. Matching uses
	 * PeopleGroupMember equality.
	 */
	fun updateTypingMember(memberId: String, typing: Boolean) {
		val gottenChat = getChat(chatId)
		if (gottenChat != null) {
			val typingMember = addMemberToChat(gottenChat, memberId)

			if (typingMember != null) {
				val newTypingMembersList = if (typing) {
					if (!typingMembersList.contains(typingMember)) {
						typingMembersList.add(typingMember)
						ArrayList(typingMembersList)
					} else {
						return
					}
				} else {
					if (typingMembersList.contains(typingMember)) {
						typingMembersList.remove(typingMember)
						ArrayList(typingMembersList)
					} else {
						return
					}
				}

				typingMembers.postValue(newTypingMembersList)
			}
		}
	}

	/**
	 * Does nothing until the chat loads. An unreadable path reports an error and passes null. MP4
	 * files are transcoded to a temp file first, and other types upload as picked.
	 */
	fun uploadMedia(mediaUri: Uri, onUpload: (ChatMessageMedia?) -> Unit) {
		val myChat = chat.value
		if (myChat != null) {
			val path = FileUtils.getPath(getApplication(), mediaUri)
			if (path == null) {
				postMessageError(ErrorResult("Upload failed", "The picked file could not be read."))
				onUpload(null)
				return
			}
			val mediaFile = File(path)
			val mediaType = FileUtils.getMimeType(mediaFile)
			// Handle mp4 transcoding for any videos we might have.
			if (mediaType == "video/mp4") {

				// Written to the default temp directory. The upload then sends this file in place
				// of the picked one.
				val outputFile = File.createTempFile("acme_upload_", ".mp4")
				val fileInputStream = FileInputStream(mediaFile)
				Transcoder.into(outputFile.absolutePath)
					.addDataSource(fileInputStream.fd)
					.setListener(object: TranscoderListener {
						override fun onTranscodeProgress(progress: Double) {

						}

						override fun onTranscodeCompleted(successCode: Int) {
							// This uploads the transcoded output; when no transcoding was needed none is written, so the picked file goes.
							uploadUriMedia(myChat, if (successCode == Transcoder.SUCCESS_NOT_NEEDED) mediaFile else outputFile, onUpload)
						}

						// A cancel leaves onUpload uncalled.
						override fun onTranscodeCanceled() {

						}

						// Failure reports the exception message, or a default text, and passes
						// null to the callback.
						override fun onTranscodeFailed(exception: Throwable) {
							exception.printStackTrace()
							postMessageError(ErrorResult("Transcoding failed", exception.message ?: "The video could not be transcoded."))
							onUpload(null)
						}
					})
					.transcode()
			} else {
				// If we aren't transcoding then just use our original user selected file.
				uploadUriMedia(myChat, mediaUri, onUpload)
			}
		}
	}

	companion object {
		private const val DEBUG = false
		/**
		 * Log tag shared by every warning in this class.
		 */
		internal val TAG = AbstractChatRoomViewModel::class.java.simpleName
	}
}
