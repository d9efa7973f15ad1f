/*
 * Lists the notes of a NotesArea with pull-to-refresh, using a NotesAdapter whose rows are
 * NoteItemlHolder instances. The generic parent handles loading and refresh, and this class
 * supplies only the adapter and a factory that attaches arguments.
 */
package com.vallenor.library.features.notes;

import android.os.Bundle;

import com.vallenor.library.area.NotesArea;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.Note;

public class NotesFragment
        extends AbstractPullToRefreshListAreaFragment<Note, NotesArea, NotesFragment,
                NoteItemlHolder> {

    private static final boolean DEBUG = false;

    private static final String TAG = "NotesFragment";

    @Override
    protected NotesAdapter createAdapter(Bundle savedInstanceState) {
        // Passes this fragment for both adapter constructor parameters.
        return new NotesAdapter(this, this);
    }

    /**
     * Arguments are attached before the fragment is shown.
     */
    public static NotesFragment newInstance(Bundle args) {
        NotesFragment fragment = new NotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
