/*
 * Keeps a DAO of DownloadItem rows in step with the Fetch download library, for both podcast audio
 * downloads and play progress. Public methods either return LiveData queries from the DAO or start
 * AsyncTasks that do DAO work, file deletion and Fetch calls in their background step. Fetch
 * reports each state change through fetchListener, which copies status and byte counts into the
 * row with the same URL. Rows whose status is in DOWNLOAD_STATUS count as downloads; rows with any
 * other status carry only play state. setCurrentChurch or init must run before getAllDownloads
 * returns anything but null.
 */
package com.vallenor.library.downloadManager;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.vallenor.library.LibApplication;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.SermonSeriesArea;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.downloadManager.db.DownloadItemDao;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.PodCast;
import com.vallenor.library.repository.HttpClientFactory;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadManager {
  private static final String TAG = "DownloadManager";
  private static final boolean DEBUG = false;
  /**
   * Statuses that make a row count as a download, shared by the area count, the area query and
   * isDownload; a row with any other status, such as NONE, only holds play state.
   */
  private final static int DOWNLOAD_STATUS[] = new int[]{Status.QUEUED.getValue(),
          Status.ADDED.getValue(), Status.DOWNLOADING.getValue(),
          Status.PAUSED.getValue(), Status.COMPLETED.getValue()};
  /**
   * Reassigned by setCurrentChurch, so callers holding an earlier instance keep observing the
   * previous church's rows.
   */
  private LiveData<List<DownloadItem>> allDownloads;

  private final LibApplication mApplication;

    public void deleteDownloadItems(Church church, String areaId) {
      // The single area id becomes the task's only parameter; the task accepts several ids and
      // processes each one.
      new DeleteAreaDownloadItemsAsyncTask(this, dao, fetch, church).execute(areaId);
    }

    public void deleteDownloadItems(Church church, String areaId, DownloadItem... downloadItems) {
        new DeleteDownloadItemsAsyncTask(this, dao, fetch, church, areaId).execute(downloadItems);
    }

    private static class InsertOrUpdateDownloadItemAsyncTask extends DaoAsyncTask<DownloadItem> {
        final boolean update;

        public InsertOrUpdateDownloadItemAsyncTask(DownloadItemDao dao, boolean update) {
            super(dao);
            this.update = update;
        }

        @Override
        protected Void doInBackground(DownloadItem... downloadItems) {
            // update selects updateAll for a row that download found by URL and insertAll for a
            // row it created.
            if (update)
                dao.updateAll(downloadItems);
            else
                dao.insertAll(downloadItems);
            return null;
        }
    }

    private static class UpdateStatusDownloadItemAsyncTask extends DaoAsyncTask<Download> {
        public UpdateStatusDownloadItemAsyncTask(DownloadItemDao dao) {
            super(dao);
        }

        @Override
        protected Void doInBackground(Download... downloads) {
            // Each listener event passes one download; an empty or null call writes nothing.
            if (downloads == null || downloads.length == 0)
                return null;
            for (Download downloadItem : downloads) {
                // Rows are matched by URL alone, so a Fetch download with no matching row is
                // ignored and never creates one.
                DownloadItem localDownloadItem = dao.getByUrl(downloadItem.getUrl());
                if (localDownloadItem != null) {
                    localDownloadItem.setLastUpdate(new Date());
                    localDownloadItem.setDownloadStatus(downloadItem.getStatus().getValue());
                    localDownloadItem.setSize(downloadItem.getTotal());
                    localDownloadItem.setDownloadedBytes(downloadItem.getDownloaded());
                    // A download with no error stores -1 as its error code.
                    localDownloadItem.setErrorCode(downloadItem.getError() != null ? downloadItem.getError().getValue() : -1);
                    dao.updateAll(localDownloadItem);
                }
            }
            return null;
        }
    }

    private static class DeleteAreaDownloadItemsAsyncTask extends DaoAsyncTask<String> {
        private final DownloadManager downloadManager;
        private final Fetch fetch;
        private final Church church;

        public DeleteAreaDownloadItemsAsyncTask(DownloadManager downloadManager, DownloadItemDao dao, Fetch fetch, Church church) {
            super(dao);
            this.downloadManager = downloadManager;
            this.fetch = fetch;
            this.church = church;
        }

        @Override
        protected Void doInBackground(String... areaIds) {
            List<Integer> downloadIds = new ArrayList<>();
            List<DownloadItem> toDelete = new ArrayList<>();
            List<DownloadItem> toUpdate = new ArrayList<>();
            // The area lookup only affects the flag step at the end; if no area is found, its rows
            // are still processed.
            for (String areaId: areaIds) {
                AbstractArea area = church.getAreaById(areaId);
                List<DownloadItem> items = dao.getAllByArea(church.getId(), areaId);
                for (DownloadItem item: items) {
                    // Rows with download id 0 are left alone here: they are not cancelled, deleted
                    // or updated.
                    if (item.getDownloadManagerId() != 0) {
                        downloadIds.add(item.getDownloadManagerId());
                        // Rows never played are removed outright. Rows with play progress keep
                        // their row so they can resume, but get id -1 and status NONE, so they
                        // stop counting as downloads. For example, progress 0 means deleted, and
                        // progress 120000 means kept with status NONE.
                        if (item.getPlayProgress() <= 0) {
                            toDelete.add(item);
                        } else {
                            item.setDownloadManagerId(-1);
                            item.setDownloadStatus(com.tonyodev.fetch2.Status.NONE.getValue());
                            toUpdate.add(item);
                        }
                    }
                }
                // TODO maybe revisit this when we have other types of areas than SermonSeriesArea
                if (area instanceof SermonSeriesArea) {
                    ((SermonSeriesArea)area).setHasDownloadedPodcasts(false);
                }
            }

            // All collected ids are cancelled in one Fetch call before any file is deleted or any
            // row changed.
            fetch.cancel(downloadIds);
            for (DownloadItem item: toDelete) {
                File localFile = item.getLocalFile();
                if (localFile.exists())
                    localFile.delete();
            }
            // Kept rows also lose their local file, so only their play state survives.
            for (DownloadItem item: toUpdate) {
                File localFile = item.getLocalFile();
                if (localFile.exists())
                    localFile.delete();
            }
            // Database changes come last, after Fetch and the file system have been handled.
            dao.delete(toDelete.toArray(new DownloadItem[0]));
            dao.updateAll(toUpdate.toArray(new DownloadItem[0]));
            return null;
        }
    }

    private static class DeleteDownloadItemsAsyncTask extends DaoAsyncTask<DownloadItem> {
        private final DownloadManager downloadManager;
        private final Fetch fetch;
        private final Church church;
        private final String areaId;

        public DeleteDownloadItemsAsyncTask(DownloadManager downloadManager, DownloadItemDao dao, Fetch fetch, Church church, String areaId) {
            super(dao);
            this.downloadManager = downloadManager;
            this.fetch = fetch;
            this.church = church;
            this.areaId = areaId;
        }

        @Override
        protected Void doInBackground(DownloadItem... items) {
            List<Integer> downloadIds = new ArrayList<>();
            for (DownloadItem item: items) {
                // Rows with id 0 are not sent to Fetch, but their files and rows are still deleted
                // below.
                if (item.getDownloadManagerId() != 0)
                    downloadIds.add(item.getDownloadManagerId());
            }
            fetch.cancel(downloadIds);
            for (DownloadItem item: items) {
                File localFile = item.getLocalFile();
                if (localFile.exists())
                    localFile.delete();
            }
            dao.delete(items);
            // With a null areaId the rows are still deleted, but no area flag is recomputed.
            if (areaId != null) {
                // checke if there are other downloads for the area
                AbstractArea area = church.getAreaById(areaId);
                // TODO maybe revisit this when we have other types of areas than SermonSeriesArea
                if (area instanceof SermonSeriesArea) {
                    // The count runs after the delete, so the flag reflects only the area's
                    // remaining rows in DOWNLOAD_STATUS; for example, deleting the last completed
                    // item gives a count of 0 and clears the flag.
                    boolean setCache = downloadManager.countDownloadedItemsInAreaByStatus(area.getChurch().getId(), ((SermonSeriesArea)area).getId()) > 0;
                    ((SermonSeriesArea) area).setHasDownloadedPodcasts(setCache);
                }
            }
            return null;
        }
    }

    private static class DownloadDownloadItemAsyncTask extends DaoAsyncTask<PodCast> {
        private final DownloadManager downloadManager;
        private final AbstractArea area;

        public DownloadDownloadItemAsyncTask(DownloadManager downloadManager, DownloadItemDao dao, AbstractArea area) {
            super(dao);
            this.downloadManager = downloadManager;
            this.area = area;
        }

        @Override
        protected Void doInBackground(PodCast... podCasts) {
            for (PodCast podCast: podCasts) {
                // download reads the DAO synchronously, so it runs here in the background step.
                // The area flag below is set as soon as the request is handed to Fetch, without
                // waiting for the enqueue callback.
                downloadManager.download(podCast, area);
                // TODO maybe revisit this when we have other types of areas than SermonSeriesArea
                if (area instanceof SermonSeriesArea) {
                    ((SermonSeriesArea)area).setHasDownloadedPodcasts(true);
                }
            }
            return null;
        }
    }

    private static class UpdatePlayStatusDownloadItemAsyncTask extends DaoAsyncTask<Void> {
        final DownloadManager downloadManager;
        final DownloadItem downloadItem;
        final PodCast podCast;
        final AbstractArea area;
        final boolean playing;
        final long playDuration;
        final long playProgress;

        public UpdatePlayStatusDownloadItemAsyncTask(DownloadManager downloadManager, DownloadItemDao dao,
                                                     DownloadItem downloadItem, PodCast podCast,
                                                     AbstractArea area, boolean playing, long playDuration,
                                                     long playProgress) {
            super(dao);
            this.downloadManager = downloadManager;
            this.downloadItem = downloadItem;
            this.podCast = podCast;
            this.area = area;
            this.playing = playing;
            this.playDuration = playDuration;
            this.playProgress = playProgress;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A missing podcast or one with no audio URL writes nothing, since rows are keyed by
            // that URL.
            if (podCast == null || !podCast.hasAudioURL())
                return null;

            String churchId = area.getChurch().getId();
            // The given item may be null; restoreDownloadStatus then looks it up by URL or creates
            // it.
            downloadManager.restoreDownloadStatus(downloadItem, podCast.getAudioURL(), churchId, area.getId(),
                    podCast.getId(), podCast.getTitle(), playing, playDuration, playProgress, new Date());
            // TODO this is not good. What we need here is to not just check
            //  if there are downloaded items in the area. Instead we need to have an updated
            //  DownloadItem and/or download ID  and need to check if the currently playing podcast
            //  is in the download. If so we need to check if the download is complete or other status.
            //  Only if it is complete we should set the "hasDownloadedItems"
            // TODO maybe revisit this when we have other types of areas than SermonSeriesArea
            if (area instanceof SermonSeriesArea) {
                // Recounted after the play state write, from the area's rows whose status is in
                // DOWNLOAD_STATUS.
                boolean setCache = downloadManager.countDownloadedItemsInAreaByStatus(area.getChurch().getId(), ((SermonSeriesArea)area).getId()) > 0;
                ((SermonSeriesArea) area).setHasDownloadedPodcasts(setCache);
            }
            return null;
        }
    }

    /**
     * Base for every task here: it holds the DAO, and subclasses do all their work in
     * doInBackground, with no progress and a null result.
     */
    private static abstract class DaoAsyncTask<A> extends AsyncTask<A, Void, Void> {
        protected final DownloadItemDao dao;

        public DaoAsyncTask(DownloadItemDao dao) {
            this.dao = dao;
        }
    }

  public int countDownloadedItemsInAreaByStatus(String churchId, String areaId) {
    // Runs the DAO count synchronously on the calling thread; the tasks above call it from their
    // background steps.
    return dao.countItemsInAreaWithStatus(churchId, areaId, DOWNLOAD_STATUS);
  }

  /** True for a download (a status DOWNLOAD_STATUS counts), false for a row kept only for its play state. */
  static boolean isDownload(DownloadItem item) {
    // Linear scan over the five statuses; for example, COMPLETED returns true and NONE returns
    // false.
    for (int status : DOWNLOAD_STATUS) {
      if (item.getDownloadStatus() == status) {
        return true;
      }
    }
    return false;
  }

  public void deleteAll() {
        dao.delete();
    }

    public DownloadItem download(PodCast podCast, AbstractArea area) {
      // Existing rows are found by URL only, so a podcast already stored as a play-state row is
      // reused and updated rather than stored twice.
      DownloadItem downloadItem = dao.getByUrl(podCast.getAudioURL());
        boolean update = downloadItem != null;
        // A new row takes the church id last given to setCurrentChurch, not the area's church.
        if (downloadItem == null)
            downloadItem = new DownloadItem(podCast.getAudioURL(), mCurrentChurchId, area.getId(),
                    podCast.getId(), podCast.getTitle());
        // The local path comes from the DownloadItem, so the row and the Fetch request refer to
        // the same file.
        String localFile = downloadItem.getLocalFile().getAbsolutePath();
        Request request = new Request(podCast.getAudioURL(), localFile);
        request.setPriority(Priority.HIGH);
        // The request only downloads over Wi-Fi.
        request.setNetworkType(NetworkType.WIFI_ONLY);
        DownloadItem finalDownloadItem = downloadItem;
        boolean finalUpdate = update;
        // The row is written only in the success callback, once Fetch has assigned an id, and
        // through a new task. The method returns before that, so the returned item may not yet
        // carry the id or QUEUED status. An enqueue error writes nothing.
        fetch.enqueue(request, updatedRequest -> {
            //Request was successfully enqueued for download.
          finalDownloadItem.setDownloadStatus(Status.QUEUED.getValue());
          finalDownloadItem.setDownloadManagerId(updatedRequest.getId());
            new InsertOrUpdateDownloadItemAsyncTask(dao, finalUpdate).execute(finalDownloadItem);
        }, error -> {
            //An error occurred enqueuing the request.
        });

        return downloadItem;
    }

    public DownloadItem restoreDownloadStatus(DownloadItem item,
                                              String url, String churchId, String areaId, String podCastId,
                                              String title, boolean playing, long playDuration, long playProgress, Date lastPlayedUpdate) {
        // The item passed in, or else one found by URL, is updated; a new row is inserted only
        // when both are missing.
        boolean update = true;
        if (item == null)
            item = dao.getByUrl(url);
        if (item == null) {
            item = new DownloadItem(url, churchId, areaId, podCastId,
                    title);
            update = false;
        }
        // Only play fields change; download status, id and sizes keep their stored values.
        item.setPlaying(playing);
        item.setPlayDuration(playDuration);
        item.setPlayProgress(playProgress);
        item.setLastPlayUpdate(lastPlayedUpdate);
        if (update) {
            dao.updateAll(item);
        } else {
            dao.insertAll(item);
        }
        return item;
    }

  /**
   * return the LiveData that contains all DownloadItem of the current church
   * @return List of DownloadItem
   */
  public LiveData<List<DownloadItem>> getAllDownloads() {
    // Null until setCurrentChurch or init has run.
    return allDownloads;
  }

  public LiveData<DownloadItem> getDownloadItem(String url, String churchId) {
    return dao.getDistinctByUrl(url, churchId);
  }

  public LiveData<List<DownloadItem>> getDownloadingItemsInArea(String churchId, String areaId) {
    // LiveData of the area's rows with status in DOWNLOAD_STATUS, which refreshes as the listener
    // writes status changes.
    return dao.getItemsByAreaWithStatus(churchId, areaId, DOWNLOAD_STATUS);
  }

  public LiveData<List<DownloadItem>> getLastPlayerDownloads(String churchId) {
    return dao.loadLastPlayedItems(churchId);
  }

  public List<DownloadItem> getPlayedItems(String churchId) {
    // Unlike the other queries, this returns a plain list read on the calling thread.
    return dao.gePlayedItems(churchId);
  }

  public void init(String currentChurchId) {
    // The church is set first, so allDownloads exists before resetPlayingItems runs; both run on
    // the calling thread.
    setCurrentChurch(currentChurchId);
    dao.resetPlayingItems();
  }

  public void postDownloadPodcasts(AbstractArea area, PodCast... podCasts) {
        // Downloads start in the task's background step, with one download call per podcast.
        new DownloadDownloadItemAsyncTask(this, dao, area).execute(podCasts);
    }

    public void setCurrentChurch(String churchId) {
        this.mCurrentChurchId = churchId;
        // A null church id queries with the fixed string "DUMMY ID" instead, so allDownloads is
        // always a LiveData after this call.
        this.allDownloads = (mCurrentChurchId != null)?dao.loadAllByChurch(churchId):dao.loadAllByChurch("DUMMY ID");
    }

    public void updatePlayStatus(DownloadItem downloadItem, PodCast podCast, AbstractArea area, boolean playing,
                                 long playDuration, long playProgress) {
        // Play state writes go through a task, so the DAO work happens in its background step.
        new UpdatePlayStatusDownloadItemAsyncTask(this, dao, downloadItem, podCast, area, playing, playDuration, playProgress).execute();
    }

    private String mCurrentChurchId;
    private Timer timer = null;
    private final DownloadItemDao dao;
    private final FetchConfiguration fetchConfiguration;
    private final Fetch fetch;

  /**
   * Every Fetch callback does the same thing: it starts one task that copies that download's
   * status, sizes and error into its row. onProgress and onDownloadBlockUpdated fire repeatedly
   * while a file downloads, and each one causes a row update. The field is created before the
   * constructor assigns dao, but dao is read only when a callback runs.
   */
  FetchListener fetchListener = new FetchListener() {
    @Override
    public void onAdded(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onCancelled(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onCompleted(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onDeleted(@NotNull com.tonyodev.fetch2.Download download) {
          new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onDownloadBlockUpdated(@NotNull com.tonyodev.fetch2.Download download, @NotNull DownloadBlock downloadBlock, int i) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onError(@NotNull com.tonyodev.fetch2.Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onPaused(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onProgress(@NotNull com.tonyodev.fetch2.Download download, long l, long l1) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onQueued(@NotNull com.tonyodev.fetch2.Download download, boolean b) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onRemoved(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onResumed(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onStarted(@NotNull com.tonyodev.fetch2.Download download, @NotNull List<? extends DownloadBlock> list, int i) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }

    @Override
    public void onWaitingNetwork(@NotNull com.tonyodev.fetch2.Download download) {
      new UpdateStatusDownloadItemAsyncTask(dao).execute(download);
    }
  };
  public DownloadManager(LibApplication application) {
    mApplication = application;
    dao = application.getDatabase().downloadableItemDao();
    // Up to three downloads run at once, using the OkHttp client from HttpClientFactory.
    fetchConfiguration = new FetchConfiguration.Builder(application)
            .setDownloadConcurrentLimit(3)
            .setHttpDownloader(new OkHttpDownloader(HttpClientFactory.getOkHttpClient()))
            .build();
    this.fetch = Fetch.Impl_2.getInstance(fetchConfiguration);
    // The listener is registered here at construction, so status syncing is in place before any
    // download call.
    this.fetch.addListener(fetchListener);
  }
}
