/*
 * Binds the church's home news feed to NewsFeedFragment and exposes the church-level banner and
 * floating give button settings. The feed URL is the church-specific default recent URL. The area
 * also answers to the details, contact and services type names as aliases. Title, long title and
 * icon are fixed at construction.
 */
package com.vallenor.library.area

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.newsfeed.NewsFeedFragment
import com.vallenor.library.features.newsfeed.NewsFeedRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.repository.FeedRepository

/**
 * Represents the Church Feed Area
 */
class HomeArea(church: Church, id: String?) :
    AbstractFeedArea<RecentEntry, NewsFeedFragment>(
        church,
        AREA_TYPE,
        id!!,
        LibApplication.getInstance().getString(R.string.default_church_recent_url, church.id)
    ), AbstractArea.FabAwareArea {

    init {
        this.title = "Home"
        this.longTitle = "Home"
        this.icon = Icon(Icon.TYPE.IMAGE, R.drawable.ic_more_home)
    }

    /**
     * The getter always reads the church's banner, so a value set here goes to the parent but is
     * never returned by this property.
     */
    override var bannerURL: String?
        get() = church.bannerURL
        set(value) {
            super.bannerURL = value
        }

    /**
     * Read from the church on each access rather than stored on the area.
     */
    override val isShowFloatingGiveButton: Boolean
        get() = church.isShowFloatingGiveButton

    override val areaTypeAlias: Array<String> = arrayOf(DETAILS_AREA_TYPE, CONTACT_AREA_TYPE, SERVICES_AREA_TYPE)

    /**
     * The cast is unchecked; NewsFeedRepository must really serve RecentEntry items.
     */
    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<RecentEntry>, RecentEntry> =
        NewsFeedRepository as FeedRepository<AbstractBasicFeedArea<RecentEntry>, RecentEntry>

    /**
     * A new news feed fragment is created on every call, from the current arguments.
     */
    override fun getFragment(): NewsFeedFragment?
        = NewsFeedFragment.newInstance(arguments)

    /**
     * Always true, unlike areas that may have no fragment.
     */
    override fun hasFragment(): Boolean {
        return true
    }

    companion object {
        private const val DEBUG = false
        private val TAG = HomeArea::class.java.simpleName

        const val AREA_TYPE = "home"
        const val DETAILS_AREA_TYPE = "home-details"
        const val CONTACT_AREA_TYPE = "home-contact"
        const val SERVICES_AREA_TYPE = "home-services"
    }

}
