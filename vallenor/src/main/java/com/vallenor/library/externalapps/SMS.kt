/*
 * Opens a messaging app addressed to a phone number and records the action in analytics. This
 * mirrors the call helper: "sms:" links are recognised and stripped. @JvmStatic lets Java callers
 * use the methods as plain static calls.
 */
package com.vallenor.library.externalapps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.util.StringUtils

object SMS {

    private val TAG = SMS::class.java.simpleName
    private const val DEBUG = false
    const val EXTERNAL_APP_URI = "sms:"

    fun isValidUrl(url: String): Boolean {
        // TODO validate by regex if it necessary
        return url.startsWith(EXTERNAL_APP_URI)
    }

    @JvmStatic
    fun normalizeUrl(url: String): String {
        return if (url.startsWith(EXTERNAL_APP_URI)) {
            // Removes the four characters of "sms:", so "sms:5551234" becomes "5551234"; other
            // input is returned unchanged.
            url.substring(4)
        } else {
            url
        }
    }

    @JvmStatic
    fun sendSMS(context: LibAbstractActivity<*>, phoneNumber: String?, areaId: String, area: AbstractArea?) {
    // Null, empty or whitespace-only numbers skip straight to the warning at the end.
    if (StringUtils.isNotBlank(phoneNumber)) {
            val church = context.church!!
            // The analytics action is recorded even if starting the activity then fails.
            Stats.logAction(church.id, areaId, "SMS")
            try {
                // Uri.fromParts builds an "smsto" URI with the number as its scheme-specific part,
                // and ACTION_SENDTO targets messaging apps with that recipient.
                val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber, null))
                context.startActivity(sendIntent)
            } catch (e: ActivityNotFoundException) {
                // no messaging app available; ignored
            }

            return
        }

        Log.w(TAG, "sendSMS() empty phone number!")
    }

}
