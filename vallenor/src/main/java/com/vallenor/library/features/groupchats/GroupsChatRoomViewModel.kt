/*
 * Backs a group chat room by handing chat lookup, loading and updates to the church's chats area.
 * The constructor passes that area to the superclass as a ChatAwareArea, and each method casts it
 * again to GroupsChatsArea.
 */
package com.vallenor.library.features.groupchats

import com.vallenor.library.LibApplication
import com.vallenor.library.area.GroupsChatsArea
import com.vallenor.library.features.common.chats.AbstractChatRoomViewModel
import com.vallenor.library.features.common.chats.ChatAwareArea
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church

class GroupsChatRoomViewModel : AbstractChatRoomViewModel {
    
    /**
     * The cast throws if the church has no area of type chats, or if that area is not a
     * ChatAwareArea.
     */
    constructor(application: LibApplication, church: Church, chatId: String) : super(
        application,
        church.getAreaByType("chats") as ChatAwareArea,
        chatId
    )
    
    override fun getChat(chatId: String): Chat?
    {
        return (area as GroupsChatsArea).getEntryById(chatId)
    }
    
    /**
     * This loads the whole chat list first and then looks the id up; it never creates a chat
     * itself.
     */
    override suspend fun getOrCreateChat(chatId: String): Chat?
    {
        // load the chat list
        (area as GroupsChatsArea).loadChats()
        
        return (area as GroupsChatsArea).getEntryById(chatId)
    }
    
    override fun updatedChat(chat: Chat)
    {
        // The superclass handles the update first, then the area's stored entry is replaced.
        super.updatedChat(chat)
        (area as GroupsChatsArea).updateEntry(chat)
    }
    
    companion object {
        
        private const val DEBUG = false
        
        private val TAG = GroupsChatRoomViewModel::class.java.simpleName
    }
}
