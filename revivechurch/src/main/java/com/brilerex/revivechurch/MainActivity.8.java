package com.brilerex.revivechurch;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.flurry.android.FlurryAgent;
import java.util.List;

public class MainActivity extends FragmentActivity
{
    //===========================================
    // Constants
    //===========================================
    public static String CALLBACKURL = "x-oauthflow://painesvilleCallback";

    //===========================================
    // Class Variables
    //===========================================
    private boolean isResumed = false;

    public String currentTab;
    boolean flippingSocial = false;

    public static long lastUpdate;
    public static boolean isActive;
    public static boolean callingBackFromTwitter;
    public static boolean notFirstRun;
    public static boolean failedToGetPodcasts;
    public static boolean authenticatingTwitter;
    public static boolean sermonShowing;
    public static List<Integer[]> tagContents;

    //===========================================
    // Fragments
    //===========================================
    static CalendarFragment calendarFragment;
    static MediaFragment mediaFragment;
    static SermonFragment sermonFragment;
    static SocialFragment socialFragment;
    static VimeoFragment vimeoFragment;

    //===========================================
    // Intent Filters
    //===========================================
    IntentFilter intentFilter;
    IntentFilter intentFilterFacebook;
    IntentFilter intentFilterVimeo;
    IntentFilter intentFilterRSS;
    IntentFilter intentFilterRSSImage;
    IntentFilter intentFilterVimeoImage;
    IntentFilter intentFilterPhoto;
    IntentFilter intentFilterSermon;
    IntentFilter intentFilterNoSermon;
    IntentFilter intentFilterFailedSermon;
    IntentFilter intentFilterSwipeRight;
    IntentFilter intentFilterSwipeLeft;
    IntentFilter intentFilterSermonChoice;
    IntentFilter intentFilterSermonSeriesChosen;
    IntentFilter intentFilterRenewFailed;
    IntentFilter intentFilterStartServices;
    IntentFilter intentFilterSermonDetails;
    IntentFilter intentFilterCalendarLoaded;
    IntentFilter intentFilterShowCalendar;
    IntentFilter intentFilterShowAudio;
    IntentFilter intentFilterShowInfo;
    IntentFilter intentFilterShowNotes;
    IntentFilter intentFilterClickedSermonObject;
    IntentFilter intentFilterSermonNotesList;
    IntentFilter intentFilterDownloadedSeriesChosen;
    IntentFilter intentFilterDeletedFromDownloads;
    IntentFilter intentFilterUpdateDownloadStatus;
    IntentFilter intentFilterGotStickerImage;
    IntentFilter intentFilterStickerMoving;
    IntentFilter intentFilterStickerStopped;
    IntentFilter intentFilterConnectOpenedFromHome;
    IntentFilter intentFilterNotesOpenedFromHome;
    IntentFilter intentFilterEventsOpenedFromHome;
    IntentFilter intentFilterLifeGroupsOpenedFromHome;
    IntentFilter intentFilterPhotosOpenedFromHome;
    IntentFilter intentFilterGivingOpenedFromHome;
    IntentFilter intentFilterMediaOpenedFromHome;
    IntentFilter intentFilterReadingOpenedFromHome;
    IntentFilter intentFilterPrayerWallOpenedFromHome;
    IntentFilter intentFilterClickedPrayerObject;
    IntentFilter intentFilterPostNewPrayerReply;
    IntentFilter intentFilterLoadMorePrayers;
    IntentFilter intentFilterPrayerButtonPressed;
    IntentFilter intentFilterPostNewPrayer;
    IntentFilter intentFilterPostNewReply;
    IntentFilter intentFilterLoadedLifeGroupImage;
    IntentFilter intentFilterRequestAudioPermission;
    IntentFilter intentFilterRequestNotesPermission;
    IntentFilter intentFilterShowPlayer;
    IntentFilter intentFilterPauseMusic;
    IntentFilter intentFilterPlayMusic;
    IntentFilter intentFilterShowMiniPlayer;
    IntentFilter intentFilterHideMiniPlayerFast;
    IntentFilter intentFilterHideMiniPlayer;
    IntentFilter intentFilterUpdateMusicTimes;
    IntentFilter intentFilterScrubMusic;
    IntentFilter intentFilterFinishMusicScrub;

