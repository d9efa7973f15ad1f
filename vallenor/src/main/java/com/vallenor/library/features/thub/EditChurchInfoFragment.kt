/*
 * Lets the user pick a preferred service of the current church from a spinner and saves that
 * choice. When the church changes, onChurchChanged fills the spinner through ServicesAdapter and
 * preselects the service whose title matches the stored preferred title. If there are no services
 * to show, it hides the spinner and the edit button instead. The spinner reports each pick through
 * onItemSelected into selectedService, and commit reads that index to store the picked service.
 * onCreateView must run before onChurchChanged, because onChurchChanged dereferences the spinner
 * that onCreateView looks up.
 */
package com.vallenor.library.features.thub

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.BaseAdapter
import android.widget.Spinner
import android.widget.TextView
import com.vallenor.library.R
import com.vallenor.library.area.ServicesArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.Service

class EditChurchInfoFragment : AbstractEditUserInfoFragment(), OnItemSelectedListener {

    private var churchInfoServiceEditView: Spinner? = null

    private var servicesArea: ServicesArea? = null
    /**
     * Index into services of the picked entry; it is -1 until a preferred title is matched or the
     * spinner reports a selection.
     */
    private var selectedService = -1
    private var services: List<Service>? = null

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        if (newChurch != null) {
            // The area is looked up by its type key and cast, so a church without such an area
            // yields null and falls to the hiding branch.
            servicesArea = newChurch.getAreaByType(
                "services"
            ) as ServicesArea?
            val qServices = servicesArea?.services
            // The spinner is shown only when all three hold: the church displays services, the
            // area exists and it has at least one service.
            if (newChurch.isDisplayServices && servicesArea != null && qServices?.isNotEmpty() == true) {
                services = qServices
                val preferredService = ServicesArea.getPreferredServiceTitle(church!!.id)

                val adapter = ServicesAdapter(requireContext(), qServices)
                churchInfoServiceEditView!!.adapter = adapter
                churchInfoServiceEditView!!.onItemSelectedListener = this
                if (preferredService != null) {
                    // The first matching title wins; with no match, selectedService is left to
                    // whatever onItemSelected reports.
                    for ((index, service) in qServices.withIndex()) {
                        if (preferredService == service.title) {
                            selectedService = index
                            churchInfoServiceEditView!!.setSelection(selectedService)
                            return
                        }
                    }
                }
            } else {
                // Drops services kept from a previous church and hides both the edit button and
                // the spinner, so nothing here is offered for editing.
                services = null
                getEditButton()!!.visibility = View.GONE
                churchInfoServiceEditView!!.visibility = View.GONE
            }
        }
    }

    override fun commit() {
        // Only store the preferred service if it changed.
        startCommit()
        val preferredService = ServicesArea.getPreferredServiceTitle(church!!.id)
        // selectedService has to be a valid index into services here, set either by the
        // preferred-title match or by onItemSelected.
        val s = services!![selectedService]
        if (s.title != preferredService) {
            AppsUserDataRepository.setPreferredService(church!!.id, s)
        }
        finishCommit()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout =
            R.layout.fragment_user_details_church_info_edit
        val view =
            super.onCreateView(
                inflater,
                container,
                savedInstanceState,
                layout,
                R.id.church_info_edit_button
            )
        // Kept for onChurchChanged, which fills this spinner or hides it.
        churchInfoServiceEditView = view.findViewById(R.id.church_info_edit_services)
        return view
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedService = position
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Falls back to the first entry when the spinner reports that nothing is selected.
        churchInfoServiceEditView!!.setSelection(0)
    }

    /**
     * Backs the spinner with one row per Service and uses the list position as the item id.
     */
    class ServicesAdapter(applicationContext: Context, private val services: List<Service>) :
        BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(applicationContext)
        override fun getItem(i: Int): Service {
            return services[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return services.size
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = inflater.inflate(R.layout.spinneritem_services, viewGroup, false)
            }
            val title = view!!.findViewById<TextView>(R.id.title)
            val time = view.findViewById<TextView>(R.id.time)
            // Destructures the first four components of Service, so the order of these names must
            // match the order of its properties.
            val (startDay, startTime, endTime, title1) = getItem(position)
            title.text = title1
            // Equal start and end times show a single time, e.g. "Sunday @ 10:00"; otherwise a
            // range is shown, e.g. "Sunday @ 10:00 - 11:30".
            if (startTime == endTime) {
                time.text = String.format("%1\$s @ %2\$s", startDay, startTime)
            } else {
                time.text = String.format("%1\$s @ %2\$s - %3\$s", startDay, startTime, endTime)
            }
            return view
        }
    }

    companion object {
        private val TAG = EditChurchInfoFragment::class.java.simpleName
        private const val DEBUG = false
    }
}
