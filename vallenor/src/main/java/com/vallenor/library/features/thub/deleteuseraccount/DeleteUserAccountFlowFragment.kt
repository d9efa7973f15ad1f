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
 * Container for the deletion flow; it only inflates its layout and holds no flow state itself.
 */
class DeleteUserAccountFlowFragment : AbstractFragment<UserProfileArea, ChurchActivity>() {

    companion object {
        private val TAG: String = DeleteUserAccountFlowFragment::class.java.simpleName
        private const val DEBUG = false
        
        fun newInstance(args: Bundle?): DeleteUserAccountFlowFragment {
            val fragment = DeleteUserAccountFlowFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    private var _binding: FragmentDeleteUserAccountBinding? = null
    /**
     * Non-null only while the view exists; access before onCreateView or after the view is
     * destroyed throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDeleteUserAccountBinding.inflate(inflater, container, false)

        return binding.root
    }
}
