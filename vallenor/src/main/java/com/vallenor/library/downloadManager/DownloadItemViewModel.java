/*
 * Gives UI code lifecycle-aware access to downloads by passing each query and deletion on to the
 * DownloadManager that the application provides. LiveData results come straight from that manager,
 * and deletions run on its background tasks.
 */
package com.vallenor.library.downloadManager;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.vallenor.library.LibApplication;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.model.Church;

import java.util.List;

public class DownloadItemViewModel extends AndroidViewModel {
    private final DownloadManager downloadManager;

    public DownloadItemViewModel(@NonNull Application application) {
        super(application);
        // The cast requires the running Application to be a LibApplication; otherwise construction
        // throws ClassCastException.
        downloadManager = ((LibApplication)application).getDownloadManager();
    }

    public LiveData<List<DownloadItem>> getAllDownloadItems() {
        return downloadManager.getAllDownloads();
    }

    public LiveData<DownloadItem> getDownloadItem(String url, String churchId) {
      return downloadManager.getDownloadItem(url,churchId);
    }

    public LiveData<List<DownloadItem>> getDownloadingItemsInArea(String churchId, String areaId){
        return downloadManager.getDownloadingItemsInArea(churchId, areaId);
    }

    /**
     * Without items, every tracked row of the area is cancelled and cleared; the overload below
     * acts only on the given items.
     */
    public void deleteDownloadItemsFromArea(Church church, String areaId){
        downloadManager.deleteDownloadItems(church, areaId);
    }

    public void deleteDownloadItemsFromArea(Church church, String areaId, DownloadItem... items){
        downloadManager.deleteDownloadItems(church, areaId, items);
    }

    public LiveData<List<DownloadItem>> getLastPlayedDownloadItems(String churchId) {return downloadManager.getLastPlayerDownloads(churchId);}
}
