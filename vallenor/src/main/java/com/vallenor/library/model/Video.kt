package com.vallenor.library.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.vallenor.library.media.Media

class Video : RecentEntry, Media.MediaProvider {

    override val areaType: String = "video"
    var author:String? = null

    /**
     * A null church throws here, even though the parameter type accepts null.
     */
    constructor(church: Church?) : super(church!!) {
    }

    protected constructor(pc: Parcel) : super(pc) {
        author = pc.readString()
    }

    override val statLogParamters: MutableMap<String, String> get() {
        var params = super.statLogParamters
        // The video URL is added as a stat parameter when present.
        videoURL?.let { params["url"] = it }
        return params
    }

    /**
     * The video as a playable media: streaming for HTML5/YouTube links, a plain video otherwise;
     * null without a video URL.
     */
    override val media: Media?
        get() = videoMedia()

    override val mediaArguments: Bundle?
        get() {
            val args = arguments ?: Bundle()
            return media?.addMediaParameters(args) ?: args
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must stay after super.writeToParcel so the order matches the read order in the Parcel
        // constructor.
        dest.writeString(author)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(pc: Parcel): Video {
                return Video(pc)
            }

            override fun newArray(size: Int): Array<Video?> {
                return arrayOfNulls(size)
            }
        }
    }
}
