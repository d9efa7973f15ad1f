/*
 * Opens the user's details in a bottom sheet instead of a normal screen. Type and id are both
 * "my-details", the title is fixed, and the area starts hidden from both the more menu and the
 * more list.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.ChurchActivity
import com.vallenor.library.features.thub.MyDetailsFragment
import com.vallenor.library.model.Church

class UserDetailsArea(church: Church?) : AbstractArea(church!!, AREA_USER_DETAILS_TYPE, AREA_USER_DETAILS_TYPE) {
    override var isShowInMoreMenu: Boolean = false
        set(value) {
            super.isShowInMoreMenu = value
        }

    override var isShowInMoreList: Boolean = false
        set(value) {
            super.isShowInMoreList = value
        }

    init {
        title = "My Details"
    }

    /**
     * Opens the sheet with a new fragment from getFragment and returns false.
     */
    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        activity.openUserBottomSheet(getFragment(),ChurchActivity.BOTTOM_SHEET_TYPE.USER_PROFILE,true,false)
        return false
    }

    /**
     * Builds a new MyDetailsFragment on each call, carrying this area's arguments.
     */
    fun getFragment(): MyDetailsFragment {
        return MyDetailsFragment.newInstance(arguments)
    }

    companion object {
        const val AREA_USER_DETAILS_TYPE = "my-details"

    }
}
