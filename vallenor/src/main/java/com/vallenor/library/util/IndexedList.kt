/*
 * An ArrayList of items with ids that keeps an id-to-item map so getById avoids a scan. Every add
 * path first rejects ids already in the map, then registers each element through
 * updateSecondaryIndexes, which subclasses can extend. Single removals drop the id directly. Bulk
 * removals prune the map to the values still in the list. isLoaded and lastUpdate carry load
 * state. Adding marks the list loaded, and clear() resets both.
 */
package com.vallenor.library.util

import com.vallenor.library.repository.ListResult

import java.util.Date
import java.util.LinkedHashMap

open class IndexedList<T : IdentifiedItem> : ArrayList<T>() {
    companion object {
        private const val DEBUG = false
        private val TAG = IndexedList::class.java.simpleName
    }

    /**
     * Becomes true after any add or ListResult load, even an empty one. Only clear() sets it back
     * to false.
     */
    var isLoaded = false
    var lastUpdate : Date? = null

    /**
     * Insertion-ordered map from id to element. It must stay in step with the list contents.
     */
    private val indexById : MutableMap<String, T> = LinkedHashMap()

    /**
     * Every id is checked before any is indexed, so a rejected batch leaves the map unchanged. Ids
     * repeated inside elements itself pass the check, and the later element ends in the map.
     */
    protected open fun checkNoDuplicateIds(elements : Collection<T>) {
        elements.forEach {
            if (indexById.containsKey(it.id)) {
                throw IllegalArgumentException("Element with key ${it.id} already exists")
            }
        }
        elements.forEach {
            updateSecondaryIndexes(it)
        }
        isLoaded = true
    }

    protected open fun checkNotDuplicate(element : T) {
        if (indexById.containsKey(element.id)) {
            throw IllegalArgumentException("Element with key ${element.id} already exists")
        }
        updateSecondaryIndexes(element)
        isLoaded = true
    }

    protected open fun pruneIndex() {
        // Removes map entries whose element is no longer equal to any list element. This costs a
        // list scan per entry.
        indexById.values.retainAll(this)
    }

    override fun add(index: Int, element: T) {
        checkNotDuplicate(element)
        super.add(index, element)
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        checkNoDuplicateIds(elements)
        return super.addAll(index, elements)
    }

    override fun contains(element: T): Boolean = super.contains(element)

    override fun indexOf(element: T): Int = super.indexOf(element)

    override fun lastIndexOf(element: T): Int = super.lastIndexOf(element)

    override fun removeAt(index: Int): T {
        val item = get(index)
        indexById.remove(item.id)
        return super.removeAt(index)
    }

    /**
     * The replaced element's id is dropped from the index, and the new id is not checked for duplicates.
     */
    override fun set(index: Int, element: T): T {
        indexById.remove(get(index).id)
        updateSecondaryIndexes(element)
        return super.set(index, element)
    }

    override fun add(element: T): Boolean {
        checkNotDuplicate(element)
        return super.add(element)
    }

    override fun addAll(elements: Collection<T>): Boolean {
        checkNoDuplicateIds(elements)
        return super.addAll(elements)
    }

    /**
     * An element whose id is not in the map is not removed, even if an equal element is in the
     * list.
     */
    override fun remove(element: T): Boolean {
        return if (indexById.containsKey(element.id)) {
            indexById.remove(element.id)
            super.remove(element)
        } else {
            false
        }
    }

    override fun clear() {
        super.clear()
        indexById.clear()
        isLoaded = false
        lastUpdate = null
    }

    fun getById(id: String): T? = indexById[id]

    override val size: Int get() = super.size

    override fun removeAll(elements: Collection<T>): Boolean {
        val removed = super.removeAll(elements)
        pruneIndex()
        return removed
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
        pruneIndex()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun removeWithId(id : String) {
        remove(indexById[id])
    }

    /**
     * clear() runs first, so a null other leaves an empty, unloaded list. The copied isLoaded is
     * then set to true by addAll, because checkNoDuplicateIds marks the list loaded even for an
     * empty collection.
     */
    fun restoreFrom(other: IndexedList<T>?) {
        clear()
        other?.let {
            isLoaded = it.isLoaded
            lastUpdate = it.lastUpdate
            addAll(it)
        }
    }

    /**
     * Appends the items when present, then takes lastUpdate from lastUdated. The list is marked
     * loaded even when items is null.
     */
    fun addAll(newData : ListResult<T>) {
        newData.items?.let {
            addAll(it)
        }
        lastUpdate = newData.lastUdated
        isLoaded = true
    }

    /**
     * Same as the ListResult addAll, but it replaces the contents instead of appending.
     */
    fun setAll(newData: ListResult<T>) {
        clear()
        newData.items?.let {
            addAll(it)
        }
        lastUpdate = newData.lastUdated
        isLoaded = true
    }

    /**
     * Every add and set path goes through here. An override that skips super leaves getById unable
     * to find the element.
     */
    protected open fun updateSecondaryIndexes(element: T) {
        indexById[element.id] = element
    }
}
