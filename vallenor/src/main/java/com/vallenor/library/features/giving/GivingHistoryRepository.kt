package com.vallenor.library.features.giving

import android.util.Log
import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.vallenor.library.LibApplication
import com.vallenor.library.area.GivingHistoryArea
import com.vallenor.library.features.thub.GivingHistoryItem
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.FeedRepository
import com.vallenor.library.repository.IOUtils
import com.vallenor.library.repository.ListResult
import com.vallenor.library.util.ISO8601DateParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Reads the signed-in user's giving history (the area's feed URL, JSON {"data":[gift…]}, a gift
 * being {id, location, amount, fund, currency, brand, payment_type, card4, date}) and the fund
 * names of a giving location. Both calls carry the THub bearer token.
 */
object GivingHistoryRepository : FeedRepository<GivingHistoryArea, GivingHistoryItem> {

    /**
     * One-time gift page of a giving location; %s is the location id. GivingHistoryArea.quickGiveUrl
     * appends the query ("?giving_to=…&amount=…").
     */
    const val THUB_GIVE_ONE_TIME_ENDPOINT_TEMPLATE = "https://tithe.ly/give/one-time/%s"

    /**
     * Funds of a giving location; %s is the location id. Answers {"data":[{"id","name"}…]}.
     */
    const val THUB_GIVING_FUNDS_ENDPOINT_TEMPLATE = "https://apps.tithelyapps.com/api/v1/giving/locations/%s/funds"

    private val TAG = GivingHistoryRepository::class.java.simpleName
    private const val DEBUG = false

    private val application: LibApplication
        get() = LibApplication.getInstance()

    private fun authHeaders(): Map<String, String> =
        mapOf("Authorization" to THubManager.bearerToken)

    /**
     * A response without "data" reads as an empty list, so it shows as no gifts or no funds rather
     * than as an error.
     */
    private fun dataArray(jo: JSONObject): JSONArray = jo.optJSONArray("data") ?: JSONArray()

    override suspend fun loadInitial(activity: GivingHistoryArea, lastUpdate: Date?): Either<ErrorResult, ListResult<GivingHistoryItem>> =
        withContext(Dispatchers.IO) {
            if (!THubManager.isLoggedIn) {
                // Without a user there is no history; an empty list clears what was shown.
                return@withContext ListResult<GivingHistoryItem>(emptyList(), Date()).right()
            }
            try {
                val url = activity.feedURL ?: ""
                // History is always read with LATEST_CONTENT, while the fund names may come from
                // the cache.
                val jo = application.loader.getJSONContent(url, IOUtils.SOURCE.LATEST_CONTENT, authHeaders())
                val data = dataArray(jo)
                val items = mutableListOf<GivingHistoryItem>()
                for (i in 0 until data.length()) {
                    // getJSONObject throws if an entry is not an object, and that fails the whole
                    // load as a connection error.
                    val gift = data.getJSONObject(i)
                    val item = GivingHistoryItem(activity.church)
                    item.id = gift.optString("id")
                    item.location = gift.optString("location")
                    // A missing or non-numeric amount becomes 0.0 and the gift is still listed.
                    item.amount = gift.optDouble("amount", 0.0)
                    // If the key is absent, the field is null.
                    item.fund = gift.optString("fund", null)
                    // If "currency" is absent, the item keeps the currency it was built with.
                    item.currency = gift.optString("currency", item.currency)
                    item.brand = gift.optString("brand", null)
                    item.paymentType = gift.optString("payment_type", null)
                    item.card4 = gift.optString("card4", null)
                    // If a date cannot be parsed, it is only logged and the gift is kept without a
                    // date, so one bad date never drops the list.
                    gift.optString("date", null)?.let { date ->
                        try {
                            item.date = ISO8601DateParser.parse(date)
                        } catch (e: Exception) {
                            Log.w(TAG, "loadInitial() Invalid gift date: $date")
                        }
                    }
                    items.add(item)
                }
                ListResult<GivingHistoryItem>(items, Date()).right()
            } catch (e: Exception) {
                // Any failure, including malformed JSON, gives one error and no partial list.
                ErrorResult("Connection Error", e.localizedMessage).left()
            }
        }

    /**
     * The whole history comes in loadInitial, so asking for a page always gives this error.
     */
    override suspend fun loadPage(activity: GivingHistoryArea, page: Int): Either<ErrorResult, ListResult<GivingHistoryItem>> {
        return ErrorResult("Not supported", "This content type does not support pagination.").left()
    }

    /**
     * Fund id → fund name of a giving location. Blocks the calling thread; an error gives an empty
     * map.
     */
    fun retrieveGivingFunds(locationId: String): Map<String, String> {
        // Filled in place, so a parse error partway through returns the funds read before it.
        val funds = HashMap<String, String>()
        try {
            val url = String.format(THUB_GIVING_FUNDS_ENDPOINT_TEMPLATE, locationId)
            val data = dataArray(application.loader.getJSONContent(url, IOUtils.SOURCE.VALID_CACHED_THEN_NETWORK_CONTENT, authHeaders()))
            for (i in 0 until data.length()) {
                val fund = data.getJSONObject(i)
                // If a fund id repeats, the last name read wins.
                funds[fund.optString("id")] = fund.optString("name")
            }
        } catch (e: Exception) {
            Log.w(TAG, "retrieveGivingFunds() failed for location $locationId", e)
        }
        return funds
    }
}
