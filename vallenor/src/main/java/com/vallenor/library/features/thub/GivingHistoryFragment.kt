/*
 * Lists the logged-in user's gifts from the church's giving history area as plain text lines in a
 * padded, scrolling column. onChurchChanged finds the area, watches its entries LiveData, draws
 * the entries already held, and then asks the area to reload. Every change of the list redraws all
 * lines through showItems.
 */
package com.vallenor.library.features.thub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.GivingHistoryArea
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.model.Church
import com.vallenor.library.util.ThemeHelper
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * The logged-in user's gifts: fund, amount and date, newest first as the server sends them.
 */
class GivingHistoryFragment : AbstractFragment<GivingHistoryArea, ChurchActivity>() {

    companion object {
        private const val DEBUG = false
        private val TAG = GivingHistoryFragment::class.java.simpleName

        /**
         * Arguments are set only when a bundle is given.
         */
        fun newInstance(args: Bundle?): GivingHistoryFragment {
            val fragment = GivingHistoryFragment()
            if (args != null) {
                fragment.arguments = args
            }
            return fragment
        }
    }

    /**
     * The column the lines are drawn into; it is null between onDestroyView and the next
     * onCreateView, and showItems then draws nothing.
     */
    private var list: LinearLayout? = null
    /**
     * Remembers which LiveData is observed, so repeated church changes on the same area do not add
     * a second observer.
     */
    private var observed: LiveData<List<GivingHistoryItem>>? = null

    private val onEntriesChange = Observer<List<GivingHistoryItem>?> { items -> showItems(items.orEmpty()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = ThemeHelper.dipToPixels(16f).toInt()
        val content = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        list = content
        return ScrollView(inflater.context).apply { addView(content) }
    }

    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)
        // The fragment's own area is preferred; otherwise the church's giving history area is
        // used, and with neither nothing happens.
        val feedArea = area ?: newChurch?.getAreaByType<GivingHistoryArea>(GivingHistoryArea.AREA_GIVING_HISTORY_TYPE)
        feedArea ?: return
        val entries = feedArea.entriesLiveData
        if (observed !== entries) {
            observed?.removeObserver(onEntriesChange)
            observed = entries
            entries.observe(viewLifecycleOwner, onEntriesChange)
        }
        // Entries already held are drawn at once, before loadEntriesAsync updates them through the
        // observer.
        showItems(feedArea.entries.toList())
        feedArea.loadEntriesAsync()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer was tied to the view's lifecycle and goes away with it; clearing the field
        // makes the next onChurchChanged observe again.
        observed = null
        list = null
    }

    private fun showItems(items: List<GivingHistoryItem>) {
        val content = list ?: return
        content.removeAllViews()
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        items.forEach { item ->
            val numberFormat = NumberFormat.getCurrencyInstance()
            try {
                // Codes are uppercased for Currency.getInstance; for example, "usd" becomes "USD".
                // An unknown code throws and is caught below.
                numberFormat.currency = Currency.getInstance(item.currency.uppercase(Locale.getDefault()))
            } catch (e: Exception) {
                // Unknown currency: the default one is shown.
            }
            // Blank funds and missing dates are dropped before joining. For example, fund
            // "Missions", amount 25 and currency "usd" read "Missions · $25.00 · " followed by the
            // date, in a US English locale.
            val line = listOfNotNull(
                item.fund?.takeIf { it.isNotBlank() },
                numberFormat.format(item.amount.toDouble()),
                item.date?.let { dateFormat.format(it) }
            ).joinToString(" · ")
            content.addView(TextView(content.context).apply {
                text = line
                setPadding(0, 8, 0, 8)
            })
        }
    }
}
