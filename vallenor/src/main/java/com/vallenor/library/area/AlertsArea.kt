package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.alerts.AlertDetailFragment
import com.vallenor.library.features.alerts.AlertsFragment
import com.vallenor.library.features.alerts.AlertsRepository
import com.vallenor.library.model.Alert
import com.vallenor.library.model.Church
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.util.NetworkState

import org.w3c.dom.Element

/**
 * id must be non-null, the constructor throws on null; the feed URL is built from a string
 * resource with the church id.
 */
class AlertsArea(church: Church, id: String?) :
    AbstractFeedArea<Alert, AlertsFragment>(
        church,
        AREA_TYPE,
        id!!,
        LibApplication.getInstance().getString(R.string.default_church_alerts_url, church.id)
    ), AbstractFeedArea.ItemDetailFragmentProvider<AlertDetailFragment> {

    // the area is also matched by the inbox type and id
    override val areaTypeAlias: Array<String> = arrayOf(AREA_INBOX_TYPE)

    override val idAlias: Array<String> = arrayOf(AREA_SHOW_INBOX_ID)

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<Alert>, Alert> =
        AlertsRepository() as FeedRepository<AbstractBasicFeedArea<Alert>, Alert>

    // alerts never show up in the more menu
    override var isShowInMoreMenu: Boolean
        get() = false
        set(isShowInMoreMenu) {
            // The stored flag still updates the base class, but the getter ignores it and always
            // reports false.
            super.isShowInMoreMenu = isShowInMoreMenu
        }

    override fun getFragment(): AlertsFragment {
        val f = AlertsFragment.newInstance(arguments)
        return f
    }

    override fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<AlertDetailFragment> {
        return object: AbstractArea.FragmentProviderArea<AlertDetailFragment> {
            override fun getFragment() = AlertDetailFragment.newInstance(args)
        }
    }

    /**
     * Counts entries whose isRead is false; an empty list gives 0.
     */
    fun getUnreadCount(): Int =
        entries.sumBy { if (it.isRead) 0 else 1 }

    /**
     * The base class may set bannerURL from the XML, so clearing it afterwards keeps alerts
     * without a banner.
     */
    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        //make sure this line is kept after base class initialization
        bannerURL = null
    }

    /**
     * The badge is cleared before loading, and the unread count is published only after entries
     * are refreshed, so it reflects the new list.
     */
    suspend override fun loadInitial(): NetworkState.Status {
        application.clearBadgeCount(church.id)
        val status = super.loadInitial()
        application.unreadAlertsViewModel.setUnreadAlerts(getUnreadCount())
        return status
    }

    companion object {
        private val TAG = AlertsArea::class.java.simpleName
        private const val DEBUG = false
        const val AREA_TYPE = "alert"
        private const val AREA_INBOX_TYPE = "inbox"
        private const val AREA_SHOW_INBOX_ID = "show-inbox"
    }
}
