/*
 * Hosts the account-deletion flow by inflating a layout and placing a
 * DeleteUserAccountContainerFlowFragment in its content container, built with this fragment's own
 * arguments.
 */
package com.vallenor.library.features.thub.deleteuseraccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.UserProfileArea
import com.vallenor.library.databinding.FragmentDeleteUserAccountBinding
import com.vallenor.library.features.common.AbstractFragment

/**
 * Container for the deletion flow; it holds no flow state itself, and shows the flow's steps
 * through [DeleteUserAccountContainerFlowFragment].
 */
class DeleteUserAccountFlowFragment : AbstractFragment<UserProfileArea, ChurchActivity>() {

    companion object {
        private val TAG: String = DeleteUserAccountFlowFragment::class.java.simpleName
        private const val DEBUG = false
        
        /**
         * A null Bundle leaves arguments unset, so the container fragment later receives null
         * arguments as well.
         */
        fun newInstance(args: Bundle?): DeleteUserAccountFlowFragment {
            val fragment = DeleteUserAccountFlowFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    /**
     * Assigned in onCreateView; reading binding before then throws.
     */
    private var _binding: FragmentDeleteUserAccountBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDeleteUserAccountBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * The steps of the flow run in [DeleteUserAccountContainerFlowFragment], inside this layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The container is added only when the slot is empty. After recreation the fragment
        // manager has already restored the earlier child, and adding again would put a new
        // container fragment in its place.
        if (childFragmentManager.findFragmentById(binding.content.id) == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.content.id, DeleteUserAccountContainerFlowFragment.newInstance(arguments))
                .commit()
        }
    }
}
