/*
 * Shows a warning screen inside the delete-account flow with two exits: email support or cancel.
 * Both buttons finish by calling cancelProcess on the owner-scoped DeleteUserAccountViewModel. The
 * buttons are wired in onChurchChanged, not in onCreateView. Until a non-null church is delivered,
 * they do nothing, and that delivery needs the binding to be inflated already.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountOwnerWarningBinding
import com.vallenor.library.externalapps.Email
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.viewmodel.ChurchDependantViewModelFactory

class DeleteUserAccountOwnerWarningFragment
    : AbstractFragment<UserProfileArea, ChurchActivity>() {

    private var _binding: FragmentDeleteUserAccountOwnerWarningBinding? = null
    private val binding get() = _binding!!

    private var _vm: DeleteUserAccountViewModel? = null
    private val vm get() = _vm!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // A null church leaves _vm unset and the buttons without listeners.
        newChurch?.let { church ->
            ChurchDependantViewModelFactory(application!!, church).also {
                // Fetches the flow's shared view model, the same instance the method-selection
                // step uses.
                _vm = DeleteUserAccountContainerFlowFragment.getDeleteAccountViewModel(owner!!)

                binding.cancelButton.setOnClickListener {
                    // Cancelling sends control back through the shared view model rather than
                    // closing this fragment directly.
                    vm.cancelProcess()
                }
                binding.actionButton.setOnClickListener {
                    val recipient = getString(R.string.default_email_support)
                    val subject = getString(R.string.delete_account_owner_email_subject)
                    val message = getString(R.string.delete_account_owner_email_message)
                    // Opens an email to the support address, with subject and body taken from
                    // string resources, and passes the current area id. It needs owner and its
                    // currentArea to be non-null.
                    Email.sendEmail(owner!!, recipient, subject, message, owner!!.currentArea!!.id, null)
                    // Ends the flow right after handing off the email. It does not wait for the
                    // email to be sent.
                    vm.cancelProcess()
                }
            }
        }
    }


    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeleteUserAccountOwnerWarningBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references. The click lambdas capture binding only through the getter,
        // so they would throw if run after this.
        _binding = null
    }

    companion object {
        private const val DEBUG = false
        private val TAG: String = DeleteUserAccountOwnerWarningFragment::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param args to pass
         * @return A new instance of fragment DeleteUserAccountOwnerWarningFragment.
         */
        fun newInstance(args: Bundle?) =
            DeleteUserAccountOwnerWarningFragment()
                .apply {
                    args?.let {
                        arguments = args
                    }
                }
    }
}
