/*
 * Builds four church-scoped view models through ViewModelProvider, passing each one the
 * application and the church given to the factory.
 */
package com.vallenor.library.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallenor.library.LibApplication
import com.vallenor.library.features.groupchats.ChatsListViewModel
import com.vallenor.library.features.peoplegroups.UserGroupItemViewModel
import com.vallenor.library.features.peoplegroups.UserGroupsListViewModel
import com.vallenor.library.features.peoplegroups.pendingrequest.PendingRequestViewModel
import com.vallenor.library.model.Church

class ChurchDependantViewModelFactory(val application: LibApplication, val church: Church) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The checks run in order and the first match wins. isAssignableFrom also matches when
        // modelClass is a supertype, so asking for ViewModel itself returns a
        // UserGroupsListViewModel.
        if (modelClass.isAssignableFrom(UserGroupsListViewModel::class.java)) {
            return UserGroupsListViewModel(application, church) as T
        }
        if (modelClass.isAssignableFrom(UserGroupItemViewModel::class.java)) {
            return UserGroupItemViewModel(application, church) as T
        }
        if (modelClass.isAssignableFrom(PendingRequestViewModel::class.java)) {
            return PendingRequestViewModel(application, church) as T
        }
        if (modelClass.isAssignableFrom(ChatsListViewModel::class.java)) {
            return ChatsListViewModel(application, church) as T
        }

        // Any other requested class fails here rather than returning null.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
