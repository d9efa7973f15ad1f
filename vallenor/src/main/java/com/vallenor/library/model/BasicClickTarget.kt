/*
 * Models something a user can tap: what kind of place the tap leads to (web link, area, area item,
 * video, phone, SMS, email, external app, or nothing), plus its title, icon and optional click
 * listener. Each constructor sets the kind and only the fields that kind needs, leaving the rest
 * null. AreaClickTarget registers itself as its own listener and opens its area in the activity
 * when tapped, and VideoClickTarget builds its Media from the URL on first use.
 * buildClickTargetFromURL classifies a URL with LinkArea.getLinkType, then fills in a normalized
 * URL, the browser choice and a localized title for that kind, returning the shared NONE target
 * when nothing can be built.
 */
package com.vallenor.library.model

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.LinkArea
import com.vallenor.library.area.ShareUsArea
import com.vallenor.library.externalapps.Call
import com.vallenor.library.externalapps.Email
import com.vallenor.library.externalapps.SMS
import com.vallenor.library.media.Media
import com.vallenor.library.model.ClickTarget.GOTOITEMTYPE

open class BasicClickTarget : ClickTarget {

    final override var areaId: String? = null
        private set
    final override var areaType: String? = null
        private set
    /**
     * Subclasses set this through setOnClickListener; callers read it through getOnClickListener.
     */
    private var clickListenerValue: View.OnClickListener? = null
    var icon: Icon? = null
        private set

    final override var gotoItemType: ClickTarget.GOTOITEMTYPE = ClickTarget.GOTOITEMTYPE.None
        private set

    final override var gotoUrl: String? = null
        protected set
    final override var gotoItemId: String? = null
        private set

    final override var title: String? = null

    final override var isUseExternalBrowser: Boolean = false
        protected set

    /**
     * Sets only the kind and leaves URL, title and icon null, so NONE and buildClickTargetFromURL
     * fill the other fields afterwards.
     */
    constructor(linkType: ClickTarget.GOTOITEMTYPE) {
        gotoItemType = linkType
    }

    constructor(gotoUrl: String?, title: String?, useExternalBrowser: Boolean) {
        gotoItemType = GOTOITEMTYPE.WebUrl
        this.gotoUrl = gotoUrl
        this.title = title
        this.isUseExternalBrowser = useExternalBrowser
    }

    /**
     * The icon comes from the area; with a null area this becomes a None target with no icon.
     */
    constructor(area: AbstractArea?, title: String?) : this(area, title, area?.icon)

    /**
     * The kind is None, so a tap does only what the given listener does.
     */
    constructor(title: String?, icon: Icon?, onClickListener: View.OnClickListener?) {
        gotoItemType = GOTOITEMTYPE.None
        this.icon = icon
        this.title = title
        this.clickListenerValue = onClickListener
    }

    /**
     * A null area gives kind None with no area ids, but the title and icon passed in are still
     * kept.
     */
    protected constructor(area: AbstractArea?, title: String?, icon: Icon?) {
        if (area != null) {
            gotoItemType = GOTOITEMTYPE.Area
            areaType = area.type
            areaId = area.id
        } else {
            gotoItemType = GOTOITEMTYPE.None
            areaId = null
            areaType = null
        }
        this.title = title
        this.icon = icon
    }

    /**
     * Points at one item inside an area and takes the area's icon; the item id is stored only when
     * the area is non-null.
     */
    constructor(area: AbstractArea?, areaItemId: String?, title: String?) {
        gotoItemType = GOTOITEMTYPE.None
        if (area != null) {
            gotoItemType = GOTOITEMTYPE.AreaItem
            areaType = area.type
            areaId = area.id
            icon = area.icon
            gotoItemId = areaItemId
        } else {
            gotoItemType = GOTOITEMTYPE.None
            areaId = null
            areaType = null
            icon = null
        }
        this.title = title
    }

    fun getOnClickListener(): View.OnClickListener? = clickListenerValue

    /**
     * Protected, so only subclasses such as AreaClickTarget can replace the listener.
     */
    protected fun setOnClickListener(onClickListener: View.OnClickListener?) {
        this.clickListenerValue = onClickListener
    }

    open class AreaClickTarget : BasicClickTarget, View.OnClickListener {
        private val activity: ChurchActivity
        private val area: AbstractArea?

        @JvmOverloads
        constructor(
            activity: ChurchActivity,
            area: AbstractArea,
            title: String? = area.shortTitle
        ) : super(area, title) {
            this.activity = activity
            this.area = area
            // Without this, getOnClickListener would return null instead of this target.
            this.setOnClickListener(this)
        }

