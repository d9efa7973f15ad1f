/*
 * Binds a group entry whose area, looked up on the activity's church by the entry's area id, is an
 * AbstractFeedArea, showing its title bar with a complementary-colored title and a view-all button
 * handled by this holder. For such an area it keeps a VerticalPagerAdapter made from the list view
 * and the entry, replacing it only when the bound entry changes. Any other area logs a warning and
 * hides the title bar and list; with no church the views are left as they were.
 */
package com.vallenor.library.features.pagelayout

import android.util.Log
import android.view.View
import android.widget.TextView
import com.vallenor.library.R
import com.vallenor.library.area.AbstractFeedArea
import com.vallenor.library.databinding.GriditemFeaturedcontentVerticalPageLayoutBinding

class PageLayoutFeaturedContentVerticalHolder(binding: GriditemFeaturedcontentVerticalPageLayoutBinding, fragment: PageLayoutFragment, menuItemsAdapter: PageLayoutAdapter)
    : AbstractPageLayoutItemHolder<GriditemFeaturedcontentVerticalPageLayoutBinding>(binding, fragment, menuItemsAdapter) {

    companion object {
        private val TAG = PageLayoutFeaturedContentVerticalHolder::class.java.simpleName
        private const val DEBUG = false
    }

    private var pagerAdapter: VerticalPagerAdapter? = null

    var imageUrl: String? = null

    override fun bindViewEntry() {
        itemView.isClickable = false
        itemView.isEnabled = false
        val church = activity.church
        // With no church nothing is touched, so visibility and text from an earlier bind remain.
        if (church != null) {
            val area = church.getAreaById(entry.areaId)
            if (area is AbstractFeedArea<*, *>) {
                val groupInfo = entry.groupInfo
                itemView.setBackgroundColor(entry.backgroundColor)
                binding.titleBar.visibility = View.VISIBLE
                binding.list.visibility = View.VISIBLE

                val title = itemView.findViewById<TextView>(R.id.title)
                title.text = entry.title
                themeHelper.setComplementaryTextColor(entry.backgroundColor, title)

                binding.viewAllButton.visibility = View.VISIBLE
                binding.viewAllButton.setOnClickListener(this)
                themeHelper.setBackgroundShadowedColor(entry.backgroundColor, binding.viewAllButton)

                val list = binding.list

                // A new adapter is built on the first bind or for a different entry object;
                // rebinding the same entry keeps the existing one.
                if (pagerAdapter == null || pagerAdapter!!.item !== entry) {
                    pagerAdapter = VerticalPagerAdapter(activity, fragment, list, entry)
                }
            } else {
                Log.w(TAG, "Area with id: ${entry.areaId} is not a valid area for church id ${church.id}")
                binding.titleBar.visibility = View.GONE
                binding.list.visibility = View.GONE
            }
        }
    }

}
