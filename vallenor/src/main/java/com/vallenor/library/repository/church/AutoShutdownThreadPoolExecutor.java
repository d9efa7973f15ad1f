package com.vallenor.library.repository.church;

import com.vallenor.library.repository.IOUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed thread pool for a tree of decoding jobs: jobs may submit more jobs, and the pool shuts
 * itself down once the last pending job has ended. It also records whether any job ended with
 * {@link IOUtils.NoNewContentException}.
 */
public class AutoShutdownThreadPoolExecutor extends ThreadPoolExecutor {
    private static final boolean DEBUG = false;
    private static final String TAG = AutoShutdownThreadPoolExecutor.class.getSimpleName();

    private final AtomicInteger pendingTasks = new AtomicInteger(0);
    private final AtomicBoolean noNewContent = new AtomicBoolean(false);

    private AutoShutdownThreadPoolExecutor(int nThreads) {
        // Core and maximum size are equal, keep-alive is 0, and the queue is unbounded: always
        // nThreads threads, with extra jobs waiting in the queue.
        super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static AutoShutdownThreadPoolExecutor newFixedThreadPool(int nThreads) {
        return new AutoShutdownThreadPoolExecutor(nThreads);
    }

    @Override
    public void execute(Runnable command) {
        // Counted before it is queued, so a job submitted from a running job keeps the count above
        // zero until its parent has ended.
        pendingTasks.incrementAndGet();
        try {
            super.execute(command);
        } catch (RuntimeException e) {
            taskEnded();
            throw e;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        try {
            Throwable cause = t;
            // submit() wraps a job in a FutureTask that stores its exception instead of throwing
            // it, so t is null here. The cause is read from the finished future instead.
            if (cause == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
                try {
                    ((Future<?>) r).get();
                } catch (ExecutionException e) {
                    cause = e.getCause();
                } catch (CancellationException | InterruptedException e) {
                    // not an error of the job itself
                }
            }
            if (cause instanceof IOUtils.NoNewContentException) {
                noNewContent.set(true);
            }
        } finally {
            // Counted down in finally, so an error while inspecting the result still ends the job.
            taskEnded();
        }
    }

    private void taskEnded() {
        // Zero means no job is running or queued. shutdown() then lets the pool terminate, and any
        // later job is rejected.
        if (pendingTasks.decrementAndGet() <= 0) {
            shutdown();
        }
    }

    /**
     * Waits until every job has ended and the pool has shut itself down, or until the timeout has
     * passed; in that case the remaining jobs are interrupted.
     *
     * @return true when the pool terminated in time
     */
    public boolean awaitAutoShutdownAndTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Shutdown happens only when the count reaches zero. If no job is ever submitted, this
        // waits the full timeout and returns false.
        boolean terminated = awaitTermination(timeout, unit);
        if (!terminated) {
            shutdownNow();
        }
        return terminated;
    }

    /**
     * @return true when at least one job found no newer content than the cached one
     */
    public boolean isNoNewContent() {
        return noNewContent.get();
    }
}
