/*
 * Fills a date-style list row for a prayer request. The short month name ("MMM") and two-digit day
 * ("dd") come from the request's date, the title goes in the title view and the author in the
 * first description line.
 */
package com.vallenor.library.features.prayerwall

import android.text.format.DateFormat
import com.vallenor.library.databinding.ListitemGenericDateBinding
import com.vallenor.library.features.common.DateItemDetailHolder
import com.vallenor.library.model.PrayRequest

/**
 * Both constructor arguments are nullable, but bindViewEntry casts binding to
 * ListitemGenericDateBinding, so binding must be non-null by the time a row is bound.
 */
class PayerWallHolder(binding: ListitemGenericDateBinding?, fragment: PrayerWallFragment?) : DateItemDetailHolder<PrayRequest?, ChurchPrayRequestAdapter?, PrayerWallFragment?>(binding, fragment, true, false) {

    /**
     * Assumes entry is set and has a date; the !! throws NullPointerException otherwise.
     */
    override fun bindViewEntry() {
        (binding as ListitemGenericDateBinding).month.text = DateFormat.format("MMM", (entry as PrayRequest?)!!.date)
        (binding as ListitemGenericDateBinding).day.text = DateFormat.format("dd", (entry as PrayRequest?)!!.date)
        (binding as ListitemGenericDateBinding).itemTitle.text = (entry as PrayRequest?)!!.title
        (binding as ListitemGenericDateBinding).itemDescription1.text = (entry as PrayRequest?)!!.author
    }
}
