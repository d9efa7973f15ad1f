/*
 * Fills one list-style row of a page layout from the holder's current entry and the page layout
 * area's settings. Title, both subtitles, icon, arrow and divider each get a visibility in both
 * branches, so a reused row never keeps state from an earlier entry. Text spacers drop subtitles,
 * icon and arrow. The last section sets margins and the divider style from the area's list view
 * type, then requests a new layout.
 */
package com.vallenor.library.features.pagelayout

import android.graphics.PorterDuff
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.R
import com.vallenor.library.area.PageLayoutArea
import com.vallenor.library.databinding.GriditemListviewPageLayoutBinding
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.Icon
import com.vallenor.library.model.MenuItem
import com.vallenor.library.util.ThemeHelper

class PageLayoutListViewHolder(
    binding: GriditemListviewPageLayoutBinding,
    fragment: PageLayoutFragment,
    menuItemsAdapter: PageLayoutAdapter
) : AbstractPageLayoutItemHolder<GriditemListviewPageLayoutBinding>(
    binding,
    fragment,
    menuItemsAdapter,
) {
    companion object {
        private const val DEBUG = false
        private val TAG = PageLayoutListViewHolder::class.java.simpleName
    }
    var imageUrl: String? = null
    override fun bindViewEntry() {
        itemView.setBackgroundColor(entry.backgroundColor)

        val itemTitle = binding.itemTitle
        if (!entry.title.isNullOrBlank()) {
            binding.itemTitle.visibility = View.VISIBLE
            // The cast assumes every entry bound here is a MenuItem, and any other type throws
            // ClassCastException.
            applyTitleStyle(entry as MenuItem, itemTitle)
            // Clears any background drawable from the title view so the row's own color shows
            // through.
            itemTitle.setBackgroundResource(0)
        } else {
            itemTitle.visibility = View.GONE
        }

        val itemSubTitle1 = binding.itemSubTitle1
        // Spacers never show subtitles, even when subtitle text is set.
        if (entry.isTextSpacer) {
            itemSubTitle1.visibility = View.GONE
        } else {
            if ( !entry.subTitle1.isNullOrBlank()) {
                binding.itemSubTitle1.visibility = View.VISIBLE
                itemSubTitle1.text = entry.subTitle1
            } else {
                itemSubTitle1.visibility = View.GONE
            }
        }

        val itemSubTitle2 = binding.itemSubTitle2
        if (entry.isTextSpacer) {
            itemSubTitle2.visibility = View.GONE
        } else {
            if( !entry.subTitle2.isNullOrBlank()) {
                binding.itemSubTitle2.visibility = View.VISIBLE
                itemSubTitle2.text = entry.subTitle2
            } else {
                itemSubTitle2.visibility = View.GONE
            }
        }

        /*
            Icon configuration for the list view row.
         */
        if (pageLayoutArea.isDoNotDisplayIcons || entry.isTextSpacer) {
            binding.iconContainer.visibility = View.GONE
        } else {
            if (entry.icon != null) {
                binding.iconContainer.visibility = View.VISIBLE
                binding.icon.visibility = View.VISIBLE
                // SRC_IN keeps the icon's shape and replaces its color with the entry's iconColor.
                binding.icon.setImageDrawable(entry.icon!!.getDrawable(Icon.SIZE.PAGELAYOUT_LISTVIEW))
                binding.icon.setColorFilter(entry.iconColor, PorterDuff.Mode.SRC_IN)
            } else {
                binding.iconContainer.visibility = View.VISIBLE
                // INVISIBLE, unlike GONE, still reserves the icon's space, so text in rows without
                // an icon lines up with rows that have one.
                binding.icon.visibility = View.INVISIBLE
            }
        }

        /*
            Show arrow if the entry is clickable.
         */
        if( !entry.isTextSpacer && entry.gotoItemType != ClickTarget.GOTOITEMTYPE.None) {
            // The arrow appears only for non-spacer entries whose click target is not None, and it
            // is tinted like the icon.
            binding.arrow.visibility = View.VISIBLE
            binding.arrow.setColorFilter(entry.iconColor, PorterDuff.Mode.SRC_IN)
        } else {
            binding.arrow.visibility = View.GONE
        }

        /*
            Divider goes under the entry.
         */
        if(entry.isTextSpacer) {
            binding.divider.visibility = View.INVISIBLE
        } else {
            binding.divider.visibility = View.VISIBLE
            binding!!.divider.layoutParams!!.height = ThemeHelper.dipToPixels(0.5f).toInt()
            binding.divider.setBackgroundColor(entry.shadowColor)
        }

        // In button style, each row gets a bottom margin from a dimension resource and 3 dp side
        // padding with no bottom padding.
        if (pageLayoutArea.listViewType == PageLayoutArea.LISTVIEWTYPE.ButtonStyle) {
            val lp: RecyclerView.LayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            lp.bottomMargin = fragment.resources.getDimensionPixelSize(R.dimen.pagelayout_listview_button_item_margin)

            val horzPadding: Int = ThemeHelper.dipToPixels(3f).toInt()
            itemView.setPadding(horzPadding, itemView.paddingTop, horzPadding,0);
        } else {
            // Outside button style, a 1-pixel light gray divider replaces the shadow-colored one
            // set above, and spacers get it too. The bottom margin is reset to 0 so a reused row
            // does not keep a button-style margin.
            binding.divider.visibility = View.VISIBLE
            binding.divider.setBackgroundColor(fragment.resources.getColor(R.color.lightGray))
            binding.divider.layoutParams!!.height = 1
            val lp: RecyclerView.LayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            lp.bottomMargin = 0
        }

        // The new visibilities, margins and sizes take effect only after a layout pass on the
        // title, the row and the RecyclerView.
        itemTitle.requestLayout()
        itemView.requestLayout()
        (fragment as PageLayoutFragment).mRecyclerView.requestLayout()
    }
}
