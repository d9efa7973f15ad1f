package com.vallenor.library.features.thub

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import arrow.core.Either
import com.vallenor.library.ChurchActivity
import com.cyvaro.kmm.thub.TCMTHubManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Signs the app in for a test through its own THub login path (THubManager → THubRepository → TCMTHubManager
 * against the stand-in, stubs.vallenor.ThubPart): afterwards the app holds the stand-in's session token
 * (THubManager.bearerToken is "Bearer <token>") and its user (THubManager.user). Needs Host.server() first.
 * The sample accounts are those of stubs/src/main/resources/vallenor/thub.vendor.example/accounts.json.
 */
object ThubSignIn {
    const val ANNA = "anna.miller@example.org"
    const val ANNA_PASSWORD = "Grace-2026"
    const val BEN = "ben.okafor@example.org"
    const val BEN_PASSWORD = "Psalm-23"
    const val CLARA = "clara.nguyen@example.org"
    const val CLARA_PASSWORD = "Hope-4-All"
    /** The owner of the organization org-42: can't delete the account. */
    const val DANIEL = "daniel.reyes@example.org"
    const val DANIEL_PASSWORD = "Shepherd-77"

    /**
     * Signs in with e-mail and password as the sign-in screen's login does (THubManager.loginWithEmailPassword
     * when [activity] is given, else the same path without an activity); returns the session token.
     */
    @JvmStatic
    @JvmOverloads
    fun signIn(email: String, password: String, activity: ChurchActivity? = null): String = runBlocking {
        // With an activity, this is the sign-in screen's own call. Without one, it is the
        // repository login followed by the post-login step with a null activity.
        val result = if (activity != null) {
            THubManager.loginWithEmailPassword(activity, email, password)
        } else {
            when (val login = THubRepository.loginWithPassword(email, password)) {
                is Either.Left -> login
                is Either.Right -> Either.Right(THubManager.getUserStateAfterLogin(null, login.value))
            }
        }
        // A refusal fails the test with THub's message instead of returning no token.
        if (result is Either.Left) throw AssertionError("sign-in of $email refused: ${result.value.message}")
        // Read back after the login, so the returned token is the one the app now holds. !! fails
        // at once if none was stored.
        TCMTHubManager.getLatestBearerToken()!!
    }

    /**
     * THubManager, a Kotlin object, keeps the Application of the first test of the JVM (Robolectric keeps the
     * singletons, not the Application), and connects the user's services (People profile, Pusher, push device)
     * only while that Application's network is up: it is put up too, as Host.server() puts the current one's.
     */
    @JvmStatic
    fun networkUp() {
        // The Application THubManager's monitor holds, which may not be the current test's.
        val connectivity = THubManager.networkMonitor.app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability, so the user's services connect.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    /** Signs the app out and forgets the stored session (THubManager keeps it across tests otherwise). */
    @JvmStatic
    fun signOut() {
        THubManager.doLogout()
    }
}
