package com.vallenor.library.model

/**
 * How a page-layout tile shows the featured content of its group: as cards, a horizontal strip
 * or a vertical list, and which entries it holds.
 */
class MenuItemGroupInfo {

    enum class GROUPTYPE {
        Vertical, Horizontal, Cards;

        companion object {
            /**
             * The type with that name, ignoring case; unknown or missing names give null.
             */
            @JvmStatic
            fun parse(name: String?): GROUPTYPE? {
                // Unlike the MenuItem enums, there is no default here: a missing or unknown type
                // stays null. Example: "cards" gives Cards.
                if (name.isNullOrBlank()) return null
                val trimmed = name.trim()
                return values().firstOrNull { it.name.equals(trimmed, ignoreCase = true) }
            }
        }
    }

    var groupType: GROUPTYPE? = null
    var showTitle = false
    var showDate = false
    var maxItemsToDisplay = 0
    var placeholderImgUrl: String? = null

    /**
     * children exposes this same list, so additions and clears show in it at once.
     */
    private val childrenList: MutableList<RecentEntry> = ArrayList()

    /**
     * The entries shown in the group, in order; the list is live.
     */
    val children: List<RecentEntry>
        get() = childrenList

    val childrenCount: Int
        get() = childrenList.size

    fun addChildren(child: RecentEntry) {
        childrenList.add(child)
    }

    fun clearChildren() {
        childrenList.clear()
    }
}
