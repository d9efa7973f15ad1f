package com.vallenor.library.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.vallenor.library.LibApplication
import com.vallenor.library.features.groupchats.GroupsChatRoomViewModel
import com.vallenor.library.features.livestream.LiveStreamChatRoomViewModel
import com.vallenor.library.features.livestream.LiveStreamViewModel
import com.vallenor.library.features.peoplegroups.UserGroupViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestViewModel
import com.vallenor.library.model.Church

/**
 * Creates the view models that belong to one item of a church: a people group (group id), a live
 * stream area (area id) or a chat (chat id), given as [id].
 */
class UserGroupViewModelFactory(val application: LibApplication, val church: Church, val id: String) :
    ViewModelProvider.Factory {

    /**
     * The same id goes unchanged to whichever model is asked for; what it identifies depends on
     * that model class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Checked in order with isAssignableFrom, like ChurchDependantViewModelFactory.
        if (modelClass.isAssignableFrom(UserGroupViewModel::class.java)) {
            // isAssignableFrom also matches a supertype, so asking for a base type returns the
            // first listed model extending it.
            return UserGroupViewModel(application, church, id) as T
        }
        if (modelClass.isAssignableFrom(PendingRequestViewModel::class.java)) {
            return PendingRequestViewModel(application, church, id) as T
        }
        if (modelClass.isAssignableFrom(LiveStreamViewModel::class.java)) {
            return LiveStreamViewModel(application, church, id) as T
        }
        if (modelClass.isAssignableFrom(LiveStreamChatRoomViewModel::class.java)) {
            return LiveStreamChatRoomViewModel(application, church, id) as T
        }
        if (modelClass.isAssignableFrom(GroupsChatRoomViewModel::class.java)) {
            return GroupsChatRoomViewModel(application, church, id) as T
        }

        // Any other class fails at once rather than yielding a model without its church and id.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
