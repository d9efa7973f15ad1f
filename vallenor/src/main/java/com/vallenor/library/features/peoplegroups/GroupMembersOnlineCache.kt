package com.vallenor.library.features.peoplegroups

/**
 * In-memory cache for group member presence information
 */
object GroupMembersOnlineCache {

    /**
     * The set holds only members currently online, and absence means offline. It is a plain set
     * with no synchronization, so access is expected from one thread.
     */
    private val membersPresenceCache: MutableSet<String> = mutableSetOf()

    /**
     * Set if member identified by [memberId] is marked as [isOnline] or not
     */
    fun setOnline(memberId: String, isOnline: Boolean) {
        if (isOnline) {
            membersPresenceCache.add(memberId)
        } else {
            // Removing an id that is not present is a no-op.
            membersPresenceCache.remove(memberId)
        }
    }

    /**
     * Sets whole list of [membersIds] as online members
     */
    fun setOnline(membersIds: List<String>) {
        // The list replaces the whole state rather than merging into it. An empty list marks
        // everyone offline, and duplicate ids collapse.
        membersPresenceCache.clear()
        membersPresenceCache.addAll(membersIds)
    }

    /**
     * Clears out the entire member cache
     */
    fun clear() {
        membersPresenceCache.clear()
    }

    /**
     * Checks if member identified by [memberId] is online or not
     */
    fun isMemberOnline(memberId: String): Boolean {
        return membersPresenceCache.contains(memberId)
    }
}
