/*
 * AreaIndex keeps a church's areas in display order, next to two lookup maps: one from type and
 * type aliases to lists of areas, and one from id and id aliases to a single area. addArea and
 * deleteArea keep the list and both maps in step, and moveArea is a delete followed by an add. The
 * first added area that is not an external-browser LinkArea becomes the home area. getAreaById
 * also resolves a few composed paths through the church.
 */
package com.vallenor.library.model

import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.LinkArea

class AreaIndex(private val church: Church) {

    val areas: MutableList<AbstractArea?> = ArrayList()

    /**
     * Several areas may share a type, and getAreaByType returns the first one added under it.
     */
    private val areasByType = HashMap<String, ArrayList<AbstractArea?>>()
    private val areasById = HashMap<String, AbstractArea>()
    /**
     * This stays true until clear, so deleting the home area does not choose a new one.
     */
    private var homeAreaSet = false

    fun getAreas(classs: Class<*>): MutableList<AbstractArea?> {
        val result: MutableList<AbstractArea?> = ArrayList()
        for (area: AbstractArea? in areas) {
            if (classs.isInstance(area)) {
                result += area
            }
        }
        return result
    }

    private fun getTypeList(type: String): ArrayList<AbstractArea?> {
        if (areasByType[type] == null) {
            areasByType[type] = ArrayList<AbstractArea?>()
        }
        return areasByType[type]!!
    }

    fun addArea(area: AbstractArea?, index: Int) {
        if (!homeAreaSet) {
            // For example, if an external-browser LinkArea is added first, it is skipped and the
            // next area added becomes home.
            if (area !is LinkArea || !area.isUseExternalBrowser) {
                homeAreaSet = true
                area!!.setHomeArea()
            }
        }
        // A negative index appends, and any other index must lie within 0..size or add throws.
        val i: Int = if (index < 0) areas.size else index
        areas.add(i, area)
        getTypeList(area!!.type).add(area)
        for (typeAlias: String in area.areaTypeAlias) {
            getTypeList(typeAlias).add(area)
        }
        // A later area with the same id or alias replaces the earlier map entry.
        areasById[area.id] = area
        for (idAlias: String in area.idAlias) {
            areasById[idAlias] = area
        }
    }

    fun clear() {
        areas.clear()
        areasByType.clear()
        areasById.clear()
        homeAreaSet = false
    }

    fun deleteArea(area: AbstractArea) {
        areas.remove(area)
        areasById.remove(area.id)
        for (idAlias: String in area.idAlias) {
            areasById.remove(idAlias)
        }
        val areaType = areasByType[area.type]
        if (areaType != null) {
            // When this area is the only entry, the whole key is dropped, so no empty list is left
            // for getAreaByType to index.
            if (areaType.size > 1) {
                areaType.remove(area)
            } else {
                areasByType.remove(area.type)
            }
        }
        for (typeAlias: String in area.areaTypeAlias) {
            val areaAliasType = areasByType[typeAlias]
            if (areaAliasType != null) {
                if (areaAliasType.size > 1) {
                    areaAliasType.remove(area)
                } else {
                    areasByType.remove(typeAlias)
                }
            }
        }
    }

    fun <ABT : AbstractArea?> getAllAreaByType(type: String?): List<ABT?> {
        val _areasByType = if (type != null) areasByType[type] else null
        return if (_areasByType != null) {
            // This returns a copy, so callers cannot change the index's own list.
            _areasByType.clone() as List<ABT>
        } else {
            emptyList<ABT>()
        }
    }

    fun <ABI : AbstractArea?> getAreaById(deepPath: String?): ABI? {
        if (deepPath == null) return null
        // an app URL is reduced to its area id first
        val idPath: String? = ClickTarget.Companion.getAreaIdFromAppUrl(deepPath)
        val path: String = idPath ?: deepPath
        val area: AbstractArea? = areasById[path]
        if (area != null) {
            return area as? ABI
        }
        // For example, "appfeed/serieslist/X/series/Y" splits into five parts and returns series Y
        // of list X, while "livestream/X" returns that livestream's direct area.
        val parts: Array<String> = path.split("/".toRegex()).toTypedArray()
        if (parts.size == 2) {
            if ("livestream" == parts[0]) {
                val liveArea = church.getLiveStream(parts[1])
                return liveArea?.getDirectArea(church) as? ABI
            }
        } else if (parts.size > 2) {
            if ("appfeed" == parts[0]) {
                if ("serieslist" == parts[1]) {
                    if (parts.size == 3) {
                        return church.getSermonSeriesListArea(parts[2]) as? ABI
                    } else if (parts.size == 5) {
                        if ("series" == parts[2]) {
                            val list = church.getSermonSeriesListArea(parts[3])
                            return list?.getSermonSerieByDirectId(parts[4]) as? ABI
                        }
                    }
                }
            }
        }
        return null
    }

    fun <ABT : AbstractArea?> getAreaByType(type: String?): ABT? {
        return if (type == null || areasByType[type] == null) {
            null
        } else areasByType[type]!![0] as? ABT
    }

    fun getAreaIndexByType(type: String): Int {
        return areas.indexOf(getAreaByType<AbstractArea?>(type))
    }

    fun moveArea(area: AbstractArea, index: Int) {
        deleteArea(area)
        // After deleteArea the list is one shorter, so -1 appends at the new end.
        addArea(area, if (index == -1) areas.size else index)
    }

    companion object {
        private val TAG = AreaIndex::class.java.simpleName
    }
}