        /**
         * Unlike the other constructor, area may be null here, in which case super records kind
         * None and no area ids.
         */
        constructor(
            activity: ChurchActivity,
            area: AbstractArea?,
            title: String?,
            icon: Icon?
        ) : super(area, title, icon) {
            this.activity = activity
            this.area = area
            this.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            activity.selectArea(area!!, null)
        }
    }
    /**
     * The kind is fixed to Video; the URL is assigned in init because the super constructor used
     * here takes only the kind.
     */
    class VideoClickTarget(url: String?) : BasicClickTarget(GOTOITEMTYPE.Video), Media.MediaProvider {
        private var _media: Media? = null
        /**
         * Built once and then cached, so later changes to gotoUrl or title do not reach the
         * returned Media; HTML5 or YouTube URLs get the streaming type and all others the plain
         * video type.
         */
        override val media: Media get() {
            if (_media == null) {
                val type = if (Media.isHTML5Video(gotoUrl) || Media.isYoutubeVideo(gotoUrl)) {
                    Media.TYPE.MEDIA_TYPE_STREAMING_VIDEO
                } else {
                    Media.TYPE.MEDIA_TYPE_VIDEO
                }
                _media = Media()
                _media!!.type = (type)
                _media!!.url = (gotoUrl)
                _media!!.title = (title)
            }
            return _media!!
        }

        /**
         * Each read returns a new, empty Bundle.
         */
        override val mediaArguments: Bundle get() {
            return Bundle()
        }

        init {
            gotoUrl = url
        }
    }

    companion object {
        private val DEBUG = false
        private val TAG = ShareUsArea::class.java.simpleName
        /**
         * For example, a URL classified as PhoneNumber gets gotoUrl = Call.normalizeUrl(url), no
         * external browser and the make-call title; forceExternal only changes the WebUrl case,
         * and the Area case requires activity to be a ChurchActivity.
         */
        fun buildClickTargetFromURL(activity: Activity, church: Church, url: String?, forceExternal: Boolean = false): BasicClickTarget {
            val targetType = LinkArea.getLinkType(church, url)
            var result: BasicClickTarget? = null
            if (targetType == GOTOITEMTYPE.Video) {
                result = VideoClickTarget(url)
                // For videos the browser choice comes only from LinkArea and ignores
                // forceExternal.
                result.isUseExternalBrowser = LinkArea.checkUseExternalBrowser(url, null, church)
                result.title = activity.getString(R.string.action_watch_video)
            } else if (targetType == GOTOITEMTYPE.Area) {
                val area = church.getAreaById(ClickTarget.getAreaIdFromAppUrl(url))
                // An area id that the church does not know gives null here, which ends up as NONE.
                result = if (area == null) null else AreaClickTarget(activity as ChurchActivity, area)
            } else {
                result = BasicClickTarget(targetType)
                when (targetType) {
                    GOTOITEMTYPE.PhoneNumber -> {
                        // Phone and SMS kinds require a non-null url.
                        result.gotoUrl = Call.normalizeUrl(url!!)
                        result.isUseExternalBrowser = false
                        result.title = activity.getString(R.string.action_make_call)
                    }
                    GOTOITEMTYPE.SMSNumber -> {
                        result.gotoUrl = SMS.normalizeUrl(url!!)
                        result.isUseExternalBrowser = false
                        result.title = activity.getString(R.string.action_send_sms)
                    }
                    GOTOITEMTYPE.Email -> {
                        result.gotoUrl = Email.normalizeUrl(url)
                        result.isUseExternalBrowser = false
                        result.title = activity.getString(R.string.action_send_email)
                    }
                    GOTOITEMTYPE.WebUrl -> {
                        result.gotoUrl = url
                        result.isUseExternalBrowser = forceExternal || LinkArea.checkUseExternalBrowser(url, null, church)
                        result.title = activity.getString(R.string.action_visit_link)
                    }
                    GOTOITEMTYPE.ExternalApp -> {
                        val externalApp = church.getExternalAppForUrl(url)
                        // With no external app matching the URL, the result falls back to NONE.
                        result = if(externalApp != null) {
                            result.gotoUrl = externalApp.normalizeUrl(url)
                            result.isUseExternalBrowser = true
                            result.title = activity.getString(R.string.action_open_app, externalApp.name)
                            result
                        } else
                            null
                    }
                    else -> result = null
                }
            }
            // Never returns null, so callers can compare the result against NONE.
            return result ?: NONE
        }

        val NONE: BasicClickTarget = BasicClickTarget(GOTOITEMTYPE.None)
    }
}
