/*
 * Shows a sermon-notes web page in a WebView with a bar of email, save and play buttons, and keeps
 * the user's fill-in answers across note changes. onItemSelected loads the note's alternate URL.
 * onPageStarted records that URL and shows the bar, and onPageFinished fills the page with stored
 * answers through the "notesInterface" bridge and enables the buttons. Answers are read back from
 * page JavaScript and stored through NotesArea when the note changes, when the page navigates
 * elsewhere and when the fragment stops. Saving runs a background task that posts the answers and
 * writes the response to a local file, while subclasses map a URL back to its Note.
 */
package com.vallenor.library.features.notes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.MediaPlayerHelper;
import com.vallenor.library.R;
import com.vallenor.library.analytics.Stats;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.DownloadsArea;
import com.vallenor.library.area.NotesArea;
import com.vallenor.library.features.WebBrowserFragment;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Note;
import com.vallenor.library.util.DeviceUtil;
import com.vallenor.library.util.ThemeHelper;
import com.vallenor.library.util.Utils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONObject;

/**
 * A is the area type handed to WebBrowserFragment, and the MediaPlayerListener callbacks drive the
 * player button's icon and visibility.
 */
public abstract class AbstractNoteDetailFragment<A extends AbstractArea> extends WebBrowserFragment<A> implements MediaPlayerHelper.MediaPlayerListener {

    private static final boolean DEBUG = false;

    private static final String TAG = "AbstractNoteDetailFragment";

    private View buttonsBar;
    private MaterialButton emailNotesButton;
    private MediaPlayerHelper mediaPlayerHelper;
    private MaterialButton playerButton;
    private MaterialButton saveNotesButton;

    /**
     * The currently selected note, null until onItemSelected and again after onDestroyView; every
     * button listener checks it before acting.
     */
    private Note note = null;

    private Animation buttonsBarOpenAnimation;
    private Animation buttonBarCloseAnimation;
    /**
     * Set when a new note is loaded so that the next onPageFinished clears the WebView back stack.
     */
    private boolean clearHistory = false;
    /**
     * Volatile because onPageStarted writes it on the UI thread while the JavascriptInterface
     * methods read it on the WebView's bridge thread.
     */
    private volatile String loadedPageUrl = null;

    /**
     * Opens a dialog with a single-line email field prefilled with the address last stored for
     * this church.
     */
    private final View.OnClickListener emailNotesClickListener = v -> {
        if (AbstractNoteDetailFragment.this.note != null) {

            final EditText editText = new EditText(owner);
            editText.setText(retrieveNotesEmail());
            editText.setSingleLine();
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            final FrameLayout frameLayout = new FrameLayout(owner);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Gives the field 10dp left and right margins, converted to pixels.
            layoutParams.leftMargin = (int) ThemeHelper.dipToPixels(10);
            layoutParams.rightMargin = layoutParams.leftMargin;
            editText.setLayoutParams(layoutParams);
            frameLayout.addView(editText);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(owner)
                    .setView(frameLayout)
                    .setTitle(R.string.sermon_notes_email_dialog_title)
                    .setPositiveButton(R.string.sermon_notes_email_dialog_send,
                            (dialog, which) -> {
                                String emailAddress = editText.getText().toString().trim();
                                // With a valid address, the address is remembered, the current
                                // answers are stored locally and the page is asked to send them;
                                // the evaluations run in that order. An invalid address shows the
                                // error dialog instead.
                                if (Utils.isEmailValid(emailAddress)) {
                                    storeNotesEmail(emailAddress);
                                    callStoreNotes(note);
                                    callEmailNotes(emailAddress);
                                    dialog.dismiss();
                                } else {
                                    showBadEmailDialog();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            (dialog, which) -> {
                            });

            // Focuses the field once the dialog is actually showing.
            owner.showDialog(builder).setOnShowListener(dialog -> DeviceUtil.focusEditText(editText, owner));
        }
    };

    private final View.OnClickListener saveNotesClickListener = v -> {
        if (AbstractNoteDetailFragment.this.note != null) {
            callSaveNotesUrl();
        }
    };

    /**
     * Toggles playback: play is tried first, and pause is called when play returns false.
     */
    private final View.OnClickListener playerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (note != null) {
                if (!mediaPlayerHelper.play()) {
                    mediaPlayerHelper.pause();
                }
            }
        }
    };

