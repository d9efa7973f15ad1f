/*
 * Ties a church's events feed to its list and detail screens and formats an event's date range for
 * display. The constructor passes the church-specific default events URL, built from the church
 * id, to the stylable feed base. The shared EventsRepository is exposed under the base class's
 * generic repository type. The list fragment and the detail-fragment provider both build new
 * fragments from a Bundle. formatEventStartDate picks one of several string resources depending on
 * which dates are present and whether the event is all-day.
 */
package com.vallenor.library.area

import android.content.Context
import android.os.Bundle

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.events.EventDetailFragment
import com.vallenor.library.features.events.EventsFragment
import com.vallenor.library.features.events.EventsRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.Event
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.util.DateUtils

/**
 * Represents the Events area of a church.
 */
class EventsArea(
    church: Church,
    id: String?
) : AbstractStylableFeedArea<Event, EventsFragment>(
    church,
    AREA_TYPE,
    id!!,
    LibApplication.getInstance().getString(R.string.default_church_events_url, church.id)
), AbstractFeedArea.ItemDetailFragmentProvider<EventDetailFragment>, AbstractArea.SupportsLoadMore {

    /**
     * Extra area type names that this area reports besides AREA_TYPE.
     */
    override val areaTypeAlias: Array<String> = arrayOf(EVENT_DETAIL_AREA_NAME, EVENT_MAP_AREA_NAME)

    /**
     * The cast only changes the static type and is not checked against the generic parameters, so
     * EventsRepository must really serve Event items for this area.
     */
    @Suppress("UNCHECKED_CAST")
    override val repository: FeedRepository<AbstractBasicFeedArea<Event>, Event> =
        EventsRepository as FeedRepository<AbstractBasicFeedArea<Event>, Event>

    /**
     * A new fragment is built on every call, using the current arguments.
     */
    override fun getFragment(): EventsFragment?
        = EventsFragment.newInstance(arguments)

    /**
     * Each call returns a provider bound to the given args, and every getFragment call builds
     * a new detail fragment.
     */
    override fun getItemDetailFragmentProvider(args: Bundle?): AbstractArea.FragmentProviderArea<EventDetailFragment> {
        // args is captured by reference; the provider keeps no other state.
        return object : AbstractArea.FragmentProviderArea<EventDetailFragment> {
            override fun getFragment(): EventDetailFragment?
                = EventDetailFragment.newInstance(args)
        }
    }

    companion object {
        private const val DEBUG = false
        private val TAG = EventsArea::class.java.simpleName

        const val AREA_TYPE = "event"
        const val EVENT_DETAIL_AREA_NAME = "event_detail"
        const val EVENT_MAP_AREA_NAME = "event_map"

        /**
         * Returns an empty string when the event has no start. With no end, it gives the short
         * start date, wrapped in the all-day string when isAllDay is set. With an end on the same
         * day, it gives either the all-day start date or the start date-time plus the end time.
         * With an end on a later day, it uses the multiday string, holding both dates for all-day
         * events or both date-times otherwise.
         */
        fun formatEventStartDate(ctx: Context, event: Event): String {
            val result: String
            val startDate = event.start
            val ednDate = event.end
            if (startDate != null) {
                if (ednDate == null) {
                    result = if (event.isAllDay) {
                        ctx.getString(R.string.events_item_date_all_day, DateUtils.formatEventStartShortDate(ctx, startDate))
                    } else {
                        DateUtils.formatEventStartShortDate(ctx, startDate)
                    }
                } else {
                    // Only the date parts are compared, so 9:00 to 17:00 on one day takes this
                    // branch. An end at 00:30 the next day goes to the multiday case.
                    if (DateUtils.getDatePartInSeconds(startDate) == DateUtils.getDatePartInSeconds(ednDate)) {
                        result = if (event.isAllDay) {
                            ctx.getString(R.string.events_item_date_all_day, DateUtils.formatEventStartShortDate(ctx, startDate))
                        } else {
                            val startDateStr = DateUtils.formatEventStartShortDateTime(ctx, startDate)
                            val endDateStr = DateUtils.formatShortTime(ctx, ednDate)
                            ctx.getString(R.string.events_item_date_same_day_two_hours, startDateStr, endDateStr)
                        }
                    } else {
                        val startDateStr: String
                        val endDateStr: String
                        if (event.isAllDay) {
                            startDateStr = DateUtils.formatEventStartShortDate(ctx, startDate)
                            // For all-day events spanning days, only the end carries the all-day
                            // wording; the start is a plain short date.
                            endDateStr = ctx.getString(R.string.events_item_date_all_day, DateUtils.formatEventEndShortDate(ctx, ednDate))
                        } else {
                            startDateStr = DateUtils.formatEventStartShortDateTime(ctx, startDate)
                            endDateStr = DateUtils.formatEventEndShortDateTime(ctx, ednDate)
                        }
                        result = ctx.getString(R.string.events_item_date_multiday, startDateStr, endDateStr)
                    }
                }
            } else {
                result = ""
            }
            return result
        }
    }

}
