package com.vallenor.library.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import arrow.core.Either

import com.vallenor.library.features.thub.PeopleProfileRepository
import com.vallenor.library.model.User
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in user as the screens see it: the user (null when signed out), the local profile
 * picture, and the status and errors of profile saves.
 */
class UserViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableUser = MutableLiveData<User?>()

    val user: LiveData<User?> = mutableUser

    /**
     * Left holds a bitmap, possibly null, Right the saved file; null before any pick and after
     * clearUser.
     */
    private val mutableProfilePicture = MutableLiveData<Either<Bitmap?, File>?>()

    /**
     * The picture last chosen on this device: a bitmap, or the file it was saved to.
     */
    val profilePicture: LiveData<Either<Bitmap?, File>?> = mutableProfilePicture

    /**
     * IDLE until the first save starts.
     */
    val networkStatus = MutableLiveData<NetworkState.Status>(NetworkState.Status.IDLE)

    val error = SingleLiveEvent<ErrorResult>()

    /**
     * True once a picture chosen with updatePicture has been saved, false when saving it failed.
     */
    val profilePictureSaved = SingleLiveEvent<Boolean>()

    /**
     * Publishes the (possibly updated) user; safe from any thread.
     */
    fun setUser(user: User?) {
        // postValue: callers may be off the main thread; of several quick calls only the last
        // value is delivered.
        mutableUser.postValue(user)
    }

    fun clearUser() {
        // The local picture is dropped too, so a later sign-in starts without it.
        mutableUser.postValue(null)
        mutableProfilePicture.postValue(null)
    }

    /**
     * Saves the user's profile; on success the saved user is published.
     */
    fun updateProfile(user: User) {
        // Posted before the launch, so observers see RUNNING before the result.
        networkStatus.postValue(NetworkState.Status.RUNNING)
        viewModelScope.launch {
            // The save runs on the IO dispatcher; the result is handled back on viewModelScope's
            // main dispatcher.
            val result = withContext(Dispatchers.IO) { PeopleProfileRepository.saveProfile(user) }
            when (result) {
                is Either.Left -> {
                    error.postValue(result.value)
                    networkStatus.postValue(NetworkState.Status.FAILED)
                }
                is Either.Right -> {
                    setUser(result.value)
                    networkStatus.postValue(NetworkState.Status.SUCCESS)
                }
            }
        }
    }

    /**
     * Copies the chosen picture to a local file, shows it, and saves it as the profile picture.
     */
    fun updatePicture(uri: Uri) {
        networkStatus.postValue(NetworkState.Status.RUNNING)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // A fixed name: each pick overwrites the previous copy in the cache directory.
                    val file = File(getApplication<Application>().cacheDir, PICTURE_FILE_NAME)
                    // A null stream becomes an exception, so it lands in the Left branch below.
                    val input = getApplication<Application>().contentResolver.openInputStream(uri)
                        ?: throw IllegalArgumentException("Cannot read $uri")
                    input.use { inp -> file.outputStream().use { out -> inp.copyTo(out) } }
                    // Shown from the local file before the upload, so the picture stays visible
                    // even if the save then fails.
                    mutableProfilePicture.postValue(Either.Right(file))
                    PeopleProfileRepository.saveProfilePicture(file)
                } catch (e: Exception) {
                    Either.Left(ErrorResult("Profile picture", e.localizedMessage))
                }
            }
            when (result) {
                is Either.Left -> {
                    error.postValue(result.value)
                    networkStatus.postValue(NetworkState.Status.FAILED)
                    // Error, status and saved flag are all posted, so each kind of observer learns
                    // of the failure.
                    profilePictureSaved.postValue(false)
                }
                is Either.Right -> {
                    setUser(result.value)
                    networkStatus.postValue(NetworkState.Status.SUCCESS)
                    profilePictureSaved.postValue(true)
                }
            }
        }
    }

    companion object {
        private const val DEBUG = false
        private val TAG = UserViewModel::class.java.simpleName
        private const val PICTURE_FILE_NAME = "PROFILE_PICKED_PIC.jpg"
    }
}
