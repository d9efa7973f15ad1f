/*
 * Shows a placeholder image, title and message with login and sign-up buttons while no identified
 * user with an organization is present, and lets a host fragment add or remove that placeholder in
 * one of its containers. handleUser checks THubManager: for an identified user with an
 * organization it removes the child fragment and hides the container. Otherwise it shows the
 * container and, if it is empty, installs an instance from newInstance that carries the area id as
 * its login arguments. onCreateView applies the resource ids from the arguments, and
 * onChurchChanged then either reveals the buttons or shows a no-organization notice.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentContainerView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentNotLogedInBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church

class NoLogedInFragment : AbstractFragment<AbstractArea, ChurchActivity>() {

    /**
     * Non-null only after onCreateView has run; onChurchChanged checks it, so a church change
     * before the view exists does nothing.
     */
    private var _binding: FragmentNotLogedInBinding? = null

    private val onLoginOrSignUpButtonClick = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Both lookups throw if null; newInstance always stores LOGIN_ARGS, so the bundle is
            // present for any instance built through it.
            val church = church!!
            val area = church.getAreaByType("user-profile") as UserProfileArea
            val loginBundle = requireArguments().getBundle(LOGIN_ARGS)!!
            // Both buttons share this listener; only the login button passes the login_button id
            // check, so any other view, including signupButton, takes the sign-up arguments.
            val optionsAndExtras : Bundle = if (v.id == R.id.login_button) {
                area.getArgumentsForLoginIn()
            } else {
                area.getArgumentsForSignUp()
            }
            // The stored login bundle is merged last, so its entries overwrite any same keys the
            // area put in its login or sign-up arguments.
            optionsAndExtras.putAll(loginBundle)
            (activity as ChurchActivity).selectArea(area, optionsAndExtras)
        }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        if (newChurch != null && _binding != null) {
            // A church without an organizationId gets a fixed notice and no buttons instead of the
            // login prompt.
            if (newChurch.organizationId != null) {
                themeHelper.setChurchButtonInverseTheme(binding.loginButton)
                val args = requireArguments()
                // A zero id leaves the view as onCreateView set it, which for zero is hidden; a
                // nonzero id re-applies the text after the theme change.
                if (args.getInt(TITLE_RES_ID) != 0) binding.title.setText(args.getInt(TITLE_RES_ID))
                if (args.getInt(MESSAGE_RES_ID) != 0) binding.message.setText(args.getInt(MESSAGE_RES_ID))
                binding.loginButton.visibility = View.VISIBLE
                binding.noAccountMessege.visibility = View.VISIBLE
                binding.signupButton.visibility = View.VISIBLE
                binding.loginButton.setOnClickListener(onLoginOrSignUpButtonClick)
                binding.signupButton.setOnClickListener(onLoginOrSignUpButtonClick)
            } else {
                binding.title.setText(R.string.notlogedin_no_organization_set)
                binding.message.text = ""
                binding.loginButton.visibility = View.GONE
                binding.noAccountMessege.visibility = View.GONE
                binding.signupButton.visibility = View.GONE
            }
        }
    }
    private val binding: FragmentNotLogedInBinding get() {
        return _binding!!
    }

    /**
     * Each argument is read with getInt, which yields 0 when absent, so 0 always means "not
     * provided".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNotLogedInBinding.inflate(inflater, container, false)

        val args = requireArguments()

        val imageResId = args.getInt(IMAGE_RES_ID)
        if (imageResId == -1) { // No para la mostrar la imagen
            binding.noGroupImage.visibility = View.GONE
        } else if (imageResId != 0) { // Para mostrar la imgaegn provista
            binding.noGroupImage.setImageResource(imageResId)
        } // sino usar a por defecto

        val titleResId = args.getInt(TITLE_RES_ID)
        // With titleRes 0 the title is GONE here, and onChurchChanged never makes it visible
        // again.
        if (titleResId != 0) {
            binding.title.setText(titleResId)
        } else {
            binding.title.visibility = View.GONE
        }
        val messageResId = args.getInt(MESSAGE_RES_ID)
        if (messageResId != 0) {
            binding.message.setText(messageResId)
        } else {
            binding.message.visibility = View.GONE
        }
        return binding.root
    }

    companion object {
        private val TAG: String = NoLogedInFragment::class.java.simpleName
        private const val DEBUG = false
        /**
         * Keys carry the full class name as a prefix so they cannot clash with other entries in a
         * shared Bundle.
         */
        private const val IMAGE_RES_ID = "com.vallenor.library.features.thub.NoLogedInFragment.IMAGE_RES_ID"
        private const val TITLE_RES_ID = "com.vallenor.library.features.thub.NoLogedInFragment.TITLE_RES_ID"
        private const val MESSAGE_RES_ID="com.vallenor.library.features.thub.NoLogedInFragment.MESSAGE_RES_ID"
        private const val LOGIN_ARGS="com.vallenor.library.features.thub.NoLogedInFragment.LOGIN_ARGS"

        /**
         * Returns true when the host may show its own content, false when the login placeholder is
         * showing instead.
         */
        fun handleUser(fragment: AbstractFragment<*, *>, container: FragmentContainerView, areaId: String, @DrawableRes imageRes: Int=0, @StringRes titleRes: Int=0, @StringRes messageRes: Int=0 ): Boolean {
            val fragmentNoGroup = fragment.childFragmentManager.findFragmentById(container.id)
            val application: LibApplication = LibApplication.getInstance()

            // Both conditions are needed; an identified user whose organizationId is null still
            // gets the placeholder.
            if (THubManager.isIdentified && THubManager.user?.organizationId != null) {

                if (fragmentNoGroup != null) {
                    val transaction = fragment.childFragmentManager
                        .beginTransaction()
                    transaction.remove(fragmentNoGroup)
                    // commitNow applies the removal at once, so a following findFragmentById on
                    // this container already sees it empty.
                    transaction.commitNow()
                }
                container.visibility = View.GONE

                return true // No se muestra pedir logearse
            }
            // Si no esta conectado mostrar el fragment para conectase.
            container.visibility = View.VISIBLE
            // An existing placeholder is kept as it is, so image, title, message and areaId passed
            // on later calls are ignored until it is removed.
            if (fragmentNoGroup == null) {
                val args = Bundle()
                // This key goes into the login bundle that the click listener merges into the
                // arguments passed to selectArea.
                args.putString("com.vallenor.ChurchActivity.XTRA_AFTER_LOGIN", areaId)
                val transaction = fragment.childFragmentManager
                    .beginTransaction()
                transaction.replace(container.id,
                    NoLogedInFragment.newInstance(imageRes, titleRes, messageRes, args))
                transaction.commitNow()
            }
            return false // Mostar el fragment de pedir conexión
        }

        /**
         * With the defaults of 0 the layout's own image stays, and the title and message are
         * hidden.
         */
        fun newInstance(@DrawableRes imageRes: Int=0, @StringRes titleRes: Int=0, @StringRes messageRes: Int=0, loginArgs: Bundle): NoLogedInFragment {
            val fragment = NoLogedInFragment()
            return fragment.apply {
                arguments = Bundle().apply {
                    putInt(IMAGE_RES_ID, imageRes)
                    putInt(TITLE_RES_ID, titleRes)
                    putInt(MESSAGE_RES_ID, messageRes)
                    putBundle(LOGIN_ARGS, loginArgs)
                }
            }
        }
    }

}
