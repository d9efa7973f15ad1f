/*
 * Shows one tutorial card in the drawer pager: its title, an optional image, and taps that lead
 * where the card points. A card is described by the Bundle that buildArguments makes and
 * newInstance sets as its arguments. onCreateView reads the title and image back from that Bundle
 * and passes it, with the activity's church, to loadClickTarget before attaching listeners. Every
 * tap on the title, image or container lands in onClick, which hands normal cards to the parent
 * class and runs the close target's listener for the close card.
 */
package com.vallenor.library.navigation.tutorialcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.model.BasicClickTarget;
import com.vallenor.library.model.ClickTarget;

/**
 * One card of the drawer's tutorial pager: its title and a button that opens what the card points
 * to. The close card closes the drawer through the helper's close target instead.
 */
public class TutorialCardFragment extends AbstractCardFragment {

    private static final String ARG_CARD_TITLE = "ARG_CARD_TITLE";
    private static final String ARG_CARD_GOTO_TYPE = "ARG_CARD_GOTO_TYPE";
    private static final String ARG_CARD_AREA_ID = "ARG_CARD_AREA_ID";
    private static final String ARG_CARD_AREA_ITEM_ID = "ARG_CARD_AREA_ITEM_ID";
    private static final String ARG_CARD_GOTO_URL = "ARG_CARD_GOTO_URL";
    private static final String ARG_CARD_USE_EXTERNAL_BROWSER = "ARG_CARD_USE_EXTERNAL_BROWSER";
    private static final String ARG_CARD_IMAGE_URL = "ARG_CARD_IMAGE_URL";
    private static final String ARG_CARD_CLOSE = "ARG_CARD_CLOSE";

    /**
     * Set only on the close card; not kept across re-creation, where the pager restores its cards
     * as they were: the restored close card takes the drawer's close target again on a tap.
     */
    @Nullable
    private BasicClickTarget closeTarget;

    /**
     * Stores the goto type as its ordinal, turning null into None first, so the Bundle always
     * holds a valid type.
     */
    @NonNull
    static Bundle buildArguments(@Nullable String title, @Nullable ClickTarget.GOTOITEMTYPE gotoType, @Nullable String areaId,
                                 @Nullable String areaItemId, @Nullable String gotoUrl, boolean useExternalBrowser,
                                 @Nullable String imageUrl) {
        final Bundle args = new Bundle();
        args.putString(ARG_CARD_TITLE, title);
        args.putInt(ARG_CARD_GOTO_TYPE, (gotoType != null ? gotoType : ClickTarget.GOTOITEMTYPE.None).ordinal());
        args.putString(ARG_CARD_AREA_ID, areaId);
        args.putString(ARG_CARD_AREA_ITEM_ID, areaItemId);
        args.putString(ARG_CARD_GOTO_URL, gotoUrl);
        args.putBoolean(ARG_CARD_USE_EXTERNAL_BROWSER, useExternalBrowser);
        args.putString(ARG_CARD_IMAGE_URL, imageUrl);
        return args;
    }

    @NonNull
    static TutorialCardFragment newInstance(@NonNull Bundle args) {
        final TutorialCardFragment fragment = new TutorialCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    static TutorialCardFragment newCloseInstance(@Nullable BasicClickTarget closeTarget) {
        // The close card keeps only a title, taken from the close target when there is one, and
        // None as its goto type.
        final TutorialCardFragment fragment = newInstance(buildArguments(
                closeTarget != null ? closeTarget.getTitle() : null, ClickTarget.GOTOITEMTYPE.None, null, null, null, false, null));
        fragment.closeTarget = closeTarget;
        // The close flag lives in the arguments, which the fragment keeps when it is re-created,
        // and onClick relies on it to find the target again.
        fragment.requireArguments().putBoolean(ARG_CARD_CLOSE, true);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tutorial_card, container, false);
        final Bundle args = requireArguments();
        // The host must be a ChurchActivity, or this cast throws.
        final ChurchActivity activity = (ChurchActivity) requireActivity();
        loadClickTarget(args, activity.getChurch());
        final TextView title = view.findViewById(R.id.button_goto_tutorial_area);
        title.setText(args.getString(ARG_CARD_TITLE));
        title.setOnClickListener(this);
        final ImageView image = view.findViewById(R.id.image);
        final String imageUrl = args.getString(ARG_CARD_IMAGE_URL);
        // Without an image URL the view is hidden, and its click listener below then gets no taps.
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        image.setOnClickListener(this);
        view.findViewById(R.id.container).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only a flagged close card without a target looks one up; other cards keep closeTarget
        // null and fall through to super.onClick.
        if (closeTarget == null && requireArguments().getBoolean(ARG_CARD_CLOSE)) {
            closeTarget = ((ChurchActivity) requireActivity()).getTutorialDrawerHelper().getCloseMenuClickTarget();
        }
        // A close card never reaches super.onClick, so when its target has no listener the tap
        // does nothing.
        if (closeTarget != null) {
            final View.OnClickListener listener = closeTarget.getOnClickListener();
            if (listener != null) {
                listener.onClick(v);
            }
            return;
        }
        super.onClick(v);
    }
}
