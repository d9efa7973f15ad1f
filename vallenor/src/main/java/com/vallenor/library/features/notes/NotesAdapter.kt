/*
 * Creates a NoteItemlHolder for each new row by inflating the generic image list-item layout under
 * the parent's context and giving the holder the adapter's fragment.
 */
package com.vallenor.library.features.notes

import android.view.LayoutInflater
import android.view.ViewGroup

import com.vallenor.library.area.NotesArea
import com.vallenor.library.databinding.ListitemGenericImageBinding
import com.vallenor.library.features.common.AbstractAreaItemsAdapter
import com.vallenor.library.model.Note

class NotesAdapter(
        notesFragment: NotesFragment?, fragment: NotesFragment?) : AbstractAreaItemsAdapter<Note, NotesArea, NoteItemlHolder, NotesFragment>(fragment) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteItemlHolder {
        // Passing false for attachToRoot leaves attaching the inflated view to the RecyclerView.
        val binding = ListitemGenericImageBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        // The fragment here is the one handed to the base adapter's constructor.
        return NoteItemlHolder(binding, fragment)
    }

    companion object {
        private val TAG = NotesAdapter::class.java.simpleName
        private const val DEBUG = false
    }
}
