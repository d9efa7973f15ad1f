/*
 * Describes a page-layout area whose menu items are loaded through the shared PageLayoutRepository
 * object, from a URL built from the church id. Its display options are held in mutable fields for
 * other code to fill: menu style, list style, icon hiding, banners, logo, background colour and
 * margin. Fragments are created on demand from the area's arguments. Each nested enum parses a
 * name leniently and falls back to a fixed default when the name is null or unknown.
 */
package com.vallenor.library.area

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea.FabAwareArea
import com.vallenor.library.features.pagelayout.PageLayoutFragment
import com.vallenor.library.features.pagelayout.PageLayoutRepository
import com.vallenor.library.model.Church
import com.vallenor.library.model.MenuItem
import com.vallenor.library.repository.FeedRepository

/**
 * The feed URL is the string resource formatted with church.id, so it is fixed once the area is
 * constructed.
 */
open class PageLayoutArea(church: Church, id: String) : AbstractFeedArea<MenuItem, PageLayoutFragment?>(church, AREA_TYPE, id, LibApplication.getInstance().getString(R.string.default_church_pagelayout_url, church.id)), FabAwareArea {
    /**
     * Unchecked cast of the shared PageLayoutRepository object to the generic type repository
     * must have.
     */
    override val repository: FeedRepository<AbstractBasicFeedArea<MenuItem>, MenuItem> = PageLayoutRepository as FeedRepository<AbstractBasicFeedArea<MenuItem>, MenuItem>
    var menuType = MENUTYPE.None
    var listViewType: LISTVIEWTYPE? = null
    var isDoNotDisplayIcons: Boolean = false
    var banners: List<MenuItem> = emptyList()
    override var navBarLogoURL: String? = null
    var backgroundScreenColor = 0
    var margin = 0
    /**
     * Builds a new fragment on every call, each with its own copy of arguments.
     */
    override fun getFragment(): PageLayoutFragment?
        = PageLayoutFragment.newInstance(this.arguments)

    override fun hasFragment(): Boolean {
        return true
    }

    override var isShowFloatingGiveButton: Boolean = false

    enum class MENUTYPE {
        None, Stacked, Square, Thumbnail, ListView, FeaturedContent;

        companion object {
            /**
             * Both exceptions are caught here: a null name fails at !! and a name matching no
             * constant fails in valueOf. So parse(null) and parse("Grid") both return None.
             * Matching is case-sensitive, so "stacked" also returns None.
             */
            fun parse(name: String?): MENUTYPE {
                var expected = None
                try {
                    expected = valueOf(name!!)
                } catch (e: Exception) {
                }
                return expected
            }
        }
    }

    enum class PAGEHEADERTYPE {
        Single, SplitPane, Slider;

        companion object {
            fun parse(name: String?): PAGEHEADERTYPE {
                var expected = Single
                try {
                    expected = valueOf(name!!)
                } catch (e: Exception) {
                }
                return expected
            }
        }
    }

    enum class LISTVIEWTYPE {
        Normal, ButtonStyle;

        companion object {
            fun parse(name: String?): LISTVIEWTYPE {
                // Unlike the other two parsers, the fallback here is the second constant,
                // ButtonStyle, not the first.
                var expected = ButtonStyle
                try {
                    expected = valueOf(name!!)
                } catch (e: Exception) {
                }
                return expected
            }
        }
    }

    companion object {
        const val AREA_TYPE = "pagelayout"
        private val TAG = PageLayoutArea::class.java.simpleName
        private const val DEBUG = false
    }
}
