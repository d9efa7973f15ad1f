/*
 * Shows the first profile panel to a user who is not logged in: a message and buttons to sign in
 * or sign up, built in code. A tap starts the matching THub auth flow on the activity's shared
 * view model and replaces the sheet's content with the flow's container fragment, passing on this
 * fragment's arguments.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.authflow.THubAuthContainerFlowFragment
import com.vallenor.library.util.ThemeHelper

/**
 * First panel of the profile sheet for a user who is not logged in: offers to sign in or to sign
 * up, and opens the THub flow for the choice.
 */
class ProfileSplashFragment : AbstractFragment<UserProfileArea, ChurchActivity>() {

    companion object {
        private const val DEBUG = false
        private val TAG = ProfileSplashFragment::class.java.simpleName

        /**
         * Arguments are set only when a bundle is given; openFlow hands them on to the flow.
         */
        fun newInstance(args: Bundle?): ProfileSplashFragment {
            val fragment = ProfileSplashFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The padding is 24dp, converted to pixels for the current screen density.
        val padding = ThemeHelper.dipToPixels(24f).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                setText(R.string.activity_thub_user_signin_message)
                gravity = Gravity.CENTER
            })
            addView(Button(context).apply {
                setText(R.string.activity_thub_user_signin_action_button)
                // false picks the sign-in path in openFlow.
                setOnClickListener { openFlow(signUp = false) }
            })
            addView(Button(context).apply {
                setText(R.string.activity_thub_user_signup_action_button)
                // true picks the sign-up path in openFlow.
                setOnClickListener { openFlow(signUp = true) }
            })
        }
    }

    private fun openFlow(signUp: Boolean) {
        // Without an owning activity, the tap does nothing.
        val activity = owner ?: return
        // Each factory first puts the activity-scoped flow view model into sign-in or sign-up
        // mode, so the container finds that step set when it starts observing.
        val fragment = if (signUp) {
            THubAuthContainerFlowFragment.newInstanceForSignUp(activity, arguments)
        } else {
            THubAuthContainerFlowFragment.newInstanceForSignIn(activity, arguments)
        }
        activity.openUserBottomSheet(fragment, ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN, true, true)
    }
}
