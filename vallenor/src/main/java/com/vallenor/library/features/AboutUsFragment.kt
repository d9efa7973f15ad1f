/*
 * Shows a church's about-us screen: a banner, the name, a two-line address, an optional
 * description, up to three action buttons and a small fixed map. bindChurch fills the views from a
 * Church. It relies on the binding from onCreateView and the handler from onAttach, and throws if
 * either is still null. It hides each button whose data is missing and, after a 250 ms delay,
 * inserts a GMapV2Fragment whose onMapReady callback marks the church location. Button taps go
 * through onClick to the owning ChurchActivity.
 */
package com.vallenor.library.features

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AboutUsArea
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.ServicesArea
import com.vallenor.library.databinding.FragmentAboutUsBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon
import com.vallenor.library.util.BannerHelper
import com.vallenor.library.util.Utils
import com.vallenor.library.util.VectorBitmapUtil
import com.vallenor.library.util.listOfNotNullOrBlank
import com.vallenor.library.util.maps.GMapV2Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.MarkerOptions

class AboutUsFragment : AbstractFragment<AbstractArea, ChurchActivity>(),
    GMapV2Fragment.OnGoogleMapFragmentListener, View.OnClickListener {
    private var _binding: FragmentAboutUsBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!
    /**
     * Set in onAttach and cleared in onDetach; bindChurch dereferences it with !!, so binding must
     * happen while attached.
     */
    private var mHandler: Handler? = null

    override fun bindChurch(newChurch: Church?) {
        super.bindChurch(newChurch)
        if (newChurch != null) {
            // Falls back to the banner URL when the about-us URL is null or blank.
            val url = newChurch.aboutUsURL.let {
                if (it.isNullOrBlank()) {
                    newChurch.bannerURL
                } else it
            }
            // The helper is kept because its bannerHeight later sizes the map container.
            val helper = BannerHelper(owner!!).also {
                it.setBanner(this, binding.root, url)
            }

            binding.churchName.setTextColor(newChurch.themeColor)
            binding.churchName.text = newChurch.name

            // The first line is address1 or empty, and the newline is always added. The second
            // line joins city, state, postal code and country with ", ", skipping null or blank
            // parts. For example, "Lyon", blank, "69001", "France" gives "Lyon, 69001, France".
            StringBuilder().also {
                if (!newChurch.address1.isNullOrBlank()) {
                    it.append(newChurch.address1)
                }
                it.append("\n")
                it.append(
                    listOfNotNullOrBlank(
                        newChurch.city,
                        newChurch.state,
                        newChurch.postalCode,
                        newChurch.country
                    ).joinToString()
                )
                binding.churchAddress.text = it.toString()
            }
            // The map area is hidden when the church has no physical address or no coordinates.
            if (newChurch.isNoPhysicalAddress || newChurch.latLng == null) {
                binding.mapContainer.visibility = View.GONE
            } else {
                binding.mapContainer.visibility = View.VISIBLE
                // The map takes the same height as the banner
                val params = binding.mapContainer.layoutParams
                params.height = helper.bannerHeight
                binding.mapContainer.layoutParams = params
            }

            // The listener is set even when the button ends up hidden.
            binding.callButton.setOnClickListener(this)
            if (newChurch.phone.isNullOrBlank()) {
                binding.callButton.visibility = View.GONE
            } else {
                binding.callButton.icon = AboutUsArea.CALL_US_AREA_ICON.getDrawable(Icon.SIZE.ABOUT_US_BUTTON)
            }

            binding.servicesButton.setOnClickListener(this)
            // A non-null area that is not a ServicesArea makes this cast throw.
            val servicesArea: ServicesArea? = newChurch.getAreaByType("services") as ServicesArea?
            if (servicesArea == null || !newChurch.isDisplayServices) {
                binding.servicesButton.visibility = View.GONE
            } else {
                binding.servicesButton.text = servicesArea.title
                // mutate() gives this drawable its own state, so later changes to it do not reach
                // other users of the same icon.
                binding.servicesButton.icon = servicesArea.icon!!.getDrawable(Icon.SIZE.ABOUT_US_BUTTON)?.mutate()
            }

            binding.websiteButton.setOnClickListener(this)
            if (newChurch.website.isNullOrBlank()) {
                binding.websiteButton.visibility = View.GONE
            } else {
                binding.websiteButton.icon = AboutUsArea.VISIT_WEBSITE_AREA_ICON.getDrawable(Icon.SIZE.ABOUT_US_BUTTON)
            }

            binding.churchDescription.text = if (newChurch.description.isNullOrBlank()) {
                null
            } else {
                Utils.fromHtml(newChurch.description)
            }

            // The map fragment is added whenever coordinates exist, even if the container was
            // hidden above for having no physical address. The isAdded check drops the transaction
            // if the fragment left its activity during the delay, and commitAllowingStateLoss lets
            // it run after state has been saved.
            if (newChurch.latLng != null) {
                mHandler!!.postDelayed(Runnable {
                    if (isAdded) {
                        val mapFragment = GMapV2Fragment()
                        childFragmentManager
                            .beginTransaction()
                            .replace(R.id.mapContainer, mapFragment)
                            .commitAllowingStateLoss()
                    }
                }, 250)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Each id maps to one owner action; clicks on any other view do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.callButton -> {
                (owner as ChurchActivity).callChurch(v)
            }
            R.id.servicesButton -> {
                (owner as ChurchActivity).selectRightSubArea(
                    church!!.getAreaByType("services"),
                    null
                )
            }
            R.id.websiteButton -> {
                val url = church!!.website
                (owner as ChurchActivity).goUrl(url, goUrlRequestCode)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAboutUsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * A runnable already posted still fires after this, which is why it checks isAdded.
     */
    override fun onDetach() {
        mHandler = null
        super.onDetach()
    }

    /**
     * Needs church to be bound, since it reads church!!.latLng; a null map is ignored.
     */
    override fun onMapReady(map: GoogleMap?) {
        map?.let {
            it.uiSettings.apply {
                // All gestures and zoom controls are off, so the map works as a fixed preview.
                setAllGesturesEnabled(false)
                isZoomControlsEnabled = false
            }

            val latLng = church!!.latLng
            val markerOptions = MarkerOptions().position(latLng)
            it.addMarker(markerOptions.icon(VectorBitmapUtil.getBitmapDescriptor(owner!!, R.drawable.ic_map_marker)))
            // The camera is centred on the marker at zoom 18, a close street-level view.
            val position = CameraPosition.Builder().target(latLng).zoom(18f).build()
            it.moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    companion object {
        private val TAG = AboutUsFragment::class.java.simpleName
        private const val DEBUG = false
    }
}
