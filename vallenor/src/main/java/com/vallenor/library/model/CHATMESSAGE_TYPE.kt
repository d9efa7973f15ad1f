/*
 * Kinds of chat message rows: text, event and day.
 */
package com.vallenor.library.model

enum class CHATMESSAGE_TYPE {
    TEXT,
    EVENT,
    DAY
}
