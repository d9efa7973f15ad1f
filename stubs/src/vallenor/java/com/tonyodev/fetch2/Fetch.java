package com.tonyodev.fetch2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for Fetch2's download manager, which no registry serves (Fetch2 is only on JitPack): the downloads of
 * com.vallenor.library.downloadManager.DownloadManager. Each request is fetched with one GET through the
 * configuration's OkHttp downloader into its file, at most the configuration's limit at once, highest priority
 * first; a WIFI_ONLY request waits while the active network is not Wi-Fi. Downloads are kept in memory only.
 * Listeners and the enqueue callbacks are called on the main thread, in the order the events happened.
 */
public class Fetch {
    /** How often a running download reports its progress. */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /** Makes Fetch instances (named as the app calls it). */
    public static final class Impl_2 {
        private Impl_2() {
        }

        /** A new Fetch with this configuration. */
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final FetchConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    /** By request id, in order of enqueueing; guarded by this. */
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private boolean watchingNetwork;

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    /**
     * Queues the request and calls {@code onEnqueued} with it, or calls {@code onError} when a download of the same
     * URL to the same file is already queued or running. A finished, failed or cancelled one is replaced.
     */
    public synchronized void enqueue(Request request, Func<Request> onEnqueued, Func<Error> onError) {
        Task old = tasks.get(request.getId());
        if (old != null && (old.status == Status.QUEUED || old.status == Status.DOWNLOADING)) {
            if (onError != null)
                mainHandler.post(() -> onError.call(Error.REQUEST_ALREADY_EXIST));
            return;
        }
        Task task = new Task(request);
        tasks.remove(request.getId());
        tasks.put(request.getId(), task);
        if (onEnqueued != null)
            mainHandler.post(() -> onEnqueued.call(request));
        task.status = Status.ADDED;
        report(task, FetchListener::onAdded);
        task.status = Status.QUEUED;
        report(task, (listener, download) -> listener.onQueued(download, false));
        startQueued();
    }

    /**
     * Cancels the queued or running downloads with these ids; others are left as they are. Once this returns, a
     * running download writes nothing more to its file.
     */
    public synchronized void cancel(List<Integer> ids) {
        for (Integer id : ids) {
            Task task = tasks.get(id);
            if (task == null || (task.status != Status.QUEUED && task.status != Status.DOWNLOADING))
                continue;
            task.stop();
            task.status = Status.CANCELLED;
            report(task, FetchListener::onCancelled);
        }
        startQueued();
    }

    /** Starts queued downloads while fewer than the limit run and their network allows. */
    private synchronized void startQueued() {
        int running = 0;
        List<Task> queued = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.status == Status.DOWNLOADING)
                running++;
            else if (task.status == Status.QUEUED)
                queued.add(task);
        }
        // Stable sort: enqueue order within one priority.
        Collections.sort(queued, (a, b) -> b.request.getPriority().compareTo(a.request.getPriority()));
        for (Task task : queued) {
            if (running >= configuration.downloadConcurrentLimit)
                break;
            if (task.request.getNetworkType() == NetworkType.WIFI_ONLY && !onWifi()) {
                if (!task.waitingNetwork) {
                    task.waitingNetwork = true;
                    report(task, FetchListener::onWaitingNetwork);
                }
                watchNetwork();
                continue;
            }
            task.waitingNetwork = false;
            task.status = Status.DOWNLOADING;
            running++;
            report(task, (listener, download) -> listener.onStarted(download, Collections.emptyList(), 1));
            workers.execute(task::run);
        }
    }

    private boolean onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) configuration.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** From the first wait on, every change of the default network starts what may start now. */
    private void watchNetwork() {
        if (watchingNetwork)
            return;
        watchingNetwork = true;
        ConnectivityManager connectivity = (ConnectivityManager) configuration.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                startQueued();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                startQueued();
            }
        });
    }

    /** Posts the task's current state to every listener. Called holding this. */
    private void report(Task task, Event event) {
        Download download = new Download(task.request.getUrl(), task.status, task.downloaded, task.total, task.error);
        mainHandler.post(() -> {
            for (FetchListener listener : listeners)
                event.send(listener, download);
        });
    }

    private interface Event {
        void send(FetchListener listener, Download download);
    }

    /** One download; its state is guarded by the Fetch, its file by itself. */
    private final class Task {
        final Request request;
        Status status = Status.NONE;
        /** Written by the worker alone, read when reporting. */
        volatile long downloaded;
        long total = -1;
        Error error;
        boolean waitingNetwork;
        private boolean stopped;
        private Call call;

        Task(Request request) {
            this.request = request;
        }

        /** Ends the transfer; after this nothing more is written to the file. Called holding the Fetch. */
        void stop() {
            synchronized (this) {
                stopped = true;
                if (call != null)
                    call.cancel();
            }
        }

        /** On a worker thread: GETs the URL into the file, reporting progress, then completion or the error. */
        void run() {
            FileOutputStream out = null;
            try {
                Call newCall = configuration.httpDownloader.newCall(request.getUrl());
                synchronized (this) {
                    if (stopped)
                        return;
                    call = newCall;
                }
                try (Response response = newCall.execute()) {
                    if (!response.isSuccessful()) {
                        fail(Error.HTTP_NOT_SUCCESSFUL, new IOException("HTTP " + response.code()));
                        return;
                    }
                    ResponseBody body = response.body();
                    update(task -> task.total = body.contentLength(), null);
                    File file = new File(request.getFile());
                    File dir = file.getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs())
                        throw new IOException("Cannot create " + dir);
                    synchronized (this) {
                        if (stopped)
                            return;
                        out = new FileOutputStream(file);
                    }
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[64 * 1024];
                    long started = System.nanoTime() / 1_000_000;
                    long lastReport = started;
                    long count = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        synchronized (this) {
                            if (stopped)
                                return;
                            out.write(buffer, 0, read);
                        }
                        count += read;
                        downloaded = count;
                        long now = System.nanoTime() / 1_000_000;
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            long bytesPerSecond = count * 1000 / Math.max(1, now - started);
                            long done = count;
                            update(null, (listener, download) -> listener.onProgress(download,
                                    download.getTotal() < 0 || bytesPerSecond == 0 ? -1
                                            : (download.getTotal() - done) * 1000 / bytesPerSecond,
                                    bytesPerSecond));
                        }
                    }
                    synchronized (this) {
                        if (stopped)
                            return;
                        out.close();
                    }
                    long done = count;
                    update(task -> {
                        task.total = done;
                        task.status = Status.COMPLETED;
                    }, FetchListener::onCompleted);
                }
            } catch (IOException | RuntimeException e) {
                fail(Error.DOWNLOAD_FAILED, e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // Already failed or complete.
                    }
                }
                startQueued();
            }
        }

        private void fail(Error error, Throwable throwable) {
            update(task -> {
                task.status = Status.FAILED;
                task.error = error;
            }, (listener, download) -> listener.onError(download, error, throwable));
        }

        /** Applies the change (if any) while this download still runs, then reports it (if {@code event} is given). */
        private void update(Consumer<Task> change, Event event) {
            synchronized (Fetch.this) {
                if (tasks.get(request.getId()) != this || status != Status.DOWNLOADING)
                    return;
                if (change != null)
                    change.accept(this);
                if (event != null)
                    report(this, event);
            }
        }
    }
}
