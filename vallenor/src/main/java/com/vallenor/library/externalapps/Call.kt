/*
 * Opens the phone dialer for a number and logs the action against the church's analytics. The
 * isValidUrl and normalizeUrl helpers recognise "tel:" links and strip the scheme, so callers can
 * pass the bare number to makeCall, which adds the prefix back.
 */
package com.vallenor.library.externalapps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.Church
import com.vallenor.library.util.StringUtils

object Call {

    private val TAG = Call::class.java.simpleName
    private const val DEBUG = false
    const val EXTERNAL_APP_URI = "tel:"

    fun isValidUrl(url: String): Boolean {
        // TODO validate by regex if it necessary
        return url.startsWith(EXTERNAL_APP_URI)
    }

    fun normalizeUrl(url: String): String {
        return if (url.startsWith(EXTERNAL_APP_URI)) {
            // Cuts the four characters of "tel:", so "tel:5551234" becomes "5551234".
            url.substring(4)
        } else {
            url
        }
    }

    /**
     * The activity must have a church, which is force-unwrapped. Blank or null numbers only
     * produce a warning.
     */
    fun makeCall(activity: LibAbstractActivity<*>, phoneNumber: String?, areaId: String, area: AbstractArea?) {
        if (StringUtils.isNotBlank(phoneNumber)) {
            val church: Church = activity.church!!
            // The action is logged before the intent starts, so it is counted even when no dialer
            // app is installed.
            Stats.logAction(church.id, areaId, "PhoneCall")

            try {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.setData(Uri.parse(EXTERNAL_APP_URI + phoneNumber))
                activity.startActivity(callIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

            return
        }

        Log.w(TAG, "makeCall() empty phone number!")
    }
}
