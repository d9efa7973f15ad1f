/*
 * Defines the "more" area, which shows the More fragment. It also offers a default instance whose
 * title comes from resources and whose icon is a font glyph, and it always reports that it belongs
 * in the More menu.
 */
package com.vallenor.library.area

import com.vallenor.library.R
import com.vallenor.library.features.MoreFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.Icon

/**
 * The configuration of the More area.
 */
class MoreArea(church: Church?, id: String?) :
	AbstractArea(church!!, AREA_TYPE, id!!), AbstractArea.FragmentProviderArea<MoreFragment> {
		
		companion object {
			const val AREA_TYPE: String = "more"
			
			/**
			 * The area type doubles as the id of the default instance.
			 */
			@JvmStatic fun getDefault(church: Church): MoreArea {
				return MoreArea(church, AREA_TYPE).apply {
					title = church.context.getString(R.string.menu_more)
					icon = Icon.decode(ICON_CODE)
				}
			}
			
			private const val ICON_CODE = "fa:f0c9"
		}
		
		override fun getFragment(): MoreFragment = MoreFragment.newInstance(arguments)
		
		/**
		 * The getter ignores the stored value and always reads true. The setter still passes the
		 * value to the base class.
		 */
		override var isShowInMoreMenu: Boolean
			get() = true
			set(value) {
				super.isShowInMoreMenu = value
			}
	}
