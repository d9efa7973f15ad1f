/*
 * Represents a blog post as a RecentEntry with area type "blog" and an optional author, always
 * opened in an external browser. The author is written after the superclass fields, and the parcel
 * constructor reads it back in that same order.
 */
package com.vallenor.library.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class BlogEntry : RecentEntry, RecentEntry.SharableItem {

    override val areaType: String = "blog"

    var author: String? = null

    override val isUseExternalBrowser: Boolean
        get() = true

    /**
     * Reads return alternateURL, which must be non-null, instead of the stored value; writes still
     * go to the superclass.
     */
    override var gotoItemId: String?
        get() = alternateURL!!
        set(value) {
            super.gotoItemId = value
        }

    protected constructor(parcel: Parcel) : super(parcel) {
        author = parcel.readString()
    }

    override val arguments: Bundle? get() {
        return null
    }

    /**
     * The church must be non-null.
     */
    constructor(church: Church?) : super(church!!)

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BlogEntry> = object : Parcelable.Creator<BlogEntry> {
            override fun createFromParcel(parcel: Parcel): BlogEntry? {
                return BlogEntry(parcel)
            }

            override fun newArray(size: Int): Array<BlogEntry?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Must write in the same order that the parcel constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(author)
    }


}
