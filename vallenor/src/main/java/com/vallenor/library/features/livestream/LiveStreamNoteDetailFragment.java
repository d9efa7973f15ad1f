/*
 * Keeps a note for the live stream that a view model publishes. Each non-null stream builds a Note
 * keyed by its sermon notes URL, fills in any saved text from the database on a background
 * AsyncTask, then passes the note to onItemSelected. setArea must be given a non-null area to
 * create the view model and start observing, and onStop cancels a load that is still pending.
 */
package com.vallenor.library.features.livestream;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.area.LiveStreamVideoArea;
import com.vallenor.library.features.notes.AbstractNoteDetailFragment;
import com.vallenor.library.features.notes.db.SavedNote;
import com.vallenor.library.model.LiveStream;
import com.vallenor.library.model.Note;
import com.vallenor.library.viewmodel.UserGroupViewModelFactory;

public class LiveStreamNoteDetailFragment extends AbstractNoteDetailFragment<LiveStreamVideoArea> {

    private static final boolean DEBUG = false;

    private static final String TAG = "LiveStreamNoteDetailFragment";

    private LiveStreamViewModel liveStreamViewModel;

    /**
     * Stays null until the first non-null live stream arrives, so getNoteToStore returns null
     * before then.
     */
    private Note note = null;
    private LiveStream liveStream;

    /**
     * Holds the running task so that onStop can cancel it; onPostExecute sets it back to null.
     */
    private AsyncTask loader = null;

    private final Observer<LiveStream> onLiveStreamChange = new Observer<LiveStream>() {
        @Override
        public void onChanged(LiveStream liveStream) {
            // Stored before the null check, so the field always mirrors the latest emitted value,
            // including null.
            LiveStreamNoteDetailFragment.this.liveStream = liveStream;
            // liveStream can be null.
            if (liveStream == null) {
                return;
            }

            LiveStreamNoteDetailFragment.this.owner.setTitle(liveStream.getTitle());
            note = new Note(LiveStreamNoteDetailFragment.this.getChurch());
            // The sermon notes URL serves as both id and alternate URL; the alternate URL is the
            // key the background load uses.
            note.setId(liveStream.getSermonNotesUrl());
            note.setTitle(getArea().getTitle());
            note.setAlternateURL(liveStream.getSermonNotesUrl());

            // Load the saved note content in background, then select the note
            loader = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // Runs off the main thread; when no saved row matches, the note keeps no data
                    // and is still selected.
                    SavedNote item = LiveStreamNoteDetailFragment.this.W.getDatabase().savedNoteDao().loadById(note.getAlternateURL());

                    if (item != null) {
                        note.setData(item.getNote());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Cleared first so that a later onStop has no finished task to cancel.
                    loader = null;
                    onItemSelected(note);
                }
            }.execute();
        }
    };

    @Override
    public void setArea(@Nullable LiveStreamVideoArea area) {
        super.setArea(area);
        if (area != null) {
            // The view model is keyed by the area-id argument string, so views that use the same
            // key under the same owner share one instance; observing with getViewLifecycleOwner
            // requires this fragment's view to exist already.
            liveStreamViewModel = new ViewModelProvider(owner,
                    new UserGroupViewModelFactory(W, getChurch(), area.getId())
            ).get(requireArguments().getString("com.vallenor.XTRA_AREA_ID"), LiveStreamViewModel.class);
            liveStreamViewModel.getLiveStream().observe(getViewLifecycleOwner(), onLiveStreamChange);
        }
    }

    public static LiveStreamNoteDetailFragment newInstance(Bundle args) {
        final LiveStreamNoteDetailFragment fragment = new LiveStreamNoteDetailFragment();
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public Note getNoteToStore(String html) {
        return this.note;
    }

    @Override
    public void onStop() {
        super.onStop();

        AsyncTask loader = this.loader;
        if (loader != null) {
            try {
                // Cancelling with interruption stops onPostExecute from running, so the note is
                // never selected for that stream.
                loader.cancel(true);
                this.loader = null;
            }
            catch (Exception e) {
                // Ignore cancellation failures
            }
        }
    }
}
