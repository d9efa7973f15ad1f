package com.vallenor.library.features.thub

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log

import arrow.core.Either

import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.features.common.chats.PusherClient
import com.vallenor.library.model.Church
import com.vallenor.library.model.User
import com.vallenor.library.notifications.NotificationsRepository
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.viewmodel.UserViewModel
import com.cyvaro.kmm.thub.TCMTHubManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONException

object THubManager {
    private val TAG = THubManager::class.java.simpleName
    private const val DEBUG = false
    /**
     * These keys name stored preferences, so changing any of them loses the values saved by
     * existing installs.
     */
    private const val THUB_USER_ID = "com.vallenor.library.thub.THubUtils.THUB_USER_ID"
    private const val THUB_FIRST_NAME = "com.vallenor.library.thub.THubUtils.THUB_FIRST_NAME"
    private const val THUB_LAST_NAME = "com.vallenor.library.thub.THubUtils.THUB_LAST_NAME"
    private const val THUB_EMAIL = "com.vallenor.library.thub.THubUtils.THUB_EMAIL"
    private const val THUB_PHONE = "com.vallenor.library.thub.THubUtils.THUB_PHONE"
    private const val THUB_ACCOUNT_EMAIL = "com.vallenor.library.thub.THubUtils.THUB_ACCOUNT_EMAIL"
    private const val THUB_ACCOUNT_PHONE = "com.vallenor.library.thub.THubUtils.THUB_ACCOUNT_PHONE"
    private const val THUB_IS_ACCOUNT_OWNER = "com.vallenor.library.thub.THubUtils.THUB_IS_ACCOUNT_OWNER"
    private const val THUB_ORGANIZATION = "com.vallenor.library.thub.THubUtils.THUB_ORGANIZATION"
    private const val THUB_PEOPLE_ID = "com.vallenor.library.thub.THubUtils.THUB_PEOPLE_ID"
    private const val THUB_SESSION_TOKEN = "com.vallenor.library.thub.THubUtils.THUB_SESSION_TOKEN"
    private const val THUB_TOKEN_HEADER = "Authorization"
    private const val FACEBOOK_USER_DATA_ENDPOINT_TEMPLATE = "https://graph.facebook.com/me?fields=id,first_name,middle_name,last_name,email&access_token=%1\$s"
    private val app = LibApplication.getInstance()
    private val settings = app.settings
    /**
     * The scope is built on a plain Job, so an uncaught exception in any launched block cancels
     * the whole scope, and later launches in it do not run.
     */
    internal val ioScope = CoroutineScope(Job() + Dispatchers.IO)
    internal val hubRepository = THubRepository
    private val appDataRepository = AppsUserDataRepository
    val userViewModel = UserViewModel(app)

    /**
     * Returns [true] if user is logged-in, otherwise returns [false]
     */
    val isLoggedIn: Boolean
        get() = sessionToken != null


    /**
     * @return true, if user is logged-in and user profile was retrieved successfully
     */
    val isIdentified: Boolean
        get() = isLoggedIn && user != null

    /**
     * Returns [User] properties that represent logged-in user
     */
    var user: User? = null
        private set

    val networkMonitor = NetworkMonitor(app, this)
    internal var sessionToken: String? = settings.getString(THUB_SESSION_TOKEN, null)

    enum class LOGIN_RESULT {
        NOT_LOGGED_IN,
        LOGGED_IN,
        LOGGED_IN_AND_DATA_RESTORED,
    }

    /**
     * Logs out the user in the background; in addition to logging out the user it also
     * disconnects from Pusher and unregisters the device from receiving push notifications.
     */
    fun logout() {
        // Services are disconnected first, while the session and user are still set. Then the THub
        // session and the local state are cleared.
        ioScope.launch {
            withContext(Dispatchers.IO) {
                disconnectFromServices()
                doLogout() // logout user in THub and reset session
            }
        }
    }

    fun doLogout() {
        TCMTHubManager.logout()
        resetUserSession()
    }


