/*
 * Lists download items from the fragment's view model in a RecyclerView and shows an empty-state
 * text when nothing passes the filter. onCreateView wires the list to the adapter, and
 * onViewCreated obtains the view model and observes its LiveData for the view's lifetime. Every
 * emission goes through showDownloads, which keeps only items that DownloadManager.isDownload
 * accepts before handing them to the adapter. Each row's delete button calls deleteDownload, which
 * asks the view model to delete that item for the current church.
 */
package com.vallenor.library.downloadManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.DownloadsArea;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.common.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads of the current church, newest first, each with its download state and a button
 * that deletes it; the rows kept only for a sermon's play state are left out.
 */
public class DownloadsFragment extends AbstractFragment<DownloadsArea, ChurchActivity> {

    private DownloadItemViewModel downloadItemViewModel;
    /**
     * Created with the fragment, not the view, so it survives view recreation and is reattached to
     * each new RecyclerView in onCreateView.
     */
    private final DownloadsAdapter adapter = new DownloadsAdapter();
    /**
     * Set only between onCreateView and onDestroyView and null otherwise, which showDownloads
     * checks for.
     */
    private TextView emptyView;

    public static DownloadsFragment newInstance(Bundle args) {
        final DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        final RecyclerView list = view.findViewById(R.id.downloads_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.downloads_empty);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the same view model instance is returned after the view is
        // recreated.
        downloadItemViewModel = new ViewModelProvider(this).get(DownloadItemViewModel.class);
        final LiveData<List<DownloadItem>> downloads = downloadItemViewModel.getAllDownloadItems();
        // Observing with the view lifecycle owner ends updates with the view. A null LiveData
        // falls back to an empty list so the empty view still shows.
        if (downloads != null) {
            downloads.observe(getViewLifecycleOwner(), this::showDownloads);
        } else {
            showDownloads(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference so the fragment does not keep a destroyed view alive.
        emptyView = null;
        super.onDestroyView();
    }

    private void showDownloads(@Nullable List<DownloadItem> items) {
        // A fresh list is built on each call; a null input yields an empty list, which makes the
        // empty view visible.
        final List<DownloadItem> downloads = new ArrayList<>();
        if (items != null) {
            for (DownloadItem item : items) {
                if (DownloadManager.isDownload(item)) {
                    downloads.add(item);
                }
            }
        }
        adapter.setItems(downloads);
        if (emptyView != null) {
            emptyView.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void deleteDownload(@NonNull DownloadItem item) {
        // Does nothing if called before onViewCreated has set the view model, or when getChurch()
        // returns null.
        if (downloadItemViewModel != null && getChurch() != null) {
            downloadItemViewModel.deleteDownloadItemsFromArea(getChurch(), item.getAreaId(), item);
        }
    }

    private static final class DownloadHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;
        final View delete;

        DownloadHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.download_title);
            status = itemView.findViewById(R.id.download_status);
            delete = itemView.findViewById(R.id.download_delete);
        }
    }

    private final class DownloadsAdapter extends RecyclerView.Adapter<DownloadHolder> {
        private final List<DownloadItem> items = new ArrayList<>();

        void setItems(@Nullable List<DownloadItem> newItems) {
            // Copies into the adapter's own list, so later changes to the caller's list do not
            // alter the rows; notifyDataSetChanged then rebinds every row.
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DownloadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_download, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadHolder holder, int position) {
            final DownloadItem item = items.get(position);
            holder.title.setText(item.getTitle());
            holder.status.setText(item.getStatusIconAndLabel().status);
            // The listener is reset on each bind, so a recycled holder deletes the item it now
            // shows rather than the one bound earlier.
            holder.delete.setOnClickListener(v -> deleteDownload(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
