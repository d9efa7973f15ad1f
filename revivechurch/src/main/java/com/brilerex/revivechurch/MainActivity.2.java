package com.brilerex.revivechurch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity {

    /**
     * Held statically so that static code can reach a Context; it outlives any single activity
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public String currentTab;
    static SermonFragment sermonFragment;
    public static boolean photosShowing;  // Booleans to tell what fragment is being shown
    public static boolean sermonShowing;  // Booleans to tell what fragment is being shown
    static InfoFragment infoFragment;
    boolean podcastsShowing = false;
    boolean infoShowing = false;

    public boolean connected = false;                        // Booleans for states of the App
    public boolean waitingForConnection = false;
    public boolean failedToRetrieveSermon = false;

    /**
     * Each entry is an Integer array indexed as described in the tab receivers: [1] fragment id,
     * [2] inactive icon, [3] active icon.
     */
    public static List<Integer[]> tagContents;             // List of all the nav bar icons and what fragment they change to

    static MediaSermonDetails mediaSermonDetails;      // Media Fragment
    static MediaFragment mediaFragment;
    public static DownloadedMediaFragment downloadedMediaFragment;
    public static DownloadedMediaSermonsFragment downloadedMediaSermonsFragment;

    public static String chosenSeries;                            // The current series chosen
    public static String chosenSermonTitle = "";
    public static Bitmap currentSeriesBitmap;                                //The current series bitmap
    /**
     * Maps a series name to its downloaded sermons, each sermon being a map of string fields. An
     * empty map means nothing is downloaded.
     */
    public static HashMap<String, ArrayList<HashMap<String, String>>> downloadSeriesBitmapArray = new HashMap<>();  // Downloaded media series and their sermons

    public static boolean hasLoggedIntoTwitter;

    public static CalendarListFragment calendarListFragment;

    public static SermonNotesListFragment sermonNotesListFragment;

    static PrayerFragment prayerFragment;

    public static MediaPlayerFragment mediaPlayerFragment;

    public static LifeGroupsFragment lifeGroupFragment;

    public static boolean noLifeGroups;

    public static GivingFragment givingFragment;

    public static String smallGroupHiatusMessage = "";

    public static long lastUpdate;

    private BroadcastReceiver intentReceiverDownloadedSeriesChosen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                // Fragment transactions commit asynchronously, and a commit after state has been
                // saved throws, which the catch below absorbs.
                transaction.replace(R.id.replaceThisSilly, downloadedMediaSermonsFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };  // Goes into the downloaded series selected

    private BroadcastReceiver intentReceiverUpdateDownloadStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try {
                // mediaSermonDetails may be null when the details screen has never been opened;
                // the exception is swallowed.
                mediaSermonDetails.updateImageStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverDeletedFromDownloads = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
                // Picks where to land after a deletion. If the chosen series still has downloads,
                // its sermon list is shown again. If nothing at all is downloaded, the view falls
                // back to the media fragment. Otherwise the list of downloaded series is shown.
                if (downloadSeriesBitmapArray.containsKey(chosenSeries))
                {
                    transaction.replace(R.id.replaceThisSilly, downloadedMediaSermonsFragment);
                }
                else if(downloadSeriesBitmapArray.size() == 0)
                {
                    transaction.replace(R.id.replaceThisSilly, mediaFragment);
                }
                else
                {
                    transaction.replace(R.id.replaceThisSilly, downloadedMediaFragment);
                }
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPhotosOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                // From API 23 storage access must be granted at runtime. When the permission is
                // missing, request code 3 lets the permission result pick the request up and take
                // the picture. Older versions grant it at install.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Request code 3: take picture
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3);
                    } else {
                        takePicture();
                    }
                } else {
                    takePicture();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverLifeGroupsOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try
            {
                // Three outcomes. Groups are loaded and in season: open the fragment. None are
                // loaded yet while not out of season: ask the user to retry. Otherwise: show the
                // hiatus message.
                if (!noLifeGroups && LifeGroupService.names.size() > 0)
                {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    transaction.replace(R.id.replaceThisSilly, lifeGroupFragment);
                    transaction.commit();
                    photosShowing = false;
                    sermonShowing = false;
                    infoShowing = false;
                    podcastsShowing = false;
                }
                else if (LifeGroupService.names.size() == 0 && !noLifeGroups)
                {
                    ContextThemeWrapper cw;
                    // Holo dialog themes exist only from Honeycomb on; older devices fall back to
                    // a plain light theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        cw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    } else {
                        cw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                    builder.setCancelable(true);
                    builder.setTitle("Still Loading Small Groups");
                    builder.setMessage("Small Groups are still loading. Please try again in a few seconds.");
                    builder.setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog infoDialog = builder.create();
                    infoDialog.show();
                } else
                {
                    ContextThemeWrapper cw;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        cw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    } else {
                        cw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                    builder.setCancelable(true);
                    builder.setTitle("We'll Be Back Soon!");
                    // An empty hiatus message falls back to the built-in seasonal text.
                    builder.setMessage((smallGroupHiatusMessage.length() > 0) ? smallGroupHiatusMessage : "We have seasonal Small Groups that are currently out of season but they will be back soon! We can't wait to have you join us!");
                    builder.setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog infoDialog = builder.create();
                    infoDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This receiver does nothing, so the broadcast it listens for has no effect here.
     */
    private BroadcastReceiver intentReceiverReadingOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
        }
    };

    private BroadcastReceiver intentReceiverConnectOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Connect";

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                // Tag x on the tab bar matches index x in tagContents. Each entry holds the
                // fragment id at [1], the icon shown when that tab is active at [3] and the
                // inactive icon at [2]. Every icon is reset, so only the entry with id 6 ends up
                // highlighted.
                for (int x = 0; x < tagContents.size(); x++) {
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
                    if (tagContents.get(x)[1] == 6) {
                        imageView.setImageResource(tagContents.get(x)[3]);
                    } else {
                        imageView.setImageResource(tagContents.get(x)[2]);
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, infoFragment);
                transaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = true;
                podcastsShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverEventsOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Connect";

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                // Same icon swap as the Connect receiver, except that the entry with id 8 gets the
                // active icon.
                for (int x = 0; x < tagContents.size(); x++) {
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
                    if (tagContents.get(x)[1] == 8) {
                        imageView.setImageResource(tagContents.get(x)[3]);
                    } else {
                        imageView.setImageResource(tagContents.get(x)[2]);
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, calendarListFragment);
                transaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = true;
                podcastsShowing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverNotesOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Notes";

                //When button is clicked, change that icon to the colored one
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                //Set all the other icons to gray
                for (int x = 0; x < tagContents.size(); x++) {
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
                    // Only the entry whose id is 1 is highlighted. A tab bar view missing for some
                    // tag makes imageView null, which ends up in the catch below.
                    if (tagContents.get(x)[1] == 1) {
                        imageView.setImageResource(tagContents.get(x)[3]);
                    } else {
                        imageView.setImageResource(tagContents.get(x)[2]);
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, sermonNotesListFragment);
                transaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = true;
                podcastsShowing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverMediaOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Connect";

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                for (int x = 0; x < tagContents.size(); x++) {  //Swap the icons
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
                    // The entry with id 3 is highlighted. currentTab is still set to "Connect"
                    // above, not to a media-specific value.
                    if (tagContents.get(x)[1] == 3) {
                        imageView.setImageResource(tagContents.get(x)[3]);
                    } else {
                        imageView.setImageResource(tagContents.get(x)[2]);
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, mediaFragment);
                transaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = true;
                podcastsShowing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverGivingOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                for (int x = 0; x < tagContents.size(); x++) {
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
                    // The entry with id 7 is highlighted. currentTab is left unchanged by this
                    // receiver.
                    if (tagContents.get(x)[1] == 7) {
                        imageView.setImageResource(tagContents.get(x)[3]);
                    } else {
                        imageView.setImageResource(tagContents.get(x)[2]);
                    }
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, givingFragment);
                transaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = false;
                podcastsShowing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPrayerWallOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try {
                Log.v("Prayer", "Showing Prayer Wall");

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, prayerFragment);
                transaction.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPlayMusic = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            ImageView imageView = (ImageView) findViewById(R.id.miniImage);
            // Outline clipping is only available from Lollipop; earlier versions show the image
            // unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setClipToOutline(true);
            }
            imageView.setImageBitmap(currentSeriesBitmap);

            ((TextView) findViewById(R.id.miniTitle)).setText(chosenSermonTitle);

            // Stopping before starting makes the service start from scratch for the newly chosen
            // sermon instead of carrying on with an instance that is already running.
            stopService(new Intent(getBaseContext(), MediaPlayerService.class));
            startService(new Intent(getBaseContext(), MediaPlayerService.class));

        }
    };

    private BroadcastReceiver intentReceiverShowMiniPlayer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            // The mini player is shown only after a 400 ms delay, which lets a fragment transition
            // started alongside this broadcast run first.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    showMiniPlayer();
                }
            }, 400);
        }
    };

    private BroadcastReceiver intentReceiverHideMiniPlayer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            // Uses the same 400 ms delay as showing, so a show and a hide sent together run in the
            // order they were sent.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideMiniPlayer();
                }
            }, 400);
        }
    };

    private BroadcastReceiver intentReceiverHideMiniPlayerFast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            // Despite the "fast" action, this is still delayed by the same 400 ms as the other
            // mini player receivers.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideMiniPlayerFastAction();
                }
            }, 400);
        }
    };

    private BroadcastReceiver intentReceiverShowPlayer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try
            {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, mediaPlayerFragment);
                transaction.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPauseMusic = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            Log.v("Here", "Got to broadcast Pause in Main");
            // mediaPlayerFragment may not be attached or created yet. Any failure there is ignored
            // so that the service is still stopped below.
            try
            {
                mediaPlayerFragment.pauseFromBroadcastCleanup();
            }
            catch (Exception e)
            {
            }
            stopService(new Intent(getBaseContext(), MediaPlayerService.class));
        }
    };

    private BroadcastReceiver intentReceiverScrubMusic = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            MediaPlayerService.scrub();
        }
    };

    private BroadcastReceiver intentReceiverFinishMusicScrub = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            MediaPlayerService.finishScrub();
        }
    };

    private BroadcastReceiver intentReceiverUpdateMusicTimes = new BroadcastReceiver() {  //Update the UI position, icons and time
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try
            {
                // This is called for every time update. When the player is not on screen the call
                // throws, and the exception is only logged.
                mediaPlayerFragment.updateMusicPlayerTime();
            }
            catch (Exception e)
            {
                Log.v("No Player", "Player isn't showing");
            }
        }
    };

    /**
     * Tracks connectivity in the connected flag. Work is restarted only on a transition to a
     * connected network while waitingForConnection or failedToRetrieveSermon is set, so repeated
     * connectivity broadcasts while already online do not restart the services.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no network at all, which counts as disconnected just
            // like a network that exists but is not connected.
            if (cm.getActiveNetworkInfo() != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo.isConnected()) {
                    connected = true;
                    if (waitingForConnection || failedToRetrieveSermon)
                    {
                        waitingForConnection = false;

                        // Resetting lastUpdate here marks the restart as a fresh refresh point for
                        // anything that measures elapsed time from it.
                        lastUpdate = System.currentTimeMillis();

                        if (hasLoggedIntoTwitter)
                        {
                            startService(new Intent(getBaseContext(), TwitterService.class));
                        }

                        // Both flags are cleared before the services start, so a failure during
                        // this retry can set failedToRetrieveSermon again and trigger another
                        // retry on the next connection.
                        failedToRetrieveSermon = false;
                        startService(new Intent(getBaseContext(), NewYouVersionService.class));
                        startServices();
                        // sermonFragment is only touched while the sermon screen is flagged as
                        // showing, because the flag is the only guard against calling into a
                        // fragment that is not on screen.
                        if(sermonShowing) {
                            sermonFragment.refreshingAfterElapsedTime();
                        }
                    }
                } else {
                    connected = false;
                }
            } else {
                connected = false;
            }
        }
    };

    private BroadcastReceiver intentReceiverSermon = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            // Clearing this flag lets a later request fetch the sermon again.
            SermonService.retrievingSermon = false;
        }
    }; //If we got the sermon, we are done

    private BroadcastReceiver intentReceiverSermonChoice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            Log.v("Use YouVersion", "Scipt not working, Bypassing");
            // Starts SermonService as the alternative source when this broadcast arrives.
            startService(new Intent(getBaseContext(), SermonService.class));
        }
    }; //If scrape service broke, use plan B

    private BroadcastReceiver intentReceiverFailedSermon = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            // Setting this flag makes the next connected network broadcast retry the fetch.
            failedToRetrieveSermon = true;
            SermonService.retrievingSermon = false;
            if (sermonShowing)
            {
                // The loading wheel is hidden only when the sermon screen is showing, so the user
                // does not see an endless spinner.
                sermonFragment.hideLoadingWheel();
            }
        }
    };
}