    // layout of this fragment
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notedetail_webbrowser;
    }

    private void callEmailNotes(String email) {
        // Places the address inside the single quotes of the page's sendUserNotesToEmailFinal
        // call.
        String javaScript = String.format("sendUserNotesToEmailFinal('%1$s');", email);
        getWebView().evaluateJavascript(javaScript, null);
    }

    private void callSaveNotesUrl() {
        // Builds an object holding the page's save URL and its fill-in answers. evaluateJavascript
        // hands it to doSaveNotes as JSON text with "url" and "json" keys.
        String javaScript = "JSON.parse(JSON.stringify({'url': getSaveMDUserNotesUrl(), 'json': getFillinNotes()}));";
        getWebView().evaluateJavascript(javaScript, this::doSaveNotes);
    }

    private void callStoreNotes(final Note note) {
        // Parses the page's answer string into an object, so the callback receives its JSON text
        // rather than a quoted string value.
        String javaScript = "JSON.parse(getFillinNotes())" + ";";
        // The note is captured here, so the result is stored under that note's URL even if
        // this.note has changed before the callback runs.
        getWebView().evaluateJavascript(javaScript,
                result -> doStoreNotes(note.getAlternateURL(), result));
    }

    private void doSaveNotes(String urlJson) {
        // The download task starts only once the write-storage permission check invokes its
        // callback.
        owner.getPermissionsUtils().checkWriteStoragePermission(() -> new NoteDownloaderAsynTask(owner, this, note, urlJson).execute());
    }

    /**
     * Called on the UI thread, the JavaScript bridge thread and the download task's background
     * thread. Any exception, including one from getNoteToStore, is logged and the answers are
     * dropped.
     */
    private void doStoreNotes(String url, String noteData) {
        try {
            Note note = getNoteToStore(url);
            NotesArea.Companion.saveNote(note, noteData);
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Disabled buttons are drawn at half opacity.
     */
    private void enableNoteButtons(boolean enable) {
        saveNotesButton.setEnabled(enable);
        playerButton.setEnabled(enable);
        emailNotesButton.setEnabled(enable);

        saveNotesButton.setAlpha(enable ? 1f : 0.5f);
        playerButton.setAlpha(enable ? 1f : 0.5f);
        emailNotesButton.setAlpha(enable ? 1f : 0.5f);
    }

    /**
     * Reads note once into a local so that a concurrent change cannot null it between the checks.
     * The result is true only when the page most recently started is the current note's URL.
     */
    private boolean isNotePageLoaded() {
        Note current = note;
        return current != null && current.getAlternateURL() != null && current.getAlternateURL().equals(loadedPageUrl);
    }

    private void hideButtonsBar() {
        // Animates only from VISIBLE; the close animation's end handler then sets GONE and
        // disables the buttons.
        if (buttonsBar.getVisibility() == View.VISIBLE) {
            buttonsBar.startAnimation(buttonBarCloseAnimation);
        }
    }

    private String retrieveNotesEmail() {
        return NotesArea.Companion.getEmail(getChurch().getId());
    }

    /**
     * Also makes the button visible, since updatePlaybackState hides it when there is neither
     * playing nor paused state.
     */
    private void setPlayerPaused() {
        playerButton.setIconResource(R.drawable.ic_baseline_play_arrow_24);
        playerButton.setVisibility(View.VISIBLE);
    }

    private void setPlayerPlaying() {
        playerButton.setIconResource(R.drawable.ic_baseline_pause_24);
        playerButton.setVisibility(View.VISIBLE);
    }

    private void showBadEmailDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(owner)
                .setTitle(R.string.sermon_notes_email_dialog_error_title)
                .setMessage(R.string.sermon_notes_email_dialog_error_message)
                .setCancelable(true);
        owner.showDialog(builder);
    }

    private void showButtonsBar() {
        // Animates only from GONE; the open animation's start handler sets VISIBLE and enables the
        // buttons.
        if (buttonsBar.getVisibility() == View.GONE) {
            buttonsBar.startAnimation(buttonsBarOpenAnimation);
        }
    }

    private void storeNotesEmail(String email) {
        NotesArea.Companion.setEmail(getChurch().getId(), email);
    }

    @Override
    public void addJavaScriptInterfaces() {
        super.addJavaScriptInterfaces();
        // The name "notesInterface" must match the object that onPageFinished's script calls.
        getWebView().addJavascriptInterface(new WebViewInterface(), "notesInterface");
    }

    /**
     * Maps a page URL to the Note its answers are saved under; doStoreNotes catches anything this
     * throws.
     */
    public abstract Note getNoteToStore(String url);

    @Override
    public String getTitle() {
        if (note != null) {
            return note.getTitle();
        } else {
            return super.getTitle();
        }
    }

    @Override
    public void onConnect() {
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        buttonsBar = view.findViewById(R.id.notes_button_group);
        // The bar starts GONE so that the first showButtonsBar animates it in, and the player
        // stays hidden until playback state reports playing or paused.
        buttonsBar.setVisibility(View.GONE);

        emailNotesButton = buttonsBar.findViewById(R.id.email_notes_button);
        emailNotesButton.setOnClickListener(emailNotesClickListener);

        playerButton = buttonsBar.findViewById(R.id.player_button);
        playerButton.setVisibility(View.GONE);
        playerButton.setOnClickListener(playerClickListener);

        saveNotesButton = buttonsBar.findViewById(R.id.save_notes_button);
        saveNotesButton.setOnClickListener(saveNotesClickListener);

        // load the animations for showing and hiding the notes buttons
        buttonsBarOpenAnimation = AnimationUtils.loadAnimation(owner, R.anim.open_fab);
        buttonBarCloseAnimation = AnimationUtils.loadAnimation(owner, R.anim.close_fab);
        buttonsBarOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                buttonsBar.setVisibility(View.VISIBLE);
                enableNoteButtons(true);
            }
        });
        buttonBarCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                buttonsBar.setVisibility(View.GONE);
                enableNoteButtons(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        mediaPlayerHelper = new MediaPlayerHelper(activity, this);
        mediaPlayerHelper.setCurrentActivity(owner);

        // An open keyboard hides the notes bar and the bottom menu, and closing it restores both;
        // the listener is bound to the view lifecycle.
        KeyboardVisibilityEvent.setEventListener(getActivity(), getViewLifecycleOwner(), isOpen -> {
            if (isOpen) {
                hideButtonsBar();
                owner.showBottomMenu(false);
            } else {
                showButtonsBar();
                owner.showBottomMenu(true);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the note lets onItemSelected reload the same note after the view is recreated,
        // since it compares by identity.
        note = null;
    }

    public void onItemSelected(Note note) {
        // A reselected identical note, a null note or a missing WebView loads nothing, but
        // this.note is still assigned at the end.
        if (getWebView() != null && note != null && this.note != note) {

            Stats.logItem(getChurch(), getArea(), note);

            if (this.note != null) {
                // store the previous note before changing it
                callStoreNotes(this.note);
            }

            // The buttons stay disabled until onPageFinished sees the new note's URL.
            enableNoteButtons(false);

            getWebView().stopLoading();
            getWebView().loadUrl(note.getAlternateURL());
            clearHistory = true;

            // Connects the media service again for each newly loaded note.
            mediaPlayerHelper.connectToService();
        }
        this.note = note;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The back stack is cleared once the new note's page has finished, so Back does not return
        // to the previous note.
        if (clearHistory) {
            clearHistory = false;
            getWebView().clearHistory();
        }

        // Only the note's own page is filled with stored answers, and any other page hides the
        // bar. getStoredNotes returns "{}" unless the loaded page matches.
        if (note != null && note.getAlternateURL().equals(url)) {

            String javaScript = String.format("hideButton();populateFillinNotes(notesInterface.getStoredNotes('%1$s'));",
                    note.getAlternateURL());
            getWebView().evaluateJavascript(javaScript, null);
            enableNoteButtons(true);
        } else {
            hideButtonsBar();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Recorded before super so that the bridge methods already see the new page.
        loadedPageUrl = url;
        super.onPageStarted(view, url);

        if (note != null && note.getAlternateURL().equals(url)) {
            showButtonsBar();
        }
    }

    @Override
    public void onStop() {
        mediaPlayerHelper.disconnectFromSever();

        // Stores the answers only when the WebView still shows the note's page, so answers read
        // from another page are never stored under this note.
        if (note != null && note.getAlternateURL() != null && note.getAlternateURL().equals(getWebView().getUrl())) {
            // store the last note
            callStoreNotes(note);
        }

        super.onStop();
    }

    @Override
    public void setChurch(@Nullable Church church) {
        super.setChurch(church);
        if (church != null) {
            ThemeHelper themeHelper = getThemeHelper();
            // Applies the church theme to all three buttons, which exist only after onCreateView.
            themeHelper.setChurchButtonInverseTheme(emailNotesButton, playerButton, saveNotesButton);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When leaving the note's page for a different URL, the answers are stored first while the
        // page's scripts can still be read.
        if (note != null && !note.getAlternateURL().equals(url) && note.getAlternateURL().equals(getWebView().getUrl())) {
            // store the current note before going to a different url
            callStoreNotes(note);
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void updateMetadata(MediaMetadataCompat metadata) {
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        // Playback callbacks can arrive after the fragment is detached, and they are ignored then.
        if (!isAdded()) {
            return;
        }

        if (mediaPlayerHelper.isPlaying()) {
            setPlayerPlaying();
        } else if (mediaPlayerHelper.isPaused()) {
            setPlayerPaused();
        } else {
            // With neither playing nor paused state, the player button is hidden.
            playerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the answers and downloads the rendered notes off the UI thread, holding the activity
     * and fragment weakly. A null result means success, and any other result is a message shown in
     * a warning toast.
     */
    private static class NoteDownloaderAsynTask extends AsyncTask<Void, String, String> {

        final private WeakReference<LibAbstractActivity> activityRef;
        final private WeakReference<AbstractNoteDetailFragment> fragmentRef;
        final private Note note;
        final private String urlJson;

        @Override
        protected String doInBackground(Void... params) {

            Context app = LibApplication.getInstance();
            LibAbstractActivity activity = activityRef.get();

            AbstractNoteDetailFragment fragment = fragmentRef.get();
            // When the fragment is no longer live, the task falls through to the generic error
            // message.
            if (AbstractFragment.Companion.isLiveFragment(fragment)) {
                try {
                    JSONObject json = new JSONObject(urlJson);
                    String noteUrl = json.optString("url");
                    String noteJson = json.optString("json");

                    // store the contents of the note as well
                    fragment.doStoreNotes(noteUrl, noteJson);

                    // The local file location is derived from the note and its save URL.
                    File noteFile = DownloadsArea.getSermonNotesLocalFile(note, noteUrl);
                    File noteDir = noteFile.getParentFile();
                    try {
                        noteDir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return app.getString(R.string.podcast_donwload_error_creating_folders, noteDir.getAbsolutePath());
                    }

                    publishProgress(activity.getString(R.string.sermon_notes_download_start_message));
                    // Posts the answers to the save URL and writes the response text into the
                    // file; any exception ends in the generic error below.
                    String noteResponse = LibApplication.getInstance().getLoader().postJSON(noteUrl, noteJson);
                    OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(noteFile));
                    w.write(noteResponse);
                    w.close();
                    return null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return app.getString(R.string.sermon_notes_download_error_message);
        }

        @Override
        protected void onPostExecute(String result) {
            LibAbstractActivity activity = activityRef.get();
            // Toasts only while the activity is still live.
            if (AbstractFragment.Companion.isLiveActivity(activity)) {
                if (result == null) {
                    activity.infoToast(R.string.sermon_notes_download_success_message);
                } else {
                    activity.warningToast(result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            LibAbstractActivity activity = activityRef.get();
            if (AbstractFragment.Companion.isLiveActivity(activity)) {
                // Progress carries only the start message.
                if (values.length > 0) {
                    activity.infoToast(values[0]);
                }
            }
        }

        public NoteDownloaderAsynTask(LibAbstractActivity activity, AbstractNoteDetailFragment fragment, Note note, String urlJson) {
            super();
            activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
            this.note = note;
            this.urlJson = urlJson;
        }
    }

    private class WebViewInterface {

        @JavascriptInterface
        public String getStoredNotes(String url) {
            // Returns the stored answers only when the current note's page is loaded and the
            // requested URL matches it; otherwise returns an empty JSON object.
            if (isNotePageLoaded() && note.getAlternateURL().equals(url)) {
                return note.getData();
            } else {
                return "{}";
            }
        }

        @JavascriptInterface
        public void saveNotes(String urlJson) {
            // Page-initiated saves are ignored unless the current note's page is the one loaded.
            if (isNotePageLoaded()) {
                doSaveNotes(urlJson);
            }
        }

        @JavascriptInterface
        public void storeNotes(String url, String noteData) {
            // Page-initiated stores are ignored unless the current note's page is the one loaded.
            if (isNotePageLoaded()) {
                doStoreNotes(url, noteData);
            }
        }

    }

}
