package com.vallenor.library.features.thub

import android.os.Bundle
import com.vallenor.library.area.GivingHistoryArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import java.util.Date

/**
 * One gift of the logged-in user, as listed by the giving history (GivingHistoryRepository).
 */
class GivingHistoryItem(override val church: Church) : Entry {

    /**
     * Empty until set.
     */
    override var id: String = ""

    /**
     * Giving location (the church's giving account) the gift went to.
     */
    var location: String? = null
    /**
     * Any numeric type; it is formatted as a double.
     */
    var amount: Number = 0.0
    var fund: String? = null

    /**
     * ISO 4217 currency code, e.g. "usd".
     */
    var currency: String = "usd"

    /**
     * Card brand or bank name.
     */
    var brand: String? = null

    /**
     * "card", "bank" or another payment type.
     */
    var paymentType: String? = null

    /**
     * Last four digits of the card or account.
     */
    var card4: String? = null

    override var date: Date? = null

    /**
     * Always the giving history type, whatever the church.
     */
    override val areaId: String? get() = GivingHistoryArea.AREA_GIVING_HISTORY_TYPE
    override val title: String? get() = fund
    override val imageURL: String? get() = null
    override val summary: String? get() = null
    override val videoURL: String? get() = null

    /**
     * Gifts have no screen of their own.
     */
    override val arguments: Bundle? get() = null

    /**
     * Gifts log no stat parameters.
     */
    override val statLogParamters: Map<String, String>? get() = null
}
