/*
 * Defines an area that shows one web page. The URL is read from the XML url attribute or set
 * directly through setFakeAreaData. It is added under two keys to the arguments that each new
 * PageViewFragment receives.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.area.AbstractArea.FragmentProviderArea
import com.vallenor.library.features.PageViewFragment
import com.vallenor.library.model.Church

import org.w3c.dom.Element

/**
 * Both constructor parameters are asserted with !!, so either being null throws.
 */
class PageViewArea(church: Church?, id: String?) : AbstractArea(church!!, AREA_TYPE, id!!), FragmentProviderArea<PageViewFragment> {
    override fun getFragment(): PageViewFragment
        {
            val fragment = PageViewFragment()
            fragment.arguments = this.arguments
            return fragment
        }
    var linkUrl: String? = null
        private set
    public override fun initFromXML(e: Element) {
        super.initFromXML(e)
        this.linkUrl = e.getAttribute("url")
    }

    override val arguments: Bundle
        get() {
            val args = super.arguments
            // The same URL goes under two separate keys; a null linkUrl is put as a null value.
            args.putString("com.vallenor.library.WebBrowserActivity.XTRA_URL", linkUrl)
            args.putString("com.vallenor.library.fragment.WebBrowserFragment.ARG_URL", linkUrl)
            return args
        }

    fun setFakeAreaData(linkUrl: String?) {
        this.linkUrl = linkUrl
    }

    companion object {
        const val AREA_TYPE = "pageview"
    }
}
