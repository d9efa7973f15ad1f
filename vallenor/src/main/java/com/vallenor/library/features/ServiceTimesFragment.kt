/*
 * Lists the service times of a services area, one row per service, with no row responding to taps.
 * The view binding exists only between onCreateView and onDestroyView, so setupAdapter and
 * anything else that reads it must run inside that span. Each row shows a short upper-case day,
 * the title, and either a single time or a start–end range. Each start logs the area to stats.
 */
package com.vallenor.library.features

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.analytics.Stats
import com.vallenor.library.area.ServicesArea
import com.vallenor.library.databinding.FragmentServiceTimesBinding
import com.vallenor.library.databinding.ListitemServiceBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Service
import java.util.Locale

class ServiceTimesFragment
    : AbstractFragment<ServicesArea, ChurchActivity>() {

    override fun setupAdapter() {
        super.setupAdapter()
        // Requires the area to be set, since its service list is unwrapped here.
        binding.list.adapter = ServiceAdapter(
                owner,
                R.layout.listitem_service,
                area!!.services)
    }

    private var _binding: FragmentServiceTimesBinding? = null
    // Throws if read before onCreateView or after onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container:
    ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentServiceTimesBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed view hierarchy so the fragment does not keep it alive.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen logs the area again.
        Stats.logArea(church, area)
    }

    // Caches a row's three text views, stored in the row's tag so recycled rows skip the lookups.
    class MyHolder(
        val day: TextView, val title: TextView, val start: TextView)

    inner class ServiceAdapter(c: Context?, textViewResourceId: Int, services: List<Service>?)
        : ArrayAdapter<Service>(c!!, textViewResourceId, services!!) {
        private val services: List<Service>?
        private val inflation: LayoutInflater

        init {
            inflation = LayoutInflater.from(c)
            this.services = services
        }

        /**
         * Every row is disabled, so none can be tapped or selected.
         */
        override fun isEnabled(position: Int): Boolean {
            return false
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val myHolder: MyHolder
            var rowView = convertView
            // A row is inflated and themed only when there is no recycled view, because a recycled
            // row keeps its theme colour.
            if (rowView == null) {
                val binding = ListitemServiceBinding
                    .inflate(LayoutInflater.from(context), parent, false)

                val holder = MyHolder(
                    binding.serviceDay,
                    binding.serviceTitle,
                    binding.serviceStart
                )
                owner!!.themeHelper.setChurchThemeColor(holder.day)
                binding.root.tag = holder
                rowView = binding.root
                myHolder = holder
            } else {
                myHolder = rowView.tag as MyHolder
            }
            val service = services!![position]

            // Takes the first three characters in upper case, so "Sunday" shows as "SUN". A null
            // day shows as empty.
            myHolder.day.text = if (service.day != null) service.day.substring(0, 3).uppercase(Locale.ROOT) else ""
            myHolder.title.text = service.title
            val startEndSame = (service.start == service.end)
            // Equal start and end show one value, such as "9:00". Otherwise both values are
            // joined, as in "9:00 - 10:30".
            myHolder.start.text = if (startEndSame) service.start else String.format("%1\$s - %2\$s", service.start, service.end)
            return rowView
        }
    }

    companion object {
        private val TAG = ServiceTimesFragment::class.java.simpleName
        private const val DEBUG = false
    }
}
