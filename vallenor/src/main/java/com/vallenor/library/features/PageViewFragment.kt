/*
 * Shows a page area's link URL in the inherited web browser fragment, with a banner on top.
 * Assigning an area with a different id refreshes the banner and logs the area to stats, while
 * reassigning the same id does neither. Links the church's content points at its own areas never
 * load in the web view. They are resolved to areas and passed to the owner's click handling
 * instead.
 */
package com.vallenor.library.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.PageViewArea
import com.vallenor.library.model.BasicClickTarget
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.util.BannerHelper

/**
 * Fragment for the Page area.
 */
class PageViewFragment
    : WebBrowserFragment<PageViewArea>() {
    /** Banner */
    private var banner: BannerHelper? = null

    override val layoutId
        get() = R.layout.fragment_pageview

    override val url: String?
        get() {
            // Null when no area is set.
            return area?.linkUrl
        }

    override fun setArea(newArea: PageViewArea?) {
            // Kept before the base call so the new id can be compared with the one it replaces.
            val oldAreaId = area?.id
            super.setArea(newArea)
            if (newArea != null && newArea.id != oldAreaId) {
                val bannerURL = newArea.bannerURL
                // The banner is created in onCreateView, so a new area must not be set before the
                // view exists.
                banner!!.setBanner(this, view, bannerURL)
                Stats.logArea(owner!!.church, area)
            }
        }

    override val loadFromChurch: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        banner = BannerHelper(owner!!)
        return view
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // For Churches that link pages in the CMS, intercept those links to launch them in the app.
        val areaId: String? = ClickTarget.getAreaIdFromAppUrl(url)
        // A URL that maps to an area id returns true even if the church has no such area, so that
        // link just does nothing.
        if (areaId != null) {
            val clickArea = church!!.getAreaById(areaId)
            clickArea?.let { clickArea ->
                val clickTarget = BasicClickTarget.AreaClickTarget(owner as ChurchActivity, clickArea)
                owner!!.handleClick(clickTarget)
            }
            return true // Don't do default behavior (like loading inside of this WebView)
        }
        // Every other URL gets the base web view handling.
        return super.shouldOverrideUrlLoading(view, url)
    }

    companion object {
        private val TAG = PageViewFragment::class.java.simpleName
        private const val DEBUG = false
    }
}
