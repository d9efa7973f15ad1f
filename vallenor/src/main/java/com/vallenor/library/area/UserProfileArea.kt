/*
 * Decides which profile screen to show in a bottom sheet when the user-profile area is activated.
 * A user who is already identified gets the profile screen. Anyone else gets a splash, log-in or
 * sign-up flow, chosen by the INTRO_TYPE extra. The two argument builders write that extra, so the
 * value they store must be one of the enum names that activate later parses.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.ChurchActivity
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.ProfileSplashFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.features.thub.UserProfileFragment
import com.vallenor.library.features.thub.authflow.THubAuthContainerFlowFragment
import com.vallenor.library.model.Church

/**
 * The constructor force-unwraps church, so a null church throws here instead of reaching the
 * parent.
 */
class UserProfileArea(church: Church?) : AbstractArea(church!!, AREA_USER_PROFILE_TYPE, AREA_USER_PROFILE_TYPE) {

    /**
     * The constant names are stored as INTRO_TYPE strings through toString and read back with
     * valueOf, so renaming a constant breaks any stored value that uses the old name.
     */
    private enum class AUTH_OPEN_TYPE {
        SPLASH,
        LOG_IN,
        SIGN_UP
    }

    init {
        this.title = "My Profile"
    }

    /**
     * Marks the area's argument bundle for the log-in flow; when the user is not identified,
     * activate reads the mark back.
     */
    fun getArgumentsForLoginIn(): Bundle {
        val args = super.arguments
        args.putString(INTRO_TYPE, AUTH_OPEN_TYPE.LOG_IN.toString())
        return args
    }

    fun getArgumentsForSignUp(): Bundle {
        val args = super.arguments
        args.putString(INTRO_TYPE, AUTH_OPEN_TYPE.SIGN_UP.toString())
        return args
    }

    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        var fragment : AbstractFragment<*, *>
        var expandTopOnOpen = true


        // An identified user skips the auth flow entirely, and the sheet opens without its top
        // expanded.
        if (THubManager.isIdentified) {
            fragment = UserProfileFragment.newInstance(extras)
            expandTopOnOpen = false
        } else {
            // Log-in is the fallback when extras are null or the key is absent.
            var authType = AUTH_OPEN_TYPE.LOG_IN
            if (extras != null && extras.containsKey(INTRO_TYPE)) {
                // A missing string (the force-unwrap throws) or a name that isn't a constant
                // (valueOf throws) falls back to log-in. For example, "SIGN_UP" opens sign-up, but
                // "signup" opens log-in.
                authType = try {
                    AUTH_OPEN_TYPE.valueOf(extras.getString(INTRO_TYPE)!!)
                } catch (e : Exception) {
                    AUTH_OPEN_TYPE.LOG_IN
                }
            }

            fragment = when(authType) {
                AUTH_OPEN_TYPE.SPLASH -> ProfileSplashFragment.newInstance(extras)
                AUTH_OPEN_TYPE.LOG_IN -> THubAuthContainerFlowFragment.newInstanceForSignIn(activity, extras)
                AUTH_OPEN_TYPE.SIGN_UP -> THubAuthContainerFlowFragment.newInstanceForSignUp(activity, extras)
            }
        }

        activity.openUserBottomSheet(fragment, null, false, expandTopOnOpen)
        return false

    }

    /**
     * The getter reports false whatever value was set, so the area stays out of the More menu; the
     * setter still passes the value to the parent.
     */
    override var isShowInMoreMenu: Boolean
        get() = false
        set(showInMoreMenu) {
            super.isShowInMoreMenu = showInMoreMenu
        }

    override var isShowInMoreList: Boolean
        get() = false
        set(showInMoreList) {
            super.isShowInMoreList = showInMoreList
        }

    companion object {
        private val TAG = UserProfileArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_USER_PROFILE_TYPE = "user-profile"
        const val INTRO_TYPE = "INTRO_TYPE"
    }
}
