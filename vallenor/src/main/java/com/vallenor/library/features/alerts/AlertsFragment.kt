package com.vallenor.library.features.alerts

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.vallenor.library.R
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.features.common.AbstractAreaItemsAdapter
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment
import com.vallenor.library.model.Alert

/**
 * Pull-to-refresh list of the alerts (inbox) of a church; unread alerts carry the church-coloured
 * unread icon.
 */
class AlertsFragment : AbstractPullToRefreshListAreaFragment<Alert, AlertsArea, AlertsFragment, AlertHolder>() {

    /** The unread mark of the rows, tinted with the church colour when there is a church. */
    val unreadIconDrawable: Drawable by lazy {
        // mutate() keeps the tint off other users of the same drawable; the !! throws when the
        // resource is missing.
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(requireContext(), R.drawable.ic_markunread_black_24dp)!!).mutate()
        // Tinted once on first use, so a later church change does not retint; with no church the
        // icon keeps its own colour.
        church?.let { DrawableCompat.setTint(drawable, it.themeColor) }
        drawable
    }

    override fun createAdapter(savedInstanceState: Bundle?): AbstractAreaItemsAdapter<Alert, AlertsArea, out AlertHolder, *> =
        AlertsAdapter(this)

    override fun onResume() {
        super.onResume()
        // The read state may have changed in the detail screen.
        mAdapter?.notifyDataSetChanged()
    }

    companion object {
        private const val DEBUG = false
        private val TAG = AlertsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(args: Bundle?): AlertsFragment {
            val fragment = AlertsFragment()
            // The args are used as given; null leaves the fragment with no arguments.
            fragment.arguments = args
            return fragment
        }
    }
}
