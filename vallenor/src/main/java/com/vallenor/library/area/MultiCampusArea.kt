/*
 * Defines an area that, when activated, opens the church's multi-campus members dialog and reports
 * activation as handled.
 */
package com.vallenor.library.area

import android.os.Bundle
import com.vallenor.library.ChurchActivity
import com.vallenor.library.model.Church

class MultiCampusArea(church: Church, type: String, id: String) : AbstractArea(church, type, id) {
    companion object {
        const val AREA_TYPE = "multicampus"
    }

    /**
     * Returns true straight after asking for the dialog, whatever the dialog does.
     */
    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        application.getMultiCampusUtils().openMembersDialog(activity, church, true)
        return true
    }
}
