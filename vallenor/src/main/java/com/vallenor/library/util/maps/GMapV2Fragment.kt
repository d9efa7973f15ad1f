package com.vallenor.library.util.maps

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

/**
 * A [SupportMapFragment] that forwards the ready map to an [OnGoogleMapFragmentListener].
 */
class GMapV2Fragment : SupportMapFragment(), OnMapReadyCallback {

    /**
     * Listener class for receiving updates to the state of the [GMapV2Fragment].
     */
    interface OnGoogleMapFragmentListener {
        /**
         * Invoked when the map is ready to be used.
         *
         * This allows you to handle any additional initialization
         * code after the map is ready.
         *
         * @param map the map instance
         *
         * @see [OnMapReadyCallback.onMapReady]
         */
        fun onMapReady(map: GoogleMap?)
    }

    private var mCallback: OnGoogleMapFragmentListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Try and get listener from parent fragment
        try {
            // A parent fragment that does not implement the listener throws here, which is
            // swallowed so the activity is tried next.
            mCallback = parentFragment as OnGoogleMapFragmentListener?
        } catch (e: ClassCastException) {
            // do nothing
        }

        // Reached also when there is no parent fragment, since the nullable cast yields null.
        if (mCallback == null) {
            // Try and get listener from parent activity
            try {
                // A null activity casts to null and leaves the callback unset without an error.
                mCallback = getActivity() as OnGoogleMapFragmentListener?
            } catch (e: ClassCastException) {
                // Fails attach early so a host that cannot receive the map is caught at once.
                throw ClassCastException(getActivity()!!.javaClass.name + " must implement OnGoogleMapFragmentListener (or parent Fragment)")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The ready map is passed on to the listener in onMapReady
        getMapAsync(this)
        return view
    }

    override fun onMapReady(map: GoogleMap) {
        // With no listener found the ready map is dropped silently.
        if (mCallback != null) {
            mCallback!!.onMapReady(map)
        }
    }

    companion object {
        private const val SUPPORT_MAP_BUNDLE_KEY = "MapOptions"

        /**
         * Create [GMapV2Fragment] instance with no additional bundle arguments
         */
        fun newInstance(): GMapV2Fragment {
            return GMapV2Fragment()
        }

        /**
         * A non-recommended way to create a [GMapV2Fragment] instance by
         * setting different [R.attr] values in the [GoogleMapOptions]
         * rather than through a layout resource XML.
         *
         * @param options A [GoogleMapOptions] object.
         */
        fun newInstance(options: GoogleMapOptions?): GMapV2Fragment {

            // With null options no arguments bundle is set, giving the same result as the
            // no-argument factory.
            val fragment = GMapV2Fragment()

            if (options != null) {
                val bundle = Bundle()
                // Stored under the key SupportMapFragment reads its map options from; a different
                // key would leave the options unused.
                bundle.putParcelable(SUPPORT_MAP_BUNDLE_KEY, options)
                fragment.arguments = bundle
            }

            return fragment
        }
    }
}