    /**
     * setChurch(null) calls nothing. setUser(null) clears the cached details, disconnects chat and
     * sends onUserLogout to the current church.
     */
    fun resetUserSession() {
        setSessionToken(null)
        setChurch(null)
        setUser(null)
    }


    /**
     * Once user provided account details and has successfully logged in this method caches
     * the user details and sets them as the current user
     */
    private fun retrieveUserProfile(newUser: User) {
        // cache retrieved user details in shared prefs
        app.settings.edit()
            .putString(THUB_USER_ID, newUser.tHubUserId)
            .putString(THUB_ACCOUNT_EMAIL, newUser.email)
            .putString(THUB_ACCOUNT_PHONE, newUser.phoneNumber)
            .putString(THUB_FIRST_NAME, newUser.firstName)
            .putString(THUB_LAST_NAME, newUser.lastName)
            .apply()
        setUser(newUser)
        // The current church decides whether services connect. Nothing reconnects when its
        // organization matches the user's cached one.
        setOrganization(ChurchRepository.currentChurch)
    }


    private fun setChurch(newChurch: Church?) {
        if (newChurch?.organizationId != null) {
            newChurch.onUserLogin()
        } else {
            newChurch?.onUserLogout()
        }
    }

    /**
     * Cache other app info for logged-in user
     */
    fun setOrganization(church: Church?) {
        if (user != null) {
            if (church != null) {
                val organizationId = church.organizationId
                // If the organization is unchanged, the preferences write and the service
                // reconnection are skipped and the church is only notified again. A null
                // organization on both sides counts as unchanged, so the church gets onUserLogout.
                if (organizationId == user!!.organizationId) {
                    setChurch(church)
                    return
                }
                // update current user instance with its organization details
                user!!.organizationId = organizationId
                val editor = settings.edit()
                // cache THub organization id to shared prefs
                if (organizationId != null) {
                    editor.putString(THUB_ORGANIZATION, organizationId)
                } else {
                    editor.remove(THUB_ORGANIZATION)
                }
                editor.apply()
                // connect app to notifications and messaging services, once user successfully logged
                // in and details of his THub organization already retrieved
                connectToServices(church)
                setChurch(church)
            }
        } else {
            // Without a user, chat is disconnected whatever church is passed, and the church
            // itself is not notified.
            PusherClient.disconnect()
        }
    }

    /**
     * Removing the key rather than storing null means the next start reads null, and isLoggedIn is
     * false.
     */
    private fun setSessionToken(value: String?) {
        sessionToken = value
        (if (value != null) app.settings.edit()
            .putString(THUB_SESSION_TOKEN, value) else app.settings.edit()
            .remove(THUB_SESSION_TOKEN)).apply()
    }

    private fun setUser(value: User?) {
        val oldUser = user
        // The users cache is cleared only when the THub user id changes, which includes login and
        // logout. Setting the same user again keeps the cache.
        if (oldUser?.tHubUserId != value?.tHubUserId) {
            AppsUsersRepository.resetUsersCache()
        }
        // The field is assigned before the preferences are written, because the block below reads
        // this.user.
        user = value
        val editor = settings.edit()
        // cache user details in SharedPreferences
        if (this.user != null) {
            // cache current user properties for later/quicker retrieval
            editor.putString(THUB_USER_ID, this.user?.tHubUserId)
                .putString(THUB_EMAIL, this.user?.email)
                .putString(THUB_PHONE, this.user?.phoneNumber)
                .putString(THUB_FIRST_NAME, this.user?.firstName)
                .putString(THUB_LAST_NAME, this.user?.lastName)
                .putBoolean(THUB_IS_ACCOUNT_OWNER, this.user?.isAccountOwner ?: false)
                .putString(THUB_ORGANIZATION, this.user?.organizationId)
                .putString(THUB_PEOPLE_ID, this.user?.peopleUserId)
                .apply()
            // The local People profile is restored before chat connects with this user.
            PeopleProfileRepository.restoreUserProfileFromLocal(
                this.user
            )
            // establish connections to chat server
            PusherClient.connectWithUser(
                this.user, ChurchRepository.churchViewModel.church.value
            )
            userViewModel.setUser(this.user)
        } else {
            editor
                .remove(THUB_USER_ID)
                .remove(THUB_FIRST_NAME)
                .remove(THUB_LAST_NAME)
                .remove(THUB_EMAIL)
                .remove(THUB_PHONE)
                .remove(THUB_IS_ACCOUNT_OWNER)
                .remove(THUB_ORGANIZATION)
                .remove(THUB_PEOPLE_ID)
                .apply()
            userViewModel.clearUser()
            // disconnect from chat server
            PusherClient.disconnect()
        }
        // Only logout is signalled here. Login is signalled through setChurch once setOrganization
        // sees an organization id.
        val church = ChurchRepository.currentChurch
        if (church != null) {
            if (this.user?.organizationId == null) {
                church.onUserLogout()
            }
        }
    }

