package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.features.blogs.BlogFragment
import com.vallenor.library.features.blogs.BlogsRepository
import com.vallenor.library.model.BlogEntry
import com.vallenor.library.model.Church
import com.vallenor.library.repository.FeedRepository

import org.w3c.dom.Element

/**
 * id must be non-null; the default feed URL is formatted from a string resource with the church
 * id.
 */
class BlogsArea(church: Church, id: String?) :
    AbstractStylableFeedArea<BlogEntry, BlogFragment>(
        church,
        AREA_TYPE,
        id!!,
        LibApplication.getInstance().getString(R.string.default_church_blogs_url, church.id)
    ) {
    private var mHideDate: Boolean = false

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<BlogEntry >, BlogEntry> =
        BlogsRepository as FeedRepository<AbstractBasicFeedArea<BlogEntry>, BlogEntry>

    override fun getFragment(): BlogFragment {
        return BlogFragment().apply {
            arguments = this@BlogsArea.arguments
        }
    }

    override fun hasFragment(): Boolean {
        return true
    }

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        // A missing attribute reads as an empty string, which toBoolean treats as false.
        mHideDate = e.getAttribute("hideDate").toBoolean()
    }

    /**
     * The entry must be non-null; a null entry throws after the view is logged.
     */
    override fun <T : LibAbstractActivity<LibApplication>> activateEntry(activity: T, entry: BlogEntry?, extraArgs: Bundle?) {
        Stats.logItem(activity.church, this, entry)
        val bundle = Bundle()
        // The entry id travels in the extras so the opened page can identify the post.
        bundle.putString("com.vallenor.XTRA_ENTRY_ID", entry!!.id)

        activity.goUrl(entry.gotoUrl, entry.areaId, this, entry.title, entry.isUseExternalBrowser, bundle)
    }

    fun isHideDate() = mHideDate

    companion object {
        private val TAG = BlogsArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE= "blog"
    }

}
