/*
 * Fills one thumbnail row from the bound entry, which must be a MenuItem. Each title, subtitle,
 * image and arrow view is shown only when the item has content for it and is set to GONE
 * otherwise, so a recycled row never keeps views from its previous entry. The card background, the
 * arrow tint and the divider all take their colors from the item. The image is loaded through
 * Glide, tied to the fragment, with center crop, small rounded corners, a placeholder and a cross
 * fade.
 */
package com.vallenor.library.features.pagelayout

import android.graphics.PorterDuff
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallenor.library.R
import com.vallenor.library.databinding.GriditemThumbnailPageLayoutBinding
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.MenuItem
import com.vallenor.library.util.ThemeHelper

/**
 * Binds a page-layout entry as a row with a thumbnail image, the title, up to two subtitles and
 * an arrow when the entry leads somewhere.
 */
class PageLayoutThumbnailHolder(
    binding: GriditemThumbnailPageLayoutBinding,
    fragment: PageLayoutFragment,
    menuItemsAdapter: PageLayoutAdapter
) : AbstractPageLayoutItemHolder<GriditemThumbnailPageLayoutBinding>(
    binding,
    fragment,
    menuItemsAdapter,
) {
    companion object {
        private const val DEBUG = false
        private val TAG = PageLayoutThumbnailHolder::class.java.simpleName
    }

    override fun bindViewEntry() {
        // The cast throws ClassCastException if this holder is bound to an entry that is not a
        // MenuItem, so only MenuItem entries may reach this view type.
        val menuItem = entry as MenuItem
        binding.cardContent.setBackgroundColor(menuItem.backgroundColor)

        if (!menuItem.title.isNullOrBlank()) {
            binding.itemTitle.visibility = View.VISIBLE
            applyTitleStyle(menuItem, binding.itemTitle)
            // Removes any background resource from the title view after styling, so the card's
            // background color shows behind the text.
            binding.itemTitle.setBackgroundResource(0)
        } else {
            binding.itemTitle.visibility = View.GONE
        }

        // Null and blank subtitles are both treated as missing; for example, "  " hides the view
        // just as null does.
        if (!menuItem.subTitle1.isNullOrBlank()) {
            binding.itemSubTitle1.visibility = View.VISIBLE
            binding.itemSubTitle1.text = menuItem.subTitle1
        } else {
            binding.itemSubTitle1.visibility = View.GONE
        }

        if (!menuItem.subTitle2.isNullOrBlank()) {
            binding.itemSubTitle2.visibility = View.VISIBLE
            binding.itemSubTitle2.text = menuItem.subTitle2
        } else {
            binding.itemSubTitle2.visibility = View.GONE
        }

        if (menuItem.hasImageURL()) {
            binding.itemImage.visibility = View.VISIBLE
            Glide
                .with(fragment)
                .load(menuItem.imageURL)
                .transform(ThemeHelper.getCenterCropTransformation(), ThemeHelper.getSmallRoundedCornersTransformation())
                .placeholder(R.drawable.image_small_rounder_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.itemImage)
        } else {
            binding.itemImage.visibility = View.GONE
        }

        // The arrow is shown for every click target except None. SRC_IN keeps only the arrow's
        // shape and fills it with iconColor.
        if (menuItem.gotoItemType != ClickTarget.GOTOITEMTYPE.None) {
            binding.arrow.visibility = View.VISIBLE
            binding.arrow.setColorFilter(menuItem.iconColor, PorterDuff.Mode.SRC_IN)
        } else {
            binding.arrow.visibility = View.GONE
        }

        // The divider line is painted with the item's shadowColor, not with a fixed theme color.
        binding.divider.setBackgroundColor(menuItem.shadowColor)
    }
}
