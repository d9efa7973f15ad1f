/*
 * Shows one prayer request with its comments, and lets the user commit to pray for it and post a
 * new comment. onCreateView builds the binding, the comment input, the send button and the wait
 * spinner. setChurch themes those views, so it relies on them already existing. onItemSelected
 * fills the views from the chosen request and sets the commit button's state. Button clicks go to
 * the view model, which returns LiveData; the two observer fields then update the spinner, the
 * praying count and the buttons. A text watcher keeps the validationState bitmask, and
 * updateSendButtonState reads it to enable or disable sending.
 */
package com.vallenor.library.features.prayerwall;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.FabHelper;
import com.vallenor.library.R;
import com.vallenor.library.area.PrayerWallArea;
import com.vallenor.library.databinding.FragmentPrayerwallPostBinding;
import com.vallenor.library.features.common.AbstractItemChurchFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;
import com.vallenor.library.model.PrayComment;
import com.vallenor.library.model.PrayRequest;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.DeviceUtil;
import com.vallenor.library.util.ImageUtils;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.ThemeHelper;
import com.vallenor.library.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class PrayerWallPostFragment extends AbstractItemChurchFragment<PrayRequest, PrayerWallArea, ChurchActivity> implements View.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "PrayerWallPostFragment";
    /**
     * Bit in validationState that marks the comment field as holding text. It is the only bit
     * used, so the form is valid exactly when validationState equals this value.
     */
    private static final int COMMENT_MASK = 0x1;


    private FragmentPrayerwallPostBinding binding;
    private FloatingActionButton sendButton;
    private Drawable commitToPrayIconDrawable;
    private View waitSpinner;
    private PrayerWallViewModel prayerWallViewModel;
    private TextInputLayout commentView;
    private EditText currentView;

    /**
     * Starts at 0 with no bits set, so the send button stays disabled until the comment field gets
     * non-blank text.
     */
    private int validationState = 0;
    /**
     * One icon per fragment; onCreateView turns it into commitToPrayIconDrawable, which both the
     * enable and disable paths reapply to the commit button.
     */
    private final Icon commitToPrayIcon = new Icon(Icon.TYPE.FONTAWESOME_FONT, 0xF164);


    /**
     * Set only through setSelectedItem; displayPrayingCount, setComments and the click handlers
     * read it without a null check.
     */
    private PrayRequest mPrayRequest;

    @Override
    protected void setSelectedItem(@Nullable PrayRequest prayerRequest) {
        mPrayRequest = prayerRequest;
    }

    @Override
    public PrayRequest getSelectedItem() {
        return mPrayRequest;
    }

    @Override
    public boolean onItemSelected(PrayRequest prayerRequest) {
        // Views are refilled only when the superclass accepts the item; otherwise the method
        // returns false and leaves the screen as it was.
        if (super.onItemSelected(prayerRequest)) {
            // Collapses the comment sheet and clears any draft from the previous request. Clearing
            // the text fires MyTextWatcher, which resets validationState to 0 and disables the
            // send button.
            binding.newCommentButton.setExpanded(false);

            commentView.getEditText().setText("");
            // Takes the first character of the author as the avatar letter. An empty author gives
            // an empty letter.
            String initial = prayerRequest.getAuthor().isEmpty() ? "" : prayerRequest.getAuthor().substring(0, 1).toLowerCase();
            binding.prayerwallAuthorLetter.setText(initial);
            binding.prayerwallAuthor.setText(getString(R.string.prayerwall_post_by_author_format, prayerRequest.getAuthor()));
            binding.prayerwallTitle.setText(prayerRequest.getTitle());
            binding.prayerwallDate.setText(DateUtils.formatMediumDate(owner, prayerRequest.getDate()));
            binding.prayerwallRequest.setText(prayerRequest.getContentHTML());
            // Lets the user tap links in the HTML request body.
            binding.prayerwallRequest.setMovementMethod(new LinkMovementMethod());
            displayPrayingCount();

            setComments();

            // When offline, the commit button is neither enabled nor disabled, so it keeps
            // whatever state it had before.
            if (DeviceUtil.isOnline(W)) {
                if (prayerRequest.isAlreadyCommited()) disableCommiting();
                else enableCommiting(prayerRequest);
            }
            return true;
        }
        return false;
    }

    /**
     * Grays out the button and makes it unclickable. The click listener set by enableCommiting
     * stays attached, but it cannot fire.
     */
    private void disableCommiting() {
        binding.buttonCommitToPray.setClickable(false);
        binding.buttonCommitToPray.setEnabled(false);
        binding.buttonCommitToPray.setFocusable(false);
        getThemeHelper().setButtonTheme(binding.buttonCommitToPray, getResources().getColor(R.color.lightGray, null), null, null);
        binding.buttonCommitToPray.setIcon(commitToPrayIconDrawable);
    }

    private void displayPrayingCount() {
        // For example, a pray count of 3 with a label of "praying" gives "3 praying". The label
        // comes from the church's wallLikeCountText custom label, with the string resource passed
        // as the fallback.
        final String s = String.format("%1$d %2$s", mPrayRequest.getPrayCount(), getChurch().getCustomLabel(Church.CUSTOM_LABEL.wallLikeCountText, R.string.prayerwall_post_praying_format));
        binding.prayerwallPrayCount.setText(s);
    }

    private void enableCommiting(PrayRequest prayerRequest) {
        binding.buttonCommitToPray.setOnClickListener(this);
        binding.buttonCommitToPray.setEnabled(true);
        binding.buttonCommitToPray.setFocusable(true);
        owner.getThemeHelper().setChurchThemeColor(binding.buttonCommitToPray);
        binding.buttonCommitToPray.setIcon(commitToPrayIconDrawable);
    }

    /**
     * Also turns on the options menu for the new fragment.
     */
    public static PrayerWallPostFragment newInstance(Bundle args) {
        PrayerWallPostFragment fragment = new PrayerWallPostFragment();
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @SuppressLint("NewApi")
    private void setAuthorInitialBackground() {
        // Draws a 50 by 50 circle in the church theme color behind the author's initial letter.
        binding.prayerwallAuthorLetter.setBackground(ImageUtils.drawCircle(getActivity(), 50, 50, getChurch().getThemeColor()));
    }

    private void setComments() {
        LayoutInflater inflater = LayoutInflater.from(owner);
        // Clears the old rows first, so selecting a request again does not duplicate its comments.
        binding.commentsList.removeAllViews();

        for (PrayComment prayComment : mPrayRequest.getComments()) {
            // add new view for each comment
            View listitem = inflater.inflate(R.layout.listitem_prayerwall_comment, binding.commentsList, false);
            TextView date = listitem.findViewById(R.id.date);
            TextView comment = listitem.findViewById(R.id.comment);
            TextView glyph = listitem.findViewById(R.id.glyph);
            owner.getThemeHelper().setChurchThemeColor(glyph);
            date.setText(DateUtils.formatMediumDateTime(owner, prayComment.getCreationdate()));
            comment.setText(Utils.fromHtml(prayComment.getComment()));
            // top and bottom margin of 8dp
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 8dp to pixels for the current screen density and uses it for both the top
            // and bottom margin.
            lp.topMargin=lp.bottomMargin=(int)ThemeHelper.dipToPixels(8);
            binding.commentsList.addView(listitem, lp);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The first back press closes an open comment sheet and is consumed. A later back press
        // goes to the superclass.
        if (binding.newCommentButton.isExpanded()) {
            DeviceUtil.hideSoftKeyboard(owner);
            binding.newCommentButton.setExpanded(false);
            return true;
        } else return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The fragment is the click listener for the new-comment, commit-to-pray and send buttons,
        // and tells them apart by view id.
        int viewId = view.getId();
        if (viewId == R.id.new_comment_button) {
            commentView.getEditText().setText("");
            binding.newCommentButton.setExpanded(true);
        } else if (viewId==R.id.button_commit_to_pray) {
            // Each tap starts a new request. The observer is tied to the view's lifecycle, so
            // results stop arriving once the view is destroyed.
            LiveData<Integer> countCommitedLive = prayerWallViewModel.commitToPray(getChurch(), mPrayRequest);
            countCommitedLive.observe(getViewLifecycleOwner(), mCommitToPrayObserver);

        } else if (viewId == R.id.sendCommentButton) {
            // When offline, the tap does nothing and gives no feedback; the spinner stays hidden.
            if (!DeviceUtil.isOnline(W)) return;
            DeviceUtil.hideSoftKeyboard(owner);
            // The spinner stays visible until sendCommentObserver receives a result.
            waitSpinner.setVisibility(View.VISIBLE);
            LiveData<Boolean> submitCommentLive = prayerWallViewModel.postPrayComment(getChurch(), mPrayRequest, commentView.getEditText().getText().toString());
            submitCommentLive.observe(getViewLifecycleOwner(), sendCommentObserver);
        }
    }

    /**
     * Hides the spinner for either outcome. On success it collapses the sheet; on failure it shows
     * a long, multi-line network error snackbar and keeps the sheet open so the draft is kept.
     */
    private Observer<Boolean> sendCommentObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean submitted) {
            waitSpinner.setVisibility(View.GONE);
            if (submitted) {
                binding.newCommentButton.setExpanded(false);
            }
            else {
                Snackbar snackbar = Snackbar.make(owner.getRootLayout(), R.string.prayerwall_submission_error_network, Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setSingleLine(false);
                snackbar.show();
            }
        }
    };

    /**
     * display the thank you notice and update the number of people currently praying
     */
    private Observer<Integer> mCommitToPrayObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer count) {
            // A null or zero count counts as failure. A positive count is taken as the new total
            // and also locks the button.
            if (count != null && count>0) {
                owner.infoToast(R.string.prayerwall_commit_to_pray_thank_you);
                mPrayRequest.setPrayCount(count);
                displayPrayingCount();
                disableCommiting();
            } else {
                owner.warningToast(R.string.prayerwall_commit_to_pray_error);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it lives as long as the fragment does
        // rather than just its view.
        prayerWallViewModel = new ViewModelProvider(this).get(PrayerWallViewModel.class);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPrayerwallPostBinding.inflate(inflater, container, false);
        // The drawable is built here once, and disableCommiting and enableCommiting reuse it.
        commitToPrayIconDrawable = commitToPrayIcon.getDrawable(Icon.SIZE.PRAYERWALL_ICON);

        binding.buttonCommitToPray.setIcon(commitToPrayIconDrawable);

        // The comment input and the send button live inside the bottom sheet layout, not directly
        // in the binding.
        commentView = binding.sheet.findViewById(R.id.comment);
        commentView.setOnFocusChangeListener(onFocusListener);
        // The watcher carries COMMENT_MASK, so typing in this field sets or clears that bit.
        commentView.getEditText().addTextChangedListener(new MyTextWatcher(COMMENT_MASK));
        commentView.requestFocus();

        sendButton = (FloatingActionButton)binding.sheet.findViewById(R.id.sendCommentButton);
        sendButton.setOnClickListener(this);

        waitSpinner = binding.waitSpinnerProgressBar.getRoot();
        TextView progressMessage = waitSpinner.findViewById(R.id.progressMessage);
        progressMessage.setText(R.string.prayerwall_submission_trying);
        progressMessage.setVisibility(View.VISIBLE);

        // hide the bottom menu while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(getActivity(), getViewLifecycleOwner(), isOpen -> {
            // Hides the bottom menu while the keyboard is open and shows it again when the
            // keyboard closes.
            if (isOpen) ((ChurchActivity) owner).showBottomMenu(false);
            else ((ChurchActivity) owner).showBottomMenu(true);
        });
        // Hands the inflated root to the superclass overload, which returns the view that is
        // actually used.
        return onCreateView(binding.getRoot(), inflater,container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view model reference once the fragment is destroyed.
        prayerWallViewModel = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animates the new-comment button down when the fragment pauses and back up in onResume.
        FabHelper.animateFABDown(getActivity(), binding.newCommentButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        FabHelper.animateFABUp(getActivity(), binding.newCommentButton);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard so it does not stay open after the fragment stops.
        DeviceUtil.hideSoftKeyboard(owner);
    }

    @Override
    public void setChurch(@Nullable Church church) {
        super.setChurch(church);
        // A null church skips all theming and leaves the new-comment button without a click
        // listener.
        if (church != null) {
            getThemeHelper().setChurchTransparentButtonTheme(binding.buttonCommitToPray);
            getThemeHelper().setChurchThemeColor(binding.prayerwallPrayCount);
            setAuthorInitialBackground();
            binding.buttonCommitToPray.setText(church.getCustomLabel(Church.CUSTOM_LABEL.wallLikeButtonText, R.string.prayerwall_post_commit_to_pray));
            binding.newCommentButton.setColorFilter(church.getThemeComplementaryColor());
            binding.newCommentButton.setBackgroundTintList(ColorStateList.valueOf(church.getThemeColor()));
            binding.newCommentButton.setOnClickListener(this);
            getThemeHelper().setProgressBarTheme(waitSpinner);
            // Re-syncs the send button now that the theme color is known. The button is otherwise
            // updated only when the text changes.
            updateSendButtonState();
        }
    }

    /**
     * Records the view that has focus, and clears it only when the view losing focus is the one
     * recorded.
     */
    private final View.OnFocusChangeListener onFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                currentView = (EditText)view;
            } else if (currentView == view)currentView=null;
        }
    };

    private class MyTextWatcher implements TextWatcher {
        private final int mask;

        public MyTextWatcher(int mask) {
            this.mask= mask;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // we observe this instead
        }

        /**
         * To be sure we use the afterTextChanged, we need to check the value of the Editable instance.
         * @param editable the value
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Whether the field counts as filled is decided by StringUtils.isNotBlank on the whole
            // current text.
            if (StringUtils.isNotBlank(editable.toString())) {
                // For example, with state 0 and mask 1, typing "a" sets the state to 1. Deleting
                // back to empty gives 1 & ~1, which is 0.
                validationState = validationState | mask; // set mask,true
            } else {
                validationState = validationState & ~mask; // unset mask, false
            }
            updateSendButtonState();
        }
    }

    public void updateSendButtonState() {
        // Valid only when the comment bit is the sole bit set.
        final boolean isValid = validationState == COMMENT_MASK;
        if (isValid) {
            // Reads the church theme color, so this branch needs a church to be set; setChurch
            // calls this method only after one is.
            sendButton.setBackgroundTintList(ColorStateList.valueOf(getChurch().getThemeColor()));
        } else {
            int color = getResources().getColor(R.color.lightGray, null);
            sendButton.setBackgroundTintList(ColorStateList.valueOf(color));
        }
        sendButton.setEnabled(isValid);

    }

}
