/*
 * Runs an OAuth sign-in in the browser, and the result comes back to the app as a deep link that
 * carries an access token. A subclass calls makeAuthRequest, which stores the activity, the
 * arguments, the intention and a new random value before the browser opens.
 * handleIntentFromCallbackActivity accepts the returning intent only if its sync parameter matches
 * that random value, then forwards it to ChurchActivity. processIdentityIntent then reads the
 * token and opens a DeepLinkLoginFragment in the login bottom sheet.
 */
package com.vallenor.library.features.thub.identity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.features.thub.identity.AbstractOAuthIdentityProvider.Companion.INTENTION
import com.vallenor.library.util.Utils
import java.security.SecureRandom

/**
 * This class implements the oauth login scheme, that through an browser select account and extract information using a redirect back to a deep link
 * to the application, thus starting the login right after the user select a account
 */
abstract class AbstractOAuthIdentityProvider(
    name: String,
    deepLinkHost: String,
    enabled: Boolean = false,
    stateCode: String,
    discoveryEndpoint: Uri?,
    authEndpoint: Uri?,
    tokenEndpoint: Uri?,
    clientId: String,
    clientSecret: String?,
    redirectUri: Uri,
    scope: String,
    responseType: String,
    @DrawableRes
    buttonImageRes: Int,
    @StringRes
    buttonContentDescriptionRes: Int,
) : DeepLinkLoginIdentityProvider(deepLinkHost) {

    val name: String = name

    val enabled: Boolean

    val stateCode: String

    val discoveryEndpoint: Uri?

    val authEndpoint: Uri?

    val tokenEndpoint: Uri?

    val scope: String

    val responseType: String

    val redirectUri: Uri

    val clientId: String

    val clientSecret: String?

    @DrawableRes
    val buttonImageRes: Int

    val buttonContentDescriptionRes: Int

    // control variables while processing the authentication task
    private var _arguments: Bundle? = null
    private var _churchActivity: ChurchActivity? = null
    private var _intention: INTENTION? = null
    /**
     * Replaced by every makeAuthRequest call and null before the first one, so a callback that
     * arrives before any request is ignored.
     */
    private var _random: String? = null

    /**
     * gets the intention to start the login using this provider
     * @return login or sign up intention
     */
    val intention: INTENTION?
        get() = _intention

    /**
     * A random string to be used with the auth request
     */
    val random: String?
        get() = _random

    init {
        this.enabled = enabled
        this.stateCode = stateCode
        this.scope = scope
        this.responseType = responseType
        this.buttonImageRes = buttonImageRes
        this.buttonContentDescriptionRes = buttonContentDescriptionRes
        this.discoveryEndpoint = discoveryEndpoint
        this.authEndpoint = authEndpoint
        this.tokenEndpoint = tokenEndpoint
        this.clientId = clientId
        this.clientSecret = clientSecret
        this.redirectUri = redirectUri

        // Because && binds tighter than ||, this passes when discoveryEndpoint is set, or when
        // both authEndpoint and tokenEndpoint are set. If discoveryEndpoint is null and only
        // authEndpoint is given, subclass construction throws IllegalArgumentException.
        require(discoveryEndpoint != null || authEndpoint != null && tokenEndpoint != null) {
            "the discovery endpoint or the auth and token endpoints must be specified"
        }
    }

    /**
     * toBundle and removeFromBundle both use XTRA_ACCESS_TOKEN, so extractLoginParameters(Bundle)
     * reads back what toBundle wrote.
     */
    data class OauthLoginParameters(val accessToken: String) : LoginParameters {
        override fun removeFromBundle(bundle: Bundle) {
            bundle.remove(XTRA_ACCESS_TOKEN)
        }

        override fun toBundle(bundle: Bundle) {
            bundle.putString(XTRA_ACCESS_TOKEN, accessToken)
        }

    }

    companion object {
        private val TAG = AbstractOAuthIdentityProvider::class.java.simpleName
        private const val DEBUG = false

        const val XTRA_ACCESS_TOKEN = "com.vallenor.library.features.thub.identity.AbstractOAuthIdentityProvider.XTRA_ACCESS_TOKEN"
        const val XTRA_INTENTION = "com.vallenor.library.features.thub.identity.AbstractOAuthIdentityProvider.XTRA_INTENTION"

        enum class INTENTION {
            LOGIN,
            SIGN_UP,
        }
    }

    /**
     * The elvis applies only when the intent has no data. If the data URI lacks access_token, the
     * !! throws and the result is null, with no fallback to the extras.
     */
    override fun extractLoginParameters(intent: Intent): LoginParameters? {
        return try {
            intent.getData()?.let {
                OauthLoginParameters(it.getQueryParameter("access_token")!!)
            } ?: extractLoginParameters(intent.extras!!)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    override fun extractLoginParameters(args: Bundle?): LoginParameters? {
        return try {
            args!!.getString(XTRA_ACCESS_TOKEN)!!.let {
                OauthLoginParameters(it)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Joins the package name and the random value with a dash, so package p and random r give
     * "p-r".
     */
    fun getState(context: Context, random: String): String {
        return context.getPackageName() + "-" + random
    }

    override fun handleIntentFromCallbackActivity(activity: IdentityCallbackActivity, intent: Intent) {
        val loginParameters = extractLoginParameters(intent) ?: return
        val data = intent.data
        val sync = data?.getQueryParameter("sync")
        // A new request replaces _random, so a callback from an earlier request fails this exact
        // comparison and stops here.
        if (sync == null || _random != sync) return

        try {
            // Under the Intent flag rules, an existing ChurchActivity in the task is brought to
            // the top instead of a new one being created. The data, provider host, home church id
            // and intention go with it for processIdentityIntent.
            val nextIntent = Intent(activity, ChurchActivity::class.java).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP,
                )
                setData(data)
                putExtra(DeepLinkLoginFragment.ARGS_PROVIDER_NAME, deepLinkHost)
                putExtra("com.vallenor.XTRA_CHURCH_ID", LibApplication.getInstance().homeChurchId)
                loginParameters.toBundle(extras!!)
                putExtra(XTRA_INTENTION, intention)
            }

            activity.startActivity(nextIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Subclasses call this first because it creates the value they read with random!!, hashed by
     * Utils.toSHA1 from a fresh SecureRandom long.
     */
    open fun makeAuthRequest(
        activity: ChurchActivity,
        args: Bundle?,
        intention: INTENTION,
    ) {
        this._arguments = args
        this._churchActivity = activity
        this._intention = intention
        _random = Utils.toSHA1(SecureRandom().nextLong().toString().toByteArray())
    }

    override fun processIdentityIntent(churchActivity: ChurchActivity, intent: Intent) {
        intent.extras?.let { _args ->
            extractLoginParameters(intent)?.let { loginParameters ->
                val intention = if (_args.containsKey(XTRA_INTENTION)) {
                    _args.get(XTRA_INTENTION) as INTENTION
                } else {
                    INTENTION.LOGIN
                }

                // The church id extra must be present, or the !! throws outside any try.
                val churchId = intent.getStringExtra("com.vallenor.XTRA_CHURCH_ID")!!

                loginParameters.removeFromBundle(intent.extras!!)
                // The intent is stored back on the activity without its provider name and data
                // URI, so a later read of it no longer finds the callback URI.
                intent.removeExtra(DeepLinkLoginFragment.ARGS_PROVIDER_NAME)
                intent.data = null
                churchActivity.intent = intent

                churchActivity.openUserBottomSheet(
                    DeepLinkLoginFragment.newInstance(
                        churchId,
                        deepLinkHost,
                        loginParameters,
                        intention,
                    ),
                    ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN,
                    false,
                    false,
                )
            }
        }
    }

    /**
     * This path always uses LOGIN; SIGN_UP reaches makeAuthRequest only through a direct call.
     */
    override fun startLogin(activity: ChurchActivity, args: Bundle?) {
        makeAuthRequest(activity, args, INTENTION.LOGIN)
    }
}
