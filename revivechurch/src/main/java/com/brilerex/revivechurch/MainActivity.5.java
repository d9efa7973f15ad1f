package com.brilerex.revivechurch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    public static boolean bannedPrayerDevice;
    static BuildingPrayerReplyFragment buildingPrayerReplyFragment;
    public static CalendarListFragment calendarListFragment;
    private static Context context;
    static FacebookFragment facebookFragment;
    static InfoFragment infoFragment;
    public static LifeGroupsFragment lifeGroupFragment;
    public static boolean lowMemoryDevice;
    static MediaFragment mediaFragment;
    static MediaSermonDetails mediaSermonDetails;
    static MediaSermonsFragment mediaSermonsFragment;
    public static boolean photosShowing;
    public static boolean playingSermon;
    static PrayerFragment prayerFragment;
    public static boolean renewalFailed;
    public static boolean sermonShowing;
    public static boolean sermonsInSeriesShowing;
    static SocialFragment socialFragment;
    public static List<Integer[]> tagContents;
    static Context twitterArrayContext;
    static VimeoFragment vimeoFragment;
    public static List<Object[]> bitmapArray = new ArrayList<>();
    public static List<Object[]> bitmapPhotoArray = new ArrayList<>();
    public String currentTab;
    ImageView imageToFlip;
    ImageView imageToFlip2;
    Animation moveFlipperDown;
    boolean viewedHashtagTutorial;
    Variables variables = new Variables();
    public List<String> facebookPic = new ArrayList<>();
    boolean flippingSocial = false;
    boolean facebookShowing = false;
    boolean socialShowing = false;
    boolean podcastsShowing = false;
    boolean infoShowing = false;
    private ViewGroup m_contentView = null;

    private BroadcastReceiver intentReceiverNoSermon = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // The service flag is cleared first, so it resets even when the UI part below is
            // skipped.
            SermonService.retrievingSermon = false;
            // This whole handler does nothing while a social flip animation is running. It also
            // does nothing unless the live sermon view is showing.
            if(!flippingSocial) {
                if (sermonShowing) {
                    currentTab = "Info";

                    int theme;
                    ContextThemeWrapper alertContext;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                        alertContext = new ContextThemeWrapper(MainActivity.this, theme);
                    } else {
                        theme = android.R.style.Theme_Light_NoTitleBar;
                        alertContext = new ContextThemeWrapper(MainActivity.this, theme);
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(alertContext);
                    alert.setCancelable(true);
                    alert.setTitle("There are currently no Live sermons.");
                    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog theAlertDialog = alert.create();
                    theAlertDialog.show();

                    if(!flippingSocial)
                    {
                        variables.loggingIntoFacebook = false;
                        ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
                        defaultImage.setImageDrawable(null);
                        defaultImage.setVisibility(View.GONE);
                        currentTab = "Info";
                        LinearLayout tagBar = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                        // The tab with type 6 in column 1 gets the image in column 3, and every
                        // other tab gets the one in column 2. Each row must hold at least four
                        // entries, and a tab view must be tagged with the row's index.
                        for (int i = 0; i < tagContents.size(); i++)
                        {
                            ImageView theTab = (ImageView) tagBar.findViewWithTag(i);
                            if (tagContents.get(i)[1] == 6)
                            {
                                theTab.setImageResource(tagContents.get(i)[3]);
                            }
                            else
                            {
                                theTab.setImageResource(tagContents.get(i)[2]);
                            }
                        }
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
                        // infoFragment must already be set, or this transaction has nothing to
                        // show.
                        fragmentTransaction.replace(R.id.replaceThisSilly, infoFragment);
                        fragmentTransaction.commit();

                        // These flags record which screen is visible, and other receivers read
                        // them. They must stay in line with the fragment just committed.
                        photosShowing = false;
                        sermonShowing = false;
                        infoShowing = true;
                        podcastsShowing = false;
                        sermonsInSeriesShowing = false;
                        playingSermon = false;

                        // Close whichever social flipper is open. Each branch waits 400 ms, starts
                        // the move-down animation, then hides the image and clears flippingSocial
                        // after another 400 ms. flippingSocial stays set until that second
                        // callback runs.
                        if (socialShowing) {
                            socialShowing = false;
                            if (!facebookShowing) {
                                imageToFlip2.postDelayed(new Runnable() {
                                    public void run() {
                                        findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
                                        imageToFlip2.postDelayed(new Runnable() {
                                            public void run() {
                                                flippingSocial = false;
                                                imageToFlip2.setVisibility(View.GONE);
                                            }
                                        }, 400);
                                    }
                                }, 400);
                            }
                            else {
                                facebookShowing = false;
                                imageToFlip.postDelayed(new Runnable() {
                                    public void run() {
                                        findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
                                        imageToFlip.postDelayed(new Runnable() {
                                            public void run() {
                                                flippingSocial = false;
                                                imageToFlip.setVisibility(View.GONE);
                                            }
                                        }, 400);
                                    }
                                }, 400);
                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver intentReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // The last broadcast context is kept for the Twitter list.
            twitterArrayContext = context;
            // The Twitter feed is passed on only while the social tab shows Twitter rather than
            // Facebook.
            if(!facebookShowing) {
                if (socialShowing) {
                    socialFragment.gotTwitterFeed();
                }
            }
        }
    };

    private BroadcastReceiver intentReceiverVimeo = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // vimeoFragment may not exist when its tab was never opened. The exception is logged
            // instead of rethrown.
            try {
                vimeoFragment.refreshVideos();
            }
            catch (Exception e)
            {
                Log.v("Vimeo View Closed", "Not opened to won't refresh");
            }
        }
    };

    private BroadcastReceiver intentReceiverRSS = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                mediaFragment.refreshPlayer();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    private BroadcastReceiver intentReceiverRSSImage = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // mediaFragment may not exist when there is no Media tab. The failure is only logged.
            try {
                Log.v("Should change image", "Image Fail NOT");
               mediaFragment.changeImages();
            } catch (Exception e) {
                Log.v("Failed with image", "Image Fail");
                e.printStackTrace();
                // No Media tab
            }
        }
    };

    private BroadcastReceiver intentReceiverVimeoImage = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try {
                vimeoFragment.changeImages();
            } catch (Exception e) {
                e.printStackTrace();
                // No vimeo tab
            }
        }
    };

    private BroadcastReceiver intentReceiverLoadedLifeGroupImage = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                lifeGroupFragment.changeImages();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverSermonSeriesChosen = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Any failure here leaves the screen flags unchanged, because they are set after the
            // commit.
            try
            {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentTransaction.replace(R.id.replaceThisSilly, mediaSermonsFragment);
                fragmentTransaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = false;
                socialShowing = false;
                // Only this screen sets sermonsInSeriesShowing. podcastsShowing and playingSermon
                // keep their old values.
                sermonsInSeriesShowing = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPrayerButtonPressed = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                prayerFragment.prayerButtonPressed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverLoadMorePrayers = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                prayerFragment.loadMorePrayers();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPostNewPrayer = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
                fragmentTransaction.replace(R.id.replaceThisSilly, prayerFragment);
                fragmentTransaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = false;
                podcastsShowing = false;
                playingSermon = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    private BroadcastReceiver intentReceiverPostNewReply = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // A banned device never opens the reply screen. It sees a dialog that the user can
            // dismiss instead.
            if(!bannedPrayerDevice) {
                try {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.replaceThisSilly, buildingPrayerReplyFragment);
                    fragmentTransaction.commit();

                    photosShowing = false;
                    sermonShowing = false;
                    infoShowing = false;
                    podcastsShowing = false;
                    playingSermon = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                int theme;
                ContextThemeWrapper alertContext;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                    alertContext = new ContextThemeWrapper(MainActivity.this, theme);
                } else {
                    theme = android.R.style.Theme_Light_NoTitleBar;
                    alertContext = new ContextThemeWrapper(MainActivity.this, theme);
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(alertContext);
                alert.setCancelable(true);
                alert.setTitle("You Cannot Reply");
                alert.setMessage("Your device has been flagged so it cannot post replies. If you believe this was an error then please contact church staff.");
                alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                AlertDialog theAlertDialog = alert.create();
                theAlertDialog.show();
            }
        }
    };

    private BroadcastReceiver intentReceiverStartServices = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                startServices();
            }
            catch (Exception e)
            {
                Log.v("Failed", "Failed to starting Services");
            }
        }
    };

    private BroadcastReceiver intentReceiverCalendarLoaded = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                calendarListFragment.gotTwitterFeed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverSermonDetails = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentTransaction.replace(R.id.replaceThisSilly, mediaSermonDetails);
                fragmentTransaction.commit();

                photosShowing = false;
                sermonShowing = false;
                infoShowing = false;
                socialShowing = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverRenewFailed = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try {
                // renewalFailed stays set for the life of the process. Nothing in this class ever
                // clears it.
                renewalFailed = true;
                int theme;
                ContextThemeWrapper alertContext;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
                    alertContext = new ContextThemeWrapper(MainActivity.this, theme);
                } else {
                    theme = android.R.style.Theme_Light_NoTitleBar;
                    alertContext = new ContextThemeWrapper(MainActivity.this, theme);
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(alertContext);
                // The dialog cannot be cancelled, and the key listener below consumes every key,
                // including Back. Once shown, it stays on screen.
                alert.setCancelable(false);
                alert.setTitle("The Revive Church app is currently disabled.");
                // Swallow every key so the dialog cannot be dismissed
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        Log.v("Fail", "Fail");
                        // Returning true marks the key as handled, so the dialog never closes.
                        return true;
                    }
                });


                AlertDialog theAlertDialog = alert.create();
                theAlertDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPhoto = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Old photos are dropped before the new download starts, so the photo list is empty
            // until DownloadPhotoTask refills it.
            bitmapPhotoArray.clear();
            try {
                // The array is sized from the link count read here. If PhotoService.links changes
                // size during the loop, the catch below ends the broadcast without starting a
                // download.
                String[] downloadURLS = new String[PhotoService.links.size()];
                for(int j =0; j<PhotoService.links.size(); j++)
                {
                    downloadURLS[j] =PhotoService.links.get(j).toString();
                }
                new DownloadPhotoTask().execute(downloadURLS);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverFacebook = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Both lists are cleared before the new feed is parsed, so the downloaded images only
            // ever come from the latest broadcast.
            bitmapArray.clear();
            facebookPic.clear();

            // This refresh runs before any images are downloaded. DownloadImageTask runs again
            // once its downloads finish.
            if (facebookShowing && socialShowing) {
                facebookFragment.gotFacebookFeed();
            }
            try {
                for (int i = 0; i < FacebookService.jsonArrayFacebook.length(); i++)
                {
                    String name = FacebookService.jsonArrayFacebook.getJSONObject(i).getJSONObject("from").getString("name");
                    // Only posts whose author name contains this text contribute pictures. Other
                    // posts are skipped and get no entry in facebookPic.
                    if (String.valueOf(name).contains("Painesville Assembly of God"))
                    {
                        // A post with a null or missing "picture" adds nothing, so facebookPic can
                        // be shorter than the feed.
                        if (!FacebookService.jsonArrayFacebook.getJSONObject(i).isNull("picture")) {
                            String url = FacebookService.jsonArrayFacebook.getJSONObject(i).getString("picture");
                            // Rewrite the thumbnail URL to request a larger 320x320 image
                            if (lowMemoryDevice == false) {
                                url = url.replace("_s.", "_n.");
                                String[] splited = url.split("/");
                                // Index 3 is the first path segment only when the URL has a scheme
                                // and host. A URL with fewer segments is rebuilt without the size
                                // segment.
                                for (int j = 0; j < splited.length; j++) {
                                    if (j == 0) {
                                        url = splited[0];
                                    } else if (j == 3) {
                                        url += "/" + splited[j] + "/s320x320";
                                    } else {
                                        url += "/" + splited[j];
                                    }
                                }
                            }
                            facebookPic.add(url);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            String[] downloadURLS = new String[facebookPic.size()];
            for(int j =0; j<facebookPic.size(); j++)
            {
                downloadURLS[j] =facebookPic.get(j);
            }
            // The task runs even when no URLs were collected. With zero parameters doInBackground
            // just resets the counter.
            new DownloadImageTask().execute(downloadURLS);
        }
    };

    private BroadcastReceiver intentReceiverStickerMoving = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                ((RelativeLayout) findViewById(R.id.tutorialTwo)).setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    };
    private BroadcastReceiver intentReceiverStickerStopped = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The third tutorial panel is shown at most once per activity instance.
                if(!viewedHashtagTutorial) {
                    viewedHashtagTutorial = true;
                    ((RelativeLayout) findViewById(R.id.tutorialThree)).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver intentReceiverGotStickerImage = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // A missing "index" extra falls back to 0.
                int theIndex = intent.getIntExtra("index", 0);
                Log.v("Got it!", "Got sticker named: " + HashtagService.names.get(theIndex));
                // Sticker image views use ids 5000 + index, their progress bars 6000 + index
                ImageView theImage = (ImageView) findViewById(5000 + theIndex);
                theImage.setImageBitmap((Bitmap) HashtagService.bitmaps.get(theIndex));
                // API 13 and later take a float alpha from 0 to 1. Older versions use the int
                // setter, which expects values from 0 to 255.
                if (Build.VERSION.SDK_INT >= 13) {
                    theImage.setAlpha(1.0f);
                } else {
                    theImage.setAlpha(1000);
                }
                ProgressBar theProgress = (ProgressBar) findViewById(6000 + theIndex);
                theProgress.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver intentReceiverRequestNotesPermission = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // The notes and audio requests ask for the same permission. Only the request codes
                // differ: 2 for notes and 1 for audio. The result handler tells them apart by
                // these codes.
                String[] requestedPremission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // requestPermissions exists only from API 23. On older versions the catch below
                // takes the failure.
                requestPermissions(requestedPremission, 2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverRequestAudioPermission = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String[] requestedPremission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(requestedPremission, 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * This holds a process-wide static Context. Callers decide which context is stored here.
     */
    public static void setContext(Context context)
    {
        MainActivity.context = context;
    }

    public static Context getContext()
    {
        return context;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // The layout is inflated with no parent so that the View overload below records it as the
        // root.
        setContentView((ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null));
    }

    // Keep a reference to the root content view
    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        // The cast requires the content view to be a ViewGroup. Any other view type throws here.
        m_contentView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        m_contentView = (ViewGroup) view;
    }

    private class DownloadImageTask extends AsyncTask<String, Bitmap, String>
    {
        @Override
        protected void onProgressUpdate(Bitmap...image)
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Reset at the start of each run, the counter ends equal to the number of URLs
            // processed.
            facebookFeedImageCount = 0;
            for (int i = 0; i < params.length; i++)
            {
                facebookFeedImageCount++;
                DownloadImage(params[i]);
            }
            return "";
        }

        protected void onPostExecute(Object... result)
        {
            if (facebookShowing && socialShowing) {
                facebookFragment.gotFacebookFeed();
            }
        }
    }
    private class DownloadPhotoTask extends AsyncTask<String, Bitmap, String>
    {
        @Override
        protected void onProgressUpdate(Bitmap...image)
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                // An exception from any download stops the loop. The count then shows how far it
                // got.
                facebookAlbumImageCount = 0;
                for (int i = 0; i < params.length; i++) {
                    facebookAlbumImageCount++;
                    DownloadPhoto(params[i]);
                }
                return "";
            }
            catch (Exception e)
            {
                Log.v("Photo exception",e.toString());
                Object[] returningArray = new Object[1];
                returningArray[0] = "";
                return "";
            }
        }

        protected void onPostExecute(Object... result)
        {
            // The photo list is refreshed only if the photo screen is showing when the downloads
            // finish.
            if(photosShowing) {
                photoFragment.refreshPhotos();
            }
        }
    }

}
