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

object Email {

    private val TAG = Email::class.java.simpleName
    const val EXTERNAL_APP_URI = "mailto:"

    fun isValidUrl(url: String): Boolean {
        return url.startsWith(EXTERNAL_APP_URI, ignoreCase = true)
    }

    /** "mailto:a@b.org" gives "a@b.org"; other input is returned unchanged, null stays null. */
    @JvmStatic
    fun normalizeUrl(url: String?): String? {
        return if (url != null && isValidUrl(url)) {
            url.substring(EXTERNAL_APP_URI.length)
        } else {
            url
        }
    }

    /**
     * Opens the mail app with recipient, subject and text filled in. A blank recipient only logs
     * a warning; no stats and no intent.
     */
    @JvmStatic
    fun sendEmail(activity: LibAbstractActivity<*>, recipient: String?, subject: String?, message: String?, areaId: String, area: AbstractArea?) {
        if (StringUtils.isNotBlank(recipient)) {
            val church: Church? = activity.church
            if (church != null) {
                // Counted before the intent starts, so it is logged even when no mail app is
                // found.
                Stats.logAction(church.id, areaId, "Email")
            }
            try {
                // SENDTO with a mailto uri limits the chooser to mail apps.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(EXTERNAL_APP_URI + Uri.encode(recipient)))
                // The recipient goes both in the uri and in the EXTRA_EMAIL array, which must be
                // an array even for one address.
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
                if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                if (message != null) intent.putExtra(Intent.EXTRA_TEXT, message)
                // With no mail app this throws ActivityNotFoundException; it is only logged and
                // the user sees nothing.
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "sendEmail() no mail app", e)
            }
            // Return here so that the warning below is logged only for a blank recipient.
            return
        }

        Log.w(TAG, "sendEmail() empty recipient!")
    }
}
