package com.vallenor.library.navigation

import com.vallenor.library.ChurchActivity
import com.vallenor.library.area.AbstractArea

/**
 * Remembers under which first-level area (a bottom menu area) the user opened each other area, so
 * the bottom menu can keep the parent highlighted while a sub-area is shown.
 */
class NavigationManager(private val owner: ChurchActivity) {

    /** Area id to the id of the first-level area that was current when it was opened. */
    private val firstLevelByAreaId = mutableMapOf<String, String>()
    private var lastFirstLevel: AbstractArea? = null

    /**
     * The first-level area the user is in: the current area when it is a first-level one, else
     * the last first-level area that was current. Reading it records the current area under it.
     */
    val currentFirstLevel: AbstractArea?
        get() {
            // With no current area, nothing is recorded and the last first-level area is returned.
            val area = owner.currentArea ?: return lastFirstLevel
            if (area.isFirstLevelMenu) {
                lastFirstLevel = area
            } else {
                // putIfAbsent keeps the first parent an area was opened under. Nothing is recorded
                // before any first-level area has been current.
                lastFirstLevel?.let { firstLevelByAreaId.putIfAbsent(area.id, it.id) }
            }
            return lastFirstLevel
        }

    /** The id of the first-level area [areaId] belongs to, or null when none is known. */
    fun getFirstLevelForThis(areaId: String): String? {
        // This is read first so the current area is recorded before the map is looked up.
        val firstLevel = currentFirstLevel
        if (firstLevel != null && firstLevel.id == areaId) return areaId
        return firstLevelByAreaId[areaId]
    }
}
