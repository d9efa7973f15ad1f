/*
 * Shows one selected video as a media area, title, date and summary, above a horizontal strip of
 * cards for the area's items. onItemSelected does all the work: once the base class reports the
 * selection complete, it reads mVideo, which setSelectedItem stores. It then swaps the child media
 * fragment, fills the text switchers and sets up the card RecyclerView. onCreateView must have run
 * first, because onItemSelected writes through binding. The view pool, spacing decoration and card
 * adapter are created once and reused on later selections.
 */
package com.vallenor.library.features.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.Config;
import com.vallenor.library.R;
import com.vallenor.library.area.VideosArea;
import com.vallenor.library.databinding.FragmentVideoDetailBinding;
import com.vallenor.library.features.common.AbstractItemChurchFragment;
import com.vallenor.library.features.common.HorizontalAreaItemsCardAdapter;
import com.vallenor.library.features.common.HorizontalCardListHolder;
import com.vallenor.library.media.ImageFragment;
import com.vallenor.library.model.Video;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.StringUtils;
import com.vallenor.library.util.ThemeHelper;
import com.vallenor.library.view.recyclerView.HorizontalSpacingtemDecorator;

public class VideoDetailFragment extends AbstractItemChurchFragment<Video, VideosArea, ChurchActivity> {
    private static final String TAG = "VideoDetailFragment";
    private static final boolean DEBUG = false;
    private Video mVideo;
    private FragmentVideoDetailBinding binding;
    private RecyclerView.ItemDecoration horizontalItemOffsetDecoration;
    private RecyclerView.RecycledViewPool mRecycledViewPool;
    private Fragment mediaFragment;
    private HorizontalAreaItemsCardAdapter adapter;

    public VideoDetailFragment() {
        // A card tap goes back into onItemSelected, so choosing a card replaces the shown video in
        // place. The cast expects every entry in the strip to be a Video.
        entryClickListener = entry -> onItemSelected((Video) entry);
    }

    @Override
    protected void setSelectedItem(@Nullable Video item) {
        this.mVideo = item;
    }

    @Override
    public Video getSelectedItem() {
        return mVideo;
    }

    @Override
    public boolean onItemSelected(Video item) {
        // Only a completed base selection touches the views; otherwise false is returned and the
        // screen is left as it was.
        boolean completed = super.onItemSelected(item);
        if (completed) {
            Fragment newMediaFragment = null;
            // A video URL takes priority over an image URL. With neither, the media area is hidden
            // and any earlier child fragment is removed.
            if (mVideo.hasVideoURL()) {
                newMediaFragment = mVideo.getMedia().getPreviewFragment(owner);
            } else if (mVideo.hasImageURL()) {
                newMediaFragment = ImageFragment.newInstance(mVideo.getImageURL(), false, ImageView.ScaleType.CENTER_CROP);
            }
            if (newMediaFragment != null) {
                binding.mediaContainer.setVisibility(View.VISIBLE);
                // commitAllowingStateLoss lets the swap run even after state has been saved,
                // though such a transaction may be lost on restore.
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.mediaContainer, newMediaFragment).commitAllowingStateLoss();
            } else {
                if (mediaFragment != null) {
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(mediaFragment).commitAllowingStateLoss();
                }
                binding.mediaContainer.setVisibility(View.GONE);
            }
            // Kept so that a later selection without media can remove it.
            mediaFragment = newMediaFragment;

            binding.title.setText(mVideo.getTitle());
            binding.date.setText(DateUtils.formatMediumDate(owner, mVideo.getDate()));

            if (StringUtils.isNotBlank(mVideo.getSummary())) {
                binding.summary.setVisibility(View.VISIBLE);
                binding.summary.setText(mVideo.getSummaryHTML());
            } else {
                binding.summary.setVisibility(View.GONE);
            }

            RecyclerView recyclerView = binding.horizontalViewPager;

            ConstraintLayout.LayoutParams viewPairConstraints = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();

            int margin = getResources().getDimensionPixelSize(R.dimen.detail_margin);
            int cardWidth;
            int cardHeight;
            recyclerView.getLayoutManager();

            // share one view pool across item changes
            if (mRecycledViewPool == null) {
                // The first selection adopts the RecyclerView's own pool, and later selections set
                // that same pool back on the view.
                mRecycledViewPool = recyclerView.getRecycledViewPool();
            } else {
                recyclerView.setRecycledViewPool(mRecycledViewPool);
            }
            // margin / 2 uses integer division. Example: a banner width of 1080 and a margin of 32
            // give 1080 * 0.55 - 16 = 578. The height is then 578 * 9 / 16 = 325.125, plus the
            // text size dimension, plus 10dp in pixels.
            cardWidth = (int) (Config.getBannerViewWidth(owner) * 0.55F - margin / 2);
            cardHeight = (int) (cardWidth * 9F / 16F + getResources().getDimensionPixelSize(R.dimen.pagelayout_featuredcontent_horizontal_text_size) + ThemeHelper.dipToPixels(10F));

            // The decoration is added only when none exists, so repeated selections do not stack
            // spacing.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(getHorizontalItemOffsetDecoration());
            }

