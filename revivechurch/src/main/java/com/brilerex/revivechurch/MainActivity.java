package com.brilerex.revivechurch;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class MainActivity extends FragmentActivity {
    Animation moveFlipperDown;
    Animation moveFlipperUp;
    Animation flip;
    Animation flipBack;
    ImageView imageToFlip;
    ImageView imageToFlip2;
    public Uri imageUri;
    public boolean isCamera;
    public String mCurrentPhotoPath;
    protected static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;
    protected static final int SELECT_PICTURE = 10;
    public List<Object> tabList;
    public String currentTab;
    Variables variables = new Variables();
    private boolean isResumed=false;
    public List<String> facebookPic = new ArrayList<>();
    boolean flippingSocial = false;
    boolean facebookShowing = false;
    boolean socialShowing = false;
    boolean podcastsShowing = false;
    boolean infoShowing = false;
    static boolean hasPhone = false;
    static boolean gotAddress = false;
    public int facebookFeedImageCount = 0;
    public int facebookAlbumImageCount = 0;
    public boolean updatingViaResumed = false;
    public boolean connected = false;
    public boolean waitingForConnection = false;
    public boolean failedToRetrieveSermon = false;
    boolean secondTransaction = false;
    private ViewGroup m_contentView = null;
    public boolean landscapePicture = false;
    static double longitude;
    static double latitude;


    public static boolean moderatorPrayerDevice = false;
    public static int chosenSeriesInt;
    public static int chosenDownloadIndex;
    public static int selectedSermonNotesCell;
    public static boolean currentlyDownloadingSermon = false;
    public static String chosenSeriesDescription = "";
    public static boolean timeToReloadPrayerWall = false;
    public static int newPrayerCount;
    public static int newPrayerWarningCount = 0;
    public static boolean postingNewPrayer = false;


    public static HomeFragment homeFragment;
    public static DownloadedMediaFragment downloadedMediaFragment;
    public static DownloadedMediaSermonsFragment downloadedMediaSermonsFragment;
    public static SermonNotesListFragment sermonNotesListFragment;
    static SermonFragment sermonFragment;
    static PrayerFragment prayerFragment;
    static PrayerRepliesFragment prayerRepliesFragment;
    public static List<PrayerWall> prayerResults;
    public static List<PrayerWall> additionalPrayerResults;
    public static int activePrayerRow;
    public static DynamoDBMapper mapper;
    public static GivingFragment givingFragment;
    static SocialFragment socialFragment;
    public static CalendarListFragment calendarListFragment;
    static MediaFragment mediaFragment;
    static MediaSermonDetails mediaSermonDetails;
    public static MediaPlayerFragment mediaPlayerFragment;
    static MediaSermonsFragment mediaSermonsFragment;
    static PhotoFragment photoFragment;
    static CalendarFragment calendarFragment;
    static VimeoFragment vimeoFragment;
    static InfoFragment infoFragment;
    static FacebookFragment facebookFragment;
    static FacebookLoginFragment facebookLoginFragment;
    static TwitterLoginFragment twitterLoginFragment;
    static BuildingPrayerFragment buildingPrayerFragment;
    static BuildingPrayerReplyFragment buildingPrayerReplyFragment;
    static BlankFragment blankFragment;
    public static ArrayList<HashMap<String, Object>> hashmapArray;
    public static boolean useWebsite;
    public static String websiteToUse = "";
    public static boolean hasLoggedIntoTwitter = false;
    public static String twitterKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static String twitterSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    public static String twitterUserKey = "";
    public static String twitterUserSecret = "";
    public static boolean authenticatingTwitter = false;
    public static boolean callingBackFromTwitter = false;
    public static Typeface openSans;
    public static AmazonDynamoDBClient ddbClient;

    public static String CALLBACKURL = "x-oauthflow://painesvilleCallback";
    public static int Measuredheight;
    public static int Measuredwidth;
    public static String activePrayerAction = "Praying";
    public static boolean bannedPrayerDevice;
    public static String chosenSeries;
    public static String chosenSermonAudio = "";
    public static String chosenSermonDate = "";
    public static String chosenSermonNotes = "";
    public static String chosenSermonSpeaker = "";
    public static String chosenSermonTitle = "";
    public static String chosenSermonVideo = "";
    private static Context context;
    public static Bitmap currentSeriesBitmap;
    public static Bitmap currentSeriesCorneredBitmap;
    public static String devicePrayerID = "";
    public static String downloadingSermonDate = "";
    public static boolean failedToGetPodcasts;
    public static boolean inDownloaded;
    public static String informationToDisplay;
    public static boolean isActive;
    public static boolean isTablet;
    public static boolean jumpedTimes;
    public static String[] keys;
    public static long lastUpdate;
    public static LifeGroupsFragment lifeGroupFragment;
    public static boolean loadedAllPrayers;
    public static boolean loadingPrayers;
    public static boolean lowMemoryDevice;
    public static int mediaPlayerIteration;
    public static long musicPlayerCurrentTime;
    public static long musicPlayerDurationTime;
    public static long musicPlayerPausedTime;
    public static long musicPlayerScrubTo;
    public static String newPrayerDate = "";
    public static String newPrayerDetails = "";
    public static String newPrayerName = "";
    public static String newPrayerReplyDetails = "";
    public static String newPrayerReplyName = "";
    public static String newPrayerType = "";
    public static boolean noLifeGroups;
    public static boolean noSermonAvailable;
    public static boolean notFacebookFirstRun;
    public static boolean notFirstRun;
    public static boolean photosShowing;
    public static boolean playingMusic;
    public static boolean playingSermon;
    public static boolean postingNewPrayerReply;
    public static boolean renewalFailed;
    public static boolean sameSong;
    public static String selectedMapCallNumber;
    public static String selectedMapEmailAddress;
    public static String selectedMapMapLat;
    public static String selectedMapMapLong;
    public static String selectedMapWebsiteUrl;
    public static View selectedNotesView;
    public static String sermonIdToUse;
    public static String sermonNameToUse;
    public static boolean sermonShowing;
    public static boolean sermonsInSeriesShowing;
    public static boolean showingLifeGroupView;
    public static boolean showingMiniPlayer;
    public static String smallGroupHiatusMessage = "";
    public static List<Integer[]> tagContents;
    static Context twitterArrayContext;
    public static boolean whiteBackground = true;
    public static String zoomLevel = "0";
    public static List<Object[]> bitmapArray = new ArrayList<>();
    public static List<Object[]> bitmapPhotoArray = new ArrayList<>();
    public static OAuthProvider httpOauthProvider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token",
            "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
    public static CommonsHttpOAuthConsumer httpOauthConsumer = new CommonsHttpOAuthConsumer(MainActivity.twitterKey,
            MainActivity.twitterSecret);
    public static List<Object[]> seriesBitmapArray = new ArrayList<>();
    public static List<Object[]> vimeoArray = new ArrayList<>();
    public static HashMap<String, ArrayList<HashMap<String, String>>> downloadSeriesBitmapArray = new HashMap<>();
    public static ArrayList<String> downloadSeriesKeys = new ArrayList<>();

    IntentFilter filter;
    FragmentTransaction ft;
    boolean hashtagSectionIsOpen;
    int hashtagTag;
    IntentFilter intentFilter;
    IntentFilter intentFilterCalendarLoaded;
    IntentFilter intentFilterClickedPrayerObject;
    IntentFilter intentFilterClickedSermonObject;
    IntentFilter intentFilterConnectOpenedFromHome;
    IntentFilter intentFilterDeletedFromDownloads;
    IntentFilter intentFilterDownloadedSeriesChosen;
    IntentFilter intentFilterEventsOpenedFromHome;
    IntentFilter intentFilterFacebook;
    IntentFilter intentFilterFailedSermon;
    IntentFilter intentFilterFinishMusicScrub;
    IntentFilter intentFilterGivingOpenedFromHome;
    IntentFilter intentFilterGotStickerImage;
    IntentFilter intentFilterHideMiniPlayer;
    IntentFilter intentFilterHideMiniPlayerFast;
    IntentFilter intentFilterLifeGroupsOpenedFromHome;
    IntentFilter intentFilterLoadMorePrayers;
    IntentFilter intentFilterLoadedLifeGroupImage;
    IntentFilter intentFilterMediaOpenedFromHome;
    IntentFilter intentFilterNoSermon;
    IntentFilter intentFilterNotesOpenedFromHome;
    IntentFilter intentFilterPauseMusic;
    IntentFilter intentFilterPhoto;
    IntentFilter intentFilterPhotosOpenedFromHome;
    IntentFilter intentFilterPlayMusic;
    IntentFilter intentFilterPostNewPrayer;
    IntentFilter intentFilterPostNewPrayerReply;
    IntentFilter intentFilterPostNewReply;
    IntentFilter intentFilterPrayerButtonPressed;
    IntentFilter intentFilterPrayerWallOpenedFromHome;
    IntentFilter intentFilterRSS;
    IntentFilter intentFilterRSSImage;
    IntentFilter intentFilterReadingOpenedFromHome;
    IntentFilter intentFilterRenewFailed;
    IntentFilter intentFilterRequestAudioPermission;
    IntentFilter intentFilterRequestNotesPermission;
    IntentFilter intentFilterScrubMusic;
    IntentFilter intentFilterSermon;
    IntentFilter intentFilterSermonChoice;
    IntentFilter intentFilterSermonDetails;
    IntentFilter intentFilterSermonNotesList;
    IntentFilter intentFilterSermonSeriesChosen;
    IntentFilter intentFilterShowAudio;
    IntentFilter intentFilterShowCalendar;
    IntentFilter intentFilterShowInfo;
    IntentFilter intentFilterShowMiniPlayer;
    IntentFilter intentFilterShowNotes;
    IntentFilter intentFilterShowPlayer;
    IntentFilter intentFilterStartServices;
    IntentFilter intentFilterStickerMoving;
    IntentFilter intentFilterStickerStopped;
    IntentFilter intentFilterSwipeLeft;
    IntentFilter intentFilterSwipeRight;
    IntentFilter intentFilterUpdateDownloadStatus;
    IntentFilter intentFilterUpdateMusicTimes;
    IntentFilter intentFilterVimeo;
    IntentFilter intentFilterVimeoImage;
    HorizontalScrollView sv;
    boolean viewedHashtagTutorial;
    int width;


    public String shareImageHashtagString = "";

    private BroadcastReceiver intentReceiverSermonNotesList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                // Any exception, including a null fragment when the list screen was never created,
                // is swallowed silently, so a missed refresh leaves no log entry.
                sermonNotesListFragment.gotTwitterFeed();
            } catch (Exception e) {}
        }
    };

    private BroadcastReceiver intentReceiverClickedSermonObject = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                // Unlike the receiver above, failures here are printed to the log.
                sermonNotesListFragment.clickedRow();
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    private BroadcastReceiver intentReceiverShowNotes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                currentTab = "Sermon";
                // Each tab icon carries its index as its view tag; entry [1] of tagContents is the
                // section number, and [3] and [2] are the selected and unselected images. Section
                // 1 is drawn selected here.
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
                    if (tagContents.get(i)[1] == 1) {iv.setImageResource(tagContents.get(i)[3]);}
                    else {iv.setImageResource(tagContents.get(i)[2]);}
                }
                // Clearing takingNote before the sermon screen is swapped back in makes it open in
                // its normal state, not in note-taking mode.
                SermonFragment.takingNote = false;
                Handler h = new Handler();
                Runnable goTo = new Runnable() {
                    public void run() {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.replace(R.id.replaceThisSilly, sermonFragment);
                        transaction.commit();
                    }
                };
                // The 400 ms delay lets the tab bar redraw before the slide animation starts; the
                // runnable still runs if the activity is stopped in the meantime, and the commit
                // may then throw outside this try block.
                h.postDelayed(goTo, 400);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverShowInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                currentTab = "Info";
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
                    // Section 6 is the one drawn selected for the Info screen.
                    if (tagContents.get(i)[1] == 6) {iv.setImageResource(tagContents.get(i)[3]);}
                    else {iv.setImageResource(tagContents.get(i)[2]);}
                }
                Handler h = new Handler();
                Runnable goTo = new Runnable() {
                    public void run() {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.replace(R.id.replaceThisSilly, infoFragment);
                        transaction.commit();
                    }
                };
                h.postDelayed(goTo, 400);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private BroadcastReceiver intentReceiverShowAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Log.v("Trying", "Incoming URL pushed audio");
            try {
                currentTab = "Media";
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
                    // Section 3 is drawn selected for Media; unlike the other tab receivers this
                    // one commits at once with no delay.
                    if (tagContents.get(i)[1] == 3) {iv.setImageResource(tagContents.get(i)[3]);}
                    else {iv.setImageResource(tagContents.get(i)[2]);}
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                // mediaFragment is static and may still be null if the activity was recreated; the
                // commit would then fail and be caught and logged below.
                transaction.replace(R.id.replaceThisSilly, mediaFragment);
                transaction.commit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private BroadcastReceiver intentReceiverShowCalendar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                currentTab = "Calendar";
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
                    // Section 8 is drawn selected for the calendar list.
                    if (tagContents.get(i)[1] == 8) {iv.setImageResource(tagContents.get(i)[3]);}
                    else {iv.setImageResource(tagContents.get(i)[2]);}
                }
                Handler h = new Handler();
                Runnable goTo = new Runnable() {
                    public void run() {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.replace(R.id.replaceThisSilly, calendarListFragment);
                        transaction.commit();
                    }
                };
                h.postDelayed(goTo, 400);
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    // Shows the replies of the prayer that was tapped
    private BroadcastReceiver intentReceiverClickedPrayerObject = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                // The replies fragment is a single static instance reused for every prayer, so it
                // must read activePrayerRow itself to know which prayer to show.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, prayerRepliesFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverPostNewPrayerReply = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                // An empty or null device ID is filled from Settings.Secure.ANDROID_ID before any
                // reply is built, so the creator list below never receives an empty entry from
                // this path unless that lookup itself returns one.
                if (devicePrayerID == null || devicePrayerID.length() < 1) {
                    devicePrayerID = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                // DynamoDB calls block on the network, so the lookup and save run on a separate
                // thread; the fragment transaction below is committed on the main thread without
                // waiting for either to finish.
                Runnable rrr = new Runnable() {
                    @Override
                    public void run() {
                        PrayerWall pww = new PrayerWall();
                        // Every PrayerWall row is read under the same hash key value "11"; the row
                        // is picked out by its range key PrayerDateMilli, which must equal the
                        // millisecond value of the prayer at activePrayerRow.
                        pww.setPrayerDate("11");
                        Condition nameCondition = new Condition()
                                .withComparisonOperator(ComparisonOperator.EQ)
                                .withAttributeValueList(new AttributeValue().withN(String.valueOf(prayerResults.get(activePrayerRow).getPrayerDateMilli())));
                        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression<>()
                                .withHashKeyValues(pww)
                                .withRangeKeyCondition("PrayerDateMilli", nameCondition)
                                .withConsistentRead(false);
                        // One item is enough because hash key plus exact range key names a single
                        // row; queryPage returns only the first page, so the limit also bounds the
                        // request.
                        queryExpression.setLimit(1);
                        // This static list is overwritten by each reply post, so two replies sent
                        // close together share it and the second query's result is what both save
                        // threads read.
                        additionalPrayerResults = mapper.queryPage(PrayerWall.class, queryExpression).getResults();

                        Runnable ppp = new Runnable() {
                            @Override
                            public void run() {
                                // An empty result means no row matched the tapped prayer's key,
                                // and the reply is dropped without any message or retry.
                                if (additionalPrayerResults.size() > 0) {
                                    PrayerWall updatedItem = additionalPrayerResults.get(0);
                                    // The five reply lists (details, name, creator ID, warning ID,
                                    // date) are kept parallel: each post appends exactly one entry
                                    // to every list, so index i in each describes the same reply.
                                    // Adding or skipping a list here would misalign every later
                                    // reply.
                                    if (updatedItem.getRepliesDetails() != null && updatedItem.getRepliesDetails().size() > 0) {
                                        List<String> updatedImageCaptionList = updatedItem.getRepliesDetails();
                                        updatedImageCaptionList.add(newPrayerReplyDetails);
                                        updatedItem.setRepliesDetails(updatedImageCaptionList);
                                    } else {
                                        // A null or empty list from the stored item is replaced by
                                        // a fresh one-element list rather than appended to, so the
                                        // first reply always starts every list at index 0.
                                        List<String> newList =  new ArrayList<>();
                                        newList.add(newPrayerReplyDetails);
                                        updatedItem.setRepliesDetails(newList);

                                    }
                                    if (updatedItem.getRepliesName() != null && updatedItem.getRepliesName().size() > 0) {
                                        List<String> updatedNameList = updatedItem.getRepliesName();
                                        updatedNameList.add(newPrayerReplyName);
                                        updatedItem.setRepliesName(updatedNameList);
                                    } else {
                                        List<String> newList =  new ArrayList<>();
                                        newList.add(newPrayerReplyName);
                                        updatedItem.setRepliesName(newList);
                                    }
                                    if (updatedItem.getRepliesCreatorID() != null && updatedItem.getRepliesCreatorID().size() > 0) {
                                        List<String> updatedReplyCreatorList = updatedItem.getRepliesCreatorID();
                                        updatedReplyCreatorList.add(devicePrayerID);
                                        updatedItem.setRepliesCreatorID(updatedReplyCreatorList);
                                    } else {
                                        List<String> newList =  new ArrayList<>();
                                        newList.add(devicePrayerID);
                                        updatedItem.setRepliesCreatorID(newList);
                                    }
                                    if (updatedItem.getRepliesWarningID() != null && updatedItem.getRepliesWarningID().size() > 0) {
                                        List<String> updatedReplyWarningList = updatedItem.getRepliesWarningID();
                                        // New replies start with the warning marker "None"; other
                                        // code that flags replies is expected to replace this
                                        // entry at the same index.
                                        updatedReplyWarningList.add("None");
                                        updatedItem.setRepliesWarningID(updatedReplyWarningList);
                                    } else {
                                        List<String> newList =  new ArrayList<>();
                                        newList.add("None");
                                        updatedItem.setRepliesWarningID(newList);
                                    }

                                    // "Dec 31" is kept only if formatting throws; otherwise the
                                    // date is today's month and day, for example "Mar 05", with no
                                    // year and in the device's default locale and time zone.
                                    String dateToUse = "Dec 31";
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
                                        Date startDate = new Date();
                                        dateToUse = sdf.format(startDate);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (updatedItem.getRepliesDate() != null && updatedItem.getRepliesDate().size() > 0) {
                                        List<String> updatedPrayerDateList = updatedItem.getRepliesDate();
                                        updatedPrayerDateList.add(dateToUse);
                                        updatedItem.setRepliesDate(updatedPrayerDateList);
                                    } else {
                                        List<String> newList =  new ArrayList<>();
                                        newList.add(dateToUse);
                                        updatedItem.setRepliesDate(newList);
                                    }
                                    // The save writes the whole item read a moment earlier, so a
                                    // reply saved by another device between the query and this
                                    // save is overwritten and lost.
                                    mapper.save(updatedItem);
                                }
                            }
                        };
                        // This second thread only moves the list building and save off the query
                        // thread; the query has already completed by the time it starts.
                        Thread prayerExists = new Thread(ppp);
                        prayerExists.start();
                    }
                };
                Thread runner = new Thread(rrr);
                runner.start();
                // The replies screen is shown immediately, before the save finishes, so it
                // displays whatever prayerRepliesFragment already holds rather than the new reply.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
                transaction.replace(R.id.replaceThisSilly, prayerRepliesFragment);
                transaction.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
