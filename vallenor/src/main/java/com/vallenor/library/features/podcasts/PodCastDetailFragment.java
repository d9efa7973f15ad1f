/*
 * Shows one podcast's details: a video or image preview in a child fragment, series title, title,
 * author, date and summary, plus play, notes, download and share buttons. onCreateView builds the
 * binding and download view model once and wires the listeners. setChurch finds the notes area
 * and, when no item is selected yet, sets the default icons and disables the buttons.
 * onItemSelected fills the views and observes the item's download record. setupDownloadStatus
 * stores each record in downloadItem, and onClick reads that field to decide whether a tap deletes
 * the download or starts it.
 */
package com.vallenor.library.features.podcasts;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractFeedArea;
import com.vallenor.library.area.NotesArea;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.databinding.FragmentPodcastDetailBinding;
import com.vallenor.library.downloadManager.DownloadItemViewModel;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.common.AbstractItemChurchFragment;
import com.vallenor.library.media.ImageFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;
import com.vallenor.library.model.Note;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.util.DateUtils;
import com.vallenor.library.util.ShareHelper;
import com.google.android.material.button.MaterialButton;
import com.tonyodev.fetch2.Status;

import java.util.HashMap;
import java.util.Map;

public class PodCastDetailFragment extends AbstractItemChurchFragment<PodCast, AbstractFeedArea<PodCast, ?>, ChurchActivity> implements View.OnClickListener
{
    private static final String TAG = "PodCastDetailFragment";
    /**
     * Font icon codes for the play and notes buttons; they are applied in setChurch before any
     * item is selected.
     */
    private static final Icon PLAY_ICON = new Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf028);
    private static final Icon NOTES_ICON = new Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf044);
    /**
     * The current item, written only by setSelectedItem; the click handler returns early while it
     * is null.
     */
    private PodCast mPodCast;
    private FragmentPodcastDetailBinding binding;
    private static final boolean DEBUG = false;
    private NotesArea notesArea;
    /**
     * The child fragment now in mediaContainer, or null. A later selection with no media uses it
     * to remove the old preview, and after recreation it is looked up again from the child
     * fragment manager.
     */
    private Fragment mediaFragment;
    private DownloadItemViewModel mDownloadItemViewModel;
    /**
     * The last record passed to setupDownloadStatus, or null when the podcast has no download
     * record; onClick switches on its status.
     */
    private DownloadItem downloadItem = null;

    @Override
    protected void setSelectedItem(@Nullable PodCast item)
    {
        mPodCast = item;
    }

    @Override
    public PodCast getSelectedItem()
    {
        return mPodCast;
    }

    @Override
    public boolean onItemSelected(PodCast item)
    {
        // When the base class rejects the item, no view is touched and false is returned.
        if (!super.onItemSelected(item)) return false;

        // Reset the media view
        Fragment newMediaFragment = null;
        // Video wins over image, so an item with both a video and an image URL gets the media's
        // preview fragment.
        if (mPodCast.hasVideoURL())
        {
            newMediaFragment = mPodCast.getMedia().getPreviewFragment(owner);
        }
        else if (mPodCast.hasImageURL())
        {
            newMediaFragment = ImageFragment.newInstance(mPodCast.getImageURL(), false, ImageView.ScaleType.CENTER_CROP);
        }


        // There are three cases. A new preview replaces whatever is in the container. With no new
        // preview, an old one is removed and the container is hidden. With neither, the container
        // is only hidden. commitAllowingStateLoss lets the change go through even after the state
        // has been saved.
        if (newMediaFragment != null)
        {

            binding.mediaContainer.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            fragmentTransaction.replace(R.id.mediaContainer, newMediaFragment).commitAllowingStateLoss();
        }
        else if (mediaFragment != null)
        {
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).remove(mediaFragment).commitAllowingStateLoss();
            binding.mediaContainer.setVisibility(View.GONE);
        }
        else   ///their is no media and no video
        {

            binding.mediaContainer.setVisibility(View.GONE);
        }
        // Remember what is shown now, possibly null, so the next selection knows whether there is
        // something to remove.
        mediaFragment = newMediaFragment;

        // The series title appears only inside a sermon series area; elsewhere it is hidden.
        if (getArea() instanceof SermonSeriesArea)
        {
            binding.seriesTitle.setText(getArea().getLongTitle());
            binding.seriesTitle.setVisibility(View.VISIBLE);
            //We want this to scroll so only selected items scroll, we need to set select here
            binding.seriesTitle.setSelected(true);

        }
        else
        {
            binding.seriesTitle.setVisibility(View.GONE);
        }
        binding.title.setText(mPodCast.getTitle());
        //We want this to scroll so only selected items scroll, we need to set select here
        binding.title.setSelected(true);
        binding.authorName.setText(mPodCast.getAuthorName() != null ? mPodCast.getAuthorName() : "");
        binding.date.setText(DateUtils.formatMediumDate(owner, mPodCast.getDate()));

        // A long press offers audio or video, so it only makes sense when there is a video.
        binding.playButton.setLongClickable(mPodCast.hasVideoURL());

        // Play and download need an audio URL, notes needs an alternate URL, and share is always
        // enabled once an item is shown.
        enableButton(mPodCast.hasAudioURL(), binding.playButton);
        enableButton(item.hasAlternateURL(), binding.notesButton);
        enableButton(mPodCast.hasAudioURL(), binding.downloadButton);
        // The buttons start in the "no record" state, so the previous item's progress is not left
        // on screen while the lookup for this item is pending.
        setupDownloadStatus(null);  //Default state for the button.  Then update base on whats in the db
        item.observeDownload(mDownloadItemViewModel, getViewLifecycleOwner(), (DownloadItem downloadItem) ->
        {
            // An update is applied only while its item is still the selected one, so callbacks
            // from earlier selections cannot overwrite the buttons.
            if (item == mPodCast) setupDownloadStatus(downloadItem);
        });
        enableButton(true, binding.shareButton);
        binding.summary.setText(mPodCast.getSummaryHTML());

        return true;
    }


    /**
     * Each button is both disabled and dimmed to half opacity, so its look matches whether it can
     * be clicked.
     */
    private void enableButton(boolean isEnabled, View... buttons)
    {
        for (View button : buttons)
        {
            button.setAlpha(isEnabled ? 1.0f : 0.5f);
            button.setEnabled(isEnabled);
        }
    }

    public static PodCastDetailFragment newInstance(Bundle args)
    {
        PodCastDetailFragment fragment = new PodCastDetailFragment();
        fragment.setArguments(args);
        // Options menu callbacks are turned on before the fragment is attached.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    private void setButtonIcon(MaterialButton button, Icon icon)
    {
        // The icon is drawn in the church's theme color, so this needs getChurch() to be non-null.
        button.setIcon(icon.getDrawable(Icon.SIZE.PLAYER_BUTTON, getChurch().getThemeColor()));
    }

    /**
     * Cache of the download status icons, keyed by icon code.
     */
    private static final Map<Integer, Drawable> downloadIcons = new HashMap<>();

    /**
     * There are three states. With no record, the plain download button is shown. With a queued,
     * added or downloading record, the image button and its progress bar are shown. With any other
     * record, the text button is shown with a delete icon when completed, or with the record's own
     * status otherwise.
     */
    private void setupDownloadStatus(DownloadItem downloadItem)     // Called by Observable and assumed to be on UIThread
    {

        // The record is stored before the isAdded check, so onClick sees the latest record even
        // when a detached fragment skips the view updates.
        this.downloadItem = downloadItem;
        if (!isAdded()) return;
        DownloadItem.StatusData statusData;
        if (downloadItem != null)
        {
            if (downloadItem.getDownloadStatus() == Status.QUEUED.getValue() ||
                downloadItem.getDownloadStatus() == Status.ADDED.getValue() ||
                downloadItem.getDownloadStatus() == Status.DOWNLOADING.getValue())
            {
                binding.imageDownloadButton.setVisibility(View.VISIBLE);
                binding.downloadButton.setVisibility(View.GONE);
                // A size of zero or less means the total is unknown, so the bar is hidden. For
                // example, a size of 2,000,000 with 500,000 bytes downloaded fills a quarter of
                // the bar.
                if (downloadItem.getSize() > 0)
                {
                    binding.downloadButtonProgressBar.setVisibility(View.VISIBLE);
                    binding.downloadButtonProgressBar.setMax((int) downloadItem.getSize());
                    // The animated setProgress overload exists only from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        binding.downloadButtonProgressBar.setProgress((int) downloadItem.getDownloadedBytes(), true);
                    }
                    else
                    {
                        binding.downloadButtonProgressBar.setProgress((int) downloadItem.getDownloadedBytes());

                    }
                }
                else
                {
                    binding.downloadButtonProgressBar.setVisibility(View.GONE);      //So it looks just like the download button
                }
                // While bytes are moving, the button offers to stop the download. Queued and added
                // records show their own status instead.
                if (downloadItem.getDownloadStatus() == Status.DOWNLOADING.getValue())
                {
                    statusData = DownloadItem.getStopStatusIconAndLabel();
                }
                else
                {
                    statusData = downloadItem.getStatusIconAndLabel();
                }
            }
            else  //Download is not in Process, so add Button
            {

                // A finished download offers delete. Paused, failed and other records show their
                // own status.
                if (downloadItem.getDownloadStatus() == Status.COMPLETED.getValue())
                {
                    statusData = DownloadItem.getDeleteStatusIconAndLabel();
                }
                else
                {

                    statusData = downloadItem.getStatusIconAndLabel();
                }

                binding.downloadButtonProgressBar.setVisibility(View.GONE);
                binding.imageDownloadButton.setVisibility(View.GONE);
                binding.downloadButton.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            statusData = DownloadItem.getDownloadIconAndLabel();
            binding.downloadButtonProgressBar.setVisibility(View.GONE);
            binding.imageDownloadButton.setVisibility(View.GONE);
            binding.downloadButton.setVisibility(View.VISIBLE);
        }
        // When no status data comes back, the icon, text and tooltip keep their previous values.
        if (statusData != null)
        {
            // The cache is static and keyed only by icon code. The first drawable built for a
            // code, with the theme color of that time, is reused by every later instance.
            Drawable icon = downloadIcons.get(statusData.iconCode);
            if (icon == null)
            {
                icon = new Icon(Icon.TYPE.FONTAWESOME_FONT, statusData.iconCode).getDrawable(Icon.SIZE.PLAYER_BUTTON, getChurch().getThemeColor());
                downloadIcons.put(statusData.iconCode, icon);
            }
            binding.imageDownloadButton.setImageDrawable(icon);
            binding.downloadButton.setIcon(icon);
            binding.downloadButton.setText(statusData.status);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // The status data is compared with == against what the static getters return.
                // Download and delete get their own hints, and any other status data gets the stop
                // hint. Tooltips need API 26.
                int hintResourceID = statusData == DownloadItem.getDownloadIconAndLabel() ? R.string.podcast_download_button_hint :
                        statusData == DownloadItem.getDeleteStatusIconAndLabel() ? R.string.podcast_delete_button_hint : R.string.podcast_stop_button_hint;
                binding.imageDownloadButton.setTooltipText(getString(hintResourceID));
                binding.downloadButton.setTooltipText(getString(hintResourceID));

            }
        }


    }

    @Override
    public void onClick(View v)
    {
        // Clicks do nothing until an item is selected.
        if (mPodCast == null) return;
        final int id = v.getId();
        if (id == R.id.playButton)
        {
            mPodCast.playAudio(owner);
        }
        else if (id == R.id.notesButton)
        {
            //Use embedded Notes browser
            if (notesArea != null && notesArea.isLoaded())
            {
                // When the notes area is loaded and holds a note for the item's alternate URL, the
                // note opens in the app and the URL fallback is skipped.
                Note note = notesArea.getNoteByUrl(mPodCast.getAlternateURL());
                if (note != null)
                {
                    notesArea.showEntry(owner, note, null);
                    return;
                }
            }
            // Fallback: open the alternate URL directly, in the context of the current area.
            owner.goUrl(mPodCast.getAlternateURL(), null, getArea());
        }
        else if (id == R.id.downloadButton || id == R.id.imageDownloadButton)
        {

            // The body runs only after the write-storage permission check, and it reads
            // downloadItem at that moment, not at the time of the click.
            owner.getPermissionsUtils().checkWriteStoragePermission(() ->
            {
                final Status status;
                if (downloadItem != null)
                {
                    // The stored integer status is mapped back to a Status value, and a missing
                    // record counts as NONE.
                    status = Status.valueOf(downloadItem.getDownloadStatus());
                }
                else
                {
                    status = Status.NONE;
                }
                switch (status)
                {

                    // An active, paused or finished download is deleted. The button is reset right
                    // away, without waiting for the observer to report the removal.
                    case QUEUED:
                    case DOWNLOADING:
                    case ADDED:
                    case PAUSED:
                    case COMPLETED:
                        mDownloadItemViewModel.deleteDownloadItemsFromArea(getChurch(), getArea().getId(), downloadItem);

                        setupDownloadStatus(null);

                        break;
                    // Statuses with no usable file start a new download for this podcast in the
                    // current area. The default case ignores any other status.
                    case NONE:   //Its not in the system yet
                    case DELETED:     //deleted already so we can treat it as none
                    case CANCELLED:
                    case FAILED:        //Ugh, try again
                    case REMOVED:

                        mPodCast.postDownload(getArea());
                        break;
                    default:
                        break;
                }
            });
        }
        else if (id == R.id.shareButton)
        {
            String subject = mPodCast.getTitle();
            // The shared text starts with the summary, then adds the video link if present and the
            // audio link if present. The text version goes to ShareHelper, with the title as the
            // subject.
            StringBuilder htmlBuilder = new StringBuilder(getString(R.string.fragment_podcast_share_podcast_title_html, mPodCast.getSummary()));
            StringBuilder textBuilder = new StringBuilder(getString(R.string.fragment_podcast_share_podcast_title_text, mPodCast.getSummary()));


            if (mPodCast.hasVideoURL())
            {
                htmlBuilder.append(getString(R.string.fragment_podcast_share_podcast_video_html, mPodCast.getVideoURL()));
                textBuilder.append(getString(R.string.fragment_podcast_share_podcast_video_text, mPodCast.getVideoURL()));
                mPodCast.getVideoURL();
            }
            if (mPodCast.hasAudioURL())
            {
                textBuilder.append(getString(R.string.fragment_podcast_share_podcast_audio_text, mPodCast.getAudioURL()));
            }
            ShareHelper sharer = new ShareHelper(owner, subject, textBuilder.toString());
            sharer.share();
        }
    }

    /**
     * @param menuItem The menu item that was selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {

        // These items come from the play button's long-press menu. True is returned even with no
        // item, so the menu counts as handled.
        int id = menuItem.getItemId();
        if (id == R.id.menu_play_video)
        {
            if (mPodCast != null)
            {
                mPodCast.playVideo(owner);
            }
            return true;
        }
        else if (id == R.id.menu_play_audio)
        {
            if (mPodCast != null)
            {
                mPodCast.playAudio(owner);
            }
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the play button gets the audio/video menu; other views get only what the base class
        // adds.
        MenuInflater inflater = new MenuInflater(getActivity());
        if (v.getId() == R.id.playButton)
        {
            inflater.inflate(R.menu.menu_podcast_context_player, menu);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The binding outlives view recreation and is cleared only in onDestroy. The view model,
        // inflation and listeners are therefore set up once per fragment instance.
        if (binding == null)
        {
            mDownloadItemViewModel = new ViewModelProvider(this).get(DownloadItemViewModel.class);
            binding = FragmentPodcastDetailBinding.inflate(inflater, container, false);

            binding.playButton.setOnClickListener(this);
            registerForContextMenu(binding.playButton);
            binding.notesButton.setOnClickListener(this);
            binding.downloadButton.setOnClickListener(this);
            binding.imageDownloadButton.setOnClickListener(this);
            binding.shareButton.setOnClickListener(this);
            if (savedInstanceState != null)          //Restore the media Fragement after a rotation event
            {
                // After recreation the child fragment manager has already restored the preview, so
                // it is fetched again to be removable on the next selection.
                mediaFragment = getChildFragmentManager().findFragmentById(R.id.mediaContainer);

            }

        }
        //This is called here because super.onCreateView() has code that is dependent on binding being there
        return onCreateView(binding.getRoot(), inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // These are released only when the fragment itself is destroyed, matching where they are
        // created.
        mDownloadItemViewModel = null;
        binding = null;
    }


    @Override
    public void setChurch(@Nullable Church church)
    {
        super.setChurch(church);
        if (church != null)
        {
            // The notes area is looked up by its type key. When it is null, the notes button opens
            // the alternate URL directly.
            notesArea = (NotesArea) church.getAreaByType("notedoc");
            if (getSelectedItem() == null)  // No item selected yet, so set the default button settings
            {
                // This uses binding, so setChurch must come after onCreateView.
                setButtonIcon(binding.playButton, PLAY_ICON);
                setButtonIcon(binding.notesButton, NOTES_ICON);
                enableButton(false, binding.playButton, binding.notesButton, binding.downloadButton, binding.shareButton);
            }
        }


    }
}
