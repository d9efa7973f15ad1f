/*
 * Binds one Event into an image-style list row: it shows the image, title and formatted start
 * date. A registration button is shown only for a non-blank registration URL, and clicking it
 * opens that URL through ChurchActivity.
 */
package com.vallenor.library.features.events

import android.view.View
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.EventsArea
import com.vallenor.library.databinding.ListitemEventImageBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Event

class EventImageHolder(
    binding: ListitemEventImageBinding?,
    fragment: EventsFragment
) : AreaItemHolder<Event, ListitemEventImageBinding, EventsAdapter, EventsFragment>(binding, fragment) {

    override fun bindViewEntry() {
        val binding = binding!!
        // The image is forced visible on every bind, so a recycled view that had it hidden shows
        // it again.
        binding.itemImage.visibility = View.VISIBLE
        // The image is loaded through the base holder's loadImage, using the fragment and the
        // event's imageURL.
        loadImage(fragment, entry!!.imageURL, binding.itemImage)
        binding.itemTitle.text = entry!!.title
        binding.itemDescription1.text = EventsArea.formatEventStartDate(fragment!!.requireContext(), entry!!)
        val registrationUrl = entry!!.registrationUrl
        if (registrationUrl != null && !registrationUrl.isBlank()) {
            binding.itemRegistrationButton.visibility = View.VISIBLE
            fragment.themeHelper.setChurchButtonInverseTheme(binding.itemRegistrationButton)
            binding.itemRegistrationButton.setOnClickListener(registrationOnClickListener)
        } else {
            // GONE removes the button's space when there is no URL, including on rows recycled
            // from a registered event.
            binding.itemRegistrationButton.visibility = View.GONE
        }
    }

    /**
     * The URL is read at click time, not at bind time, so a reused holder acts on its current
     * entry and skips blank URLs.
     */
    private val registrationOnClickListener = View.OnClickListener {
        val registrationUrl = entry!!.registrationUrl
        if (registrationUrl != null && !registrationUrl.isBlank()) {
            (fragment.activity as ChurchActivity?)!!.goUrl(
                registrationUrl,
                fragment.area!!.id,
                fragment.area,
                entry!!.title,
                false
            )
        }
    }

    companion object {
        private val TAG = EventImageHolder::class.java.simpleName
        private const val DEBUG = false
    }
}
