package com.vallenor.library.model

/**
 * Where a tap leads: gotoItemType says which of the other fields apply.
 */
interface ClickTarget {
    val areaId: String?
    val areaType: String?
    val gotoUrl: String?
    val gotoItemId: String?
    val gotoItemType: GOTOITEMTYPE
    val title: String?
    val isUseExternalBrowser: Boolean

    /**
     * The ordinal is stored in tutorial-card arguments, so the order of the constants must stay
     * as it is.
     */
    enum class GOTOITEMTYPE {
        None, WebUrl, Area, AreaItem, PhoneNumber, SMSNumber, Email, Video, ExternalApp, DEFER_TYPE;

        companion object {
            /**
             * The constant with that name, ignoring case; unknown or null names give None.
             */
            @JvmStatic
            fun parse(name: String?): GOTOITEMTYPE {
                if (name.isNullOrBlank()) return None
                val trimmed = name.trim()
                // The name is trimmed before the case-blind match, so " weburl " parses as WebUrl.
                return values().firstOrNull { it.name.equals(trimmed, ignoreCase = true) } ?: None
            }
        }
    }

    companion object {
        const val APP_URL_SCHEME = "app:"

        /**
         * An app URL names an area (or a deep path) after the scheme, e.g. "app:events",
         * "app://events" or "app:/appfeed/serieslist/12" give "events", "events" and
         * "appfeed/serieslist/12". Anything that is not an app URL, or names nothing, gives null.
         */
        @JvmStatic
        fun getAreaIdFromAppUrl(url: String?): String? {
            if (url == null) return null
            val trimmed = url.trim()
            // The scheme match ignores case, so "APP:events" is an app URL too.
            if (!trimmed.startsWith(APP_URL_SCHEME, ignoreCase = true)) return null
            val path = trimmed.substring(APP_URL_SCHEME.length).trim('/')
            return path.ifBlank { null }
        }
    }
}
