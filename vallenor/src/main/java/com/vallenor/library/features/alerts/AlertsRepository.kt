/*
 * Decodes alerts from an XML feed and merges each one with locally stored read state for the same
 * alert id and church. Archived alerts are removed from the result.
 */
package com.vallenor.library.features.alerts

import com.vallenor.library.LibApplication
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.model.Alert
import com.vallenor.library.model.Church
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.repository.AbstractXMLFeedRepository
import org.w3c.dom.Element

class AlertsRepository : AbstractXMLFeedRepository<AlertsArea, Alert>() {

	companion object {
		private const val DEBUG = false
		private val TAG = AlertsRepository::class.java.simpleName
	}

	override fun decodeRecentEntry(entry: RecentEntry, church: Church, e: Element, baseUrl: String?, useIgnore: Boolean): RecentEntry? {
		// A null result from the base decoder propagates, so that entry is skipped.
		val alert = super.decodeRecentEntry(entry, church, e, baseUrl, useIgnore) as Alert? ?: return null
		// If no read state is stored for this alert and church, the alert is returned exactly as
		// decoded.
		val readState = LibApplication.getInstance().alertsNotificationUtils.getAlertReadStatus(alert.id, church) ?: return alert
		if (readState.isArchived) {
			// archived alerts are left out of the feed
			return null
		} else {
			alert.isRead = readState.isRead
		}
		return alert
	}

	override fun buildEntryFromXML(church: Church?, e: Element?): Alert {
		// Creates an Alert tied only to the church, and the element is not read here.
		return Alert(church)
	}

}
