package com.vallenor.library.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.text.HtmlCompat
import com.vallenor.library.media.Media
import com.vallenor.library.repository.ChurchRepository
import java.util.Date

/**
 * A feed entry (news, alert, blog post, video, podcast, event, note...). Its fields are filled by
 * the feed decoders; the church travels in a Parcel as its id.
 */
open class RecentEntry : Entry, ClickTarget, Parcelable {

    /**
     * The church is never parcelled itself: only its id is written, and reading rebuilds the
     * church from that id.
     */
    final override val church: Church

    /**
     * The id is empty, not null, until set; a parcelled null id also reads back as empty.
     */
    override var id: String = ""
    override var title: String? = null
    override var summary: String? = null
    override var date: Date? = null
    var updated: Date? = null
    override var areaId: String? = null
    var contentText: String? = null
    var alternateURL: String? = null
    override var imageURL: String? = null
    var audioURL: String? = null
    override var videoURL: String? = null
    var latitude: String? = null
    var longitude: String? = null

    /**
     * Set only while no content text is stored yet; reads give the stored text.
     */
    var onceContentText: String?
        get() = contentText
        set(value) {
            if (contentText.isNullOrBlank()) contentText = value
        }

    /**
     * The same rule applies to every once* setter: a blank stored value counts as unset, and the
     * first non-blank value wins. Example: with imageURL "", setting "a" stores it, and a later
     * "b" is ignored.
     */
    var onceImageURL: String?
        get() = imageURL
        set(value) {
            if (imageURL.isNullOrBlank()) imageURL = value
        }

    var onceAudioURL: String?
        get() = audioURL
        set(value) {
            if (audioURL.isNullOrBlank()) audioURL = value
        }

    var onceVideoURL: String?
        get() = videoURL
        set(value) {
            if (videoURL.isNullOrBlank()) videoURL = value
        }

    var onceAlternateURL: String?
        get() = alternateURL
        set(value) {
            if (alternateURL.isNullOrBlank()) alternateURL = value
        }

    /**
     * Null means unset, and gotoItemId then falls back to id. Only this raw value is parcelled.
     */
    private var gotoItemIdValue: String? = null

    /**
     * The item to open inside the area; without an explicit value it is the entry itself.
     */
    override var gotoItemId: String?
        get() = gotoItemIdValue ?: id
        set(value) {
            gotoItemIdValue = value
        }

    private var gotoUrlValue: String? = null

    /**
     * The URL to open; without an explicit value it is the entry's alternate (web) URL.
     */
    override var gotoUrl: String?
        get() = gotoUrlValue ?: alternateURL
        set(value) {
            gotoUrlValue = value
        }

    /**
     * An entry leads to its own item in its area unless a subclass or caller changes this.
     */
    override var gotoItemType: ClickTarget.GOTOITEMTYPE = ClickTarget.GOTOITEMTYPE.AreaItem

    var useExternalBrowser: Boolean = false

    override val isUseExternalBrowser: Boolean
        get() = useExternalBrowser

    /**
     * The type of the area the entry belongs to; subclasses name it.
     */
    override val areaType: String?
        get() = null

    /**
     * Church, area and entry ids, the extras an area needs to show this entry.
     */
    override val arguments: Bundle?
        get() {
            // A fresh Bundle is built on each read, so callers may add extras to it without
            // affecting others.
            val b = Bundle()
            b.putString("com.vallenor.XTRA_CHURCH_ID", church.id)
            b.putString("com.vallenor.XTRA_AREA_ID", areaId)
            b.putString("com.vallenor.XTRA_ENTRY_ID", id)
            return b
        }

    override val statLogParamters: MutableMap<String, String>
        get() {
            val params: MutableMap<String, String> = HashMap()
            params["id"] = id
            // The title parameter is never missing: a null title is logged as empty.
            params["title"] = title ?: ""
            return params
        }

