/*
 * Supplies view holders for the alert list, while all other list behaviour comes from the shared
 * area-items base adapter.
 */
package com.vallenor.library.features.alerts

import android.view.LayoutInflater
import android.view.ViewGroup
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.databinding.ListitemAlertBinding
import com.vallenor.library.features.common.AbstractAreaItemsAdapter
import com.vallenor.library.model.Alert

class AlertsAdapter(fragment: AlertsFragment) : AbstractAreaItemsAdapter<Alert, AlertsArea, AlertHolder, AlertsFragment>(fragment) {

	companion object {
		private const val DEBUG = false
		private val TAG = AlertsAdapter::class.java.simpleName
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertHolder {
		val binding = ListitemAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		// The `!!` throws if the base adapter's fragment reference is null, so rows must only be
		// created while a fragment is set.
		return AlertHolder(binding, fragment!!, this)
	}
}
