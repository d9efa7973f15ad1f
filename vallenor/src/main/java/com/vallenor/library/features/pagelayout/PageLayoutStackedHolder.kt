/*
 * Binds a page-layout menu item as a stacked tile. It sets the background colour, a height
 * computed from the tile size and the banner width, an optional styled title with a shadow, an
 * icon sized for the tile, and an image loaded with Glide. The column span is set by the adapter,
 * so this holder sets only the height.
 */
package com.vallenor.library.features.pagelayout

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallenor.library.Config
import com.vallenor.library.R
import com.vallenor.library.databinding.GriditemStackedPageLayoutBinding
import com.vallenor.library.model.Icon
import com.vallenor.library.model.MenuItem

/**
 * Binds a page-layout entry as a stacked tile: the tile's width follows its size (a share of the
 * six-column grid, see [PageLayoutAdapter.getItemSpan]) and its height the tile shape.
 */
class PageLayoutStackedHolder(
    binding: GriditemStackedPageLayoutBinding,
    fragment: PageLayoutFragment,
    menuItemsAdapter: PageLayoutAdapter
) : AbstractPageLayoutItemHolder<GriditemStackedPageLayoutBinding>(
    binding,
    fragment,
    menuItemsAdapter,
) {
    companion object {
        private const val DEBUG = false
        private val TAG = PageLayoutStackedHolder::class.java.simpleName

        /**
         * Height of a tile for a list [width] wide.
         */
        fun getTileHeight(size: MenuItem.STACKEDTILESIZE?, width: Int): Int = when (size) {
            // Example for a banner width of 1080: Full and Half are 270 high, Third and
            // FullThirdTall 360, HalfSquare and FullHalfTall 540, and Feature 1080 * 9 / 16 = 607.
            MenuItem.STACKEDTILESIZE.Full -> width / 4
            MenuItem.STACKEDTILESIZE.Third -> width / 3
            MenuItem.STACKEDTILESIZE.HalfSquare -> width / 2
            MenuItem.STACKEDTILESIZE.Feature -> width * 9 / 16
            MenuItem.STACKEDTILESIZE.FullHalfTall -> width / 2
            MenuItem.STACKEDTILESIZE.FullThirdTall -> width / 3
            // A missing size is treated as Half.
            null, MenuItem.STACKEDTILESIZE.Half -> width / 4
        }

        /**
         * All full-width tiles share one icon size, and a missing size takes the half size.
         */
        private fun getIconSize(size: MenuItem.STACKEDTILESIZE?): Icon.SIZE = when (size) {
            MenuItem.STACKEDTILESIZE.Full, MenuItem.STACKEDTILESIZE.FullHalfTall, MenuItem.STACKEDTILESIZE.FullThirdTall -> Icon.SIZE.PAGELAYOUT_STACKED_FULL
            MenuItem.STACKEDTILESIZE.Third -> Icon.SIZE.PAGELAYOUT_STACKED_THIRD
            MenuItem.STACKEDTILESIZE.Feature -> Icon.SIZE.PAGELAYOUT_STACKED_FEATURE
            null, MenuItem.STACKEDTILESIZE.Half, MenuItem.STACKEDTILESIZE.HalfSquare -> Icon.SIZE.PAGELAYOUT_STACKED_HALF
        }
    }

    override fun bindViewEntry() {
        val menuItem = entry as MenuItem
        itemView.setBackgroundColor(menuItem.backgroundColor)

        val lp = itemView.layoutParams
        if (lp != null) {
            // The height is set on every bind, since a recycled view may still carry the height of
            // a tile of another size.
            lp.height = getTileHeight(menuItem.stackedTileSize, Config.getBannerViewWidth(fragment.activity))
            itemView.layoutParams = lp
        }

        if (!menuItem.title.isNullOrBlank()) {
            binding.itemTitle.visibility = View.VISIBLE
            applyTitleStyle(menuItem, binding.itemTitle)
            if (menuItem.showTextDropShadow) {
                // Radius 4 with a 2-pixel downward offset; the zero radius in the else branch
                // clears a shadow left from an earlier bind.
                binding.itemTitle.setShadowLayer(4f, 0f, 2f, menuItem.textDropShadowColor)
            } else {
                binding.itemTitle.setShadowLayer(0f, 0f, 0f, 0)
            }
        } else {
            binding.itemTitle.visibility = View.GONE
        }

        val icon = menuItem.icon
        // The area's isDoNotDisplayIcons hides icons on every tile of the area, whatever the item
        // has.
        if (pageLayoutArea.isDoNotDisplayIcons || icon == null) {
            binding.icon.visibility = View.GONE
        } else {
            binding.icon.visibility = View.VISIBLE
            binding.icon.setImageDrawable(icon.getDrawable(getIconSize(menuItem.stackedTileSize)))
        }

        // INVISIBLE keeps the tile's space when there is no image, so the grid stays regular.
        if (menuItem.hasImageURL()) {
            binding.itemImage.visibility = View.VISIBLE
            Glide
                .with(fragment)
                .load(menuItem.imageURL)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.itemImage)
        } else {
            binding.itemImage.visibility = View.INVISIBLE
        }
    }
}
