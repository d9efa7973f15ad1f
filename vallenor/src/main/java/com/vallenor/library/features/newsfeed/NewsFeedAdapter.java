package com.vallenor.library.features.newsfeed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vallenor.library.area.HomeArea;
import com.vallenor.library.databinding.ListitemGenericImageBinding;
import com.vallenor.library.features.common.AbstractAreaItemsAdapter;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.RecentEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter of the home news feed. It remembers the height each entry's image was laid out with,
 * so rows keep their size while their images load again; flushImageHeightSize forgets them (the
 * screen width may have changed).
 */
public class NewsFeedAdapter extends AbstractAreaItemsAdapter<RecentEntry, HomeArea, NewsFeedItemHolder, NewsFeedFragment> {
    private static final String TAG = "NewsFeedAdapter";
    private static final boolean DEBUG = false;

    /**
     * Heights are keyed by entry id, so entries sharing an id share one height.
     */
    private final Map<String, Integer> imageHeights = new HashMap<>();

    public NewsFeedAdapter(NewsFeedFragment fragment, Church church) {
        super(fragment);
    }

    /** The fragment's church: the one given at creation (in createAdapter) may not be loaded yet. */
    public Church getChurch() {
        return fragment.getChurch();
    }

    public void flushImageHeightSize() {
        imageHeights.clear();
    }

    /**
     * @return the remembered image height of the entry, or 0 when none is known.
     */
    int getImageHeight(RecentEntry entry) {
        // A null entry and an unknown id both give 0.
        Integer height = entry != null ? imageHeights.get(entry.getId()) : null;
        return height != null ? height : 0;
    }

    void setImageHeight(RecentEntry entry, int height) {
        // Only positive heights are kept, so 0 always means "unknown" and the holder computes the
        // height again.
        if (entry != null && height > 0) {
            imageHeights.put(entry.getId(), height);
        }
    }

    @NonNull
    @Override
    public NewsFeedItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        ListitemGenericImageBinding binding = ListitemGenericImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new NewsFeedItemHolder(binding, fragment, this);
    }
}
