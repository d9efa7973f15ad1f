/*
 * Shows a signed-in user's giving history in a user bottom sheet and builds a one-time giving link
 * prefilled from a past gift. Entries come from GivingHistoryRepository through the feed base
 * class, using the giving history URL from app config. Fund strings are cached per location in
 * fundsByLocation. clearEntries empties that cache together with the entries, and logging out
 * calls clearEntries.
 */
package com.vallenor.library.area

import android.os.Bundle

import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.features.giving.GivingHistoryRepository
import com.vallenor.library.features.thub.GivingHistoryFragment
import com.vallenor.library.features.thub.GivingHistoryItem
import com.vallenor.library.model.Church
import com.vallenor.library.repository.FeedRepository

import java.net.URLEncoder
import java.text.NumberFormat
import java.util.HashMap
import java.util.Locale

/**
 * Represents the Giving History area of a church.
 *
 */
class GivingHistoryArea(church: Church?) : AbstractBasicFeedArea<GivingHistoryItem>(
    church!!,
    AREA_GIVING_HISTORY_TYPE,
    AREA_GIVING_HISTORY_TYPE,
    LibApplication.getInstance().config.givingHistoryUrl
), AbstractArea.UserProtectedContent {

    /**
     * Maps a location id to that location's map of fund id to fund string. getFund fills it
     * lazily.
     */
    private val fundsByLocation: MutableMap<String, Map<String, String>> = HashMap()

    init {
        this.title = "Giving History"
    }

    override var isShowInMoreList: Boolean
        get() = false
        set(value) {
            super.isShowInMoreList = value
        }

    override var isShowInMoreMenu: Boolean
        get() = false
        set(value) {
            super.isShowInMoreMenu = value
        }

    /**
     * The fund cache is cleared along with the entries, so the next lookup after a reload or
     * logout fetches funds again.
     */
    override fun clearEntries() {
        fundsByLocation.clear()
        super.clearEntries()
    }

    val fragment: GivingHistoryFragment
        get() = GivingHistoryFragment.newInstance(arguments)

    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<GivingHistoryItem>, GivingHistoryItem> =
        GivingHistoryRepository as FeedRepository<AbstractBasicFeedArea<GivingHistoryItem>, GivingHistoryItem>

    override fun activate(activity: ChurchActivity, extras: Bundle?): Boolean {
        activity.openUserBottomSheet(fragment, ChurchActivity.BOTTOM_SHEET_TYPE.USER_PROFILE, true, false)

        return false
    }

    /**
     * Returns null for blank ids without fetching. The first lookup for a location calls
     * retrieveGivingFunds and stores the result, so later calls reuse it until clearEntries runs.
     * An unknown fundId also gives null.
     */
    fun getFund(locationId: String, fundId: String): String? {
        if (!locationId.isBlank() && !fundId.isBlank()) {
            val funds = fundsByLocation.getOrElse(locationId) {
                val newFunds = (repository as GivingHistoryRepository).retrieveGivingFunds(locationId)
                fundsByLocation[locationId] = newFunds
                newFunds
            }
            return funds[fundId]
        }
        return null
    }

    val quickGiveUrl: String?
        get() {
            // Nothing is built until the feed has loaded; after that, entry 0 is used as the last
            // gift.
            if (isLoaded) {
                var lastGiving: GivingHistoryItem? =
                    if (entriesCount > 0) getEntryAt(0) else null

                // With no history, this falls back to the giving area's location id with an amount
                // of 100.0. A user with no gifts still gets a link as long as a matching giving
                // URL exists.
                if (lastGiving == null) {
                    (church.getAreaByType(GivingArea.AREA_GIVING_TYPE) as? GivingArea)?.givingCyvaroLocationId?.let {
                        lastGiving = GivingHistoryItem(church).apply {
                            this.location = it
                            this.amount = 100.0
                        }
                    }
                }

                if (lastGiving != null) {
                    val intermediate = String.format(GivingHistoryRepository.THUB_GIVE_ONE_TIME_ENDPOINT_TEMPLATE, lastGiving?.location)
                    val builder = StringBuilder(intermediate).append(
                        '?'
                    )
                    // giving_to is added only when the gift has a fund. It is URL-encoded and
                    // followed by '&' so the amount can come next, e.g.
                    // "?giving_to=Building+Fund&amount=25".
                    if (lastGiving?.fund != null) {
                        builder.append("giving_to")
                            .append('=')
                            .append(URLEncoder.encode(lastGiving?.fund))
                            .append('&')
                    }

                    builder.append("amount")
                        .append('=')
                    // The amount is written the same on every device, with a '.' decimal point
                    // and no grouping, so 1234.5 becomes "1234.5" and 5.5 stays "5.5".
                    val nf = NumberFormat.getInstance(Locale.US)
                    nf.setMaximumFractionDigits(2)
                    nf.setMinimumIntegerDigits(1)
                    nf.isGroupingUsed = false
                    // A gift of 100.0 is written as "100", since trailing zero fractions are
                    // dropped.
                    builder.append(nf.format(lastGiving!!.amount.toDouble()))
                    return builder.toString()
                }
            }

            return null
        }

    override fun onUserLogin() {
        // Do nothing
    }

    /**
     * Logging out drops both the history and the cached funds.
     */
    override fun onUserLogout() {
        clearEntries()
    }

    companion object {
        private const val DEBUG = false
        private val TAG = GivingHistoryArea::class.java.simpleName

        const val AREA_GIVING_HISTORY_TYPE = "giving-history"

    }
}
