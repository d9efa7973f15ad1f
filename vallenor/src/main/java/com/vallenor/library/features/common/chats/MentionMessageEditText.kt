package com.vallenor.library.features.common.chats

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The chat input. [setNameForCurrentMention] completes the "@query" being typed into "@name " and
 * remembers whom it names; [mentions] lists the ids of the mentions still in the text.
 */
class MentionMessageEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private val mentionIdsByName = LinkedHashMap<String, String>()

    val mentions: List<String>
        get() {
            val current = text?.toString() ?: ""
            // A name counts only while "@name" is still in the text, so deleting it drops the id.
            // An id named twice comes out once.
            return mentionIdsByName.filterKeys { current.contains("@$it") }.values.distinct()
        }

    fun setNameForCurrentMention(name: String, id: String) {
        val editable = text ?: return
        val cursor = selectionEnd.takeIf { it >= 0 } ?: editable.length
        // Example: with "hi @jo" and the cursor at 6, '@' is at 3 and "@jo" becomes "@Name ".
        // Whitespace after the '@' cancels the change, as does having no '@'.
        val at = editable.lastIndexOf('@', cursor - 1)
        if (at < 0 || editable.substring(at + 1, cursor).any { it.isWhitespace() }) return
        val replacement = "@$name "
        editable.replace(at, cursor, replacement)
        setSelection(at + replacement.length)
        mentionIdsByName[name] = id
    }
}
