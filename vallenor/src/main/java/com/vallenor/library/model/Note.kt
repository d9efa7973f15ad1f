package com.vallenor.library.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Sermon notes: the notes page is [alternateURL]; [data] holds what the user wrote in it.
 */
class Note : RecentEntry {

    /**
     * This value is fixed and not parcelled, because every note has the notedoc area type.
     */
    override val areaType: String = "notedoc"

    var subtitle: String? = null
    var author: String? = null

    /**
     * The user's own notes for this page (saved by URL), or null.
     */
    var data: String? = null

    constructor(church: Church?) : super(church!!)

    protected constructor(parcel: Parcel) : super(parcel) {
        // These are read after the parent's fields, in the order writeToParcel writes them. Any of
        // them may be null.
        subtitle = parcel.readString()
        author = parcel.readString()
        data = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // after the parent's fields, in the order the Parcel constructor reads them
        dest.writeString(subtitle)
        dest.writeString(author)
        dest.writeString(data)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Note> = object : Parcelable.Creator<Note> {
            override fun createFromParcel(parcel: Parcel): Note = Note(parcel)

            override fun newArray(size: Int): Array<Note?> = arrayOfNulls(size)
        }
    }
}
