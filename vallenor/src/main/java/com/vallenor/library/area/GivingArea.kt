/*
 * Opens the church's giving page when the area is activated. It also checks whether any configured
 * giving URL matches a fixed giving URL pattern that carries a numeric id. activate prefers a
 * non-blank floating-button give URL over the giving tab URL and hands the chosen URL to the
 * activity with login required. getGivingCyvaroUrl checks the floating button URL, then the "give"
 * link area's URL, then the giving tab URL. givingCyvaroLocationId pulls the numeric id from the
 * first of these that matches.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.model.Church

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

/**
 * Represents the Giving Area at the Church
 *
 */
class GivingArea(church: Church?) : AbstractArea(church!!, AREA_GIVING_TYPE, AREA_GIVING_TYPE) {

    init {
        title = "Giving"
    }

    /**
     * The getter is fixed to false, so this area never reports itself for the more list. The
     * setter still passes the value to the parent.
     */
    override var isShowInMoreList: Boolean
        get() = false
        set(value) {
            super.isShowInMoreList = value
        }

    override var isShowInMoreMenu: Boolean
        get() = false
        set(value) {
            super.isShowInMoreMenu = value
        }

    val givingCyvaroLocationId: String?
        get() {
            val url = getGivingCyvaroUrl(church)
            if (url != null) {
                // find() matches anywhere in the URL, ignoring case, so extra query parameters
                // don't stop a match. Group 1 is the digits after "c=", e.g. "12345".
                val matcher = COMPILED_CYVARO_GIVE_URL_PATTERN.matcher(url)
                return if (matcher.find()) {
                    matcher.group(1)
                } else null
            }
            return null
        }

    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        val customGiveUrl = church.floatingButtonGiveURL

        // A null, empty or whitespace-only floating button URL falls back to the giving tab URL.
        val targetUrl =
            if (customGiveUrl?.isNotBlank() == true) church.floatingButtonGiveURL
            else church.givingTabURL

        activity.goUrl(
            url = targetUrl,
            source = id,
            sourceSection = null,
            title = church.getCustomLabel(Church.CUSTOM_LABEL.giving, R.string.menu_give),
            loginRequired = true
        )

        return false
    }

    companion object {
        private const val DEBUG = false
        private val TAG = GivingArea::class.java.simpleName

        private const val CYVARO_GIVE_URL_PATTERN = "https://tithe\\.ly/give\\?c=(\\d+)"
        private val COMPILED_CYVARO_GIVE_URL_PATTERN = Pattern.compile(CYVARO_GIVE_URL_PATTERN, Pattern.CASE_INSENSITIVE)

        const val AREA_GIVING_TYPE = "giving"

        @JvmStatic
        fun getGivingCyvaroUrl(church: Church): String? {
            if (isGivingCyvaroURL(church.floatingButtonGiveURL)) return church.floatingButtonGiveURL
            // Each candidate is used only if it matches the pattern, so a non-matching give-area
            // URL still lets the giving tab URL be tried.
            return ((church.getAreaByType("give") as LinkArea?)?.gotoUrl?.let {
                if (isGivingCyvaroURL(it)) it else null
            }) ?: church.givingTabURL?.let {
                if (isGivingCyvaroURL(it)) it else null
            }
        }

        @JvmStatic
        fun isGivingCyvaroURL(url: String?): Boolean {
            return url?.run {
                COMPILED_CYVARO_GIVE_URL_PATTERN.matcher(url).find()
            } ?: false
        }
    }
}
