package com.vallenor.library.features.common.chats

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows a chat message whose mentions are written as [MENTION_TOKEN] ("@[peopleUserId]"): each
 * becomes a bold "@" + the name [setMentionDisplayNameForId]'s function gives for the id, or
 * "@" + the id when it gives null.
 */
class MentionMessageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    companion object {
        /** A mention in a message's text; group 1 is the mentioned user's id. */
        @JvmField
        val MENTION_TOKEN = Regex("@\\[([^\\]]+)]")
    }

    /**
     * The default gives no names, so mentions show as "@" + id until a function is set. Setting a
     * function doesn't redraw text that is already shown.
     */
    private var displayNameForId: (String) -> String? = { null }

    fun setMentionDisplayNameForId(displayNameForId: (String) -> String?) {
        this.displayNameForId = displayNameForId
    }

    fun setCustomText(text: String?) {
        if (text == null) {
            setText(null)
            return
        }
        val out = SpannableStringBuilder()
        var last = 0
        // Example: "hi @[u1]!" becomes "hi " + bold "@Ann" + "!" when the function gives "Ann" for
        // "u1".
        for (match in MENTION_TOKEN.findAll(text)) {
            out.append(text, last, match.range.first)
            val id = match.groupValues[1]
            val start = out.length
            out.append("@").append(displayNameForId(id) ?: id)
            out.setSpan(StyleSpan(Typeface.BOLD), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // range.last is inclusive, hence the + 1; the text after the last match is appended
            // after the loop.
            last = match.range.last + 1
        }
        out.append(text, last, text.length)
        setText(out)
    }
}
