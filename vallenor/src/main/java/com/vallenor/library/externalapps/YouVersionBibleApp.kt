package com.vallenor.library.externalapps

import com.vallenor.library.model.Church

/** The YouVersion Bible app, opened by Bible areas of type "youversion". */
object YouVersionBibleApp {

    private const val NAME = "Bible"
    private const val PACKAGE_NAME = "com.sirma.mobile.bible.android"
    /**
     * Also the key for the church's own entry, which replaces the default below.
     */
    private const val URL_SCHEME = "youversion://"

    /**
     * The scheme and bible.com, with or without www, all count as this app's links.
     */
    private val defaultApp = ExternalApp(NAME, PACKAGE_NAME, URL_SCHEME, "https://www.bible.com", "https://bible.com")

    /** The church's own app entry for the YouVersion scheme when it has one, else the default. */
    @JvmStatic
    fun getExternalApp(church: Church): ExternalApp = church.getExternalAppForUrl(URL_SCHEME) ?: defaultApp
}
