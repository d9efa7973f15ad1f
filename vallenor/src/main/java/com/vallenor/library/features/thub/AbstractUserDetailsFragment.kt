package com.vallenor.library.features.thub

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.User

/**
 * # Abstract User Profile Fragment
 *
 * Profile details of the current user in verbose format.
 */
abstract class AbstractUserDetailsFragment<A : AbstractArea> :
    AbstractProfilePictureFragment<A>() {

    protected var churchNameView: TextView? = null
        private set

    /**
     * Chosen pictures go straight to the view model to be saved.
     */
    override fun onProfileUriSelected(profileUri: Uri) {
        viewModel.updatePicture(profileUri)
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Logs a view of this area each time the fragment starts; owner must be a ChurchActivity.
        Stats.logArea((owner!! as ChurchActivity).church, area)
    }

    /**
     * @inheritDoc
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set after super.onViewCreated, which starts the observers. updateUser relies on this
        // field still being set when the first user value is delivered.
        churchNameView = view.findViewById(R.id.church_name)
    }

    /**
     * This is called back from the user lister for the user of this device.  See [onViewCreated]
     * @param user is the model object with the latest details of this device's user
     */
    override fun updateUser(user: User?) {
        super.updateUser(user)

        // Shows the church name on each user update; church must be available by then.
        churchNameView!!.text = church!!.name

    }

    companion object {
        private const val DEBUG = false
        private val TAG = AbstractUserDetailsFragment::class.java.simpleName
    }

}
