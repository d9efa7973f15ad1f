/*
 * Models a prayer-wall entry with an author, counts and a growing comment list, and carries it
 * through an Android Parcel. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them, each after the superclass part.
 */
package com.vallenor.library.model

import android.os.Parcel
import android.os.Parcelable

class PrayRequest : RecentEntry {
    override val areaType: String = "prayerwall"
    var author: String? = null
    var prayCount = 0
    var commentCount = 0
    private var commentList: MutableList<PrayComment> = ArrayList()
    var isAlreadyCommited = false

    /**
     * The `!!` throws if church is null.
     */
    constructor(church: Church?) : super(church!!)
    protected constructor(`in`: Parcel) : super(`in`) {
        author = `in`.readString()
        prayCount = `in`.readInt()
        commentCount = `in`.readInt()
        // If the parcel holds a null array, the list falls back to an empty one.
        commentList =
            `in`.readParcelableArray(PrayComment::class.java.classLoader)?.map { it as PrayComment }?.toMutableList()
                ?: ArrayList()
    }

    fun addComment(comment: PrayComment) {
        commentList.add(comment)
    }

    /**
     * Returns the same backing list, so comments added later show up here.
     */
    val comments: List<PrayComment>
        get() = commentList

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(author)
        dest.writeInt(prayCount)
        dest.writeInt(commentCount)
        // This is written last, matching the order the Parcel constructor reads in.
        dest.writeParcelableArray(commentList.toTypedArray(), flags)
    }

    companion object {
        const val NEWSFEED_ACTION_ICON = "&#xf08a;"

        @JvmField
		val CREATOR: Parcelable.Creator<PrayRequest> =
            object : Parcelable.Creator<PrayRequest> {
                override fun createFromParcel(`in`: Parcel): PrayRequest {
                    return PrayRequest(`in`)
                }

                override fun newArray(size: Int): Array<PrayRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
