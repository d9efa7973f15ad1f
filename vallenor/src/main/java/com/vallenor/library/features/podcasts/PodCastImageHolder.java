/*
 * Binds one podcast to a list row: image, title, an "author | date" line and a play-progress bar.
 * The bar follows the podcast's download record, which is observed through the owning fragment's
 * downloadSource, and setupPlayStatus turns each record into the bar's visibility, maximum and
 * position.
 */
package com.vallenor.library.features.podcasts;

import android.os.Build;
import android.view.View;

import com.vallenor.library.databinding.PodcastImageItemBinding;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.StringUtils;

public class PodCastImageHolder extends AreaItemHolder<PodCast, PodcastImageItemBinding, PodCastAdapter, PodCastsFragment>
{
    private static final boolean DEBUG = false;
    private static final String TAG = "PodCastImageHolder";

    public PodCastImageHolder(PodcastImageItemBinding binding, PodCastsFragment fragment)
    {
        super(binding, fragment);
    }

    /**
     * Use the provided DownloadItem for the current Play Progress
     *
     * @param downloadItem The current download item or null.
     */
    private void setupPlayStatus(DownloadItem downloadItem)
    {
        if (downloadItem != null)
        {
            binding.playProgress.setProgressTintList(fragment.getChurch().getThemeSelector());
            binding.playProgress.setBackgroundTintList(fragment.getChurch().getThemeComplementarySelector());

            // The bar shows only for partly played items. With progress 120 and duration 600 it is
            // visible; with progress 0, or progress equal to the duration, it is hidden.
            if (!(downloadItem.getPlayProgress() > 0) || !(downloadItem.getPlayProgress() < downloadItem.getPlayDuration()))
            {
                binding.playProgress.setVisibility(View.INVISIBLE);
            }
            else
            {
                // The maximum is set only when the bar becomes visible, so a duration that changes
                // while it stays visible is not picked up.
                if (binding.playProgress.getVisibility() != View.VISIBLE)
                {
                    binding.playProgress.setVisibility(View.VISIBLE);
                    binding.playProgress.setMax((int) downloadItem.getPlayDuration());
                }
                // The progress is set only when it changes, which avoids restarting the animation
                // on repeated updates with the same value.
                if (binding.playProgress.getProgress() != (int) downloadItem.getPlayProgress())
                {
                    // The animated overload needs API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        binding.playProgress.setProgress((int) downloadItem.getPlayProgress(), true);
                    }
                    else
                    {
                        binding.playProgress.setProgress((int) downloadItem.getPlayProgress());
                    }
                }
            }

        }
        else
        {
            binding.playProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindViewEntry()
    {

        String imageURL = entry.getImageURL();

        binding.itemImage.setVisibility(View.VISIBLE);
        loadImage(fragment, imageURL, binding.itemImage);

        binding.itemTitle.setText(entry.getTitle());

        StringBuilder authorDateText = new StringBuilder();
        // The author and separator are added only for a non-blank author; otherwise the line holds
        // just the date.
        if (StringUtils.isNotBlank(entry.getAuthorName())) authorDateText.append(entry.getAuthorName()).append(" | ");
        authorDateText.append(DateUtils.formatMediumDate(fragment.getActivity(), entry.getDate()));
        binding.itemDescription1.setText(authorDateText.toString());

        // The bar starts hidden and follows the podcast's download record, which holds its play
        // progress; updates for a podcast this holder no longer shows are ignored.
        setupPlayStatus(null);
        final PodCast podCast = entry;
        // downloadSource is created in the fragment's onCreate. Until then no observer is added,
        // and the bar stays hidden.
        if (fragment.downloadSource != null)
        {
            podCast.observeDownload(fragment.downloadSource, fragment.getViewLifecycleOwner(), downloadItem -> {
                if (entry == podCast) setupPlayStatus(downloadItem);
            });
        }

    }
}
