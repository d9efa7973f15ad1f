/*
 * Adds list or grid presentation settings to feed areas. initFromXML reads the display type, the
 * style id and the image aspect ratio. loadInitial then, for grid areas only, fetches the style
 * JSON named by plStyleId before handing the feed load to the base class. A blank style id
 * restores the default grid styling. A failed fetch or parse keeps the fields set up to that point
 * and leaves the rest unchanged. The margin is then raised to a minimum.
 */
package com.vallenor.library.area

import android.graphics.Color
import android.util.Log

import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import com.vallenor.library.repository.IOUtils
import com.vallenor.library.util.NetworkState

import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Element

abstract class AbstractStylableFeedArea<I : Entry, F : AbstractFragment<*, *>>(church: Church?, type: String, id: String, feedURL: String?) : AbstractFeedArea<I, F>(church!!, type, id, feedURL) {
    enum class DISPLAY_TYPE {
        LIST, GRID
    }

    enum class IMAGE_ASPECT_RATIO(val layoutRatio: String) {
        R4x3("H,4:3"),
        R16x9("H,16:9"),
        R1x1("H,1:1");

        companion object {
            /**
             * Falls back to R16x9 when name is null (the !! throws inside the try) or when no
             * constant matches exactly. For example, "R4x3" gives R4x3, but "r4x3" gives R16x9.
             */
            fun parse(name: String?): IMAGE_ASPECT_RATIO {
                var ratio: IMAGE_ASPECT_RATIO = R16x9
                try {
                    ratio = valueOf(name!!)
                } catch (ignored: Exception) {
                }
                return ratio
            }
        }
    }

    private var plStyleId: String? = null
    var displayType: DISPLAY_TYPE? = null
    var imageAspectRatio: IMAGE_ASPECT_RATIO = IMAGE_ASPECT_RATIO.R16x9
        private set
    var placeholderImgUrl: String? = null
        private set
    var margin: Int = DEFAULT_MARGIN
        private set
    var backgroundColor: Int = Color.WHITE
        private set
    var textColor: Int = Color.BLACK
        private set
    var isShowTextDropShadow: Boolean = true
        private set
    var textOpacity = 1f
        private set
    var labelColor: Int = Color.WHITE
        private set
    var labelOpacity = 1f
        private set
    var cornerRadius: Int = DEFAULT_CORNER_RADIUS
        private set

    override fun initFromXML(e: Element) {
        super.initFromXML(e)
        // Display type, style id and aspect ratio are reset first, so a second init starts from
        // the defaults.
        displayType = DISPLAY_TYPE.LIST
        plStyleId = null
        imageAspectRatio = IMAGE_ASPECT_RATIO.R16x9
        if (e.hasAttribute("plStyleId")) {
            plStyleId = e.getAttribute("plStyleId")
        } else {
            displayType = DISPLAY_TYPE.LIST
        }
        if (e.hasAttribute("listDisplaySettings")) {
            val settingsStr = e.getAttribute("listDisplaySettings")
            val settings: JSONObject = try {
                JSONObject(settingsStr)
            } catch (parseException: JSONException) {
                parseException.printStackTrace()
                // Invalid JSON returns early, which keeps LIST and R16x9 from the resets above.
                return
            }
            // Only the exact string "Grid" selects GRID. Any other value, or a missing key, keeps
            // LIST.
            if ("Grid" == settings.optString("displayType", null)) {
                displayType = DISPLAY_TYPE.GRID
            }
            try {
                // A missing key yields "R16x9", and parse maps unknown names to R16x9 as well.
                imageAspectRatio = IMAGE_ASPECT_RATIO.parse(settings.optString("imageAspectRatio", "R16x9"))
            } catch (parseException: Exception) {
            }
        } else {
            displayType = DISPLAY_TYPE.LIST  // Default...
        }
    }

    /**
     * Styles are resolved before delegating on every call, so a grid area with a style id fetches
     * the style JSON each time.
     */
    override suspend fun loadInitial(): NetworkState.Status {
        applyStyles()
        return super.loadInitial()
    }

    /**
     * Loads the grid style settings from the layout JSON referenced by plStyleId.
     */
    private fun applyStyles() {
        // List areas skip styling and keep whatever values the fields already hold.
        if (displayType == DISPLAY_TYPE.GRID) {
            if (plStyleId == null || plStyleId!!.isBlank()) {
                // Default grid style
                margin = DEFAULT_MARGIN
                placeholderImgUrl = null
                backgroundColor = Color.WHITE
                textColor = Color.BLACK
                isShowTextDropShadow = true
                textOpacity = 1f
                labelColor = Color.WHITE
                labelOpacity = 1f
                cornerRadius = DEFAULT_CORNER_RADIUS

            } else {
                val url = application.config.getGridStyleUrl(church.id, plStyleId!!)
                try {
                    val loader = application.loader
                    // A null loader throws NullPointerException here, which the catch below
                    // handles.
                    val jo = loader!!.getJSONContent(url, IOUtils.SOURCE.LATEST_CONTENT)
                    // mainMenu is required: getJSONObject throws when it is absent, which skips
                    // every assignment below.
                    val menuJO = jo.getJSONObject("mainMenu")
                    margin = menuJO.optInt("margin", DEFAULT_MARGIN)
                    // optString returns an empty string, not null, when the key is absent.
                    placeholderImgUrl = menuJO.optString("placeholderImgUrl")
                    // A missing defaults object becomes an empty one, so each key below takes its
                    // fallback.
                    val defaults = menuJO.optJSONObject("defaults") ?: JSONObject()
                    // parseColor throws IllegalArgumentException on an unrecognised string, which
                    // abandons the remaining fields.
                    backgroundColor = Color.parseColor(defaults.optString("backgroundColor", "#ffffffff"))
                    textColor = Color.parseColor(defaults.optString("textColor", "#ff000000"))
                    isShowTextDropShadow = defaults.optBoolean("showTextDropShadow", true)
                    textOpacity = defaults.optDouble("textOpacity", 1.0).toFloat()
                    labelColor = Color.parseColor(defaults.optString("labelColor", "#ffffffff"))
                    labelOpacity = defaults.optDouble("labelOpacity", 1.0).toFloat()
                    // This falls back to 0, while a blank style id uses DEFAULT_CORNER_RADIUS.
                    cornerRadius = defaults.optInt("cornerRadius", 0)
                    // Any nonzero opacity becomes 1, so 0.5 becomes 1, while 0 stays 0.
                    if (textOpacity != 0f) {
                        // Allowed values are 0 and 1
                        textOpacity = 1f
                    }
                    // A zero label opacity also turns off the text drop shadow. Any other value
                    // becomes 1.
                    if (labelOpacity == 0f) {
                        isShowTextDropShadow = false
                    } else {
                        labelOpacity = 1f // Max
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "applyStyles() Exception parsing layout json with url: $url")
                    e.printStackTrace()
                }
            }

            // Applies after both branches. For example, a margin of 4 from the JSON becomes 10.
            if (margin < MIN_MARGIN) {
                margin = MIN_MARGIN
            }
        }
    }

    companion object {
        private const val DEBUG = false
        private val TAG = AbstractStylableFeedArea::class.java.simpleName
        const val DEFAULT_MARGIN = 20
        const val MIN_MARGIN = 10
        private const val DEFAULT_CORNER_RADIUS = 10
    }
}
