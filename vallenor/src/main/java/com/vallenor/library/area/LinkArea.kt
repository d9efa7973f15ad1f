/*
 * Represents a configured link item and decides where tapping it leads: a phone, SMS or email
 * action, an external app, a video, another area of the app, or a web page. initFromXML reads the
 * url, rewrites it with fixURls, classifies it with getLinkType and then normalizes it for that
 * kind. hasFragment, getFragment, media and activate later read the stored gotoUrl and
 * gotoItemType. The external-browser flag is set in several places: the init block, the overridden
 * setter, and direct writes to the superclass property that skip the setter's forced cases.
 */
package com.vallenor.library.area

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.URLUtil
import com.vallenor.library.ChurchActivity
import com.vallenor.library.analytics.Stats
import com.vallenor.library.externalapps.Call
import com.vallenor.library.externalapps.ElvantoApp
import com.vallenor.library.externalapps.Email
import com.vallenor.library.externalapps.SMS
import com.vallenor.library.externalapps.SpotifyApp
import com.vallenor.library.features.WebBrowserFragment
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.media.Media
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import java.net.MalformedURLException
import java.net.URL
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.w3c.dom.Element

open class LinkArea(
    church: Church,
    type: String,
    id: String
) : AbstractArea(church, type, id), AbstractArea.OptionalFragmentProviderArea<AbstractFragment<*, *>>, ClickTarget, Media.MediaProvider {

    override var areaId: String? = id
        protected set

    override var gotoUrl: String? = null
        protected set

    override val gotoItemId: String?
        get() = null

    override var gotoItemType: ClickTarget.GOTOITEMTYPE = ClickTarget.GOTOITEMTYPE.None

    private var _media: Media? = null

    /**
     * Writes go straight to the superclass property, so the overridden setter's forced cases do
     * not run here; types not listed keep the superclass value.
     */
    init {
        // instagram and twitter links stay inside the app, the other known link types open externally
        if (INSTAGRAM_AREA_TYPE == type || TWITTER_AREA_TYPE == type) {
            super.useExternalBrowser = false
        } else if (GIVE_AREA_TYPE == type || SPOTIFY_AREA_TYPE == type || FACEBOOK_AREA_TYPE == type || LINK_AREA_TYPE == type) {
            super.useExternalBrowser = true
        }
    }

    /**
     * Built lazily and cached only for Video items; for any other kind this returns null and the
     * check runs again on each read.
     */
    override val media: Media? get() {
        // create a media object from ourself
        if (_media == null) {
            if (gotoItemType == ClickTarget.GOTOITEMTYPE.Video) {
                // TODO: Check each of these places to see if anything special needs to be done for external vs internal vs streaming vs playlist media
                val mediaType = when {
                    Media.isHTML5Video(gotoUrl) -> Media.TYPE.MEDIA_TYPE_STREAMING_VIDEO
                    Media.isYoutubeVideo(gotoUrl) -> Media.TYPE.MEDIA_TYPE_STREAMING_VIDEO
                    else -> Media.TYPE.MEDIA_TYPE_VIDEO
                }
                _media = Media()
                _media!!.type = mediaType
                _media!!.url = gotoUrl
                _media!!.title = title
            }
        }
        return _media
    }

    /**
     * Forces true when the linked area's type is give or spotify, or when this item's type is
     * facebook; otherwise stores the given value unchanged.
     */
    override var useExternalBrowser: Boolean?
        get() = super.useExternalBrowser
        set(useExternalBrowser) {
            super.useExternalBrowser = when {
                GIVE_AREA_TYPE == areaType -> true
                SPOTIFY_AREA_TYPE == areaType -> true
                FACEBOOK_AREA_TYPE == type -> true
                else -> useExternalBrowser
            }
        }


    /**
     * Records the visit in Stats before the activity handles the click, and always reports the
     * activation as handled.
     */
    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        // let the ChurchActivity know we have been activated so it can do the normal handling
        Stats.logArea(activity.church, this)
        activity.handleClick(this)
        return true
    }

    /**
     * Gives the type of the target area, and only for Area links whose id resolves; the setter
     * above relies on this, so for a non-area link its give and spotify checks never match.
     */
    override val areaType: String?
        get() {
            if (gotoItemType == ClickTarget.GOTOITEMTYPE.Area) {
                val area = church.getAreaById(areaId)
                if (area != null) return area.type
            }
            return null
        }

    /**
     * For an Area link this gives the target's own fragment, or null if the target does not
     * provide one; any other fragment-bearing link opens its url in a WebBrowserFragment that also
     * carries this area's arguments.
     */
    override fun getFragment(): AbstractFragment<*, *>?
        {
            if (hasFragment()) {
                when (gotoItemType) {
                    ClickTarget.GOTOITEMTYPE.Area -> {
                        val area = church.getAreaById(areaId)
                        if (area is FragmentProviderArea<*>) return area.getFragment()
                    }
                    else -> {
                        // Use our WebBrowser On a link
                        val fragment = WebBrowserFragment.newInstance(gotoUrl, areaId)
                        fragment.addArguments(arguments)
                        return fragment
                    }
                }
            }
            return null
        }

    /**
     * Needs arguments to be non-null, since the !! throws otherwise. The url is written under both
     * the activity key and the fragment key, and page-title updating is turned off.
     */
    override val mediaArguments: Bundle?
        get() {
            val bundle = arguments!!
            bundle.putString("com.vallenor.library.WebBrowserActivity.XTRA_URL", gotoUrl)
            bundle.putString("com.vallenor.library.fragment.WebBrowserFragment.ARG_URL", gotoUrl)
            bundle.putBoolean("com.vallenor.library.fragment.WebBrowserFragment.SET_PAGE_TITLE", false)
            return bundle
        }

    /**
     * A DEFER_TYPE is classified again here and the result is stored, so later calls skip the
     * lookup.
     */
    override fun hasFragment(): Boolean {
        var itemType = gotoItemType
        if (itemType == ClickTarget.GOTOITEMTYPE.DEFER_TYPE) {
            // Lets try to determine what kind of item is here
            itemType = getLinkType(church, gotoUrl)
            gotoItemType = itemType
        }
        return when (itemType) {
            ClickTarget.GOTOITEMTYPE.PhoneNumber -> false
            ClickTarget.GOTOITEMTYPE.SMSNumber -> false
            ClickTarget.GOTOITEMTYPE.Email -> false
            ClickTarget.GOTOITEMTYPE.Video -> false
            // An optional provider is asked directly; any other target counts only if it always
            // provides a fragment, and a missing area gives false.
            ClickTarget.GOTOITEMTYPE.Area -> {
                val area = church.getAreaById(areaId)
                if (area is OptionalFragmentProviderArea<*>) area.hasFragment()
                else area is FragmentProviderArea<*>
            }
            ClickTarget.GOTOITEMTYPE.ExternalApp -> false
            ClickTarget.GOTOITEMTYPE.None -> false
            else -> {
                // links that go to the external browser have no fragment
                if (checkUseExternalBrowser(gotoUrl, this, church))
                    false
                else true
            }
        }
    }

    /**
     * The order matters: the superclass reads the common attributes first, and the url must be
     * fixed before it is classified, since later steps depend on that type.
     */
    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        gotoUrl = fixURls(e.getAttribute("url"))
        gotoItemType = getLinkType(church, gotoUrl)
        if (e.hasAttribute("extBrowserLink_Android")) useExternalBrowser = e.getAttribute("extBrowserLink_Android").toBoolean()
        // even if it was set explicitly, lets see if we should use the external browser anyway
        useExternalBrowser = isUseExternalBrowser || checkUseExternalBrowser(gotoUrl, this, church)
        // normalize the url for the item type as necessary
        when (gotoItemType) {
            // Phone, SMS, email and external-app links write false straight to the superclass
            // flag, which bypasses the setter's forced cases, so these links are handled by their
            // own actions rather than a browser.
            ClickTarget.GOTOITEMTYPE.PhoneNumber -> {
                gotoUrl = Call.normalizeUrl(gotoUrl!!)
                super.useExternalBrowser = false
            }
            ClickTarget.GOTOITEMTYPE.SMSNumber -> {
                gotoUrl = SMS.normalizeUrl(gotoUrl!!)
                super.useExternalBrowser = false
            }
            ClickTarget.GOTOITEMTYPE.Email -> {
                gotoUrl = Email.normalizeUrl(gotoUrl)
                super.useExternalBrowser = false
            }
            ClickTarget.GOTOITEMTYPE.ExternalApp -> {
                val app = church.getExternalAppForUrl(gotoUrl)
                gotoUrl = app.normalizeUrl(gotoUrl)
                super.useExternalBrowser = false
            }
            // A video that is set to open externally becomes a plain web url, so no Media object
            // is built for it.
            ClickTarget.GOTOITEMTYPE.Video -> if (isUseExternalBrowser) gotoItemType = ClickTarget.GOTOITEMTYPE.WebUrl
            ClickTarget.GOTOITEMTYPE.Area -> areaId = ClickTarget.getAreaIdFromAppUrl(gotoUrl)
            else -> {
            }
        }


        // Trimming runs last, after classification and normalization, and strips spaces and every
        // character below space.
        if (gotoUrl != null) {
            gotoUrl = gotoUrl!!.trim { it <= ' ' }
        }
    }

    /**
     * The *_AREA_TYPE strings are compared with the area type in init and in the
     * useExternalBrowser setter.
     */
    companion object {
        private const val DEBUG = false
        private val TAG = LinkArea::class.java.simpleName
        const val LINK_AREA_TYPE = "link"
        const val INSTAGRAM_AREA_TYPE = "instagram"
        const val TWITTER_AREA_TYPE = "twitter"
        const val GIVE_AREA_TYPE = "give"
        const val SPOTIFY_AREA_TYPE = "spotify"
        const val FACEBOOK_AREA_TYPE = "facebook"

        /**
         * Fixes various link types that vary from what can be interpreted with a WebView
         * @param urlParam the urlParam to fix
         * @return the fixed url, or null if urlParam is null
         */
        @JvmStatic
        fun fixURls(urlParam: String?): String? {
            // Gives back null for null input and the unchanged url for anything that java.net.URL
            // cannot parse.
            var url = urlParam
            if (url == null) return url
            try {
                val urlUrl = URL(url)
                // Fix youtube channels to show the live stream
                if (urlUrl.host.endsWith("youtube.com") || urlUrl.host.endsWith("youtu.be")) {
                    if (urlUrl.path == "/embed/live_stream") {
                        val urlParams = (urlUrl.query ?: "").split("&".toRegex(), 0).toTypedArray()
                        var channel: String? = null
                        for (`val` in urlParams) {
                            if (`val`.startsWith("channel=")) {
                                channel = `val`.substring(8)
                                break
                            }
                        }
                        if (channel != null) {
                            url = urlUrl.protocol + "://" + urlUrl.host + (if (urlUrl.port != -1) ":" + urlUrl.port else "") + "/channel/" + channel + "/live"
                            // Returning here means a rewritten live-stream url is never checked by
                            // the PDF step.
                            return url
                        }
                    }
                }
                // check for any pdf file and render them in google docs
                val path = urlUrl.path
                // The check is case-sensitive, so a path ending in .PDF is left unchanged; the
                // whole original url is percent-encoded into the viewer's url parameter.
                if (path.endsWith(".pdf")) {
                    url = "https://docs.google.com/viewer?embeded=true&url=" + Uri.encode(url)
                }
            } catch (e: MalformedURLException) {
                // only log urls that are not one of the known non-web link kinds
                if (!(url.startsWith("app:")
                            || Email.isValidUrl(url)
                            || Call.isValidUrl(url)
                            || SMS.isValidUrl(url)
                            || ElvantoApp.isValidElvantoUrl(url)
                            || SpotifyApp.isValidSpotifyUrl(url))) {
                    // The warning is logged only for unparseable urls that are not app: links and
                    // that none of the known email, call, SMS or external-app checks accept.
                    Log.w(TAG, "fixURls() Exception with url: $url", e)
                }
            }
            return url
        }

        @JvmStatic
        fun getLinkType(church: Church?, url: String?): ClickTarget.GOTOITEMTYPE {
            if (url == null) return ClickTarget.GOTOITEMTYPE.None
            var type: ClickTarget.GOTOITEMTYPE = ClickTarget.GOTOITEMTYPE.None
            if (Call.isValidUrl(url)) type = ClickTarget.GOTOITEMTYPE.PhoneNumber else if (SMS.isValidUrl(url)) type = ClickTarget.GOTOITEMTYPE.SMSNumber else if (Email.isValidUrl(url)) {
                type = ClickTarget.GOTOITEMTYPE.Email
            } else if (Media.isYoutubeVideo(url) || Media.isHTML5Video(url)) {
                type = ClickTarget.GOTOITEMTYPE.Video
            } else if (url.startsWith("app:")) {
                type = ClickTarget.GOTOITEMTYPE.Area
            } else if (church != null && church.getExternalAppForUrl(url) != null) {
                type = ClickTarget.GOTOITEMTYPE.ExternalApp
            }
            if (type == ClickTarget.GOTOITEMTYPE.None) {
                // The church must be non-null when nothing matched, or the !! throws. While the
                // church is still loading, or when the url is not valid, DEFER_TYPE is returned so
                // that hasFragment can classify it later.
                return if (!church!!.isLoading && URLUtil.isValidUrl(url)) {
                    ClickTarget.GOTOITEMTYPE.WebUrl
                } else {
                    ClickTarget.GOTOITEMTYPE.DEFER_TYPE
                }
            }
            return type
        }

        /**
         * See if we should set the "use External browser = true"
         * @param urlString the url
         * @return currently always true, to force everything out of the fragment
         */
        @JvmStatic
        fun checkUseExternalBrowser(urlString: String?, area: AbstractArea?, church: Church?): Boolean {
            return true
        }

        /**
         * Returns false for a null or blank url and for one with no host; YouTube channel urls
         * give true.
         */
        private fun isBlackListedUrl(url: String?): Boolean {
            url ?: return false
            if(url.isNullOrBlank()) return false
            val uri = Uri.parse(url)
            if (uri == null || uri.host == null) {
                return false
            }

            if (Media.isYoutubeChannelUrl(uri)) {
                return true
            }

            // The host is lowercased with Locale.ROOT so the result does not depend on the device
            // locale. The suffix match also accepts subdomains and any host that ends with the
            // same characters.
            val host = uri.host!!.lowercase(Locale.ROOT)
            return (host.endsWith("tithe.ly")
                    || host.endsWith("paypal.com")
                    || host.endsWith("paypal.me")
                    || host.endsWith("facebook.com"))
        }
    }
}
