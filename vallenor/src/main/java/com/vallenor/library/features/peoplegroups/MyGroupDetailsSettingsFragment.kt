/*
 * Hosts a single child fragment in a FrameLayout built in code with a fixed resource id.
 * MyGroupDetailsSettingsInfoFragment is added with the same arguments when no child is present.
 * Back presses go to that child first and reach the base class only when the child does not
 * consume them.
 */
package com.vallenor.library.features.peoplegroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vallenor.library.PeopleGroupDetailsActivity
import com.vallenor.library.R
import com.vallenor.library.area.PeopleGroupsArea
import com.vallenor.library.features.common.AbstractFragment

/**
 * The settings screen of a group: holds the group info form ([MyGroupDetailsSettingsInfoFragment]),
 * where leaders edit the group and members leave it.
 */
class MyGroupDetailsSettingsFragment : AbstractFragment<PeopleGroupsArea, PeopleGroupDetailsActivity>() {

    /**
     * A fixed resource id lets the child fragment manager find the container again after the
     * fragment is recreated.
     */
    private val contentId = R.id.group_settings_content

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = FrameLayout(inflater.context)
        content.id = contentId
        content.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, the child manager restores the info fragment itself, so adding one
        // only when none is found avoids stacking a second copy.
        if (childFragmentManager.findFragmentById(contentId) == null) {
            childFragmentManager.beginTransaction()
                .replace(contentId, MyGroupDetailsSettingsInfoFragment.newInstance(arguments))
                .commit()
        }
    }

    override fun onBackPressed(): Boolean {
        val info = childFragmentManager.findFragmentById(contentId)
        // Short-circuits: when the child handles back, the base class is not asked.
        return (info is MyGroupDetailsSettingsInfoFragment && info.onBackPressed()) || super.onBackPressed()
    }

    companion object {
        fun newInstance(args: Bundle?): MyGroupDetailsSettingsFragment {
            val fragment = MyGroupDetailsSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
