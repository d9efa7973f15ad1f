/*
 * Shows one Note in the generic image list-item layout. Only the title and the medium-format date
 * are filled in, and the second description line and the image are hidden.
 */
package com.vallenor.library.features.notes

import android.view.View

import com.vallenor.library.databinding.ListitemGenericImageBinding
import com.vallenor.library.features.common.AreaItemHolder
import com.vallenor.library.model.Note
import com.vallenor.library.util.DateUtils

class NoteItemlHolder(binding: ListitemGenericImageBinding?, fragment: NotesFragment?)
    : AreaItemHolder<Note, ListitemGenericImageBinding, NotesAdapter, NotesFragment>(binding, fragment) {

    override fun bindViewEntry() {
        // The entry must be set before binding, or this assertion throws.
        val note = entry!!
        binding!!.itemTitle.text = note.title
        // A missing date writes an empty string, so text from an earlier bind of this view is
        // cleared.
        binding!!.itemDescription1.text = if (note.date != null) DateUtils.formatMediumDate(activity, note.date) else ""
        binding!!.itemDescription2.visibility = View.GONE
        binding!!.itemImage.visibility = View.GONE
    }

    companion object {
        private val TAG = NoteItemlHolder::class.java.simpleName
        private const val DEBUG = false
    }
}
