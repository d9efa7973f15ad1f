/*
 * Binds one Event into a date-style list row. The row shows the title and the formatted start
 * date, plus a month and day badge taken from the start time. A registration button is shown only
 * when the event has a non-blank registration URL. Clicking it opens that URL through the hosting
 * ChurchActivity, passing the fragment's area and the event title.
 */
package com.vallenor.library.features.events

import android.text.format.DateFormat
import android.view.View
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.EventsArea
import com.vallenor.library.databinding.ListitemEventDateBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Event

class EventDetailHolder(
    binding: ListitemEventDateBinding,
    fragment: EventsFragment
) :
    AreaItemHolder<Event, ListitemEventDateBinding, EventsAdapter, EventsFragment>(binding, fragment) {

    override fun bindViewEntry() {
        val binding = binding!!
        binding.itemTitle.text = entry!!.title
        // The full start text comes from EventsArea, while the badge below shows only the month
        // and day.
        binding.itemDescription1.text = EventsArea.formatEventStartDate(fragment!!.requireContext(), entry!!)

        // Both badge fields are cleared when there is no start, so a recycled row never keeps the
        // previous event's date.
        if (entry!!.getStart() != null) {
            // For a start on 5 March, "MMM" gives "Mar" and "dd" gives the zero-padded "05".
            binding.month.text = DateFormat.format("MMM", entry!!.getStart())
            binding.day.text = DateFormat.format("dd", entry!!.getStart())
            fragment.themeHelper.setChurchThemeColor(binding.month, binding.day)
        } else {
            binding.month.text = ""
            binding.day.text = ""
        }
        val registrationUrl = entry!!.registrationUrl
        if (registrationUrl != null && !registrationUrl.isBlank()) {
            binding.itemRegistrationButton.visibility = View.VISIBLE
            fragment.themeHelper.setChurchButtonInverseTheme(binding.itemRegistrationButton)
            binding.itemRegistrationButton.setOnClickListener(registrationOnClickListener)
        } else {
            // GONE rather than INVISIBLE, so rows without registration leave no empty gap.
            binding.itemRegistrationButton.visibility = View.GONE
        }
    }

    /**
     * The listener is created once per holder and reads entry only when clicked, so after a rebind
     * it opens the newly bound event's URL.
     */
    private val registrationOnClickListener = View.OnClickListener {
        val registrationUrl = entry!!.registrationUrl
        if (registrationUrl != null && !registrationUrl.isBlank()) {
            (fragment.activity as ChurchActivity?)!!.goUrl(registrationUrl, fragment.area!!.id, fragment.area, entry!!.title, false)
        }
    }

    companion object {
        private val TAG = EventDetailHolder::class.java.simpleName
        private const val DEBUG = false
    }
}
