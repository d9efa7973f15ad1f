/*
 * Base view holder for page layout menu items: it styles a title TextView from a MenuItem and
 * keeps the item view's height across saved state. Both constructors take the theme helper from
 * the adapter. Height state moves in this order: storeState writes the measured height into a
 * Bundle under a per-entry key. restoreState reads it back into savedHeight, and applyStoredState
 * then applies it to the layout params once. unbindViewEntry resets the height to WRAP_CONTENT.
 */
package com.vallenor.library.features.pagelayout

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.vallenor.library.area.PageLayoutArea
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.MenuItem
import com.vallenor.library.util.ThemeHelper

abstract class AbstractPageLayoutItemHolder<VDB: ViewBinding> : AreaItemHolder<MenuItem, VDB, PageLayoutAdapter, PageLayoutFragment> {

    @JvmField
    protected val themeHelper : ThemeHelper

    private var bannerClickTarget : ClickTarget? = null

    /**
     * Throws if the fragment or its area is null, or if the area is not a PageLayoutArea.
     */
    protected val pageLayoutArea: PageLayoutArea
        get() = fragment!!.area!! as PageLayoutArea

    /**
     * Needs a bound entry; an entry id "news" gives "news_", so saved keys differ per entry.
     */
    protected val idPrefix: String
        get() = entry!!.id + "_"

    constructor(binding: VDB, fragment: PageLayoutFragment, menuItemsAdapter: PageLayoutAdapter): super(binding, fragment, menuItemsAdapter) {
        this.themeHelper = menuItemsAdapter.themeHelper
    }

    /**
     * Only this constructor sets bannerClickTarget; the binding constructor leaves it null.
     */
    constructor(rootView: View, fragment: PageLayoutFragment, menuItemsAdapter: PageLayoutAdapter, bannerClickTarget: ClickTarget?) : super(rootView, fragment, menuItemsAdapter) {
        this.themeHelper = menuItemsAdapter.themeHelper
        this.bannerClickTarget = bannerClickTarget
    }

    protected fun applyTitleStyle(item: MenuItem, titleView: TextView) {
        titleView.text = item.title
        titleView.setTextColor(item.textColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize)

        val background = item.labelColor
        titleView.setBackgroundColor(background)

        when (item.textWeight) {
            MenuItem.TEXT_WEIGHT.Bold -> {
                titleView.setTypeface(null, Typeface.BOLD)
            }
            // A missing weight is styled as Normal.
            null, MenuItem.TEXT_WEIGHT.Normal -> {
                titleView.setTypeface(null, Typeface.NORMAL)
            }
            // Light uses the normal style and shrinks the text to 90% of the item size, for
            // example 20px becomes 18px, replacing the size set above.
            MenuItem.TEXT_WEIGHT.Light -> {
                titleView.setTypeface(null, Typeface.NORMAL)

                val tinyTextSize = (item.textSize * 0.9f)
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tinyTextSize)
            }
        }

        val h_placement : Int = when (item.textPlacementHorizontal) {
            MenuItem.TEXTPLACEMENTHORIZONTAL.Right -> {
                Gravity.RIGHT
            }
            MenuItem.TEXTPLACEMENTHORIZONTAL.Center -> {
                Gravity.CENTER_HORIZONTAL
            }
            null, MenuItem.TEXTPLACEMENTHORIZONTAL.Left -> {
                Gravity.LEFT
            }
        }
        // Replaces the view's gravity with the horizontal placement; a missing placement falls
        // back to left.
        titleView.setGravity(h_placement)
    }

    /**** SAVED STATE  */

    private var savedHeight = -1

    private fun getHeightStoreId(): String{
        return idPrefix + "SAVEDSTATE_HEIGHT"
    }

    /**
     * Applies a stored height once and then clears it, so later binds are not forced to it; -1 or
     * 0 is ignored.
     */
    open fun applyStoredState() {
        if (savedHeight > 0) {
            itemView.layoutParams.height = savedHeight
            savedHeight = -1
        }
    }

    open fun restoreState(state: Bundle?) {
        // state must be non-null; a missing key gives -1, which applyStoredState skips.
        savedHeight = state!!.getInt(getHeightStoreId(), -1)
    }

    open fun storeState(outState: Bundle?) {
        val height = itemView.measuredHeight
        // An unmeasured view (height 0) writes nothing and keeps any earlier savedHeight.
        if (height > 0) {
            savedHeight = height
            outState?.putInt(getHeightStoreId(), savedHeight)
        }
    }

    override fun unbindViewEntry() {
        super.unbindViewEntry()
        savedHeight = -1
        // Clears a fixed pixel height so a recycled holder does not carry it to the next entry.
        itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    companion object {
        private const val DEBUG = false
        private val TAG : String = AbstractPageLayoutItemHolder::class.java.simpleName
    }
}
