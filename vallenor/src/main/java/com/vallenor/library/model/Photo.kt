package com.vallenor.library.model

import android.os.Bundle
import java.util.Date

/**
 * One photo of a photo album; [index] is its position in the album's list file.
 */
class Photo(
    override val church: Church,
    override val areaId: String,
    val index: Int
) : Entry {

    /**
     * Photos have no id of their own, so the index, as text, serves as the id.
     */
    override val id: String = index.toString()

    override var title: String? = null
    override var summary: String? = null
    override var date: Date? = null
    override var imageURL: String? = null
    var thumbnailURL: String? = null

    override val videoURL: String?
        get() = null

    /**
     * Church, album and photo index: the extras the photo viewer opens with.
     */
    override val arguments: Bundle
        get() {
            val b = Bundle()
            b.putString("com.vallenor.XTRA_CHURCH_ID", church.id)
            b.putString("com.vallenor.XTRA_AREA_ID", areaId)
            // The viewer gets the index, not an entry id, to pick the photo from the album.
            b.putInt("com.vallenor.XTRA_ENTRY_INDEX", index)
            return b
        }

    override val statLogParamters: Map<String, String>
        get() {
            val params: MutableMap<String, String> = HashMap()
            params["id"] = id
            // The url key is left out, rather than set empty, when there is no image.
            imageURL?.let { params["url"] = it }
            return params
        }

    override fun hasImageURL(): Boolean = !imageURL.isNullOrBlank()

    override fun hasVideoURL(): Boolean = false
}
