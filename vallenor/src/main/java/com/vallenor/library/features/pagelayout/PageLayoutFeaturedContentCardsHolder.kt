/*
 * Shows a group entry as a row of card views placed directly in a WrapHeightLinearLayout inside a
 * horizontal scroll container, and keeps that container's scroll offset across state saves.
 * bindViewEntry sets the title and top padding, builds one card holder per child of the entry's
 * group when the entry differs from the one the current CardsPagerAdapter was made for, then
 * rebinds and re-adds every holder. storeState copies the scroll offset into mSavedScrollPosition
 * and the bundle under an id-prefixed key, restoreState reads it back, and applyStoredState
 * scrolls to it once and then sets -1 so later calls do nothing.
 */
package com.vallenor.library.features.pagelayout

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.vallenor.library.databinding.GriditemFeaturedcontentCardsPageLayoutBinding
import com.vallenor.library.features.pagelayout.CardsPagerAdapter.CardViewHolder
import com.vallenor.library.model.MenuItem
import com.vallenor.library.util.ThemeHelper

class PageLayoutFeaturedContentCardsHolder(
        binding: GriditemFeaturedcontentCardsPageLayoutBinding,
        fragment: PageLayoutFragment,
        menuItemsAdapter: PageLayoutAdapter,
        savedInstanceState: Bundle?)
    : AbstractPageLayoutItemHolder<GriditemFeaturedcontentCardsPageLayoutBinding>(binding, fragment, menuItemsAdapter) {

    companion object {
        private val TAG = PageLayoutFeaturedContentCardsHolder::class.java.simpleName
        private const val DEBUG = false
    }

    /**
     * Set from the binding on each bind; storeState treats null as no bind having happened yet and
     * saves nothing.
     */
    private var mLinearLayout: WrapHeightLinearLayout? = null
    /**
     * Card holders kept between binds of the same entry so their views are reused rather than
     * inflated again.
     */
    private val mViewHolders = mutableListOf<CardViewHolder>()
    private var pagerAdapter: CardsPagerAdapter? = null
    /**
     * Horizontal scroll offset in pixels waiting to be applied; -1 means nothing is pending, and
     * the initial 0 makes the first applyStoredState scroll to the start.
     */
    private var mSavedScrollPosition: Int = 0

    var imageUrl: String? = null

    /**
     * Read once at construction, before setTopPadding changes the padding, so it stays the base
     * for every later bind.
     */
    private val baseTopPadding: Int = binding.root.paddingTop

    private val scrollPositionStoreId: String
        get() = idPrefix + "SAVEDSTATE_SCROLL_POSITION"

    private fun setTopPadding(root: View, topPadding: Int) {
        // Adds the given dp to the layout's original top padding, so repeated binds give the same
        // result; with 0 it only adds the rounded result of converting 0 dp.
        root.setPadding(root.paddingLeft, baseTopPadding + ThemeHelper.dipToPixels(topPadding).toInt(), root.paddingRight, root.paddingBottom)
    }

    override fun applyStoredState() {
        super.applyStoredState()
        if (mSavedScrollPosition >= 0) {
            binding.cardsScroll.scrollTo(mSavedScrollPosition, 0)
            mSavedScrollPosition = -1
        }
    }

    override fun bindViewEntry() {
        super.bindViewEntry()
        mLinearLayout = binding.cardsViewPager
        itemView.isClickable = false
        itemView.isEnabled = false
        val groupInfo = entry.groupInfo
        itemView.setBackgroundColor(entry.backgroundColor)

        if (!entry.title.isNullOrBlank()) {
            binding.title.visibility = View.VISIBLE
            binding.title.text = entry.title
            val root = binding.root
            setTopPadding(root, 0)
            themeHelper.setComplementaryTextColor(entry.backgroundColor, binding.title)
        } else {
            binding.title.visibility = View.GONE
            val root = binding.root
            setTopPadding(root, 3)
        }

        // Card views are rebuilt only when the bound entry changes
        if (pagerAdapter?.item !== entry) {
            mLinearLayout!!.resetMeasures()
            pagerAdapter = CardsPagerAdapter(activity, fragment as PageLayoutFragment, entry as MenuItem)
            // Each old card view is detached from its current parent before the holders are
            // dropped.
            for (cardViewHolder in mViewHolders) {
                (cardViewHolder.itemView.parent as ViewGroup).removeView(cardViewHolder.itemView)
            }
            mViewHolders.clear()

            // One holder per child in the group, e.g. a childrenCount of 4 gives four holders;
            // groupInfo must be non-null here.
            for (i in 0 until entry.groupInfo!!.childrenCount) {
                mViewHolders += pagerAdapter!!.onCreateViewHolder(mLinearLayout!!)
            }
        }
        // The layout is cleared and refilled on every bind, so holders kept from an earlier bind
        // are bound again in order with indexes 0, 1, 2 and so on.
        mLinearLayout!!.removeAllViews()

        var i = 0
        for (viewHolder in mViewHolders) {
            viewHolder.bindCard(entry as MenuItem?, i++)
            mLinearLayout!!.addView(viewHolder.itemView)
        }

    }

    override fun restoreState(savedState: Bundle?) {
        super.restoreState(savedState)
        // A missing key gives 0, i.e. scroll to the start; savedState must not be null.
        mSavedScrollPosition = savedState!!.getInt(scrollPositionStoreId, 0)
    }

    override fun storeState(savedState: Bundle?) {
        super.storeState(savedState)

        if (mLinearLayout != null) {
            // The offset is also kept in the field, so a later applyStoredState without a restore
            // returns to the same position.
            mSavedScrollPosition = binding.cardsScroll.scrollX
            savedState?.putInt(scrollPositionStoreId, mSavedScrollPosition)
        }
    }

}
