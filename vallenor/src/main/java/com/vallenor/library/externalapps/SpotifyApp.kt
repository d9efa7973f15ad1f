package com.vallenor.library.externalapps

import java.util.regex.Pattern

/** Links to Spotify: its own "spotify:" uris and its open.spotify.com web links. */
object SpotifyApp {

    /**
     * Any "spotify:" uri counts, in any case.
     */
    private const val SPOTIFY_URI = "spotify:"
    /**
     * Web links count only on open.spotify.com itself, not on other spotify.com hosts.
     */
    private val SPOTIFY_URL_PATTERN: Pattern =
        Pattern.compile("^https?://open\\.spotify\\.com(/.*)?$", Pattern.CASE_INSENSITIVE)

    @JvmStatic
    fun isValidSpotifyUrl(url: String): Boolean =
        url.startsWith(SPOTIFY_URI, ignoreCase = true) || SPOTIFY_URL_PATTERN.matcher(url).matches()
}
