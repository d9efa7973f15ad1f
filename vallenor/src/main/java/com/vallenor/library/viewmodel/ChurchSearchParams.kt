package com.vallenor.library.viewmodel

import android.location.Location

/**
 * What a church search looks for: the text typed (if any) and the device location to sort by
 * distance (if known).
 */
data class ChurchSearchParams(val query: String?, val myLocation: Location?)