    /**
     * Connects to messaging services and notifications
     */
    fun connectToServices(church: Church) {
        if (DeviceUtil.isOnline(app)) {
            // The job belongs to ioScope, not to runBlocking, so this returns as soon as the job
            // is launched and does not wait for the profile, chat or push work.
            runBlocking {
                ioScope.launch {
                    withContext(Dispatchers.IO) {
                        if (church.organizationId == null) {
                            // disconnect from chat server
                            PusherClient.disconnect()
                        } else {
                            val userProfileEither = PeopleProfileRepository.retrieveProfile()
                            if (userProfileEither is Either.Right) {
                                val user = userProfileEither.value
                                // cache People user id to shared prefs
                                val editor = settings.edit()
                                editor.putString(THUB_PEOPLE_ID, user.peopleUserId)
                                editor.apply()
                                // notify all interested parties that User object is now enriched with People data
                                userViewModel.setUser(user)
                            }
                            // establish connections to chat server
                            PusherClient.connectWithUser(user, church)
                        }

                        // register or unregister device for receiving push messages
                        if (church.organizationId != null) {
                            // This runs even when profile retrieval failed. Registration follows
                            // only whether the church has an organization id.
                            notificationsRepository.registerDevice(church)
                        } else {
                            notificationsRepository.unregisterDevice()
                        }
                    }
                }
            }
        }
    }

    private val notificationsRepository = NotificationsRepository