    /**
     * The content text with its HTML markup applied, or null when there is none.
     */
    val contentHTML: CharSequence?
        get() = contentText?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    val summaryHTML: CharSequence?
        get() = summary?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    constructor(church: Church) {
        this.church = church
    }

    /**
     * Reads the fields in the order [writeToParcel] writes them.
     */
    protected constructor(parcel: Parcel) {
        // The church id is required; a parcel holding a null id throws here.
        church = ChurchRepository.createChurch(parcel.readString()!!)
        id = parcel.readString() ?: ""
        title = parcel.readString()
        summary = parcel.readString()
        date = readDate(parcel)
        updated = readDate(parcel)
        areaId = parcel.readString()
        contentText = parcel.readString()
        alternateURL = parcel.readString()
        imageURL = parcel.readString()
        audioURL = parcel.readString()
        videoURL = parcel.readString()
        latitude = parcel.readString()
        longitude = parcel.readString()
        gotoItemIdValue = parcel.readString()
        gotoUrlValue = parcel.readString()
        // The ordinal must come from the same GOTOITEMTYPE order that wrote it; an index outside
        // that order throws.
        gotoItemType = ClickTarget.GOTOITEMTYPE.values()[parcel.readInt()]
        useExternalBrowser = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This field order is the parcel format. Subclasses append after these fields, and the
        // Parcel constructor must read them in exactly this order.
        dest.writeString(church.id)
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(summary)
        writeDate(dest, date)
        writeDate(dest, updated)
        dest.writeString(areaId)
        dest.writeString(contentText)
        dest.writeString(alternateURL)
        dest.writeString(imageURL)
        dest.writeString(audioURL)
        dest.writeString(videoURL)
        dest.writeString(latitude)
        dest.writeString(longitude)
        // the raw values, so unset ones stay unset after the round trip
        dest.writeString(gotoItemIdValue)
        dest.writeString(gotoUrlValue)
        dest.writeInt(gotoItemType.ordinal)
        dest.writeByte((if (useExternalBrowser) 1 else 0).toByte())
    }

    override fun describeContents(): Int = 0

    /**
     * The video as a playable media: streaming for HTML5/YouTube links, a plain video otherwise;
     * null without a video URL.
     */
    protected fun videoMedia(): Media? {
        // A blank video URL also gives null.
        if (!hasVideoURL()) return null
        val m = Media()
        m.type = if (Media.isHTML5Video(videoURL) || Media.isYoutubeVideo(videoURL)) {
            Media.TYPE.MEDIA_TYPE_STREAMING_VIDEO
        } else {
            Media.TYPE.MEDIA_TYPE_VIDEO
        }
        m.url = videoURL
        m.title = title
        m.thumbUrl = imageURL
        return m
    }

    override fun hasImageURL(): Boolean = !imageURL.isNullOrBlank()

    override fun hasVideoURL(): Boolean = !videoURL.isNullOrBlank()

    fun hasAudioURL(): Boolean = !audioURL.isNullOrBlank()

    fun hasAlternateURL(): Boolean = !alternateURL.isNullOrBlank()

    override fun toString(): String = "${javaClass.simpleName}(id=$id, areaId=$areaId, title=$title)"

    /**
     * Entries that can be shared with other apps.
     */
    interface SharableItem

    companion object {

        /**
         * Long.MIN_VALUE marks a missing date, matching writeDate.
         */
        private fun readDate(parcel: Parcel): Date? {
            val time = parcel.readLong()
            return if (time == Long.MIN_VALUE) null else Date(time)
        }

        private fun writeDate(dest: Parcel, date: Date?) {
            dest.writeLong(date?.time ?: Long.MIN_VALUE)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RecentEntry> = object : Parcelable.Creator<RecentEntry> {
            override fun createFromParcel(parcel: Parcel): RecentEntry = RecentEntry(parcel)

            override fun newArray(size: Int): Array<RecentEntry?> = arrayOfNulls(size)
        }
    }
}
