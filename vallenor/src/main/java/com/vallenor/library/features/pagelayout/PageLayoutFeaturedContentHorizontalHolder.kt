/*
 * Shows a group entry as a titled horizontal RecyclerView of items, with an optional banner image
 * above it and an optional view-all button, and keeps the list's scroll state across saves.
 * bindViewEntry sizes each item from the banner width, builds a HorizontalPagerAdapter only when
 * the bound entry changes, and reuses the first RecycledViewPool it sees. storeState asks the
 * layout manager for its state and puts it in the bundle under an id-prefixed key; restoreState
 * takes it back into mSavedListState, and applyStoredState hands it to the layout manager once and
 * clears it. A bind clears any pending list state, so state restored before a bind is dropped.
 */
package com.vallenor.library.features.pagelayout

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallenor.library.Config
import com.vallenor.library.R
import com.vallenor.library.databinding.GriditemFeaturedcontentHorizontalPageLayoutBinding
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.view.recyclerView.HorizontalSpacingtemDecorator

class PageLayoutFeaturedContentHorizontalHolder(
        binding: GriditemFeaturedcontentHorizontalPageLayoutBinding,
        fragment: PageLayoutFragment,
        menuItemsAdapter: PageLayoutAdapter,
        savedInstanceState: Bundle?)
    : AbstractPageLayoutItemHolder<GriditemFeaturedcontentHorizontalPageLayoutBinding>(binding, fragment, menuItemsAdapter) {

    companion object {
        private val TAG = PageLayoutFeaturedContentHorizontalHolder::class.java.simpleName
        private const val DEBUG = false
    }

    /**
     * List state waiting for applyStoredState; null when nothing is pending.
     */
    private var mSavedListState: Parcelable? = null
    /**
     * The first bind keeps the RecyclerView's own pool; later binds give that same pool back to
     * the view.
     */
    private var mRecycledViewPool: RecyclerView.RecycledViewPool? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var horizontalAdapter: HorizontalPagerAdapter? = null

    /**
     * Built on first use, once fragment resources are reachable, and added to the RecyclerView
     * only while it has no decorations, so rebinding never stacks a second copy.
     */
    private val horizontalItemOffsetDecoration: RecyclerView.ItemDecoration by lazy { buildHorizontalItemOffsetDecoration() }

    private fun buildHorizontalItemOffsetDecoration(): RecyclerView.ItemDecoration {
        // Half the featured-content margin, then halved again: a 40 px margin gives 20 px and a
        // decorator built with 10.
        val itemDistance = fragment.resources.getDimensionPixelSize(R.dimen.pagelayout_featuredcontent_margin) / 2
        return HorizontalSpacingtemDecorator(itemDistance / 2)
    }

    private val recyclerStoreId: String
        get() = idPrefix + "SAVEDSTATE_RECYCLER"

    override fun applyStoredState() {
        // Both saved state and a layout manager are needed; only then does the base class apply
        // its state and the pending list state get consumed.
        if (mSavedListState != null && layoutManager != null) {
            layoutManager?.onRestoreInstanceState(mSavedListState)
            super.applyStoredState()
            mSavedListState = null
        }
    }

    override fun bindViewEntry() {
        super.bindViewEntry()
        // Any list state restored before this bind is dropped, so only state restored after it
        // reaches the layout manager.
        mSavedListState = null
        itemView.isClickable = false
        itemView.isEnabled = false
        val groupInfo = entry.groupInfo
        itemView.setBackgroundColor(entry.backgroundColor)

        val title = itemView.findViewById<TextView>(R.id.title)
        title.text = entry.title
        themeHelper.setComplementaryTextColor(entry.backgroundColor, title)

        // Entries limited to fewer than 500 items get the view-all button, with this holder as its
        // click listener; otherwise the button is INVISIBLE rather than GONE, so it still keeps
        // its space in the layout.
        if (groupInfo!!.maxItemsToDisplay < 500) {
            binding.viewAllButton.visibility = View.VISIBLE
            binding.viewAllButton.setOnClickListener(this)
            themeHelper.setBackgroundShadowedColor(entry.backgroundColor, binding.viewAllButton)
        } else {
            binding.viewAllButton.visibility = View.INVISIBLE
        }

        val horizontalViewPager = binding.horizontalViewPager
        // Kept for storeState and applyStoredState, which do nothing until this is set.
        layoutManager = horizontalViewPager.layoutManager
        if (mRecycledViewPool == null) {
            mRecycledViewPool = horizontalViewPager.recycledViewPool
        } else {
            horizontalViewPager.setRecycledViewPool(mRecycledViewPool)
        }

        val horizontalViewPagerLayoutParams = horizontalViewPager.layoutParams as LinearLayout.LayoutParams
        val cardMargin = fragment.resources.getDimensionPixelSize(R.dimen.pagelayout_featuredcontent_cards_margin)
        // Half the card margin: the top gap under the banner, subtracted from the item width, and
        // halved again inside the side padding.
        val byKMargin = cardMargin / 2

        if (entry.hasImageURL()) {
            binding.bannerContainer.visibility = View.VISIBLE
            horizontalViewPagerLayoutParams.topMargin = byKMargin
            Glide.with(fragment)
                    .load(entry.imageURL)
                    .placeholder(R.drawable.image_big_rounder_placeholder)
                    .transform(ThemeHelper.getCenterCropTransformation(), ThemeHelper.getBigRoundedCornersTransformation())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.banner)
        } else {
            binding.bannerContainer.visibility = View.GONE
            horizontalViewPagerLayoutParams.topMargin = 0
        }

        if (horizontalViewPager.itemDecorationCount == 0) {
            horizontalViewPager.addItemDecoration(horizontalItemOffsetDecoration)
        }

        // Items take 55% of the banner width; height is a 16:9 image plus the text area
        val itemWidth = ((Config.getBannerViewWidth(fragment.activity) * 0.55f) - byKMargin).toInt()
        // E.g. a 1000 px banner width and a 20 px cards margin give byKMargin 10, itemWidth 540
        // and ratioHeight 303.75; the text size dimension and 10 dp are then added and the sum
        // truncated.
        val ratioHeight = itemWidth * 9.0f / 16.0f
        val itemHeight = ((ratioHeight + fragment.resources.getDimensionPixelSize(R.dimen.pagelayout_featuredcontent_horizontal_text_size)) + ThemeHelper.dipToPixels(10.0f)).toInt()

        // A new adapter only when the entry object changes, and it is set on the view only if the
        // view holds a different one, so rebinding the same entry keeps the list's items and
        // position.
        if (horizontalAdapter?.item !== entry) {
            horizontalAdapter = HorizontalPagerAdapter(activity, fragment, entry, itemWidth, itemHeight)
        }
        if (horizontalViewPager.adapter != horizontalAdapter) {
            horizontalViewPager.adapter = horizontalAdapter
        }

        horizontalViewPagerLayoutParams.height = itemHeight
        horizontalViewPager.layoutParams = horizontalViewPagerLayoutParams
        horizontalViewPager.clipToPadding = false
        // Each side gets cardMargin minus a quarter of it (e.g. 20 - 5 = 15 px); with
        // clipToPadding off, items scroll into that padded area.
        horizontalViewPager.setPadding(cardMargin - (byKMargin / 2), 0, cardMargin - (byKMargin / 2), 0)
        horizontalViewPager.setHasFixedSize(true)
    }

    override fun restoreState(savedState: Bundle?) {
        // savedState must not be null; a missing key leaves nothing pending.
        mSavedListState = savedState!!.getParcelable(recyclerStoreId)
        super.restoreState(savedState)
    }

    override fun storeState(savedState: Bundle?) {
        // Before the first bind sets the layout manager, nothing is saved and the base class is
        // not called.
        if (layoutManager != null) {
            mSavedListState = layoutManager?.onSaveInstanceState()
            savedState?.putParcelable(recyclerStoreId, mSavedListState)
            super.storeState(savedState)
        }
    }

}