    ImageView imageToFlip2;
    Animation moveFlipperUp;

    boolean facebookShowing = false;
    boolean socialShowing = false;
    boolean podcastsShowing = false;
    boolean infoShowing = false;

    public boolean connected = false;
    public boolean waitingForConnection = false;
    public boolean failedToRetrieveSermon = false;

    @Override
    public void onResume() {
        System.gc();
        super.onResume();
        isActive = true;

        intentFilter = new IntentFilter();
        intentFilter.addAction("TWITTER_RETRIEVED");
        registerReceiver(intentReceiver, intentFilter);

        Uri uri = getIntent().getData();
        // Twitter OAuth
        if (uri != null && uri.toString().startsWith(CALLBACKURL) && !facebookShowing && !podcastsShowing && !infoShowing) {
            authenticatingTwitter = false;
            socialShowing = true;
            callingBackFromTwitter = true;
            LinearLayout tabBarLinearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

            for (int i = 0; i < tagContents.size(); i++) {
                ImageView thisImage = (ImageView) tabBarLinearLayout.findViewWithTag(i);
                if (tagContents.get(i)[1] == 2) {
                    thisImage.setVisibility(View.VISIBLE);
                } else {
                    thisImage.setVisibility(View.INVISIBLE);
                }
            }

            currentTab = "Social";

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
            ft.replace(R.id.replaceThisSilly, socialFragment);
            ft.commit();

            imageToFlip2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageToFlip2.setVisibility(View.VISIBLE);
                    findViewById(R.id.flippingImage2).startAnimation(moveFlipperUp);

                    imageToFlip2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flippingSocial = false;

                            imageToFlip2.setVisibility(View.VISIBLE);
                        }
                    }, 400);
                }
            }, 400);

            new TwitterCallbackTask().execute(uri);
        }

        isResumed = true;

        intentFilterFacebook = new IntentFilter();
        intentFilterFacebook.addAction("FACEBOOK_RETRIEVED");
        registerReceiver(intentReceiverFacebook, intentFilterFacebook);

        intentFilterVimeo = new IntentFilter();
        intentFilterVimeo.addAction("VIMEO_RETRIEVED");
        registerReceiver(intentReceiverVimeo, intentFilterVimeo);

        intentFilterRSS = new IntentFilter();
        intentFilterRSS.addAction("RSS_RETRIEVED");
        registerReceiver(intentReceiverRSS, intentFilterRSS);

        intentFilterRSSImage = new IntentFilter();
        intentFilterRSSImage.addAction("GOT_NEW_RSS_IMAGE");
        registerReceiver(intentReceiverRSSImage, intentFilterRSSImage);

        intentFilterVimeoImage = new IntentFilter();
        intentFilterVimeoImage.addAction("GOT_NEW_VIMEO_IMAGE");
        registerReceiver(intentReceiverVimeoImage, intentFilterVimeoImage);

        intentFilterPhoto = new IntentFilter();
        intentFilterPhoto.addAction("PHOTO_RETRIEVED");
        registerReceiver(intentReceiverPhoto, intentFilterPhoto);

        intentFilterSermon = new IntentFilter();
        intentFilterSermon.addAction("SERMON_RETRIEVED");
        registerReceiver(intentReceiverSermon, intentFilterSermon);

        intentFilterNoSermon = new IntentFilter();
        intentFilterNoSermon.addAction("NO_SERMON_TO_RETRIEVED");
        registerReceiver(intentReceiverNoSermon, intentFilterNoSermon);

        intentFilterFailedSermon = new IntentFilter();
        intentFilterFailedSermon.addAction("FAILED_TO_RETRIEVE_SERMON");
        registerReceiver(intentReceiverFailedSermon, intentFilterFailedSermon);

        intentFilterSwipeRight = new IntentFilter();
        intentFilterSwipeRight.addAction("SWIPED_RIGHT");
        registerReceiver(intentReceiverSwipeRight, intentFilterSwipeRight);

        intentFilterSwipeLeft = new IntentFilter();
        intentFilterSwipeLeft.addAction("SWIPED_LEFT");
        registerReceiver(intentReceiverSwipeLeft, intentFilterSwipeLeft);

        intentFilterSermonChoice = new IntentFilter();
        intentFilterSermonChoice.addAction("CHOOSE_SERMON");
        registerReceiver(intentReceiverSermonChoice, intentFilterSermonChoice);

        intentFilterSermonSeriesChosen = new IntentFilter();
        intentFilterSermonSeriesChosen.addAction("CHOSE_SERIES");
        registerReceiver(intentReceiverSermonSeriesChosen, intentFilterSermonSeriesChosen);

        intentFilterRenewFailed = new IntentFilter();
        intentFilterRenewFailed.addAction("RENEWAL_FAILED");
        registerReceiver(intentReceiverRenewFailed, intentFilterRenewFailed);

        intentFilterStartServices = new IntentFilter();
        intentFilterStartServices.addAction("START_SERVICES");
        registerReceiver(intentReceiverStartServices, intentFilterStartServices);

        intentFilterSermonDetails = new IntentFilter();
        intentFilterSermonDetails.addAction("SERMON_DETAILS");
        registerReceiver(intentReceiverSermonDetails, intentFilterSermonDetails);

        intentFilterCalendarLoaded = new IntentFilter();
        intentFilterCalendarLoaded.addAction("CALENDAR_RETRIEVED");
        registerReceiver(intentReceiverCalendarLoaded, intentFilterCalendarLoaded);

        intentFilterShowCalendar = new IntentFilter();
        intentFilterShowCalendar.addAction("SHOW_CALENDAR_DEEP");
        registerReceiver(intentReceiverShowCalendar, intentFilterShowCalendar);

        intentFilterShowAudio = new IntentFilter();
        intentFilterShowAudio.addAction("SHOW_AUDIO_DEEP");
        registerReceiver(intentReceiverShowAudio, intentFilterShowAudio);

        intentFilterShowInfo = new IntentFilter();
        intentFilterShowInfo.addAction("SHOW_INFO_DEEP");
        registerReceiver(intentReceiverShowInfo, intentFilterShowInfo);

        intentFilterShowNotes = new IntentFilter();
        intentFilterShowNotes.addAction("SHOW_NOTES_DEEP");
        registerReceiver(intentReceiverShowNotes, intentFilterShowNotes);

        intentFilterClickedSermonObject = new IntentFilter();
        intentFilterClickedSermonObject.addAction("CLICKED_SERMON_ROW");
        registerReceiver(intentReceiverClickedSermonObject, intentFilterClickedSermonObject);

        intentFilterSermonNotesList = new IntentFilter();
        intentFilterSermonNotesList.addAction("SERMON_NOTES_NEW_RETRIEVED");
        registerReceiver(intentReceiverSermonNotesList, intentFilterSermonNotesList);

        intentFilterDownloadedSeriesChosen = new IntentFilter();
        intentFilterDownloadedSeriesChosen.addAction("CHOSE_DOWNLOADED_SERIES");
        registerReceiver(intentReceiverDownloadedSeriesChosen, intentFilterDownloadedSeriesChosen);

        intentFilterDeletedFromDownloads = new IntentFilter();
        intentFilterDeletedFromDownloads.addAction("DELETED_FROM_DOWNLOADS");
        registerReceiver(intentReceiverDeletedFromDownloads, intentFilterDeletedFromDownloads);

        intentFilterUpdateDownloadStatus = new IntentFilter();
        intentFilterUpdateDownloadStatus.addAction("UPDATE_DOWNLOAD");
        registerReceiver(intentReceiverUpdateDownloadStatus, intentFilterUpdateDownloadStatus);

        intentFilterGotStickerImage = new IntentFilter();
        intentFilterGotStickerImage.addAction("GOT_STICKER_IMAGE");
        registerReceiver(intentReceiverGotStickerImage, intentFilterGotStickerImage);

        intentFilterStickerMoving = new IntentFilter();
        intentFilterStickerMoving.addAction("STICKER_MOVED");
        registerReceiver(intentReceiverStickerMoving, intentFilterStickerMoving);

        intentFilterStickerStopped = new IntentFilter();
        intentFilterStickerStopped.addAction("STICKER_STOPPED");
        registerReceiver(intentReceiverStickerStopped, intentFilterStickerStopped);

        intentFilterConnectOpenedFromHome = new IntentFilter();
        intentFilterConnectOpenedFromHome.addAction("HOME_TO_CONNECT");
        registerReceiver(intentReceiverConnectOpenedFromHome, intentFilterConnectOpenedFromHome);

        intentFilterReadingOpenedFromHome = new IntentFilter();
        intentFilterReadingOpenedFromHome.addAction("HOME_TO_READING");
        registerReceiver(intentReceiverReadingOpenedFromHome, intentFilterReadingOpenedFromHome);

        intentFilterNotesOpenedFromHome = new IntentFilter();
        intentFilterNotesOpenedFromHome.addAction("HOME_TO_NOTES");
        registerReceiver(intentReceiverNotesOpenedFromHome, intentFilterNotesOpenedFromHome);

        intentFilterEventsOpenedFromHome = new IntentFilter();
        intentFilterEventsOpenedFromHome.addAction("HOME_TO_EVENTS");
        registerReceiver(intentReceiverEventsOpenedFromHome, intentFilterEventsOpenedFromHome);

        intentFilterLifeGroupsOpenedFromHome = new IntentFilter();
        intentFilterLifeGroupsOpenedFromHome.addAction("HOME_TO_LIFE_GROUPS");
        registerReceiver(intentReceiverLifeGroupsOpenedFromHome, intentFilterLifeGroupsOpenedFromHome);

        intentFilterPhotosOpenedFromHome = new IntentFilter();
        intentFilterPhotosOpenedFromHome.addAction("HOME_TO_PHOTOS");
        registerReceiver(intentReceiverPhotosOpenedFromHome, intentFilterPhotosOpenedFromHome);

        intentFilterGivingOpenedFromHome = new IntentFilter();
        intentFilterGivingOpenedFromHome.addAction("HOME_TO_GIVING");
        registerReceiver(intentReceiverGivingOpenedFromHome, intentFilterGivingOpenedFromHome);

        intentFilterMediaOpenedFromHome = new IntentFilter();
        intentFilterMediaOpenedFromHome.addAction("HOME_TO_MEDIA");
        registerReceiver(intentReceiverMediaOpenedFromHome, intentFilterMediaOpenedFromHome);

        intentFilterPrayerWallOpenedFromHome = new IntentFilter();
        intentFilterPrayerWallOpenedFromHome.addAction("SHOW_PRAYER_WALL");
        registerReceiver(intentReceiverPrayerWallOpenedFromHome, intentFilterPrayerWallOpenedFromHome);

        intentFilterClickedPrayerObject = new IntentFilter();
        intentFilterClickedPrayerObject.addAction("CLICKED_PRAYER_ROW");
        registerReceiver(intentReceiverClickedPrayerObject, intentFilterClickedPrayerObject);

        intentFilterPostNewPrayerReply = new IntentFilter();
        intentFilterPostNewPrayerReply.addAction("POST_NEW_PRAYER_REPLY");
        registerReceiver(intentReceiverPostNewPrayerReply, intentFilterPostNewPrayerReply);

        intentFilterLoadMorePrayers = new IntentFilter();
        intentFilterLoadMorePrayers.addAction("LOAD_MORE_PRAYERS");
        registerReceiver(intentReceiverLoadMorePrayers, intentFilterLoadMorePrayers);

        intentFilterPrayerButtonPressed = new IntentFilter();
        intentFilterPrayerButtonPressed.addAction("PRAYER_WALL_BUTTON_PRESSED");
        registerReceiver(intentReceiverPrayerButtonPressed, intentFilterPrayerButtonPressed);

        intentFilterPostNewPrayer = new IntentFilter();
        intentFilterPostNewPrayer.addAction("POST_NEW_PRAYER");
        registerReceiver(intentReceiverPostNewPrayer, intentFilterPostNewPrayer);

        intentFilterPostNewReply = new IntentFilter();
        intentFilterPostNewReply.addAction("POST_NEW_REPLY");
        registerReceiver(intentReceiverPostNewReply, intentFilterPostNewReply);

        intentFilterLoadedLifeGroupImage = new IntentFilter();
        intentFilterLoadedLifeGroupImage.addAction("GOT_NEW_LIFEGROUP_IMAGE");
        registerReceiver(intentReceiverLoadedLifeGroupImage, intentFilterLoadedLifeGroupImage);

        intentFilterRequestAudioPermission = new IntentFilter();
        intentFilterRequestAudioPermission.addAction("AUDIO_PERMISSION");
        registerReceiver(intentReceiverRequestAudioPermission, intentFilterRequestAudioPermission);

        intentFilterRequestNotesPermission = new IntentFilter();
        intentFilterRequestNotesPermission.addAction("NOTES_PERMISSION");
        registerReceiver(intentReceiverRequestNotesPermission, intentFilterRequestNotesPermission);

        intentFilterShowPlayer = new IntentFilter();
        intentFilterShowPlayer.addAction("SHOW_PLAYER");
        registerReceiver(intentReceiverShowPlayer, intentFilterShowPlayer);

        intentFilterPlayMusic = new IntentFilter();
        intentFilterPlayMusic.addAction("PLAY_MUSIC");
        registerReceiver(intentReceiverPlayMusic, intentFilterPlayMusic);

        intentFilterPauseMusic = new IntentFilter();
        intentFilterPauseMusic.addAction("PAUSE_MUSIC");
        registerReceiver(intentReceiverPauseMusic, intentFilterPauseMusic);

        intentFilterShowMiniPlayer = new IntentFilter();
        intentFilterShowMiniPlayer.addAction("SHOW_MINI_PLAYER");
        registerReceiver(intentReceiverShowMiniPlayer, intentFilterShowMiniPlayer);

        intentFilterHideMiniPlayerFast = new IntentFilter();
        intentFilterHideMiniPlayerFast.addAction("HIDE_MINI_PLAYER_FAST");
        registerReceiver(intentReceiverHideMiniPlayerFast, intentFilterHideMiniPlayerFast);

        intentFilterHideMiniPlayer = new IntentFilter();
        intentFilterHideMiniPlayer.addAction("HIDE_MINI_PLAYER");
        registerReceiver(intentReceiverHideMiniPlayer, intentFilterHideMiniPlayer);

        intentFilterUpdateMusicTimes = new IntentFilter();
        intentFilterUpdateMusicTimes.addAction("UPDATE_MUSIC_TIMES");
        registerReceiver(intentReceiverUpdateMusicTimes, intentFilterUpdateMusicTimes);

        intentFilterScrubMusic = new IntentFilter();
        intentFilterScrubMusic.addAction("SCRUB_MUSIC");
        registerReceiver(intentReceiverScrubMusic, intentFilterScrubMusic);

        intentFilterFinishMusicScrub = new IntentFilter();
        intentFilterFinishMusicScrub.addAction("FINISH_MUSIC_SCRUB");
        registerReceiver(intentReceiverFinishMusicScrub, intentFilterFinishMusicScrub);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);

        // Test if refresh is needed
        long elapsedTime = System.currentTimeMillis() - lastUpdate;

        Log.v("Elapsed Time", "Elapsed Time: " + String.valueOf(elapsedTime));

        if (elapsedTime > 7200000) {
            ConnectivityManager cm = (ConnectivityManager) getBaseContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                connected = true;
            } else {
                connected = false;
            }

            if (connected) {
                waitingForConnection = false;
                notFirstRun = false;
                lastUpdate = System.currentTimeMillis();
                failedToRetrieveSermon = false;

                startService(new Intent(getBaseContext(), NewYouVersionService.class));

                startServices();

                try {
                    calendarFragment.blankCalendar();
                } catch (Exception e) {
                }

                try {
                    mediaFragment.blankList();
                } catch (Exception e) {
                }

                try {
                    sermonFragment.blankSermon();
                } catch (Exception e) {
                }

                try {
                    vimeoFragment.blankVideos();
                } catch (Exception e) {
                }

                // Update Sermon if it is showing
                if (sermonShowing) {
                    sermonFragment.refreshingAfterElapsedTime();
                }

            } else if (!connected) {
                lastUpdate = System.currentTimeMillis();
                waitingForConnection = true;
            }
        } else if (failedToGetPodcasts) {
            failedToGetPodcasts = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

    private BroadcastReceiver intentReceiverSermonNotesList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                sermonNotesListFragment.gotTwitterFeed();
            } catch (Exception e) {
            }
        }
    };
    private BroadcastReceiver intentReceiverClickedSermonObject = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                sermonNotesListFragment.clickedRow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverReadingOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
