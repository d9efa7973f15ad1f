/*
 * Binds one alert into a list row: an unread marker, a date, a title and the HTML content. The
 * unread icon comes from the owning fragment and is set once when the holder is built. Each rebind
 * only toggles whether it shows.
 */
package com.vallenor.library.features.alerts

import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.View
import com.vallenor.library.databinding.ListitemAlertBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Alert

class AlertHolder(
    binding: ListitemAlertBinding,
    fragment: AlertsFragment,
    alertsAdapter: AlertsAdapter)
    : AreaItemHolder<Alert, ListitemAlertBinding, AlertsAdapter, AlertsFragment>(
        binding,
        fragment) {
    companion object {
        private val TAG = AlertHolder::class.java.simpleName
        private const val DEBUG = false
    }

    init {
        binding.readStatus.setImageDrawable(fragment.unreadIconDrawable)
    }

    override fun bindViewEntry() {
        // INVISIBLE hides the marker for read alerts but keeps its space, so rows stay aligned.
        binding!!.readStatus.visibility = if ((entry as Alert).isRead) View.INVISIBLE else View.VISIBLE
        // The alert's date is unwrapped here and below, so every alert in the list needs one.
        var date: CharSequence = DateUtils
            .getRelativeDateTimeString(
                fragment!!.activity,
                (entry as Alert).date!!.time,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, 0)
            .toString()
        try {
            // Replaces the relative text with a month and day, such as "Mar 05". The relative text
            // remains only if formatting throws.
            date = DateFormat.format("MMM dd", (entry as Alert).date!!.time)
        } catch (e: Exception) {
            // leave date as is
        }
        binding.date.text = date
        binding.title.text = (entry as Alert).title
        binding.description.text = (entry as Alert).contentHTML
    }
}
