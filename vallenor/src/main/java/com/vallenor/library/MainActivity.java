/*
 * Launcher activity that opens the home church once several events have each been counted once.
 * These are a successful background initialization, a 250 ms delay task finishing, and setChurch
 * receiving a non-null church. When the AtomicInteger reaches getMaxInitCounter, openHomeChurch
 * runs. Once initialization succeeds, tapping the splash background opens the home church at once.
 * A failed initialization shows the no-connectivity dialog instead. The broadcast receiver and the
 * delay task are started in onResume through initializationStart and torn down in onPause.
 */
package com.vallenor.library;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.util.DeviceUtil;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main activity that makes sure we are initialized and then opens the home church.
 */
public class MainActivity<A extends LibApplication> extends LibAbstractActivity<A> implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    private GoHomeAfterDelayTask mDelayTask = null;

    /**
     * Raised only through finishInitializationCounter; the boolean flags make sure each event adds
     * at most one.
     */
    private final AtomicInteger initCounter = new AtomicInteger();
    /** Each of the three conditions (init, delay, church) counts once. */
    private boolean initCounted, delayCounted, churchCounted;
    /**
     * Set the max counters before the init actual procedure can start
     * Minimum would be 1, that is that only church have been opened
     * but for subclasses, timer task and other thing can be accounted
     */
    protected int getMaxInitCounter() {
        // An override must match the number of finishInitializationCounter calls that will really
        // happen. With 3, only the third call opens the home church.
        return 3;
    }

    /**
     * Must be called from different async operations to notify the main activity when we are
     * finished to open a activity
     */
    protected void finishInitializationCounter() {
        // The check uses == so only the call that reaches the maximum opens the home church, and
        // any further calls do nothing.
        int ret = initCounter.incrementAndGet();
        if (ret == getMaxInitCounter() && !isFinishing()) {
            openHomeChurch();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Bundle extras = intent.getExtras();

            if (LibApplication.BROADCAST_INITIALIZED_ACTION.equals(action)) {
                // getBoolean returns false when the extra is missing, which is handled as a failed
                // initialization.
                boolean initialized = extras.getBoolean(LibApplication.XTRA_INITIALIZED);
                processAfterAsyncInit(initialized);
            }
        }
    };

    protected void initializationStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LibApplication.BROADCAST_INITIALIZED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

        // Covers the case where the background initialization finished before this receiver was
        // registered.
        if(application.isAsyncInitializedSucessfully() != null) {
            processAfterAsyncInit(application.isAsyncInitializedSucessfully());
        }

        // A new delay task is made on each call; onPause cancels the previous one and drops it.
        mDelayTask = new GoHomeAfterDelayTask(this);
        mDelayTask.execute(250);
    }

    private void processAfterAsyncInit(boolean initialized) {
        // Failures are not counted, so the dialog can appear again on each resume or broadcast.
        if (!initialized) {
            showNoConnectivityDialog();
        } else if (!initCounted) {
            initCounted = true;
            // The splash tap is enabled only after a successful initialization.
            findViewById(R.id.splash_bg).setOnClickListener(this);
            finishInitializationCounter();
        }
    }

    public boolean isInitialized() {
        return initCounter.get() >= getMaxInitCounter();
    }

    @Override
    public void onClick(View view) {
        // Removing the listener stops a second tap from opening again. Cancelling the task keeps
        // its onPostExecute from counting. The open does not wait for the delay or the church
        // count.
        findViewById(R.id.splash_bg).setOnClickListener(null);
        if (mDelayTask != null) {
            mDelayTask.cancel(true);
        }
        openHomeChurch();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActivity stands in for the super.onCreate call, which is why the missing-super-call
        // lint warning is suppressed.
        super.initActivity(savedInstanceState, true);

        //Close this duplicate instance when launched from the launcher while the task already exists
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();

            return;
        }
        setImmersiveMode(true);
        setContentView(R.layout.activity_main);

        // Without Google Play services, an exit button is shown, and the fatal dialog appears only
        // when askGooglePlayServicesNotAvailable returns false.
        if (!DeviceUtil.isGooglePlayServicesAvailable(this)) {
            Button button = findViewById(R.id.exit_button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (!DeviceUtil.askGooglePlayServicesNotAvailable(this)) {
                showDialog(new MaterialAlertDialogBuilder(this)
                        .setTitle("Fatal error!")
                        .setMessage("This device doesn't support Google services required by the application to work!!")
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }));
            }
        }
    }

    @Override
    protected void onPause() {
        // Clearing the reference stops onPostExecute from touching this activity after a pause.
        if (mDelayTask != null) {
            mDelayTask.cancel(true);
            mDelayTask.clearActivityRef();
        }
        mDelayTask = null;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts again on every resume until the counter reaches the maximum; the flags stop
        // events from being counted twice.
        if (!isInitialized()) {
            initializationStart();
        }
    }


    @Override
    public void setChurch(Church church) {
        // Null churches are ignored, and only the first non-null one counts.
        if (church != null && !churchCounted) {
            churchCounted = true;
            finishInitializationCounter();
        }
    }

    /**
     * Static, and it holds the activity only through a WeakReference so that a pending task does
     * not keep the activity in memory.
     */
    protected static class GoHomeAfterDelayTask extends AsyncTask<Integer, Integer, Integer> {
        private WeakReference<MainActivity> activitityRef;
        private boolean mCancelled = false;

        GoHomeAfterDelayTask(MainActivity activity) {
            this.activitityRef = new WeakReference<>(activity);
        }

        void clearActivityRef() {
            activitityRef = null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[ ])
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            // The first parameter is the delay in milliseconds; initializationStart passes 250.
            long delay = params[0];

            try {
                // cancel(true) interrupts this sleep; the exception is ignored and the isCancelled
                // check below returns 0.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }

            if (isCancelled()) {
                return 0;
            }
            return 1;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            // Recorded so that onPostExecute skips counting for a task that was cancelled.
            mCancelled = true;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(Integer result) {
            // Null when onPause cleared the reference or the activity has been collected.
            MainActivity activity = activitityRef != null ? activitityRef.get() : null;
            if(AbstractFragment.isLiveActivity(activity)) {
                if (!mCancelled && !activity.delayCounted) {
                    activity.delayCounted = true;
                    activity.finishInitializationCounter();
                }
                // The activity's task field is cleared whether or not this run was counted.
                activity.mDelayTask = null;
            }
        }
    }




}
