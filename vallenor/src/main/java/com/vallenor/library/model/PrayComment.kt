/*
 * Carries a prayer-wall comment across a Parcel: writeToParcel writes the id, the comment and the
 * creation date in the same order the private constructor reads them back.
 */
package com.vallenor.library.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * A comment on a prayer-wall request.
 */
class PrayComment() : Parcelable {

    var id: String? = null
    var comment: String? = null
    var creationdate: Date? = null

    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        comment = parcel.readString()
        val time = parcel.readLong()
        creationdate = if (time == Long.MIN_VALUE) null else Date(time)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(comment)
        // A long cannot carry null, so a missing date travels as Long.MIN_VALUE, and the reading
        // constructor maps that value back to null.
        dest.writeLong(creationdate?.time ?: Long.MIN_VALUE)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrayComment> = object : Parcelable.Creator<PrayComment> {
            override fun createFromParcel(parcel: Parcel): PrayComment = PrayComment(parcel)

            override fun newArray(size: Int): Array<PrayComment?> = arrayOfNulls(size)
        }
    }
}
