package com.vallenor.library.model

import android.util.Log
import org.json.JSONObject

/**
 * A card of the slide-out menu ("cardMenu" of the slide-out document): a title and, like a
 * page-layout tile, where a tap on it leads.
 */
class TutorialCard(
    override val title: String?,
    override val gotoItemType: ClickTarget.GOTOITEMTYPE,
    override val areaType: String?,
    override val areaId: String?,
    override val gotoItemId: String?,
    override val gotoUrl: String?,
    override val isUseExternalBrowser: Boolean,
    val imageURL: String?
) : ClickTarget {

    companion object {
        private val TAG = TutorialCard::class.java.simpleName

        /**
         * Builds a card from its JSON object: "title", "gotoType" (a [ClickTarget.GOTOITEMTYPE]
         * name), "areaType", "areaId", "gotoItemId", "gotoUrl", "useExtBrowserAndroid" and
         * "imageUrl". A card without a title, or one that cannot be read, gives null.
         */
        @JvmStatic
        fun decodeCard(card: JSONObject): TutorialCard? {
            return try {
                // A missing or blank title drops the card.
                val title = card.optString("title", "").trim()
                if (title.isEmpty()) return null
                val gotoUrl = optText(card, "gotoUrl")
                var areaId = optText(card, "areaId")
                // The type is read before the app-URL check, which may change it.
                var gotoType = ClickTarget.GOTOITEMTYPE.parse(card.optString("gotoType", ""))
                // a card given only an app URL leads to that area
                if (areaId == null && gotoUrl != null) {
                    val appAreaId = ClickTarget.getAreaIdFromAppUrl(gotoUrl)
                    if (appAreaId != null) {
                        areaId = appAreaId
                        if (gotoType == ClickTarget.GOTOITEMTYPE.None || gotoType == ClickTarget.GOTOITEMTYPE.WebUrl) {
                            gotoType = ClickTarget.GOTOITEMTYPE.Area
                        }
                    }
                }
                TutorialCard(
                    title,
                    gotoType,
                    optText(card, "areaType"),
                    areaId,
                    optText(card, "gotoItemId"),
                    gotoUrl,
                    card.optBoolean("useExtBrowserAndroid", false),
                    optText(card, "imageUrl")
                )
            } catch (e: Exception) {
                // Any failure while reading drops just this card, logged together with its JSON.
                Log.w(TAG, "decodeCard() invalid card: $card", e)
                null
            }
        }

        /**
         * Missing, JSON null, or blank after trimming all give null, so callers test for null
         * alone. Example: "  x " gives "x".
         */
        private fun optText(obj: JSONObject, key: String): String? {
            if (!obj.has(key) || obj.isNull(key)) return null
            val value = obj.optString(key, "").trim()
            return value.ifEmpty { null }
        }
    }
}
