package com.vallenor.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.downloadManager.DownloadManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * The process around the app's database for tests: waiting for the app's start to be done with it, ending the
 * process (the open database is closed and forgotten, its file stays) and running queries off the main thread, as
 * Room demands.
 */
final class DatabaseHost {
    private DatabaseHost() {
    }

    /** The application, once its start-up thread has opened the database and finished (at most 10 s). */
    static LibApplication startedApp() throws InterruptedException {
        LibApplication app = (LibApplication) RuntimeEnvironment.getApplication();
        // At most 200 rounds of 50 ms, 10 s in all. Null means start-up has not reported yet. The
        // main looper is idled each round so anything posted to it can run. On a timeout the app
        // is returned as it stands.
        for (int i = 0; i < 200 && app.isAsyncInitializedSucessfully() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return app;
    }

    /** Closes the database the process holds and forgets it, as a process end does; the next get opens the file anew. */
    static void endProcess() throws Exception {
        // The field is read by name, so renaming sInstance breaks every test that ends the process
        // here.
        Field instance = AppDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        AppDatabase database = (AppDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        // Cleared even when it was already null, so the next get builds a new instance from the
        // file.
        instance.set(null, null);
    }

    /**
     * Restarts the app's storage side as a new process would: the database is closed and opened anew from its file,
     * with a new DownloadManager (Fetch queue and all) set up as the app's start sets it up. Robolectric keeps
     * ViewModelProvider's static factory from test to test: it is dropped, so that view models get this application.
     */
    static DownloadManager restart(LibApplication app) throws Exception {
        endProcess();
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        DownloadManager manager = new DownloadManager(app);
        // The app's manager is replaced, so code reaching it through the app gets the one built on
        // the reopened database.
        Field field = LibApplication.class.getDeclaredField("downloadManager");
        field.setAccessible(true);
        field.set(app, manager);
        // init queries the database, which Room refuses on the main thread.
        onWorker(() -> {
            manager.init(app.getHomeChurchId());
            return null;
        });
        return manager;
    }

    /** Runs the work on a worker thread and returns its result (at most 10 s). */
    static <T> T onWorker(Callable<T> work) throws Exception {
        // A new thread for each call, shut down afterwards. Going past 10 s throws
        // TimeoutException, and an exception in the work arrives wrapped in ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }
}
