/*
 * Holds one notification group decoded from JSON. decodeGroup is the only shown code that sets id,
 * name, sort and description, and it returns null when a required key can't be read. Groups order
 * by sort and are equal by id alone. isEnabledNotifications is the only property open to outside
 * writes.
 */
package com.vallenor.library.model

import org.json.JSONObject

class NotificationGroup : Comparable<NotificationGroup> {
    var id: String? = null
        private set
    var name: String? = null
        private set
    /**
     * Used only for ordering. For example, groups with sort 3 and 1 order with the 1 first.
     */
    private var sort = 0

    var isEnabledNotifications: Boolean = false
    private var description: String? = null

    /**
     * Ordering is by the decoded sort value only.
     */
    override fun compareTo(other: NotificationGroup): Int {
        return sort.compareTo(other.sort)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        // Since only ids are compared, two groups that both have a null id count as equal.
        return if (other is NotificationGroup) {
            this.id == other.id
        } else {
            false
        }
    }

    companion object {

        private val TAG = NotificationGroup::class.java.simpleName


        private val DEBUG = false


        /**
         * Decodes a group from its json structure.
         *
         * @param groupDef Json object
         * @return NotificationGroup Object, or null if the json can't be decoded
         */
        @JvmStatic
        fun decodeGroup(groupDef: JSONObject): NotificationGroup? {
            var retVal: NotificationGroup?
            try {
                val group = NotificationGroup()
                // getString and getInt throw when a key is missing or can't be converted, and the
                // catch below turns that into a null result. description is read with optString,
                // so a missing description does not fail decoding.
                group.id = groupDef.getString("id")
                group.name = groupDef.getString("name")
                group.sort = groupDef.getInt("sort")
                group.description = groupDef.optString("description")
                retVal = group

            } catch (e: Exception) {
                e.printStackTrace()
                retVal = null
            }

            return retVal
        }
    }

}
