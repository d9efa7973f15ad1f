/*
 * Binds one square grid cell: spacing from the area's margin, an optional title, and an image
 * loaded with Glide. Half the margin pads the RecyclerView's sides and half sets each cell's side
 * margins.
 */
package com.vallenor.library.features.pagelayout

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vallenor.library.R
import com.vallenor.library.databinding.GriditemSquarePageLayoutBinding
import com.vallenor.library.model.MenuItem

class PageLayoutSquareHolder(
    binding: GriditemSquarePageLayoutBinding,
    fragment: PageLayoutFragment,
    menuItemsAdapter: PageLayoutAdapter
) : AbstractPageLayoutItemHolder<GriditemSquarePageLayoutBinding>(
    binding,
    fragment,
    menuItemsAdapter,
) {
    companion object {
        private const val DEBUG = false
        private val TAG = PageLayoutSquareHolder::class.java.simpleName
    }
    var imageUrl: String? = null
    override fun bindViewEntry() {
        // With a margin of 10, padding is 5. Neighbouring cells then sit 10 apart, edge cells sit
        // 10 from the edge, and rows sit 10 apart through the top margin. A margin of 7 gives
        // padding of 3 because of integer division.
        val itemSquareMargin: Int = pageLayoutArea.margin
        val padding = itemSquareMargin / 2
        (fragment as PageLayoutFragment).mRecyclerView.setPadding(padding, 0, padding, 0)

        val lp: GridLayoutManager.LayoutParams = itemView.layoutParams as GridLayoutManager.LayoutParams
        lp.leftMargin = padding
        lp.rightMargin = padding
        lp.topMargin = itemSquareMargin
        lp.bottomMargin = 0
        itemView.layoutParams = lp

        if (entry.title.isNullOrBlank() == false) {
            binding.itemTitle.visibility = View.VISIBLE
            val menuItem = entry as MenuItem
            applyTitleStyle(menuItem, binding!!.itemTitle)
        } else {
            binding!!.itemTitle.visibility = View.GONE
        }

        if (entry.hasImageURL()) {
            binding!!.itemImage.visibility = View.VISIBLE
            // Glide ties the load to the fragment's lifecycle, shows the placeholder while
            // loading, and crops the image to fill the cell.
            Glide
                .with(fragment!!)
                .load(entry.imageURL)
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding!!.itemImage)
        } else {
            // INVISIBLE still reserves the image's space in the cell.
            binding!!.itemImage.visibility = View.INVISIBLE
        }

        binding!!.itemImage.requestLayout()
        binding!!.itemTitle.requestLayout()
        itemView.requestLayout()
    }
}
