/*
 * Holds one church row from a search and is parcelable. Identity depends on id alone, the distance
 * is parsed once when the object is built, and coordinates are parsed on demand and then cached.
 */
package com.vallenor.library.viewmodel

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Objects

@Parcelize
open class ChurchSearchResult(
    open val id: String,
    open val name: String,
    open val logoUrl: String,
    val lat: String?,
    val lng: String?,
    open val address1: String?,
    open val address2: String?,
    val distanceTo: String?
) :Parcelable {
    /**
     * Filled on the first getLatLng call that parses non-zero coordinates.
     */
    private var latLng: LatLng? = null

    @IgnoredOnParcel
    val distance: Float = try {
        distanceTo?.toFloat() ?: -1f
    } catch (e: Exception) {
        -1f
    }

    /**
     * Only id is compared, and the runtime classes must match, so a subclass instance never equals
     * a base instance with the same id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ChurchSearchResult

        return id == other.id
    }

    /**
     * Nulls are dropped, so a single address line gives no stray comma, and two nulls give an
     * empty string.
     */
    fun getFullAddress() = listOfNotNull(address1, address2).joinToString(", ")

    override fun hashCode(): Int {
        return Objects.hash(id)
    }

    fun getLatLng(): LatLng? {
        try {
            if (latLng == null && lat != null && lng != null) {
                val latitude: Double = lat.toDouble()
                val longitude: Double = lng.toDouble()
                // A zero latitude or longitude counts as no location, so null is returned and the
                // next call parses again. A parse failure is swallowed the same way.
                if (latitude != 0.0 && longitude != 0.0) {
                    latLng = LatLng(latitude, longitude)
                }
            }
        } catch (e: Exception) {
        }
        return latLng
    }
}
