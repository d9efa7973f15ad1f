/*
 * Launches a URI in a custom tab with the page title shown. If no activity handles the custom-tab
 * intent, it retries with a plain ACTION_VIEW intent. If that also fails it only logs a warning,
 * so ActivityNotFoundException never reaches the caller.
 */
package com.vallenor.library

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens URLs in a custom tab, or in the browser when no custom-tab provider is installed.
 */
class CustomTabs {

    fun openUri(activity: Activity, uri: Uri) {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .build()
        try {
            customTabsIntent.launchUrl(activity, uri)
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e2: ActivityNotFoundException) {
                // The second failure ends here after logging, and the user is shown nothing.
                Log.w(TAG, "openUri() no activity can open $uri", e2)
            }
        }
    }

    companion object {
        private val TAG = CustomTabs::class.java.simpleName
    }
}
