/*
 * An area that opens the platform share flow instead of showing a screen. The subject comes from a
 * string resource and the text from application.getAppShareText for the activity's church.
 * newInstance builds one whose id and type are both "share", with a localized title and a
 * FontAwesome icon.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.model.Church
import com.vallenor.library.util.ShareHelper

/**
 * A null church or id throws a NullPointerException at construction.
 */
class ShareUsArea(church: Church?, id: String?) : AbstractArea(church!!, AREA_TYPE, id!!) {
    override var isShowInMoreMenu: Boolean = false
        set(value) {
            super.isShowInMoreMenu = value
        }

    /**
     * Returns true after starting the share, even when the activity has no church and nothing
     * opens.
     */
    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        openShareDialog(activity)
        return true
    }

    private fun openShareDialog(context: LibAbstractActivity<*>) {
        // If the activity has no church, the share is skipped and nothing happens.
        context.church?.let { church ->
            context.let {
                val shareSubject = context.getString(R.string.text_share_us_subject)
                val shareText = application.getAppShareText(church)
                ShareHelper(
                    it,
                    shareSubject,
                    shareText
                ).share()
            }
        }
    }

    companion object {
        const val AREA_TYPE: String = "share"
        private val DEBUG = false
        private val TAG: String = ShareUsArea::class.java.getSimpleName()
        const val SHARE_ICON_ID =  0xF064
        fun newInstance(church: Church?): ShareUsArea {
            // AREA_TYPE is passed as the id, so id and type are both "share".
            return ShareUsArea(church, AREA_TYPE).apply {
                title = LibApplication.getInstance().getString(R.string.menu_share_this_app)
                setFAIcon(SHARE_ICON_ID)
            }
        }
    }
}
