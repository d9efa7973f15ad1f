/*
 * Shows the single note named in the arguments from a NotesArea. If the area is already loaded,
 * setArea selects the note with the entry id from the arguments. Otherwise a FeedAreaViewModel
 * loads the area and its observer calls setArea again. Answers are stored under the area's note
 * for a URL.
 */
package com.vallenor.library.features.notes;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.analytics.Stats;
import com.vallenor.library.area.NotesArea;
import com.vallenor.library.model.Note;
import com.vallenor.library.viewmodel.FeedAreaViewModel;

public class NoteDetailFragment extends AbstractNoteDetailFragment<NotesArea> {

    private static final boolean DEBUG = false;

    private static final String TAG = "NoteDetailFragment";

    /**
     * Re-enters setArea with the loaded area and logs the area view.
     */
    private Observer<NotesArea> onAreaChange = new Observer<NotesArea>() {
        @Override
        public void onChanged(NotesArea area) {
            setArea(area);
            Stats.logArea(getChurch(), area);
        }
    };

    @Override
    public void setArea(NotesArea area) {
        super.setArea(area);
        if (area != null) {
            if (area.isLoaded()) {
                // requireArguments throws when no arguments were set, and the entry id must be
                // under "com.vallenor.XTRA_ENTRY_ID".
                String entryId = requireArguments().getString("com.vallenor.XTRA_ENTRY_ID");
                onItemSelected(getArea().getEntryById(entryId));
            } else {
                // The view model is keyed by areaKey in the owner's scope and observed for the
                // view's lifetime, so the view must already exist.
                FeedAreaViewModel model = new ViewModelProvider(owner).get(areaKey, FeedAreaViewModel.class);
                model.selectArea(getChurch(), areaKey);
                model.getArea().observe(getViewLifecycleOwner(), onAreaChange);
            }
        }
    }

    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        // Also enables this fragment's options menu.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public Note getNoteToStore(String url) {
        return getArea().getNoteByUrl(url);
    }

}