            if (adapter == null) {
                // Built once, so the card width and height come from the first completed selection
                // and are kept afterwards.
                adapter = new HorizontalAreaItemsCardAdapter(owner, this, entryClickListener, cardWidth, cardHeight, getArea());
            }
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }

            // The strip is fixed at one card's height so the row fits the cards exactly.
            viewPairConstraints.height = cardHeight;

            recyclerView.setLayoutParams(viewPairConstraints);

            recyclerView.setClipToPadding(false);
            // Side padding is margin - margin / 4, for example 32 gives 24. With clipToPadding
            // false, cards scroll into that padding instead of being cut off at it.
            recyclerView.setPadding(margin - margin / 4, 0, margin - margin / 4, 0);
            recyclerView.setHasFixedSize(true);

            return true;
        }
        return false;
    }

    private RecyclerView.ItemDecoration getHorizontalItemOffsetDecoration() {
        if (horizontalItemOffsetDecoration == null) {
            int offset;
            // The final spacing is margin / 4 in integer steps, for example 32 / 2 / 2 = 8.
            offset = getResources().getDimensionPixelSize(R.dimen.detail_margin) / 2;
            horizontalItemOffsetDecoration = new HorizontalSpacingtemDecorator(offset / 2);
        }
        return horizontalItemOffsetDecoration;
    }

    public static VideoDetailFragment newInstance(Bundle itemBundle) {
        VideoDetailFragment detailFragment = new VideoDetailFragment();
        detailFragment.setArguments(itemBundle);
        // Lets this fragment add items to the options menu.
        detailFragment.setHasOptionsMenu(true);
        return detailFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVideoDetailBinding.inflate(inflater, container, false);
        if (savedInstanceState != null) {
            // After recreation, the child manager has restored the media child. Looking it up
            // keeps mediaFragment in step, so it can still be removed later.
            mediaFragment = getChildFragmentManager().findFragmentById(R.id.mediaContainer);
        }

        // Title, date and summary share one in and one out animation, so a change slides old text
        // out to the left and new text in from the right.
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        binding.title.setInAnimation(slideIn);
        binding.title.setOutAnimation(slideOut);

        binding.date.setInAnimation(slideIn);
        binding.date.setOutAnimation(slideOut);

        binding.summary.setInAnimation(slideIn);
        binding.summary.setOutAnimation(slideOut);

        // Returns whatever the base class's overload produces from the inflated root.
        return onCreateView(binding.getRoot(), inflater, container, savedInstanceState);
    }

    /**
     * Assigned in the constructor and passed to the card adapter so card taps reach
     * onItemSelected.
     */
    HorizontalCardListHolder.OnClickListener entryClickListener;
}
