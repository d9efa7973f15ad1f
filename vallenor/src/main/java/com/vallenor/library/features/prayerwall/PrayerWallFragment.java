/*
 * Shows a pull-to-refresh list of prayer requests, with a floating button that expands into a form
 * for posting a new request. Tapping the button clears the title and details, fills in the author
 * name stored for the church, opens the form and re-evaluates refresh, which canRefresh blocks
 * while the form is open. Two text watchers keep a bitmask of which required fields are non-blank,
 * and the send button is enabled and tinted with the church colour only when both bits are set.
 * Sending checks connectivity, stores the author name, validates, then posts through the view
 * model and observes the result to close the form or show an error snackbar. The view fields are
 * looked up in onViewCreated, and the methods that use them rely on that having run.
 */
package com.vallenor.library.features.prayerwall;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.FabHelper;
import com.vallenor.library.R;
import com.vallenor.library.area.PrayerWallArea;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.PrayRequest;
import com.vallenor.library.util.DeviceUtil;
import com.vallenor.library.util.StringUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class PrayerWallFragment extends
        AbstractPullToRefreshListAreaFragment<PrayRequest, PrayerWallArea, PrayerWallFragment, PayerWallHolder> implements
        View.OnClickListener {
    private static final String TAG = "PrayerWallFragment";
    private static final boolean DEBUG = false;

    /**
     * Bits of validationState: 1 while the title is non-blank and 2 while the details are
     * non-blank, so only the value 3 enables sending; the author field has no bit and is optional.
     */
    private static final int TITLE_MASK = 1;
    private static final int DETAIL_MASK = 1 << 1;
    private FloatingActionButton addPostButton;
    private TextInputLayout titleView;
    private TextInputLayout authorNameView;
    private TextInputLayout detailsView;
    private FloatingActionButton sendButton;
    private View waitSpinner;

    /**
     * Obtained in onCreate and cleared in onDestroy, so submitNewPost must run between the two.
     */
    private PrayerWallViewModel prayerWallViewModel;
    private EditText currentView;

    /**
     * Indicate which one of title and details have a valid text.
     */
    private int validationState = 0;

    /**
     * Listen to focus changes so that we can keep track of the current field
     *
     */
    private final View.OnFocusChangeListener onFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // A lost focus clears currentView only if it still points at this view, so a loss
            // reported after another field has gained focus keeps the newer field.
            if (b) {
                currentView = (EditText) view;
            }
            else   //if the focus is changed, consider that current view isn't the focused one,
                if (currentView == view){
                    currentView = null;
                }
        }
    };

    /**
     * The arguments are attached with setArguments, so the fragment gets them back when it is
     * recreated.
     */
    public static PrayerWallFragment newInstance(final Bundle arguments) {
        PrayerWallFragment fragment = new PrayerWallFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected ChurchPrayRequestAdapter createAdapter(final Bundle savedInstanceState) {
        return new ChurchPrayRequestAdapter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pulllist_pw_fab;
    }

    /**
     * Reads addPostButton without a null check, so it assumes onViewCreated found the list and set
     * the button.
     */
    @Override
    protected boolean canRefresh() {
        return super.canRefresh() && !addPostButton.isExpanded();
    }

    /**
     * Handles the outcome of postNewPost; the spinner shown by submitNewPost is hidden on either
     * outcome, and a null value counts as a failure.
     */
    private Observer<Boolean> onPostNewPostObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean success) {
            waitSpinner.setVisibility(View.GONE);
            if (success != null && success) {
                // On success the form collapses and updateRefreshEnabled() runs; on failure the form stays open with
                // its text for another try.
                addPostButton.setExpanded(false);
                updateRefreshEnabled();
            }
            else {
                Snackbar.make(owner.getRootLayout(), R.string.prayerwall_post_edit_error_network, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Checks connectivity first, so when offline nothing is validated or saved. Trimming means
     * that input made only of spaces counts as empty.
     */
    private void submitNewPost() {
        if (!DeviceUtil.isOnline(W)) {
            owner.showNoConnectivityDialog();
            return;
        }

        String title = titleView.getEditText().getText().toString().trim();
        String authorName = authorNameView.getEditText().getText().toString().trim();
        String details = detailsView.getEditText().getText().toString().trim();

        // The author name is saved before validation, so it is kept even if the post is rejected.
        // A blank name leaves the stored name as it was and is still passed to postNewPost as an
        // empty string.
        if (StringUtils.isNotBlank(authorName)) {
            PrayerWallArea.setUsername(getChurch().getId(), authorName);
        }

        // Only a title error is flagged here; a missing details field already skips the post in
        // the if branch below. If both fields are empty, both show an error and the details field
        // takes focus because it asks for it last.
        boolean err = false;
        if (title.isEmpty()) {
            titleView.setError(getString(R.string.prayerwall_post_edit_validation_error_no_title));
            titleView.requestFocus();
            err = true;
        }

        if (details.isEmpty()) {
            detailsView.setError(getString(R.string.prayerwall_post_edit_validation_error_no_details));
            detailsView.requestFocus();
        }
        else {
            if (!err) {
                DeviceUtil.hideSoftKeyboard(owner);
                waitSpinner.setVisibility(View.VISIBLE);
                // Observed with the view lifecycle owner, so the result is no longer delivered
                // once the view is destroyed.
                prayerWallViewModel.postNewPost(getChurch(), title, authorName, details).observe(getViewLifecycleOwner(), onPostNewPostObserver);
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        if (addPostButton.isExpanded()) {
            DeviceUtil.hideSoftKeyboard(owner);
            addPostButton.setExpanded(false);
            updateRefreshEnabled();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.new_post_button) {
            // setText fires the text watchers, so clearing these fields also clears their bits and
            // disables send.
            titleView.getEditText().setText("");
            // Prefilled with the name that submitNewPost stored for this church id.
            authorNameView.getEditText().setText(PrayerWallArea.getUsername(getChurch().getId()));
            detailsView.getEditText().setText("");
            addPostButton.setExpanded(true);
            updateRefreshEnabled();
            titleView.requestFocus();
        }
        else if (viewId == R.id.sendPostButton) {
            submitNewPost();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model is returned after a configuration
        // change.
        prayerWallViewModel = new ViewModelProvider(this).get(PrayerWallViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prayerWallViewModel = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        FabHelper.animateFABDown(getActivity(), addPostButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        FabHelper.animateFABUp(getActivity(), addPostButton);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the fragment stops, so it does not stay open after the screen is
        // left.
        DeviceUtil.hideSoftKeyboard(owner);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The form views are assigned only when the list exists; otherwise they stay null.
        if (mRecyclerView != null) {
            addPostButton = view.findViewById(R.id.new_post_button);
            addPostButton.setOnClickListener(this);

            titleView = view.findViewById(R.id.prayerwallTitle);
            authorNameView = view.findViewById(R.id.prayerwallAuthor);
            detailsView = view.findViewById(R.id.prayerwallDetails);

            titleView.setOnFocusChangeListener(onFocusListener);
            authorNameView.setOnFocusChangeListener(onFocusListener);
            detailsView.setOnFocusChangeListener(onFocusListener);

            // Only the title and details get watchers, so the author field never affects the send
            // button.
            titleView.getEditText().addTextChangedListener(new MyTextWatcher(TITLE_MASK));
            detailsView.getEditText().addTextChangedListener(new MyTextWatcher(DETAIL_MASK));

            sendButton = view.findViewById(R.id.sendPostButton);
            sendButton.setOnClickListener(this);

            waitSpinner = view.findViewById(R.id.waitSpinnerProgressBar);
            TextView waitSpinnerMessage = waitSpinner.findViewById(R.id.progressMessage);
            waitSpinnerMessage.setText(R.string.prayerwall_post_edit_trying);
            waitSpinnerMessage.setVisibility(View.VISIBLE);
            // hide the bottom menu while the soft keyboard is shown
            KeyboardVisibilityEvent.setEventListener(
                    getActivity(),
                    getViewLifecycleOwner(),
                    isKeyboardOpen -> {
                        ((ChurchActivity) owner).showBottomMenu(!isKeyboardOpen);
                    });
        }
    }

    @Override
    protected void setChurch(@Nullable Church church) {
        super.setChurch(church);
        // Theming needs both the views and a church; the call to updateSendButtonState sets the
        // starting tint, which is grey while validationState is 0.
        if (mRecyclerView != null && church != null) {
            addPostButton.setBackgroundTintList(ColorStateList.valueOf(church.getThemeColor()));
            getThemeHelper().setChurchInputLayoutThemeColor(titleView, authorNameView, detailsView);
            getThemeHelper().setProgressBarTheme(waitSpinner);
            updateSendButtonState();
        }
    }

    public void updateSendButtonState() {
        // Example: with only the title filled the state is 1, which is not 3, so the button turns
        // grey and is disabled; with both fields filled the state is 3 and the church colour is
        // used, so getChurch must not be null here.
        boolean enableSend = validationState == (TITLE_MASK | DETAIL_MASK);
        if (enableSend)
            sendButton.setBackgroundTintList(ColorStateList.valueOf(getChurch().getThemeColor()));
        else {
            int disabledColor = getResources().getColor(R.color.lightGray, null);
            sendButton.setBackgroundTintList(ColorStateList.valueOf(disabledColor));
        }
        sendButton.setEnabled(enableSend);
    }

    /**
     * Listen to text changes for the text view
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * The bit this watcher sets or clears in validationState.
         */
        private final int mask;

        public MyTextWatcher(int mask) {
            this.mask = mask;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean hasContent = StringUtils.isNotBlank(s.toString());
            // Sets the bit when the text is non-blank and clears it otherwise. Example: from state
            // 3, emptying the details (mask 2) gives 3 & ~2 = 1, so send is disabled.
            validationState = hasContent ? validationState | mask : validationState & ~mask;
            updateSendButtonState();
        }
    }
}
