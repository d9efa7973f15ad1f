/*
 * Shows service times in a ServiceTimesFragment, and its companion keeps a preferred service for
 * each church in the app settings. The key is "PREFS_PREFFERED_SERVICE_" followed by the church
 * id. The stored value is the title, a newline, then start and day joined by " @ ".
 * getPreferredServiceTitle reads that value back and returns only the text before the newline.
 */
package com.vallenor.library.area

import android.content.SharedPreferences

import com.vallenor.library.LibApplication
import com.vallenor.library.features.ServiceTimesFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Service

import kotlin.jvm.JvmStatic

class ServicesArea(church: Church, id: String) :
    AbstractArea(church, ServicesArea.AREA_TYPE, id),
    AbstractArea.FragmentProviderArea<ServiceTimesFragment> {

    /**
     * Builds a new fragment on each call and gives it this area's arguments.
     */
    override fun getFragment(): ServiceTimesFragment = ServiceTimesFragment().also { frag ->
        frag.arguments = arguments
    }
    var services: List<Service>? = null

    /**
     * Starts hidden from the more menu, and the setter passes each new value on to the base.
     */
    override var isShowInMoreMenu: Boolean = false
        set(value) {
            super.isShowInMoreMenu = value
        }
    companion object {
        const val AREA_TYPE: String = "services"

        fun setPreferedService(churchId: String?, service: Service) {

            // The shared write path stores or removes the value, and apply() saves the edit
            // asynchronously.
            LibApplication.getInstance().settings.edit().apply {
                restorePreferedService(
                    this, churchId,
                    ("${service.title}\n${service.start} @ ${service.day}")
                )
                apply()
            }
        }

        /**
         * Takes an editor without committing it, so the caller must apply the edit.
         */
        fun restorePreferedService(
            edit: SharedPreferences.Editor,
            churchId: String?,
            serviceName: String?
        ) {
            // A null or blank name removes the key instead of storing an empty value. A null
            // churchId is formatted as "null" in the key.
            if (serviceName.isNullOrBlank()) {
                edit.remove(String.format("PREFS_PREFFERED_SERVICE_%1\$s", churchId))
            } else {
                edit.putString(
                    String.format(
                        "PREFS_PREFFERED_SERVICE_%1\$s",
                        churchId
                    ), serviceName
                )
            }
        }

        @JvmStatic
        fun getPreferedService(churchId: String?): String? = LibApplication.getInstance().settings
            .getString(String.format("PREFS_PREFFERED_SERVICE_%1\$s", churchId), null)

        @JvmStatic
        fun getPreferredServiceTitle(churchId: String?): String? =
            getPreferedService(churchId)?.let {
                // For "Morning\n10:00 @ Sunday", split and take(1) yield "Morning"; a blank stored
                // value gives null.
                if (it.isNullOrBlank()) {
                    null
                } else
                    it.split("\n").take(1).firstOrNull()
            }
    }
}
