package com.vallenor.library.externalapps

import java.util.regex.Pattern

/** Links to Elvanto, the church-management service (its sites under elvanto.com, .eu and .com.au). */
object ElvantoApp {

    /**
     * Whole-string match: any number of subdomains may precede elvanto, and only a path may follow
     * the host.
     */
    private val ELVANTO_URL_PATTERN: Pattern =
        Pattern.compile("^https?://([\\w-]+\\.)*elvanto\\.(com|eu|com\\.au)(/.*)?$", Pattern.CASE_INSENSITIVE)

    @JvmStatic
    fun isValidElvantoUrl(url: String): Boolean = ELVANTO_URL_PATTERN.matcher(url).matches()
}
