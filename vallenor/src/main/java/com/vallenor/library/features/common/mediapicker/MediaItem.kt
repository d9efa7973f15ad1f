package com.vallenor.library.features.common.mediapicker

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the media picker returned: a Giphy gif (by URL and size) or a picked image or video (by Uri).
 */
@Parcelize
data class MediaItem(
    val mediaType: MediaType,
    val imageUri: Uri? = null,
    val giphyUrl: String? = null,
    val giphyWidth: Int? = null,
    val giphyHeight: Int? = null
) : Parcelable {

    /**
     * This package's picker returns IMAGE and VIDEO, both with imageUri set and the Giphy fields
     * left null.
     */
    enum class MediaType {
        GIPHY,
        IMAGE,
        VIDEO
    }
}