    /**
     * @return [Either.Right] with value of true if account was successfully deleted
     */
    suspend fun deleteAccount(password: String? = null, phoneVerificationToken: String? = null, emailVerificationToken: String? = null):
            Either<ErrorResult, Boolean> {
        return try {
            // With no credential at all, this returns Right(false) without contacting the server
            // and without disconnecting any service.
            if (password.isNullOrEmpty() && phoneVerificationToken.isNullOrEmpty() && emailVerificationToken.isNullOrEmpty()) {
                Either.Right(false)
            } else {
                // Services are disconnected before the delete request and are not reconnected if
                // it fails. The local session is cleared only on success.
                disconnectFromServices()
                val result = hubRepository.deleteAccount(password, phoneVerificationToken, emailVerificationToken)
                if (result is Either.Right) doLogout()
                result
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including one from disconnecting, is turned into a Left instead of
            // being thrown.
            Either.Left(ErrorResult("Error", e.localizedMessage))
        }
    }

    /**
     * Disconnects from various remote servers we are connected to (push, pusher, etc.)
     */
    suspend fun disconnectFromServices() {
        // disconnect from chat server
        PusherClient.disconnect()

        // unregister device from receiving push messages
        notificationsRepository.unregisterDevice()
    }

    /**
     * Returns authorization header required to access THub API endpoints.
     */
    val bearerHeaders: Map<String, String>
        get() {
            val headers: MutableMap<String, String> = HashMap()
            // When no token is available, the header is still sent, with an empty value.
            headers[THUB_TOKEN_HEADER] = bearerToken
            return headers
        }

    /**
     * Returns auth header required to authorize users access to THub API endpoints.
     * Depending on whether a bearer token is available this method will return following:
     *
     * - "Bearer <token>" in case a token is available
     * - "" otherwise
     */
    val bearerToken: String
        get() = TCMTHubManager.getLatestBearerToken()?.let { "Bearer $it" } ?: ""

    /**
     * Refreshes the Authorization bearer token from TCMTHub and returns it.
     */
    fun refreshBearerToken(): String {
        // This blocks the calling thread until the refresh finishes. The value returned is "" if
        // there is still no token afterwards.
        runBlocking {
            TCMTHubManager.refreshToken()
        }
        return bearerToken
    }

    val userId: String?
        get() = user?.tHubUserId

    val firstName: String?
        get() = user?.firstName

    val email: String?
        get() = user?.email

    val phoneNumber: String?
        get() = user?.phoneNumber


    /**
     * The observer is registered before restoreUser. LiveData delivers a value that is already set
     * immediately, so setOrganization may first run while user is still null. The observer is
     * never removed; onDestroy only stops the network monitor.
     */
    fun onCreate() {
        ChurchRepository.churchViewModel
            .church
            .observeForever { theChurch: Church? -> setOrganization(theChurch) }
        restoreUser()
        networkMonitor.onCreate()
    }

    fun onDestroy() {
        networkMonitor.onDestroy()
    }

    /**
     * Restores user session (from saved auth token) and the cached user details
     */
    fun restoreUser() {
        // This blocks the calling thread for the network restore.
        runBlocking {
            val session = sessionToken

            if (session == null) {
                resetUserSession()
                return@runBlocking
            }

            // check if user session can be restored
            var sessionEither: Either<ErrorResult, THubRepository.LoggedInUser>?


            try {
                // When offline, the stored token is kept so the session can be restored on a later
                // start.
                if (!DeviceUtil.isOnline(app)) {
                    Log.w(TAG, "restoreUser() Can not restore previous user session!! (no internet connection)")
                    return@runBlocking
                }
                // try to get user profile, based on stored session token
                sessionEither = hubRepository.restoreUserSession(session)
            } catch (e: Exception) {
                Log.w(TAG, "restoreUser() Can not restore previous user session!!", e)
                resetUserSession()
                return@runBlocking
            }


            try {
                if (sessionEither is Either.Left) {
                    Log.w(TAG, "restoreUser() Can not restore previous user session!! (${sessionEither.value})")
                    resetUserSession()
                } else if (sessionEither is Either.Right) {
                    // This caches the fresh server details. The block below then builds a new User
                    // from those preferences and sets it again, so the final instance is always
                    // the preference-built one.
                    retrieveUserProfile(sessionEither.value.user)
                }
            } catch (e: java.lang.Exception) {
                Log.w(TAG, "restoreUser() Can not restore previous user session!!", e)
                resetUserSession()
            }
        }

        // restore cached user details from shared prefs
        val settings: SharedPreferences = app.settings
        // After an exception or an error result above, resetUserSession has already removed
        // THUB_USER_ID. apply() updates the in-memory preferences at once, so nothing is rebuilt
        // here. When offline, the stored token is kept and the user is rebuilt from the cached
        // values alone.
        val userId = settings.getString(THUB_USER_ID, null)
        if (userId != null) {
            val restoredUser = User(
                userId,
                settings.getString(THUB_ACCOUNT_EMAIL, "")!!,
                settings.getString(THUB_ACCOUNT_PHONE, "")!!,
                settings.getString(THUB_FIRST_NAME, "")!!,
                settings.getString(THUB_LAST_NAME, "")!!
            )
            restoredUser.isAccountOwner = settings.getBoolean(THUB_IS_ACCOUNT_OWNER, false)
            settings.getString(THUB_EMAIL, null)?.let { restoredUser.email = it }
            settings.getString(THUB_PHONE, null)?.let { restoredUser.phoneNumber = it }
            restoredUser.organizationId = settings.getString(THUB_ORGANIZATION, null)
            restoredUser.peopleUserId = settings.getString(THUB_PEOPLE_ID, null)
            setUser(restoredUser)
        }
    }

    suspend fun restoreUserSession(activity: Activity?, sessionToken: String?): Either<ErrorResult, LOGIN_RESULT> {
        // A null token is sent as "" and left to the repository to reject.
        when (val result = hubRepository.restoreUserSession(sessionToken.orEmpty())) {
            is Either.Left -> {
                return result
            }

            is Either.Right -> {
                return Either.Right(getUserStateAfterLogin(activity, result.value))
            }
        }
    }

    suspend fun loginWithEmailPassword(activity: ChurchActivity, email: String, password: String): Either<ErrorResult, LOGIN_RESULT> {
        // try to log-in THub user with email+password credentials
        when (val result = hubRepository.loginWithPassword(email, password)) {
            is Either.Left -> return result
            is Either.Right -> {
                return Either.Right(getUserStateAfterLogin(activity, result.value))
            }
        }
    }


    suspend fun getUserStateAfterLogin(activity: Activity?, tHubUser: THubRepository.LoggedInUser): LOGIN_RESULT {
        // The token is stored before the profile, so isLoggedIn is already true when setUser and
        // the church observers run.
        setSessionToken(tHubUser.sessionToken)
        retrieveUserProfile(tHubUser.user)
        if (user == null) {
            return LOGIN_RESULT.LOGGED_IN
        } else {
            // fetch and restore user's App data
            val eitherData = appDataRepository.loadAppData()
            // The login itself never fails past this point. LOGGED_IN_AND_DATA_RESTORED is
            // returned only when loading succeeds and restoreAppData returns true. A load error or
            // a JSONException falls back to LOGGED_IN, and other exceptions propagate.
            if (eitherData.isRight()) {
                try {
                    val restored = appDataRepository.restoreAppData(activity, eitherData.orNull()!!)
                    if (restored) {
                        return LOGIN_RESULT.LOGGED_IN_AND_DATA_RESTORED
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return LOGIN_RESULT.LOGGED_IN
        }
    }


    suspend fun isPhoneRegionValid(countryCode: String): Either<ErrorResult, Boolean> {
        return hubRepository.isPhoneRegionValid(countryCode)
    }

    suspend fun loginWithFacebook(activity: Activity, fbToken: String): Either<ErrorResult, LOGIN_RESULT> {
         when (val loginResult = hubRepository.loginWithFacebook(fbToken)) {
            is Either.Left -> return loginResult
            is Either.Right -> return Either.Right(getUserStateAfterLogin(activity, loginResult.value))
        }
    }

    suspend fun loginWithGoogle(activity: Activity, googleToken: String?): Either<ErrorResult, LOGIN_RESULT> {
        when (val loginResult = hubRepository.loginWithGoogle(googleToken)) {
                is Either.Left -> return loginResult
                is Either.Right -> return Either.Right(getUserStateAfterLogin(activity, loginResult.value))
        }
    }

    suspend fun loginWithMagicLink(activity: Activity, token: String, code: String): Either<ErrorResult, LOGIN_RESULT> {
        when (val loginResult = hubRepository.loginWithMagicLink(token, code)) {
            is Either.Left -> return loginResult
            is Either.Right -> return Either.Right(getUserStateAfterLogin(activity, loginResult.value))
        }
    }

    // Function forms of the properties above, for the callers that call them as getters.
    @JvmName("isLoggedInFn") fun isLoggedIn(): Boolean = isLoggedIn
    @JvmName("isIdentifiedFn") fun isIdentified(): Boolean = isIdentified
    @JvmName("getUserFn") fun getUser(): User? = user
    @JvmName("getUserViewModelFn") fun getUserViewModel(): UserViewModel = userViewModel
    @JvmName("getBearerTokenFn") fun getBearerToken(): String = bearerToken

    fun requireUser(): User {
        // This throws IllegalStateException when no user is set.
        return user ?: error("User not logged in")
    }
}
