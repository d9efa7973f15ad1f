package com.vallenor.library.navigation

import android.util.Log
import android.view.MenuItem
import android.view.View
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.ClickTarget
import com.vallenor.library.model.Icon
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

/**
 * The help class to manager the Botton Menu view in [ChurchActivity].
 * It takes care about changing the highlited Area when it is about an Area supported by the Botton Menu.
 */
class BottonMenuHelper: NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    companion object {
        private val TAG = BottonMenuHelper::class.java.simpleName
        private const val DEBUG: Boolean = false
    }
    private var mChurch: Church? = null
    private val mBottomNavigationView: BottomNavigationView
    private var previouslySelectedMenuItem: MenuItem? = null
    private val areasItems = mutableMapOf<AbstractArea, MenuItem>()
    private val itemsAreas = mutableMapOf<MenuItem, AbstractArea>()

    /**
     * Get the List of the MenuItem's means Areas for this Church (at most 5 first level areas)
     */
    private fun getAreas(church: Church): List<AbstractArea> {
        val areas = mutableListOf<AbstractArea>()
        for (area in church.areas) {
            if (area.isFirstLevelMenu) {
                areas.add(area)
                // The bottom bar has at most five buttons, so later first-level areas get no item.
                if (areas.size == 5) break
            }
        }
        return areas
    }

    /** The Church reference, could be null until it is defined */
    var church: Church?
        get() = mChurch
        set(church) {
            // Cleared so the next highlight is not skipped by the same-item check.
            previouslySelectedMenuItem = null
            mChurch = church
            church?.let {
                // Listeners are attached only once a church is set, because items map to its
                // areas.
                mBottomNavigationView.setOnItemSelectedListener(this)
                mBottomNavigationView.setOnItemReselectedListener(this)
                refreshChurch(it)
                owner.setTitle(it.homeArea)
            }
        }

    /** Reference to the ChurchActivity */
    private val owner: ChurchActivity
    /** Reference to the NavigationManager */
    private val navigationManager: NavigationManager

    constructor(owner: ChurchActivity, navigationManager: NavigationManager) {
        mBottomNavigationView = owner.findViewById<View>(R.id.menu) as BottomNavigationView
        this.owner = owner
        this.navigationManager = navigationManager
    }

    /**
     * An area can be highlighted when it shows its content inside the app
     */
    private fun isHighlable(area: AbstractArea?): Boolean {
        return when (area) {
            is AbstractArea.OptionalFragmentProviderArea<*> -> area.hasFragment()
            is AbstractArea.FragmentProviderArea<*> ->       true
            is ClickTarget -> area.gotoItemType == ClickTarget.GOTOITEMTYPE.WebUrl && !area.isUseExternalBrowser
            else -> false
        }
    }

    /**
     * Highlight the Menu Item of this [AbstractArea], or the one of its first level
     * [AbstractArea] when the area itself has no Menu Item.
     */
    private fun selectButtonArea(area: AbstractArea?) {
        if (area != null) {
            mBottomNavigationView.menu.setGroupCheckable(0, true, true)
            // try to find the corresponding item in the Map
            var menuItem = areasItems[area]
            if (menuItem == null) {
                // I have not it?
                // well I could select the father of this area, it work ONLY for 2 levels structure
                val firstLevelAreaId = navigationManager.getFirstLevelForThis(area.id)
                val areaFather = mChurch?.getAreaById(firstLevelAreaId)
                // Returns when the parent is unknown, is the area itself (so it already had no
                // item), or shows its content outside the app.
                if (areaFather == null || area == areaFather || !isHighlable(areaFather)) {
                    // really I have nothing...
                    return
                } else {
                    // am I have his father?
                    menuItem = areasItems[areaFather]
                    if (menuItem == null) {
                        // well... too bad
                        return
                    }
                }
            }
            // Stops re-selecting an item that is already highlighted, since changing the selection
            // calls onNavigationItemSelected and would load the area again.
            if (previouslySelectedMenuItem == menuItem) return // nothing to do (to avoid a loop)
            previouslySelectedMenuItem = menuItem
            // As the selection of the Menu Items will generate an implicit loading of the Area's you
            // have to check if it have to be selected before to select, instead of forcing the reselecting
            // each time I pass by an Area even from Behind.
            if (mBottomNavigationView.selectedItemId != menuItem.itemId) mBottomNavigationView.selectedItemId = menuItem.itemId
        } else {
            Log.w(TAG, "selectButtonArea() trying to select a NULL area!")
        }
    }

    fun highlightArea(area: AbstractArea) {
        // Nothing is highlighted until the navigation manager has a current first-level area.
        navigationManager.currentFirstLevel ?: return
        // Check If I have to highlight something before to constraint the logical of the app
        if (!isHighlable(area)) return

        selectButtonArea(area)
    }

    /**
     * Open the area of the selected Menu Item; when the area cannot be highlighted
     * the previous selection is restored
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // When the item is already the current selection, nothing is opened and true is returned.
        val retVal = if (previouslySelectedMenuItem != menuItem) {
            val area = itemsAreas[menuItem]
            if (isHighlable(area)) previouslySelectedMenuItem = menuItem
            else previouslySelectedMenuItem?.let { mBottomNavigationView.selectedItemId = it.itemId }
            // The result of opening the area decides whether the bar keeps the new item selected.
            owner.selectFirstLevelAreaFromBottom(area!!, null)
        } else true
        return retVal
    }

    /**
     * Override of onNavigationItemReselected check the area related by the selected elements and apply it
     */
    override fun onNavigationItemReselected(menuItem: MenuItem) {
        val item = itemsAreas[menuItem]
        owner.selectFirstLevelAreaFromBottom(item!!, null)
    }

    /**
     * Apply the settings from the Church to the bottom navigation view
     */
    fun refreshChurch(church: Church) {
        mChurch = church
        mBottomNavigationView.setBackgroundColor(church.tabBarBackgroundColor)
        mBottomNavigationView.setItemTextColor(church.tabBarTextColorSelector)
        mBottomNavigationView.setItemIconTintList(church.tabBarTextColorSelector)

        val menu = mBottomNavigationView.menu
        // itemsAreas is not cleared, so items reused across refreshes get overwritten with their
        // new area.
        areasItems.clear()
        var menuIndex = 0
        val areas = getAreas(church)
        var notItaliansLabels = true
        for (area in areas) {
            // set the label
            val menuItem = menu.getItem(menuIndex)
            // Surrounding spaces and control characters, everything at or below ' ', are trimmed
            // from the title.
            menuItem.setTitle(area.title!!.trim { it <= ' ' }.toString())
            // set the icon
            menuItem.icon = area.icon!!.getDrawable(Icon.SIZE.MENU_ITEM, church.tabBarIconColor)
            menuItem.isVisible = true
            areasItems[area] = menuItem
            itemsAreas[menuItem] = area
            // Stays true only while every title is empty; one real label keeps labels turned on.
            notItaliansLabels = notItaliansLabels && menuItem.title.isNullOrEmpty()
            menuIndex++
        }
        // not using the other buttons
        for (i in areas.size until menu.size()) {
            menu.getItem(i).isVisible = false
        }
        if (notItaliansLabels) {
            // I will not show them!
            mBottomNavigationView.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_UNLABELED
        }

        // highlight the current area, if there is one
        val deepIndex = owner.currentAreaIndex
        val currentArea = if (owner.currentArea != null) {
            owner.currentArea
        } else {
            // -1 means there is no current area, so nothing gets highlighted.
            if (deepIndex == -1) return
            church.areas[deepIndex]
        }
        highlightArea(currentArea!!)
    }

    /**
     *  Show or hide the menu
     */
    fun showMenu(show: Boolean) {
        // Returns early when the visibility already matches, so the view is not set again.
        if (mBottomNavigationView.visibility == View.VISIBLE && show) return
        if (mBottomNavigationView.visibility != View.VISIBLE && !show) return

        mBottomNavigationView.visibility = if(show)View.VISIBLE else View.GONE
    }
}
