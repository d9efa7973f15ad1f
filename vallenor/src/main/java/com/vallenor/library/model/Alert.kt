/*
 * Alert is a recent entry of area type "alert" that carries a read flag. The flag is parceled as
 * one byte after the superclass fields and must be read back in that same order.
 */
package com.vallenor.library.model

import android.os.Parcel
import android.os.Parcelable

class Alert: RecentEntry {

    override val areaType: String
        get() = "alert"

    var isRead = false

    /**
     * A null church throws here, before the superclass constructor runs.
     */
    constructor(church: Church?) : super(church!!)

    protected constructor(parcel: Parcel) : super(parcel) {
        isRead = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte((if (isRead) 1 else 0).toByte())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert> {
            override fun createFromParcel(parcel: Parcel): Alert {
                return Alert(parcel)
            }

            override fun newArray(size: Int): Array<Alert?> {
                return arrayOfNulls(size)
            }
        }
    }
}
