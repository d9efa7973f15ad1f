package com.vallenor.library.externalapps

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.vallenor.library.util.DeviceUtil

/**
 * An app outside this one that links can open: [name] is shown to the user ("Open <name>"),
 * [urlPrefixes] are the starts of the urls it handles and [packageName] the Android package
 * opened by [openApp].
 */
open class ExternalApp(val name: String, val packageName: String?, vararg urlPrefixes: String) {

    /**
     * An app built with no prefixes matches no url.
     */
    private val prefixes = urlPrefixes.toList()

    /** True when the url starts with one of the app's prefixes, ignoring case. */
    open fun isValidUrl(url: String?): Boolean =
        url != null && prefixes.any { url.startsWith(it, ignoreCase = true) }

    /** The url as the app takes it: surrounding blanks removed, null stays null. */
    open fun normalizeUrl(url: String?): String? = url?.trim()

    /**
     * Starts the app; when it is not installed, opens its page in the Play store instead. Does
     * nothing for an app without a package name.
     */
    open fun openApp(activity: Activity) {
        val pkg = packageName ?: return
        // Null when the package is not installed or has no launcher activity; the store page is
        // opened then.
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(pkg)
        try {
            activity.startActivity(
                launchIntent ?: Intent(Intent.ACTION_VIEW, Uri.parse(DeviceUtil.getPlayStoreAppUrl(pkg)))
            )
        } catch (e: ActivityNotFoundException) {
            // Reached when neither the app nor anything that handles the store url can start.
            Log.w(TAG, "openApp() nothing can open $pkg", e)
        }
    }

    override fun toString(): String = "ExternalApp($name, $packageName, $prefixes)"

    companion object {
        private val TAG = ExternalApp::class.java.simpleName
    }
}
