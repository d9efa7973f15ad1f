/*
 * Binds a sermon series entry into a generic image-and-title list row and offers a delete action
 * through the row's long-press context menu. bindViewEntry fills the views from entry, then
 * registers this holder as the item view's context menu listener, so onCreateContextMenu can only
 * be reached after a bind.
 */
package com.vallenor.library.features.sermonseries

import android.view.ContextMenu
import android.view.View
import com.vallenor.library.R
import com.vallenor.library.area.SermonSeriesArea
import com.vallenor.library.databinding.ListitemGenericImageTitleBinding
import com.vallenor.library.features.common.AreaItemHolder

class SermonSeriesListItemHolder(binding: ListitemGenericImageTitleBinding, fragment: SermonSeriesListFragment) :
	AreaItemHolder<SermonSeriesArea, ListitemGenericImageTitleBinding, SermonSeriesListAdapter, SermonSeriesListFragment>(binding, fragment),
	View.OnCreateContextMenuListener {
	
	override fun bindViewEntry() {
		
		// Uses squareImageURL when imageURL is null or blank; that fallback can itself be null and
		// is passed to loadImage as is.
		val imageUrl: String? =
			if (entry!!.imageURL.isNullOrBlank()) {
				entry!!.squareImageURL
			} else {
				entry!!.imageURL
			}
		loadImage(fragment, imageUrl, binding.itemImage)
		binding.itemTitle.text = entry!!.title
		// A null or blank summary hides the description row entirely instead of showing an empty
		// line.
		if (entry!!.summary.isNullOrBlank()) {
			binding.itemDescription.visibility = View.GONE
		} else {
			binding.itemDescription.visibility = View.VISIBLE
			binding.itemDescription.text = entry!!.summary
		}
		//Setup context menu listener
		itemView.setOnCreateContextMenuListener(this)
		
	}
	
	
	override fun onCreateContextMenu(
		menu: ContextMenu?,
		v: View?,
		menuInfo: ContextMenu.ContextMenuInfo?
	) {
		// The adapter position is passed as the group id, so the code handling the selected item
		// can tell which row was long-pressed.
		menu?.add(bindingAdapterPosition, R.id.menu_sermonserielist_item_delete, 0, R.string.menu_sermonserieslist_item_delete)
	}
	
	companion object {
		private val TAG = SermonSeriesListItemHolder::class.java.simpleName
		private const val DEBUG = false
	}
}
