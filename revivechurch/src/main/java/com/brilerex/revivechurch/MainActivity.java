/*
 * Acts as the app's single host screen. One container, R.id.replaceThisSilly, shows one fragment
 * at a time, and tab taps, swipes, launch actions and a large set of custom broadcasts decide
 * which fragment is swapped in. onCreate builds the tab bar from the Variables feature flags,
 * recording each tab's name in tabList and its id and icons in tagContents at the index that
 * equals the icon view's tag; every navigation path later reads both lists to highlight the chosen
 * icon. Most state lives in static fields shared with fragments and services, such as the showing
 * flags, the chosen sermon, playback times and the downloaded-series map. onResume registers every
 * receiver and onPause unregisters the same set, so broadcasts reach this screen only while it is
 * in the foreground. Beside navigation it runs the photo-sticker composer, the animated mini
 * player, the Twitter OAuth login, feed and album image downloads, and appending prayer replies
 * through the DynamoDB mapper.
 */
package com.brilerex.revivechurch;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pushwoosh.PushManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/*
 * Handles all the sections or fragments of the main activity.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class MainActivity extends FragmentActivity {
    // Slide animations for the two social flipper images, loaded in onCreate from show_flipper and
    // hide_flipper. Every tab handler that leaves the social tab plays moveFlipperDown on
    // whichever flipper is up, and the social tab plays moveFlipperUp when it opens.
    Animation moveFlipperDown;
    Animation moveFlipperUp;
    // Rotation animations played by twitterPressed and facebookPressed. The listeners attached in
    // onCreate clear and hide imageToFlip when flip ends and imageToFlip2 when flipBack ends.
    Animation flip;
    Animation flipBack;
    // imageToFlip is the view R.id.flippingImage and imageToFlip2 is R.id.flippingImage2. Both
    // start hidden; the first is raised when the social tab shows the Facebook feed, the second in
    // every other social case.
    ImageView imageToFlip;
    ImageView imageToFlip2;
    // Uri of the picture being composed. onActivityResult sets it from the gallery result data or
    // from mCurrentPhotoPath, and handlePictureRotation reads it again for EXIF and media store
    // orientation.
    public Uri imageUri;
    // Source of the current picture: true after the camera choice or an OPEN_CONNECT launch, false
    // after the gallery choice. It decides whether rotation comes from the EXIF tag or from the
    // media store orientation column, and where onActivityResult takes the Uri from.
    public boolean isCamera;
    // Set by createImageFileWith with a "file:" prefix in front of the absolute path, so Uri.parse
    // in onActivityResult yields a file Uri that the content resolver can open.
    public String mCurrentPhotoPath;
    // The camera intent and the gallery intent are both started with this code, and
    // onActivityResult handles only case 0, so both sources end up in the same composer code.
    protected static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;
    protected static final int SELECT_PICTURE = 10;
    // Tab names in tab bar order. The index of each name equals the tag of its icon view, which is
    // how the swipe receivers find the current tab in this list and then click or highlight its
    // neighbour.
    public List<Object> tabList;
    // Name of the tab treated as selected. It must match an entry in tabList exactly ("Blog",
    // "Sermon", "Social", "Media", "Vimeo", "Photo", "Info" or "Giving"); with no match a swipe
    // loops through the list and changes nothing.
    public String currentTab;
    // Per-activity holder of feature flags such as hasTwitter, hasPhotos and hasGiving, and of the
    // Facebook login state that the tab handlers read to choose fragments.
    Variables variables = new Variables();
    // True between onResume and onPause.
    private boolean isResumed=false;
    // Picture URLs taken from the Facebook feed by intentReceiverFacebook, in feed order, after
    // the optional size rewrite; they are then copied into an array for DownloadImageTask.
    public List<String> facebookPic = new ArrayList<>();
    // Guard raised by facebookPressed and twitterPressed while a flipper rotation runs and cleared
    // by their delayed runnables about 800 ms later. While it is true, most tab taps and swipes
    // leave the screen unchanged, so two flip sequences cannot overlap.
    boolean flippingSocial = false;
    // Tells which half of the social tab is up. When any handler leaves the social tab, true means
    // imageToFlip slides down and is hidden, false means imageToFlip2 does.
    boolean facebookShowing = false;
    // True while the social tab is the current section; social taps are ignored while it is set,
    // and every other tab handler checks it to decide whether a flipper must slide down.
    boolean socialShowing = false;
    boolean podcastsShowing = false;
    boolean infoShowing = false;
    // Set in onCreate from the telephony phone type. Together with isTablet it decides whether the
    // giving dialog offers the text-message option or only the web page.
    static boolean hasPhone = false;
    static boolean gotAddress = false;
    // Counters that DownloadImage and DownloadPhoto decrement after each download; a redraw of the
    // feed or photo fragment is posted to the main thread whenever the counter is back at zero and
    // that section is showing.
    public int facebookFeedImageCount = 0;
    public int facebookAlbumImageCount = 0;
    public boolean updatingViaResumed = false;
    // Last known network state, written by networkStateReceiver on each connectivity broadcast and
    // by the two-hour refresh check in onResume.
    public boolean connected = false;
    // Set by onResume when a refresh was due but no network was up. The next connectivity
    // broadcast that reports a live connection then runs the deferred refresh and clears it.
    public boolean waitingForConnection = false;
    // Set when a sermon fetch reports failure. Like waitingForConnection, it makes the next
    // connected broadcast restart the services, and it is cleared before that restart.
    public boolean failedToRetrieveSermon = false;
    // False until the first tab selection after launch. That selection only sets it; every later
    // selection through the tab clicks or the events swipe clears and hides the splash image
    // R.id.defaultImage behind the fragments.
    boolean secondTransaction = false;
    // Root view kept by the setContentView overrides so onDestroy can walk the whole tree and drop
    // its drawables.
    private ViewGroup m_contentView = null;
    // Result of handlePictureRotation. False selects the 180 by 101 dp preview and sticker size,
    // true the 120 by 68 dp one; onActivityResult and the sticker click handler both read it.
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


    // Fragments are static and created once in onCreate, so every transaction replaces the
    // container with the same instances. They outlive an activity recreation within one process,
    // which is why onCreate only creates them when socialFragment is still null.
    public static HomeFragment homeFragment;
    public static DownloadedMediaFragment downloadedMediaFragment;
    public static DownloadedMediaSermonsFragment downloadedMediaSermonsFragment;
    public static SermonNotesListFragment sermonNotesListFragment;
    static SermonFragment sermonFragment;
    static PrayerFragment prayerFragment;
    static PrayerRepliesFragment prayerRepliesFragment;
    // Prayer wall items in display order. The reply receiver reads the item at activePrayerRow to
    // find the prayer being answered, and createPrayerPressed refuses to open the builder while
    // this list is null or empty.
    public static List<PrayerWall> prayerResults;
    public static List<PrayerWall> additionalPrayerResults;
    public static int activePrayerRow;
    // Built in onCreate from ddbClient. The reply receiver queries and saves PrayerWall items
    // through it, always on background threads because each call blocks on the network.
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
    // True when both stored Twitter tokens were non-empty at startup, or after TwitterCallbackTask
    // stores new ones. It makes the social tab show the Twitter feed instead of the Facebook feed
    // or the Twitter login fragment.
    public static boolean hasLoggedIntoTwitter = false;
    public static String twitterKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static String twitterSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    public static String twitterUserKey = "";
    public static String twitterUserSecret = "";
    // Raised when the login page is requested and lowered in onResume once the OAuth callback Uri
    // is seen.
    public static boolean authenticatingTwitter = false;
    public static boolean callingBackFromTwitter = false;
    public static Typeface openSans;
    // Created in onCreate with Cognito credentials, passed through Variables.dynamoDb, and used to
    // build mapper.
    public static AmazonDynamoDBClient ddbClient;

    // Callback Uri handed to the OAuth provider when the request token is fetched. onResume treats
    // any launch data that starts with it as the return from the Twitter authorization page.
    public static String CALLBACKURL = "x-oauthflow://painesvilleCallback";
    // Screen size in portrait terms. onCreate swaps the display's x and y in landscape, so
    // Measuredwidth is always the short portrait width and Measuredheight the tall portrait
    // height; backFromStickersPressed slides the composer by Measuredheight.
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
    // Holds the application context stored in onCreate rather than the activity.
    // pausePlayMiniPlayer sends its play and pause broadcasts through it.
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    // Series artwork that the PLAY_MUSIC receiver puts into the mini player image.
    public static Bitmap currentSeriesBitmap;
    public static Bitmap currentSeriesCorneredBitmap;
    // Secure ANDROID_ID of this device. It is read lazily before the first reply is posted, then
    // stored in the reply's creator list of every reply from this device.
    public static String devicePrayerID = "";
    public static String downloadingSermonDate = "";
    public static boolean failedToGetPodcasts;
    public static boolean inDownloaded;
    public static String informationToDisplay;
    // True from onCreate or onResume until onPause.
    public static boolean isActive;
    // Set in onCreate from the screen layout size: large and extra large count as tablets, small
    // and normal do not, and an undefined size leaves the previous static value.
    public static boolean isTablet;
    // Set by the rewind and fast-forward buttons just before MediaPlayerService.jumpTo is called.
    public static boolean jumpedTimes;
    public static String[] keys;
    // Time in milliseconds of the last content refresh. onResume compares the current time with it
    // and refreshes everything once more than two hours have passed.
    public static long lastUpdate;
    public static LifeGroupsFragment lifeGroupFragment;
    public static boolean loadedAllPrayers;
    public static boolean loadingPrayers;
    // Set in onCreate when the maximum heap is below 50,000,000 bytes. It leaves out the photos
    // tab and keeps the Facebook thumbnail URLs as they are instead of requesting larger images.
    public static boolean lowMemoryDevice;
    public static int mediaPlayerIteration;
    // Playback positions in milliseconds shared with the media player service. Rewind and fast
    // forward move musicPlayerCurrentTime and copy it into musicPlayerPausedTime, and pausing
    // stores the current time as the paused time.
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
    // With SermonService.retrievingSermon it decides whether taps and swipes onto the notes tab
    // show the no-live-sermon dialog instead of opening the notes.
    public static boolean noSermonAvailable;
    public static boolean notFacebookFirstRun;
    // Static guard for startServices; it survives activity recreation within a process. The
    // refresh paths in onResume and networkStateReceiver set it back to false so the next
    // startServices call starts the services again.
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
    // When non-empty, replaces the built-in text of the dialog shown when small groups are
    // switched off.
    public static String smallGroupHiatusMessage = "";
    // One Integer[] per tab, at the index equal to the icon's view tag. The tab ids in element 1
    // are 1 notes, 2 social, 3 media, 4 home, 5 photos, 6 info, 7 giving and 8 events, and every
    // highlight loop compares against them.
    public static List<Integer[]> tagContents;
    static Context twitterArrayContext;
    // True only when the stored "background" preference is exactly "white"; any other or absent
    // value gives false.
    public static boolean whiteBackground = true;
    // Zoom step for the notes list, kept as a decimal string and saved under "zoom". The zoom
    // buttons parse it, add or subtract one, store it back and redraw the list.
    public static String zoomLevel = "0";
    // Pairs of {URL, Bitmap} for the Facebook feed and for the photo album. Each list is cleared
    // before a new download run, and the Bitmap slot is null when that download or decode failed.
    public static List<Object[]> bitmapArray = new ArrayList<>();
    public static List<Object[]> bitmapPhotoArray = new ArrayList<>();
    // Rebuilt at every login in twitterLoginPressed. TwitterCallbackTask uses the same provider
    // and the static consumer, so the request token fetched at login must still be held by them
    // when the callback arrives in the same process.
    public static OAuthProvider httpOauthProvider;
    // Created at class load from the consumer key and secret. It carries the request token and
    // then the access token between TwitterLoginTask and TwitterCallbackTask.
    public static CommonsHttpOAuthConsumer httpOauthConsumer = new CommonsHttpOAuthConsumer(MainActivity.twitterKey,
            MainActivity.twitterSecret);
    public static List<Object[]> seriesBitmapArray = new ArrayList<>();
    public static List<Object[]> vimeoArray = new ArrayList<>();
    // Downloaded sermons grouped by series name, each sermon a map of strings that includes a
    // "bitmap" entry. onCreate restores it from the preference JSON, and an empty map means
    // nothing is downloaded, which downloadsPressed and the deletion receiver rely on.
    public static HashMap<String, ArrayList<HashMap<String, String>>> downloadSeriesBitmapArray = new HashMap<>();
    // Series keys restored from the "downloadSeriesKeys" preference JSON in onCreate.
    public static ArrayList<String> downloadSeriesKeys = new ArrayList<>();

    // Each filter below is created in onResume with exactly one action and paired with the
    // receiver whose name ends the same way.
    IntentFilter filter;
    FragmentTransaction ft;
    // True while the sticker composer is open; onBackPressed closes the composer first when it is
    // set, before offering the press to fragments.
    boolean hashtagSectionIsOpen;
    // Counts stickers placed on the current picture. Each placed sticker gets the id 100000 plus
    // this count, and the counter restarts at zero for every new picture.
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
    // Makes tutorialThree appear only the first time a sticker is released in this activity
    // instance.
    boolean viewedHashtagTutorial;
    int width;


    // Space-separated hashtags of the stickers placed on the picture, each added once;
    // shareHashtagPressed sends it as the share text, and it is reset for every new picture.
    public String shareImageHashtagString = "";

    // Redraws the notes list when new sermon notes arrive; the exception from a fragment without
    // views is swallowed so the broadcast is harmless when the list is not showing.
    private BroadcastReceiver intentReceiverSermonNotesList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                sermonNotesListFragment.gotTwitterFeed();
            } catch (Exception e) {}
        }
    };

    // Forwards a tapped sermon notes row to the notes list fragment, which handles the click.
    private BroadcastReceiver intentReceiverClickedSermonObject = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                sermonNotesListFragment.clickedRow();
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    // Deep link to the sermon: the notes icon (id 1) is highlighted at once and sermonFragment is
    // swapped in 400 ms later.
    private BroadcastReceiver intentReceiverShowNotes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                currentTab = "Sermon";
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                // Icon highlight pattern used by every navigation path: the view with tag i gets
                // its selected image tagContents[i][3] when its tab id tagContents[i][1] matches,
                // otherwise its normal image tagContents[i][2]. A tab id that is not in the bar
                // leaves every icon normal.
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
                    if (tagContents.get(i)[1] == 1) {iv.setImageResource(tagContents.get(i)[3]);}
                    else {iv.setImageResource(tagContents.get(i)[2]);}
                }
                // Cleared so that onBackPressed does not send the next back press to
                // SermonFragment's note editing.
                SermonFragment.takingNote = false;
                // The Handler is created on the main thread, so the delayed transaction also runs
                // there.
                Handler h = new Handler();
                Runnable goTo = new Runnable() {
                    public void run() {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.replace(R.id.replaceThisSilly, sermonFragment);
                        transaction.commit();
                    }
                };
                h.postDelayed(goTo, 400);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Deep link to the info tab (id 6), with the same 400 ms delay before the fragment swap.
    private BroadcastReceiver intentReceiverShowInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                currentTab = "Info";
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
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

    // Deep link to the media tab (id 3); unlike the other deep links it swaps the fragment at
    // once.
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
                    if (tagContents.get(i)[1] == 3) {iv.setImageResource(tagContents.get(i)[3]);}
                    else {iv.setImageResource(tagContents.get(i)[2]);}
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, mediaFragment);
                transaction.commit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Deep link to events: the tab named "Vimeo" with id 8 shows the calendar list fragment after
    // 400 ms.
    private BroadcastReceiver intentReceiverShowCalendar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                currentTab = "Vimeo";
                LinearLayout ll = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                for (int i=0; i<tagContents.size(); i++)
                {
                    ImageView iv = (ImageView) ll.findViewWithTag(i);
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
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, prayerRepliesFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Posts a reply to the prayer at activePrayerRow and shows the replies screen straight away,
    // while the database query and save run on two background threads.
    private BroadcastReceiver intentReceiverPostNewPrayerReply = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                // ANDROID_ID is read only when no id is stored yet; later replies reuse the stored
                // value.
                if (devicePrayerID == null || devicePrayerID.length() < 1) {
                    devicePrayerID = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                Runnable rrr = new Runnable() {
                    @Override
                    public void run() {
                        // This outer runnable is handed to PrayerWall.save as its second argument,
                        // together with the updated item.
                        final Runnable again = this;
                        // Template item for the hash key of the query; only the fixed prayerDate
                        // set on it is used.
                        PrayerWall pww = new PrayerWall();
                        pww.setPrayerDate("11");
                        // Range key condition: PrayerDateMilli must equal the value of the prayer
                        // being answered, so the query can match at most that one item.
                        Condition nameCondition = new Condition()
                                .withComparisonOperator(ComparisonOperator.EQ)
                                .withAttributeValueList(new AttributeValue().withN(String.valueOf(prayerResults.get(activePrayerRow).getPrayerDateMilli())));
                        // The read is not consistent, so a reply saved moments earlier from
                        // another device may not be in the returned item yet.
                        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression<>()
                                .withHashKeyValues(pww)
                                .withRangeKeyCondition("PrayerDateMilli", nameCondition)
                                .withConsistentRead(false);
                        // One result is enough because the hash and range keys together name a
                        // single item.
                        queryExpression.setLimit(1);
                        // queryPage does blocking network I/O, which is why it runs on the runner
                        // thread rather than the main thread.
                        final List<PrayerWall> found = mapper.queryPage(PrayerWall.class, queryExpression).getResults();

                        Runnable ppp = new Runnable() {
                            @Override
                            public void run() {
                                // An empty result means the prayer was not found, and nothing is
                                // saved.
                                if (found.size() > 0) {
                                    PrayerWall updatedItem = found.get(0);
                                    // The five reply lists are parallel: each reply appends one
                                    // entry to details, name, creator id, warning id and date, so
                                    // index k in every list describes the same reply. A null or
                                    // empty list is replaced by a new one-element list.
                                    if (updatedItem.getRepliesDetails() != null && updatedItem.getRepliesDetails().size() > 0) {
                                        List<String> updatedImageCaptionList = updatedItem.getRepliesDetails();
                                        updatedImageCaptionList.add(newPrayerReplyDetails);
                                        updatedItem.setRepliesDetails(updatedImageCaptionList);
                                    } else {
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
                                        // Every new reply starts with the warning marker "None".
                                        updatedReplyWarningList.add("None");
                                        updatedItem.setRepliesWarningID(updatedReplyWarningList);
                                    } else {
                                        List<String> newList =  new ArrayList<>();
                                        newList.add("None");
                                        updatedItem.setRepliesWarningID(newList);
                                    }

                                    // Fallback text, used only if formatting the current date
                                    // throws.
                                    String dateToUse = "Dec 31";
                                    try {
                                        // Formats the current date in the default locale, so a
                                        // reply made on the fifth of March is stored as "Mar 05".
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
                                    PrayerWall.save(updatedItem, again);
                                }
                            }
                        };
                        Thread prayerExists = new Thread(ppp);
                        prayerExists.start();
                    }
                };
                // The query runs on this thread while the transaction below runs on the main
                // thread without waiting for it.
                Thread runner = new Thread(rrr);
                runner.start();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
                transaction.replace(R.id.replaceThisSilly, prayerRepliesFragment);
                transaction.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver intentReceiverDownloadedSeriesChosen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.replaceThisSilly, downloadedMediaSermonsFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };  // Goes into the downloaded series selected

    // Asks the sermon details screen to redraw its download status image; the call fails quietly
    // when that screen is not attached.
    private BroadcastReceiver intentReceiverUpdateDownloadStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try {
                mediaSermonDetails.updateImageStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // After a deletion the screen goes to the most specific list that still has content.
    private BroadcastReceiver intentReceiverDeletedFromDownloads = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
                // The chosen series still has downloads: stay on its sermon list. No downloads are
                // left at all: back to the media tab. Otherwise: the list of downloaded series.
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

    // Opens the picture source dialog, asking for external storage write permission first on API
    // 23 and up; the answer arrives in onRequestPermissionsResult under code 3, which calls
    // takePicture when granted.
    private BroadcastReceiver intentReceiverPhotosOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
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

    // Shows the small groups fragment, or a dialog explaining why it cannot yet.
    private BroadcastReceiver intentReceiverLifeGroupsOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            try
            {
                // Three cases: groups enabled and loaded shows the fragment; enabled but
                // LifeGroupService.names still empty asks to retry in a few seconds; noLifeGroups
                // set shows the seasonal message.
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
                    // Holo dialog theme from API 11, the plain light theme before it; every dialog
                    // in this class makes the same choice.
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
                    // An empty smallGroupHiatusMessage falls back to the built-in text.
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

    private BroadcastReceiver intentReceiverReadingOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
        }
    };

    // Home screen shortcut to the info tab (id 6); it also marks infoShowing for the later
    // handlers.
    private BroadcastReceiver intentReceiverConnectOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Info";

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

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

    // Home screen shortcut to the events tab (id 8), which shows the calendar list.
    private BroadcastReceiver intentReceiverEventsOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Vimeo";

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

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
                infoShowing = false;
                podcastsShowing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Home screen shortcut to the notes list (tab id 1). It opens the list directly, without the
    // link checks the notes tab click makes.
    private BroadcastReceiver intentReceiverNotesOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Sermon";

                //When button is clicked, change that icon to the colored one
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
                //Set all the other icons to gray
                for (int x = 0; x < tagContents.size(); x++) {
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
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

    // Home screen shortcut to the media tab (id 3), marking podcastsShowing.
    private BroadcastReceiver intentReceiverMediaOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                currentTab = "Media";

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                for (int x = 0; x < tagContents.size(); x++) {  //Swap the icons
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
                    // The entry with id 3 is highlighted.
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
                infoShowing = false;
                podcastsShowing = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Home screen shortcut to the giving fragment, with the giving icon (id 7) highlighted.
    private BroadcastReceiver intentReceiverGivingOpenedFromHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

                for (int x = 0; x < tagContents.size(); x++) {
                    ImageView imageView = (ImageView) linearLayout.findViewWithTag(x);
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

    // Shows the prayer wall fragment; the tab bar icons are left as they are.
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

    // Starts playback of the chosen sermon: fills the mini player artwork and title, then stops
    // and starts MediaPlayerService so a running instance is stopped before the new start request.
    private BroadcastReceiver intentReceiverPlayMusic = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent) {
            ImageView imageView = (ImageView) findViewById(R.id.miniImage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up the artwork is clipped to the view's outline.
                imageView.setClipToOutline(true);
            }
            imageView.setImageBitmap(currentSeriesBitmap);

            ((TextView) findViewById(R.id.miniTitle)).setText(chosenSermonTitle);

            stopService(new Intent(getBaseContext(), MediaPlayerService.class));
            startService(new Intent(getBaseContext(), MediaPlayerService.class));

        }
    };

    // The 400 ms delay here and in the two hide receivers leaves time for a running fragment
    // transition before the player slides.
    private BroadcastReceiver intentReceiverShowMiniPlayer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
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

    // Lets the player fragment clean up if it is attached, then stops the service whether or not
    // that call succeeded.
    private BroadcastReceiver intentReceiverPauseMusic = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            Log.v("Here", "Got to broadcast Pause in Main");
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

    // Scrubbing is handled by static methods of MediaPlayerService, so no instance reference is
    // needed here.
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
                mediaPlayerFragment.updateMusicPlayerTime();
            }
            catch (Exception e)
            {
                Log.v("No Player", "Player isn't showing");
            }
        }
    };

    // Tracks connectivity and runs a deferred refresh once the network comes back.
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network and an active network that is not connected both count as offline.
            if (cm.getActiveNetworkInfo() != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo.isConnected()) {
                    connected = true;
                    // A refresh runs only if one was deferred by onResume or the last sermon fetch
                    // failed; other connectivity changes just update the flag.
                    if (waitingForConnection || failedToRetrieveSermon)
                    {
                        waitingForConnection = false;

                        // Restarts the two-hour timer that onResume checks.
                        lastUpdate = System.currentTimeMillis();

                        // The Twitter feed service is restarted only when stored tokens exist.
                        if (hasLoggedIntoTwitter)
                        {
                            startService(new Intent(getBaseContext(), TwitterService.class));
                        }

                        // The flags are cleared before the services start, so a failure during
                        // this retry can set failedToRetrieveSermon again and trigger another
                        // retry on the next connection.
                        failedToRetrieveSermon = false;
                        // Cleared so that the startServices call below starts the content services
                        // again.
                        notFirstRun = false;
                        startService(new Intent(getBaseContext(), NewYouVersionService.class));
                        startServices();
                        if(sermonShowing) {
                            // An open sermon screen reloads its content after the restart.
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
            SermonService.retrievingSermon = false;
        }
    }; //If we got the sermon, we are done

    private BroadcastReceiver intentReceiverSermonChoice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            Log.v("Use YouVersion", "Scipt not working, Bypassing");
            startService(new Intent(getBaseContext(), SermonService.class));
        }
    }; //If scrape service broke, use plan B

    // Records a failed sermon fetch so the next connected broadcast retries it, and stops the
    // loading wheel if the sermon screen is open.
    private BroadcastReceiver intentReceiverFailedSermon = new BroadcastReceiver() {
        @Override
        public void onReceive(Context intentContext, Intent intent)
        {
            failedToRetrieveSermon = true;
            SermonService.retrievingSermon = false;
            if (sermonShowing)
            {
                sermonFragment.hideLoadingWheel();
            }
        }
    };
	// Swipe right moves to the previous tab in tabList, wrapping from the first to the last.
	private BroadcastReceiver intentReceiverSwipeRight = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.v("Received Swipe", "Passed Swipe Right");

			// foundTab and the labelled breaks make sure at most one tab change happens for each
			// swipe.
			boolean foundTab = false;
			current:
				for (int i = 0; i < tabList.size(); i++) {
					if (String.valueOf(tabList.get(i)).equals(currentTab) && !foundTab) {
						// Wraps around: with tabList [Blog, Sermon, Social, Info] and currentTab
						// "Blog" at index 0, previousTab is 3, so the swipe goes to Info.
						int previousTab = 0;
						if (i == 0) {
							previousTab = tabList.size() - 1;
						} else {
							previousTab = i - 1;
						}
						// This check runs before the plain "Sermon" check below. The dialog should
						// only appear when no sermon exists and none is still being fetched. While
						// SermonService.retrievingSermon is true, the swipe falls through to the
						// "Sermon" branch instead.
						if (noSermonAvailable && !SermonService.retrievingSermon && tabList.get(previousTab).equals("Sermon")) {

							ContextThemeWrapper wrap;
							if (Build.VERSION.SDK_INT >= 11) {
								wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
							} else {
								wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
							}

							AlertDialog.Builder b = new AlertDialog.Builder(wrap);
							b.setCancelable(true);
							b.setTitle("There are currently no Live sermons.");
							b.setNegativeButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}	
							});
							final AlertDialog d = b.create();
							d.show();
							break current;
						}
						// A swipe onto "Sermon" taps the Notes tab, which shows the notes or says
						// why it can't.
						if (tabList.get(previousTab).equals("Sermon")) {
							// performClick runs the notes icon's own listener, so the link checks
							// and dialogs of a tap apply to the swipe too.
							findViewById(R.id.tabBarLinearLayout).findViewWithTag(previousTab).performClick();
							break current;
						} else if (tabList.get(previousTab).equals("Vimeo")) { //Calendar
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								// Only the events branch of the swipes follows the first-selection
								// rule; the other branches clear the splash straight away.
								if (secondTransaction == false) {
									secondTransaction = true;
								} else {
									ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
									defaultImage.setImageDrawable(null);
									defaultImage.setVisibility(View.GONE);
								}								
								
								currentTab = "Vimeo";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 8) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								// Right swipes animate with show_twitter and hide_facebook, while
								// taps and left swipes use slide_in_right and slide_out_left.
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								transaction.replace(R.id.replaceThisSilly, calendarListFragment);
								
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;
								infoShowing = false;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								// Leaving the social tab: after 400 ms the flipper that is up
								// slides down, and after another 400 ms it is hidden and
								// flippingSocial is cleared.
								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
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
							break current;
						} else if (tabList.get(previousTab).equals("Social")) {
							// Acts only when the social tab is not already up.
							if (!socialShowing) {
								socialShowing = true;
								if (!flippingSocial) {
									variables.loggingIntoFacebook = false;
									// imageToFlip is hidden first so only the flipper chosen below
									// becomes visible.
									imageToFlip.setVisibility(View.GONE);
									
									ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
									defaultImage.setImageDrawable(null);
									defaultImage.setVisibility(View.GONE);
									
									currentTab = "Social";

									LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
									for (int index = 0; index < tagContents.size(); index++) {
										ImageView iv = (ImageView) llTab.findViewWithTag(index);
										if (tagContents.get(index)[1] == 2) {
											iv.setImageResource(tagContents.get(index)[3]);
										} else {
											iv.setImageResource(tagContents.get(index)[2]);
										}
									}									

									FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
									transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
									// Fragment choice: Twitter tokens show the Twitter feed;
									// otherwise a Facebook login shows the Facebook feed;
									// otherwise the Twitter login screen appears.
									if (hasLoggedIntoTwitter) {
										transaction.replace(R.id.replaceThisSilly, socialFragment);
									} else if (variables.loggedIntoFacebook) {
										transaction.replace(R.id.replaceThisSilly, facebookFragment);
									} else {
										transaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
									}
									
									transaction.commit();

									photosShowing = false;
									sermonShowing = false;	
									sermonsInSeriesShowing = false;
									playingSermon = false;

									// Facebook-only users get imageToFlip raised and
									// facebookShowing set; everyone else gets imageToFlip2.
									if (!hasLoggedIntoTwitter && variables.loggedIntoFacebook) {
										facebookShowing = true;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												imageToFlip.setVisibility(View.VISIBLE);
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperUp);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.VISIBLE);
													}
												}, 400);
											}
										}, 400);
									} else {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												imageToFlip2.setVisibility(View.VISIBLE);
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperUp);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.VISIBLE);
													}
												}, 400);
											}
										}, 400);
									}
								}
							}
							break current;
						} else if (tabList.get(previousTab).equals("Media")) { //Podcasts
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								
								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Media";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 3) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								transaction.replace(R.id.replaceThisSilly, mediaFragment);
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;	
								infoShowing = false;
								podcastsShowing = true;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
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
							break current;
						} else if (tabList.get(previousTab).equals("Blog")) {
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								
								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Blog";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 4) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								// The Blog tab is Home.
								transaction.replace(R.id.replaceThisSilly, homeFragment);
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;	
								infoShowing = false;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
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
							break current;
						} else if (tabList.get(previousTab).equals("Photo")) { //Photos
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								
								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Photo";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 5) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								// Photos need a Facebook login. Without one, the login fragment is
								// shown with its Twitter button hidden and loggingIntoFacebook is
								// raised.
								if (variables.loggedIntoFacebook) {
									variables.loggingIntoFacebook = false;
									transaction.replace(R.id.replaceThisSilly, photoFragment);
								} else {
									variables.loggingIntoFacebook = true;
									transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
									FacebookLoginFragment.hideTwitterButton = true;
								}
								
								transaction.commit();
								photosShowing = true;
								sermonShowing = false;	
								infoShowing = false;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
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
							break current;
						} else if (tabList.get(previousTab).equals("Info")) { //Info
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;

								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Info";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 6) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								transaction.replace(R.id.replaceThisSilly, infoFragment);
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;	
								infoShowing = true;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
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
							break current;
						} else if (tabList.get(previousTab).equals("Giving")) { //Giving
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;

								// Giving never swaps the fragment on a swipe; it only shows a
								// dialog. currentTab stays as it was, so the next swipe starts
								// from the same tab.
								if (hasPhone && !isTablet) {
									// Phones that are not tablets get a text-message option beside
									// the web page; other devices only get the web page.
									ContextThemeWrapper wrap;
									if (Build.VERSION.SDK_INT >= 11) {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
									} else {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
									}

									AlertDialog.Builder b = new AlertDialog.Builder(wrap);
									b.setCancelable(true);
									b.setTitle("Choose How To Give");
									b.setMessage("\"Smart Giving\" allows giving by simply sending a text message.\n\n" +
											"\"Website\" will open the Revive Church giving page in a browser window.");
									b.setPositiveButton("Smart Giving", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// SENDTO with an sms: Uri opens the messaging app
											// addressed to the giving number.
											Intent sms = new Intent("android.intent.action.SENDTO",
													Uri.parse("sms:84321"));
											startActivity(sms);
										}	
									});
									b.setNeutralButton("Website", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent website = new Intent("android.intent.action.VIEW", 
													Uri.parse("https://church.example/giving"));
											startActivity(website);
										}	
									});
									b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}	
									});
									final AlertDialog d = b.create();
									d.show();
								} else {
									ContextThemeWrapper wrap;
									if (Build.VERSION.SDK_INT >= 11) {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
									} else {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
									}

									AlertDialog.Builder b = new AlertDialog.Builder(wrap);
									b.setCancelable(true);
									b.setTitle("Visit Revive Church's Giving Page?");
									b.setPositiveButton("Give", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent website = new Intent("android.intent.action.VIEW", 
													Uri.parse("https://church.example/giving"));
											startActivity(website);
										}	
									});
									b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}	
									});
									final AlertDialog d = b.create();
									d.show();
								}

								break current;

							} //Statement if flipping social
						}
						// Marks the tab as handled when a branch did not break out, so later
						// iterations cannot move again.
						foundTab = true;
					}
				}
		}
	};
	
	// Moves to the next tab in tabList, wrapping around to the first one.
	private BroadcastReceiver intentReceiverSwipeLeft = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// Plays the same role as foundTab in the right-swipe receiver.
        	boolean skipItem = false;
    		
    		for (int i = 0; i < tabList.size(); i++) {
    			if (String.valueOf(tabList.get(i)).equals(currentTab) && !skipItem) {
    				
    				int newItem;
    				
    				// Wraps around: the neighbour of the last tab is index 0.
    				if (i == (tabList.size() - 1)) {
    					newItem = 0;
    				} else {
    					newItem = i + 1;
    				}
    				
    				if (noSermonAvailable && !SermonService.retrievingSermon && tabList.get(newItem).equals("Sermon")) {
    					
    					AlertDialog.Builder builder;
    					
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    						builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}else {
    						builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
						builder.setTitle("There are currently no Live sermons.");
						builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						        dialog.dismiss();
						    }
						});

						AlertDialog dialog = builder.create();
						
						dialog.show();
						// Leaves the loop without changing tabs.
						break;
    					
    				} else if (tabList.get(newItem).equals("Sermon")) {
    					// Taps the Notes tab, which shows the notes or says why it can't.
    					findViewById(R.id.tabBarLinearLayout).findViewWithTag(newItem).performClick();
    				} else if (tabList.get(newItem).equals("Vimeo")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    						if (!secondTransaction) {
    							secondTransaction = true;
    						} else {
    							ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
	    		    			bgImage.setImageDrawable(null);
	    		    			bgImage.setVisibility(View.GONE);
    						}
							
    						currentTab = "Vimeo";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 8) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        					fragmentTransaction.replace(R.id.replaceThisSilly, calendarListFragment);
    		    			fragmentTransaction.commit();
        					
    						photosShowing = false;
    						sermonShowing = false;
    						infoShowing = false;
    						podcastsShowing = false;
    						sermonsInSeriesShowing = false;
    						playingSermon = false;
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
    							}else {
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
					} else if (tabList.get(newItem).equals("Social")) {
						if (!socialShowing) {
							socialShowing = true;
	        				if (!flippingSocial) {
	        					variables.loggingIntoFacebook = false;
	        					
	        					imageToFlip.setVisibility(View.GONE);
	        					
	        	    			ImageView bgImage3 = (ImageView) findViewById(R.id.defaultImage);
	    		    			bgImage3.setImageDrawable(null);
	    		    			bgImage3.setVisibility(View.GONE);
	        					
	    						currentTab = "Social";
	    						
	        					LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
	        	    			ImageView currentView;
	        	    			
	        	    			for (int n = 0; n < tagContents.size(); n++) {
	        	    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
	        	    				if (tagContents.get(n)[1] == 2) {
	        	    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
	        	    				} else {
	        	    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
	        	    				}
	        	    			}        
	        	    			
	        	    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            					// Same fragment choice as the social tab click: Twitter feed, then
            					// Facebook feed, then Twitter login.
            					if (hasLoggedIntoTwitter) {
	            					fragmentTransaction.replace(R.id.replaceThisSilly, socialFragment);
            					} else if (variables.loggedIntoFacebook) {
	        	    				fragmentTransaction.replace(R.id.replaceThisSilly, facebookFragment);
	        	    			} else {
	            					fragmentTransaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
	        	    			}
	        	    			fragmentTransaction.commit();
	        	    			
	        					photosShowing = false;
	        					sermonShowing = false;
	        					sermonsInSeriesShowing = false;
	        					playingSermon = false;
	        					
	        					if (!hasLoggedIntoTwitter && variables.loggedIntoFacebook) {
	        						facebookShowing = true;
	        						imageToFlip.postDelayed(new Runnable() {
			        					  public void run() {
			        						  imageToFlip.setVisibility(View.VISIBLE);
			        						  findViewById(R.id.flippingImage).startAnimation(moveFlipperUp);
			        							imageToFlip.postDelayed(new Runnable() {
			        								    public void run() {
			        								    	flippingSocial = false;
			        								    	imageToFlip.setVisibility(View.VISIBLE);
			        								    }
			        								  }, 400);
			        					  }
			        					}, 400);
	        					} else {
	        						imageToFlip2.postDelayed(new Runnable() {
		        						  public void run() {
		        							imageToFlip2.setVisibility(View.VISIBLE);
		        							findViewById(R.id.flippingImage2).startAnimation(moveFlipperUp);
		        								imageToFlip2.postDelayed(new Runnable() {
		        								    public void run() {
		        								    	flippingSocial = false;
		        								    	imageToFlip2.setVisibility(View.VISIBLE);
		        								    }
		        								  }, 400);
		        						  }
		        						}, 400);
	        					}
	        					
	        				}
						}
					} else if (tabList.get(newItem).equals("Media")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    		    			ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
    		    			bgImage.setImageDrawable(null);
    		    			bgImage.setVisibility(View.GONE);
    						
    						currentTab = "Media";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 3) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();	
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    		    			fragmentTransaction.replace(R.id.replaceThisSilly, mediaFragment);
    		    			fragmentTransaction.commit();
    		    			
    						photosShowing = false;
    						sermonShowing = false;
    						infoShowing = false;
    						podcastsShowing = true;
    						sermonsInSeriesShowing = false;
    						playingSermon = false;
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
    							}else {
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
					} else if (tabList.get(newItem).equals("Blog")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    		    			ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
    		    			bgImage.setImageDrawable(null);
    		    			bgImage.setVisibility(View.GONE);
    						
    						currentTab = "Blog";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 4) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    		    			// The Blog tab is Home.
    		    			fragmentTransaction.replace(R.id.replaceThisSilly, homeFragment);
    		    			fragmentTransaction.commit();
    		    			
    						photosShowing = false;
    						sermonShowing = false;
    						infoShowing = false;
    						podcastsShowing = false;
    						sermonsInSeriesShowing = false;
    						playingSermon = false;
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
    							}else {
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
					} else if (tabList.get(newItem).equals("Photo")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    		    			ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
    		    			bgImage.setImageDrawable(null);
    		    			bgImage.setVisibility(View.GONE);
    						
    						currentTab = "Photo";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 5) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        					if (!variables.loggedIntoFacebook) {
        						variables.loggingIntoFacebook = true;
        						fragmentTransaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
        						FacebookLoginFragment.hideTwitterButton = true;
        					} else {
        						variables.loggingIntoFacebook = false;
        						fragmentTransaction.replace(R.id.replaceThisSilly, photoFragment);
        					}
    		    			fragmentTransaction.commit();
    		    			
    						photosShowing = true;
    						sermonShowing = false;
    						infoShowing = false;
    						podcastsShowing = false;
    						sermonsInSeriesShowing = false;
    						playingSermon = false;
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
    							}else {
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
					} else if (tabList.get(newItem).equals("Info")) {
	    				if (!flippingSocial) {
	    					variables.loggingIntoFacebook = false;
	    					
	    					ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
	    	    			bgImage.setImageDrawable(null);
	    	    			bgImage.setVisibility(View.GONE);
	    					
	    					currentTab = "Info";
	    					
	    					LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
	    	    			ImageView currentView;
	    	    			
	    	    			for (int n = 0; n < tagContents.size(); n++) {
	    	    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
	    	    				if (tagContents.get(n)[1] == 6) {
	    	    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
	    	    				} else {
	    	    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
	    	    				}
	    	    			}   			
	    	    			
	    	    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
	    	    			fragmentTransaction.replace(R.id.replaceThisSilly, infoFragment);
	    	    			fragmentTransaction.commit();
	    						photosShowing = false;
	    						sermonShowing = false;
	    						infoShowing = true;
	    						podcastsShowing = false;
	    						sermonsInSeriesShowing = false;
	    						playingSermon = false;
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
	    							}else {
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
    				} else if (tabList.get(newItem).equals("Giving")) {
    					if (!flippingSocial) {

    	        			variables.loggingIntoFacebook = false;
    	        			
    						// Same giving dialogs as the right swipe: phones get text and web
    						// options, tablets and devices without telephony only the web page.
    						if (hasPhone && !isTablet) {
    							
    			        			AlertDialog.Builder builder;
    			        			
    								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    									builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    								}else {
    									builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
    								}
    								
    					        	builder.setCancelable(true);
    					        	builder.setTitle("Choose How To Give");
    					        	
    					        	String buildMessage = "\"Smart Giving\" allows giving by simply sending a text message.\n\n\"Website\" will open the Revive Church giving page in a browser window.";
    					        	
    					        	builder.setMessage(buildMessage);
    					        	
	    					        	builder.setPositiveButton("Smart Giving", new DialogInterface.OnClickListener() {
	    					                    public void onClick(DialogInterface dialog, int id) {
	    					                        dialog.dismiss();
    					        					Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:84321"));
													startActivity(myIntent);
	    					                    }
	    					                });
        					        									        	
					        		builder.setNeutralButton("Website", new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int id) {
					                        dialog.dismiss();
				        					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://church.example/giving"));
											startActivity(myIntent);
				        					
					                    }
					                });
    					        	
					        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				                    	public void onClick(DialogInterface dialog, int id) {
				                        	dialog.dismiss();
				                   		}
					        		});
    					        	
    					        	AlertDialog alert = builder.create();
    					        	alert.show();

    						} else {
    						
		        			AlertDialog.Builder builder;
		        			
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
							}else {
								builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
							}
							
		                	builder.setCancelable(true);
		                	builder.setTitle("Visit Revive Church's Giving Page?");
        		        	
			        		builder.setPositiveButton("Give", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                        dialog.dismiss();
		        					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://church.example/giving"));
									startActivity(myIntent);
		        					
			                    }
			                });
	        	
			        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                    	public void onClick(DialogInterface dialog, int id) {
		                        	dialog.dismiss();
		                   		}
			        		});
		        	
		                	AlertDialog alert = builder.create();
		                	alert.show();

    						}
    					}
    				}
    				// Set after the neighbour is handled so no later iteration can match again.
    				skipItem = true;
    			}
    		}
        }
	};

    // Handles the report that there is no live sermon: if the sermon screen is open, a dialog is
    // shown and the screen moves to the info tab.
    private BroadcastReceiver intentReceiverNoSermon = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // The fetch is over either way, so taps on the notes tab no longer treat a sermon as
            // still loading.
            SermonService.retrievingSermon = false;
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
                        fragmentTransaction.replace(R.id.replaceThisSilly, infoFragment);
                        fragmentTransaction.commit();

                        photosShowing = false;
                        sermonShowing = false;
                        infoShowing = true;
                        podcastsShowing = false;
                        sermonsInSeriesShowing = false;
                        playingSermon = false;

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

    // Twitter feed loaded: the receiving context is kept in twitterArrayContext, and the social
    // fragment redraws only when the Twitter half of the social tab is up.
    private BroadcastReceiver intentReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            twitterArrayContext = context;
            if(!facebookShowing) {
                if (socialShowing) {
                    socialFragment.gotTwitterFeed();
                }
            }
        }
    };

    // Video list loaded; the refresh fails quietly when the video fragment has no views.
    private BroadcastReceiver intentReceiverVimeo = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try {
                vimeoFragment.refreshVideos();
            }
            catch (Exception e)
            {
                Log.v("Vimeo View Closed", "Not opened to won't refresh");
            }
        }
    };

    // Podcast feed loaded; the media fragment refreshes its list.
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

    // A podcast artwork image arrived; the media fragment swaps it in.
    private BroadcastReceiver intentReceiverRSSImage = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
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

    // A video thumbnail arrived.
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

    // A small group image arrived.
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

    // A sermon series was chosen on the media tab; its sermon list is shown and
    // sermonsInSeriesShowing is set.
    private BroadcastReceiver intentReceiverSermonSeriesChosen = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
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
                sermonsInSeriesShowing = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    // Forwards the prayer wall button to the prayer fragment.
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

    // Asks the prayer fragment for the next page of prayers.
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

    // After a new prayer is posted, returns to the prayer wall with the backward animations.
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


    // Opens the reply builder unless this device is banned from posting, in which case a dialog
    // explains why.
    private BroadcastReceiver intentReceiverPostNewReply = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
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

    // Lets other components ask for startServices; it does nothing while notFirstRun is set.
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

    // Calendar loaded; the calendar list fragment redraws.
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

    // Shows the details screen of the chosen sermon.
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

    // Disables the app: renewalFailed is set and a dialog with no buttons is shown.
    private BroadcastReceiver intentReceiverRenewFailed = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try {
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
                // Outside touches cannot close it, and the key listener below returns true for
                // every key, back included, so the dialog stays open.
                alert.setCancelable(false);
                alert.setTitle("The Revive Church app is currently disabled.");
                // Swallow every key so the dialog cannot be dismissed
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        Log.v("Fail", "Fail");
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

    // Album links arrived: the old photo bitmaps are dropped and every link in PhotoService.links
    // is downloaded on DownloadPhotoTask's thread.
    private BroadcastReceiver intentReceiverPhoto = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            bitmapPhotoArray.clear();
            try {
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

    // Facebook feed arrived: rebuilds the picture URL list from the feed's posts and downloads the
    // pictures on DownloadImageTask's thread.
    private BroadcastReceiver intentReceiverFacebook = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // Both lists are emptied before the fragment is told to redraw, so it draws the new
            // feed with no old images.
            bitmapArray.clear();
            facebookPic.clear();

            if (facebookShowing && socialShowing) {
                facebookFragment.gotFacebookFeed();
            }
            try {
                for (int i = 0; i < FacebookService.jsonArrayFacebook.length(); i++)
                {
                    // Only posts whose author name contains the page name and that carry a picture
                    // add a URL.
                    String name = FacebookService.jsonArrayFacebook.getJSONObject(i).getJSONObject("from").getString("name");
                    if (String.valueOf(name).contains("Revive Church"))
                    {
                        if (!FacebookService.jsonArrayFacebook.getJSONObject(i).isNull("picture")) {
                            String url = FacebookService.jsonArrayFacebook.getJSONObject(i).getString("picture");
                            // Rewrite the thumbnail URL to request a larger 320x320 image
                            if (lowMemoryDevice == false) {
                                url = url.replace("_s.", "_n.");
                                String[] splited = url.split("/");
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
                // A JSON error stops the scan; URLs found before it are still downloaded.
                e.printStackTrace();
            }
            String[] downloadURLS = new String[facebookPic.size()];
            for(int j =0; j<facebookPic.size(); j++)
            {
                downloadURLS[j] =facebookPic.get(j);
            }
            // The task starts even with no URLs; its loop then does nothing.
            new DownloadImageTask().execute(downloadURLS);
        }
    };

    // Moving a sticker ends tutorial step two.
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
    // Releasing a sticker shows the last tutorial step the first time only.
    private BroadcastReceiver intentReceiverStickerStopped = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if(!viewedHashtagTutorial) {
                    viewedHashtagTutorial = true;
                    ((RelativeLayout) findViewById(R.id.tutorialThree)).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    };

    // A sticker image finished loading: its view (id 5000 plus index) gets the bitmap at full
    // opacity and its spinner (id 6000 plus index) is hidden. Without an index extra, index 0 is
    // used; if the strip is not built, the lookup fails and the exception is ignored.
    private BroadcastReceiver intentReceiverGotStickerImage = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                int theIndex = intent.getIntExtra("index", 0);
                Log.v("Got it!", "Got sticker named: " + HashtagService.names.get(theIndex));
                // Sticker image views use ids 5000 + index, their progress bars 6000 + index
                ImageView theImage = (ImageView) findViewById(5000 + theIndex);
                theImage.setImageBitmap((Bitmap) HashtagService.bitmaps.get(theIndex));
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

    // Requests storage permission for saving notes; code 2 routes the answer to the notes list.
    private BroadcastReceiver intentReceiverRequestNotesPermission = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String[] requestedPremission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(requestedPremission, 2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    // Requests storage permission for sermon downloads; code 1 routes the answer to the sermon
    // details screen.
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

    // Static accessors for the application context stored in onCreate.
    public static void setContext(Context context)
    {
        MainActivity.context = context;
    }

    public static Context getContext()
    {
        return context;
    }

    // Inflating without a parent and going through setContentView(View) makes sure m_contentView
    // is captured; the layout root must be a ViewGroup for the cast.
    @Override
    public void setContentView(int layoutResID)
    {
        setContentView((ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null));
    }

    // Keep a reference to the root content view
    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        m_contentView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        m_contentView = (ViewGroup) view;
    }

    // Downloads the Facebook feed pictures one after another off the main thread.
    private class DownloadImageTask extends AsyncTask<String, Bitmap, String>
    {
        @Override
        protected void onProgressUpdate(Bitmap...image)
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The counter rises to 1 before each DownloadImage call and that call brings it back
            // to 0, so the zero check passes after every picture and the feed redraws as each one
            // lands while it is showing.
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
    // Downloads the album photos one after another off the main thread; an exception ends the run
    // but keeps the photos already added.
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
                // Same counting as the feed task: the photo fragment refreshes after each photo
                // while the photos tab is showing.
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
            if(photosShowing) {
                photoFragment.refreshPhotos();
            }
        }
    }
    

	// Builds the whole screen: restores state from preferences, creates the shared fragments once,
	// builds the tab bar from the feature flags, starts the content services on first run and
	// reacts to a launch action.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Stores the application context, not the activity, in the static field.
        setContext(getApplicationContext());

		// The saved sermon notes, in notesMap before onPause saves it over them
		if (SermonNotesListFragment.notesMap.isEmpty())
			for (Map.Entry<String, ?> note : getSharedPreferences("mosaicCincyNotes", MODE_PRIVATE).getAll().entrySet())
				SermonNotesListFragment.notesMap.put(note.getKey(), note.getValue().toString());

		isActive = true;

		//Checks for multiple instances being loaded from the launcher
		if (!isTaskRoot())
		{
			final Intent intent = getIntent();
			final String action = intent.getAction();

			// A launcher start while this activity is not the task root means the app's task
			// already exists; finishing keeps the existing screen instead of a second copy.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN))
			{
				Log.v("Trying to Start Second Instance", "App is attempting to start second instance on initial build");
				finish();
				return;
			}
		}

		if( Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			// setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
			// FLAG_TRANSLUCENT_STATUS cleared, which is why both flags are changed first.
			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );

			window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.setStatusBarColor( ContextCompat.getColor( this, R.color.overflow_blue ) );
		}

		// Loaded once and shared through the static field.
		openSans = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");

        // Registers this device for push notifications through the Pushwoosh PushManager.
        PushManager.getInstance(this).registerForPushNotifications();


		Log.d("Here", "WHAT!");
		
		if (notFirstRun == true)
		{
			Log.v("Not first run", "???");
		}

		Log.v("Memory Usage Before", "Total Memory: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));
        // Package name whose signing certificates are hashed below.
        String takeThis = "com.brilerex.revivechurch";
		
		// Goes through the int overload above, so m_contentView is set.
		setContentView(R.layout.activity_main_second);

		
		Log.v("Memory Usage Content View Created", "Total Memory: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		
		// Logs a Base64 SHA digest of each signing certificate of this package. A missing package,
		// a package with no signatures or a missing algorithm is ignored and startup carries on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					takeThis,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1 in the standard providers; each certificate's digest is
				// logged in Base64.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException | NullPointerException e) {

		}
		
		try
		{

			// 50,000,000 bytes is about 47.7 MiB. Below that, photos are switched off before the
			// tab bar is built, so the photos tab is not added and PhotoService is not started.
			if (Runtime.getRuntime().maxMemory() < 50000000)
			{
				Log.v("Memory Too Low", "Use Small Photos");
				lowMemoryDevice = true;
				variables.hasPhotos = false;
				
			}
		}
		
		catch(Exception e)
		{
			Log.v("Issue Reading Memory", "Couldn't read Memory");
		}

		tabList = new ArrayList<Object>();
		
		// The mask keeps only the size bucket of screenLayout.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch(screenSize) {
		
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
		break;
		
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			 isTablet = true;
		break;
		
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
             isTablet = false;
		break;
		
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
             isTablet = false;
		break;
		
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
             isTablet = true;
		break;
		}
				
		// Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(), // Application context
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.US_WEST_2 // Region
        );
        
        // The DynamoDB client uses the same region as the Cognito identity pool.
        Region region = Region.getRegion(Regions.US_WEST_2);
        ddbClient = region.createClient(
                AmazonDynamoDBClient.class,
                credentialsProvider,
                new ClientConfiguration());
        // The client is passed through Variables.dynamoDb, and the returned client is the one used
        // from here on.
        ddbClient = Variables.dynamoDb(ddbClient);
        mapper = new DynamoDBMapper(ddbClient);

        // One preference file holds the background choice, the notes zoom, the downloaded series
        // and the Twitter tokens.
        SharedPreferences prefs = this.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);

		if (prefs.getString("background", "").equals("white"))
		{
			whiteBackground = true;
		}
		else
		{
			whiteBackground = false;
		}

		Log.v("Zoom Level", "Zoom Level: " + prefs.getString("zoom", ""));

		// A missing or empty zoom value is written as "0" and zoomLevel keeps its initial "0";
		// otherwise the saved value is used.
		if (prefs.getString("zoom", "").length() < 1)
		{
			Log.v("We have no zoom", "Set Zoom to 0");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("zoom", "0");
			editor.commit();
		}
		else
		{
			zoomLevel = prefs.getString("zoom", "");
		}

		if (prefs.contains("downloadSeriesBitmapArray")) {
		    // The full generic type goes through TypeToken so Gson builds the nested HashMap and
		    // ArrayList types rather than raw maps.
		    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		    Log.v("Trying", "Counter Here Object");
		    String takeCheck = prefs.getString("downloadSeriesBitmapArray", "");
			Log.v("Trying", "Counter Here Object with String Length: " + String.valueOf(takeCheck.length()));
		    Type type = new TypeToken<HashMap<String, ArrayList<HashMap<String, String>>>>(){}.getType();

		    
		    HashMap<String, ArrayList<HashMap<String, String>>> downloadSeriesCheck = gson.fromJson(takeCheck, type);
		    // Replaces the empty static map with the restored one; the loop below only logs each
		    // key and its first sermon's bitmap entry.
		    downloadSeriesBitmapArray = downloadSeriesCheck;
		    
		    String[] keysHere = new String[downloadSeriesBitmapArray.size()];
		    
		    int i = 0;
		    for (Map.Entry<String, ArrayList<HashMap<String, String>>> entry : downloadSeriesBitmapArray.entrySet())
		    {
		    	keysHere[i] = entry.getKey();
		    	Log.v("Got Key", "Counter Here Object Got Key: " + entry.getKey());
		    	Log.v("Got Sermon", "Counter Here Object Got Image: " + downloadSeriesBitmapArray.get(entry.getKey()).get(0).get("bitmap"));
		    	i++;
		    }
		}
		
		if (prefs.contains("downloadSeriesKeys")) {
			
			try {
				
				GsonBuilder gsonb = new GsonBuilder();
					  gsonb.enableComplexMapKeySerialization();
					  gsonb.setPrettyPrinting();
					  Gson gson = gsonb.create();
					  
					  Type type = new TypeToken<ArrayList<String>>(){}.getType();

					    
					  // If the stored list is empty, get(0) below throws after the assignment, and
					  // the catch keeps the restored empty list.
					  downloadSeriesKeys = gson.fromJson(prefs.getString("downloadSeriesKeys", ""), type);
					  
					  Log.v("Got Keys", "Keys at load are: " + downloadSeriesKeys.get(0));
			}
			
			catch(Exception e)
			{
				
			}	
						
		}
		
		twitterUserKey = prefs.getString("user_key", "");
    	twitterUserSecret = prefs.getString("user_secret", "");
    	
    	// Both tokens must be non-empty to count as logged in.
    	if (twitterUserKey.length() > 0 && twitterUserSecret.length() > 0)
    	{
    		hasLoggedIntoTwitter = true;
    	}
    	else
    	{
    		hasLoggedIntoTwitter = false;
    	}
    	
    	// Starts the two-hour refresh timer checked in onResume.
    	lastUpdate = System.currentTimeMillis();

        // The splash behind the fragments matches the starting orientation; onConfigurationChanged
        // swaps it later.
        if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

           ((ImageView)findViewById(R.id.defaultImage)).setImageResource(R.drawable.android_splash);
        }
        else
        {
			((ImageView)findViewById(R.id.defaultImage)).setImageResource(R.drawable.lakota_android_splash_landscape);
		}
	    
		// Touches on the fragment container go to ActivitySwipeDetector; the receivers above
		// handle SWIPED_LEFT and SWIPED_RIGHT.
		ActivitySwipeDetector activitySwipeDetector = new ActivitySwipeDetector(this);
		LinearLayout takeThisLayout = (LinearLayout)findViewById(R.id.replaceThisSilly);
		takeThisLayout.setOnTouchListener(activitySwipeDetector);
		
			
		int phoneType = ((TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();

		// PHONE_TYPE_NONE means no telephony, as on a Wi-Fi-only tablet.
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			hasPhone = false;
		}
		else
		{
			hasPhone = true;
		}
				
		imageToFlip = (ImageView) findViewById(R.id.flippingImage);
		imageToFlip2 = (ImageView) findViewById(R.id.flippingImage2);
		
		imageToFlip.setVisibility(View.GONE);
		imageToFlip2.setVisibility(View.GONE);
				
		// Loaded once and reused by every tab handler.
		moveFlipperUp = AnimationUtils.loadAnimation(this, R.anim.show_flipper);
		moveFlipperDown = AnimationUtils.loadAnimation(this, R.anim.hide_flipper);
				
		flip = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_right);
		// twitterPressed plays this on R.id.flippingImage; when it ends, imageToFlip is hidden.
		flip.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				imageToFlip.clearAnimation();
				imageToFlip.setVisibility(View.GONE);
			}

		});
		
		flipBack = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_left);
		// facebookPressed plays this on R.id.flippingImage2; when it ends, imageToFlip2 is hidden.
		flipBack.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageToFlip2.clearAnimation();
				imageToFlip2.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		
        // The sticker composer view starts hidden on phones.
        if (isTablet == false)
        {
        	try
        {
        	RelativeLayout sticker = (RelativeLayout)findViewById(R.id.stickerPictureView);
        	sticker.setVisibility(View.GONE);
        }
        
        catch(Exception e)
        {
        	
        }
        	
		}

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		width = metrics.widthPixels;
		width = width * 2;

		Log.v("Memory Usage Before Creating Fragments", "Total Memory Before Creating Fragments: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// socialFragment stands for the whole set: all fragments are created on the first onCreate
		// of the process, and mediaFragment and sermonFragment are kept if they already exist.
		if (socialFragment == null)
		{
			socialFragment = new SocialFragment();
			vimeoFragment = new VimeoFragment();
			mediaSermonsFragment = new MediaSermonsFragment();
			infoFragment = new InfoFragment();
			facebookLoginFragment = new FacebookLoginFragment();
			facebookFragment = new FacebookFragment();
			if (mediaFragment == null)
			{
				Log.v("HAD NULL MEDIA", "HAD NULL MEDIA FRAGMENT");
				mediaFragment = new MediaFragment();
			}
			
			photoFragment = new PhotoFragment();
			if (sermonFragment == null)
			{
				Log.v("HAD NULL SERMON", "HAD NULL SERMON FRAGMENT");
				sermonFragment = new SermonFragment();
			}
			
			downloadedMediaSermonsFragment = new DownloadedMediaSermonsFragment();
			downloadedMediaFragment = new DownloadedMediaFragment();
			twitterLoginFragment = new TwitterLoginFragment();
			mediaSermonDetails = new MediaSermonDetails();
			calendarFragment = new CalendarFragment();
			sermonNotesListFragment = new SermonNotesListFragment();
			givingFragment = new GivingFragment();
			homeFragment = new HomeFragment();
			calendarListFragment = new CalendarListFragment();
			lifeGroupFragment = new LifeGroupsFragment();
			prayerFragment = new PrayerFragment();
			prayerRepliesFragment = new PrayerRepliesFragment();
			buildingPrayerFragment = new BuildingPrayerFragment();
			buildingPrayerReplyFragment = new BuildingPrayerReplyFragment();
			mediaPlayerFragment = new MediaPlayerFragment();
			blankFragment = new BlankFragment();
		}

		// The home fragment is the starting content.
		transaction.replace(R.id.replaceThisSilly, homeFragment);
		transaction.commit();
		Log.v("Memory Usage After Creating Fragments", "Total Memory After Creating Fragments: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		
		LinearLayout main = (LinearLayout)findViewById(R.id.moveThis);

		RelativeLayout replaceThis = (RelativeLayout)findViewById(R.id.resizeThis);
		// Draws this layout above its siblings.
		replaceThis.bringToFront();

		final LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);

		// Each entry: {tag + 1, tab id, normal image, selected image}
		int i = 0;
		// Rebuilt on every onCreate together with tabList, in the same order as the icon views.
		tagContents = new ArrayList<Integer[]>();
		
		final ImageView homeImageView = new ImageView(this);
		// Home tab click. Every tab click follows the same pattern: splash rule, icon highlight,
		// transaction, section flags, then the social flipper.
		homeImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (flippingSocial == false)
				{
					variables.loggingIntoFacebook = false;

					// The first selection after launch only sets secondTransaction; from then on
					// the splash is cleared and hidden.
					if (secondTransaction == false)
					{
						secondTransaction = true;
					}
					else
					{
						ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
						useImage.setImageDrawable(null);
						useImage.setVisibility(View.GONE);
					}

					showingLifeGroupView = false;

					currentTab = "Blog";

					LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
					for (int i = 0; i < tagContents.size(); i++)
					{
						ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

						if (tagContents.get(i)[1] == 4)
						{
							useImage.setImageResource(tagContents.get(i)[3]);
						}
						else
						{
							useImage.setImageResource(tagContents.get(i)[2]);
						}

					}

					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);


					transaction.replace(R.id.replaceThisSilly, homeFragment);
					transaction.commit();

					photosShowing = false;
					sermonShowing = false;
					infoShowing = false;
					podcastsShowing = false;
					sermonsInSeriesShowing = false;
					playingSermon = false;

					// When leaving the social tab, facebookShowing decides which flipper slides
					// down, and flippingSocial is cleared at the end of the second 400 ms step.
					if (socialShowing)
					{
						socialShowing = false;
						if (facebookShowing == false)
						{
							imageToFlip2.postDelayed(new Runnable() {
				                public void run() {
									findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);

									imageToFlip2.postDelayed(new Runnable() {
						                public void run() {
											flippingSocial = false;
											imageToFlip2.setVisibility(View.GONE);
						                }
						            }, 400l);
				                }
				            }, 400l);
						}
						else
						{
							facebookShowing = false;

							imageToFlip.postDelayed(new Runnable() {
				                public void run() {
									findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
									
									imageToFlip.postDelayed(new Runnable() {
				                        public void run() {
											flippingSocial = false;

											imageToFlip.setVisibility(View.GONE);
				                        }
				                    }, 400l);
				                }
				            }, 400l);
						}
						
					}
				}
			}
		});

		homeImageView.setImageResource(R.drawable.home_tab_stroke_android);
		homeImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		// The view's tag is its index in tagContents and tabList.
		homeImageView.setTag(i);
		i++;

		// The first element is i after the increment, so it holds tag plus one.
		Integer[] returnArray = new Integer[]{i, 4, R.drawable.home_tab_stroke_android, R.drawable.home_tab_fill_android};

		tagContents.add(returnArray);

		tabBarLayout.addView(homeImageView);

		// Home is always the first tab, so tabList index 0 is "Blog".
		tabList.add("Blog");
		
		// The notes tab exists only when its feature flag is set.
		if (variables.hasYouVersion == true)
		{
			final ImageView sermonImageView = new ImageView(this);
			sermonImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// With a found link, the notes list opens in the app unless useWebsite is set,
					// in which case the link opens outside it. Without a link, a dialog says the
					// notes are still being looked up or that none exist.
					if (NewYouVersionService.foundLink == true)
					{
			    		if (useWebsite == false)
			    		{
			    			// No sermon and no fetch running means there is nothing to show.
			    			if (noSermonAvailable == true && SermonService.retrievingSermon == false)
			    			{
								AlertDialog.Builder builder = null;
								if (Build.VERSION.SDK_INT >= 11)
								{
									builder = new AlertDialog.Builder(
											new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
								}
								else
								{
									builder = new AlertDialog.Builder(
											new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
								}
								builder.setCancelable(true);
								builder.setTitle("There are currently no Live sermons.");
								builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								
								AlertDialog alert = builder.create();
								alert.show();

			    			}
				
                            else if (flippingSocial == false)
                            {
								variables.loggingIntoFacebook = false;

                            	Log.v("Size", String.valueOf(tagContents.size()));
                            	Log.v("Int", String.valueOf(tagContents.get(0)[2]));

                            	if (secondTransaction == false)
								{
                            		secondTransaction = true;
								}
                            	else
                            	{
                            		ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
                                	useImage.setImageDrawable(null);
                                	useImage.setVisibility(View.GONE);
								}

                            	showingLifeGroupView = false;

								currentTab = "Sermon";

								LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
								for (int i = 0; i < tagContents.size(); i++)
								{
									ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

									if (tagContents.get(i)[1] == 1)
									{
										useImage.setImageResource(tagContents.get(i)[3]);
									}
									else
									{
										useImage.setImageResource(tagContents.get(i)[2]);
									}

								}

								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
								
								// The notes tab shows the notes list fragment and marks
								// sermonShowing, which the no-sermon receiver and back handling
								// read.
								transaction.replace(R.id.replaceThisSilly, sermonNotesListFragment);
								transaction.commit();

								SermonFragment.takingNote = false;

								photosShowing = false;

								infoShowing = false;
								podcastsShowing = false;
								sermonShowing = true;
								if (socialShowing)
								{
									socialShowing = false;
									if (facebookShowing == false)
									{
										imageToFlip2.postDelayed(new Runnable() {
							                public void run() {

												findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);

												imageToFlip2.postDelayed(new Runnable() {
									                public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
									                }
									            }, 400l);
							                }
							            }, 400l);
									}
									else
									{
										facebookShowing = false;

										imageToFlip.postDelayed(new Runnable() {
							                public void run() {
												findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
												
												imageToFlip.postDelayed(new Runnable() {
							                        public void run() {
														flippingSocial = false;

														imageToFlip.setVisibility(View.GONE);
							                        }
							                    }, 400l);
							                }
							            }, 400l);
									}
									
								}

							}
						}
						else
						{
							if (NewYouVersionService.foundLink == true)
							{
								// Opens the found link with ACTION_VIEW in whatever app handles
								// it.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NewYouVersionService.newYouVersionLinkToUse));
								startActivity(intent);
							}
							else if (NewYouVersionService.findingLink == true)
							{
								AlertDialog.Builder builder = null;
								if (Build.VERSION.SDK_INT >= 11)
								{
									builder = new AlertDialog.Builder(
											new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
								}
								else
								{
									builder = new AlertDialog.Builder(
											new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
								}
								builder.setCancelable(true);
								builder.setTitle("Retrieving Notes");
								builder.setMessage("Notes are being retrieved. Please try again in a few seconds.");
								builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								AlertDialog alert = builder.create();
								alert.show();

							}
							else
							{
								AlertDialog.Builder builder = null;
								if (Build.VERSION.SDK_INT >= 11)
								{
									builder = new AlertDialog.Builder(
											new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
								}
								else
								{
									builder = new AlertDialog.Builder(
											new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
								}
								builder.setCancelable(true);
								builder.setTitle("No Notes Available");
								builder.setMessage("There are currently no live sermon notes available.");
								builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								AlertDialog alert = builder.create();
								alert.show();
								
							}
							
						}
					}
					else
					{
						if (NewYouVersionService.findingLink == true)
						{
							AlertDialog.Builder builder = null;
							if (Build.VERSION.SDK_INT >= 11)
							{
								builder = new AlertDialog.Builder(
										new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
							}
							else
							{
								builder = new AlertDialog.Builder(
										new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
							}
							builder.setCancelable(true);
							builder.setTitle("Retrieving Notes");
							builder.setMessage("Notes are being retrieved. Please try again in a few seconds.");
							builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
						else
						{
							AlertDialog.Builder builder = null;
							if (Build.VERSION.SDK_INT >= 11)
							{
								builder = new AlertDialog.Builder(
										new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
							}
							else
							{
								builder = new AlertDialog.Builder(
										new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
							}
							builder.setCancelable(true);
							builder.setTitle("No Notes Available");
							builder.setMessage("There are currently no live sermon notes available.");
							builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();

						}

					}
				}

			});
			sermonImageView.setImageResource(R.drawable.notes_tab_stroke_android);
			sermonImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			sermonImageView.setTag(i);
			i++;

			Integer[] secondReturnArray = new Integer[]{i, 1, R.drawable.notes_tab_stroke_android, R.drawable.notes_tab_fill_android};

			tagContents.add(secondReturnArray);

			tabBarLayout.addView(sermonImageView);

			tabList.add("Sermon");
		}
		
		// The social tab exists when Twitter or Facebook is enabled.
		if ((variables.hasTwitter == true) || (variables.hasFacebook == true))
		{	
			// Set here and reset below when a podcast feed exists, so fragmentHidden ends true
			// only with social enabled and no podcast feed.
			mediaFragment.fragmentHidden = true;
			
			final ImageView socialImageView = new ImageView(this);
			socialImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Taps on an already showing social tab are ignored.
					if (socialShowing == false)
					{
						socialShowing = true;
						if (flippingSocial == false)
						{
							variables.loggingIntoFacebook = false;

							imageToFlip.setVisibility(View.GONE);


							if (secondTransaction == false)
							{
								secondTransaction = true;
							}
				                	else
				                	{
							ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
				                    	useImage.setImageDrawable(null);
				                    	useImage.setVisibility(View.GONE);
				                    }

							showingLifeGroupView = false;

							currentTab = "Social";

							LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
							for (int i = 0; i < tagContents.size(); i++)
							{
								ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

								if (tagContents.get(i)[1] == 2)
								{
									useImage.setImageResource(tagContents.get(i)[3]);
								}
								else
								{
									useImage.setImageResource(tagContents.get(i)[2]);
								}

							}

							FragmentManager fragmentManager = getSupportFragmentManager();
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

							// Same fragment choice as the social swipe: Twitter feed, then
							// Facebook feed, then Twitter login.
							if (hasLoggedIntoTwitter == true)
							{
								transaction.replace(R.id.replaceThisSilly, socialFragment);
							}
							else if (variables.loggedIntoFacebook == true)
							{
								transaction.replace(R.id.replaceThisSilly, facebookFragment);
							}
							else
							{
								transaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
							}

							transaction.commit();
							
							photosShowing = false;
							sermonShowing = false;
							infoShowing = false;
							podcastsShowing = false;
							sermonsInSeriesShowing = false;
							playingSermon = false;

							if ((hasLoggedIntoTwitter == false) && (variables.loggedIntoFacebook == true))
							{
								facebookShowing = true;
								imageToFlip.postDelayed(new Runnable() {
					                public void run() {
										imageToFlip.setVisibility(View.VISIBLE);
										
										findViewById(R.id.flippingImage).startAnimation(moveFlipperUp);
										
										imageToFlip.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip.setVisibility(View.VISIBLE);
							                }
							            }, 400l);
					                }
					            }, 400l);
								
							}
							else
							{

								imageToFlip2.postDelayed(new Runnable() {
					                public void run() {
										imageToFlip2.setVisibility(View.VISIBLE);

										findViewById(R.id.flippingImage2).startAnimation(moveFlipperUp);

										imageToFlip2.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip2.setVisibility(View.VISIBLE);
							                }
							            }, 400l);
					                }
					            }, 400l);
								
							}
						}
					}
					
				}
			});
			socialImageView.setImageResource(R.drawable.android_social_tab);
			socialImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			socialImageView.setTag(i);
			i++;

			Integer[] fourthReturnArray = new Integer[]{i, 2, R.drawable.android_social_tab, R.drawable.android_social_tab_selected_gradient};

			tagContents.add(fourthReturnArray);

			tabBarLayout.addView(socialImageView);

			tabList.add("Social");

		}
		// The media tab (id 3) exists only with a podcast feed.
		if (variables.hasPodcastFeed == true)
		{
			mediaFragment.fragmentHidden = false;
			
			final ImageView podcastImageView = new ImageView(this);
			podcastImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					if (flippingSocial == false)
					{
						variables.loggingIntoFacebook = false;
						
						if (secondTransaction == false) 
						{
	                		secondTransaction = true;
	                	}
	                	else
	                	{
	                		ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
	                    	useImage.setImageDrawable(null);
	                    	useImage.setVisibility(View.GONE);
	                    }
						
						showingLifeGroupView = false;
						
						currentTab = "Media";
						
						LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
						for (int i = 0; i < tagContents.size(); i++)
						{
							ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

							if (tagContents.get(i)[1] == 3)
							{
								useImage.setImageResource(tagContents.get(i)[3]);
							}
							else
							{
								useImage.setImageResource(tagContents.get(i)[2]);
							}

						}
						
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						transaction.replace(R.id.replaceThisSilly, mediaFragment);
						transaction.commit();

						photosShowing = false;

						sermonShowing = false;
						infoShowing = false;
						podcastsShowing = true;
						sermonsInSeriesShowing = false;
						playingSermon = false;

						if (socialShowing)
						{

							socialShowing = false;

							if (facebookShowing == false){
								imageToFlip2.postDelayed(new Runnable() {
					                public void run() {
										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
										
										imageToFlip2.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip2.setVisibility(View.GONE);
							                }
							            }, 400l);
					                }
					            }, 400l);
							}
							else{
								facebookShowing = false;

								imageToFlip.postDelayed(new Runnable() {
					                public void run() {
										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
										
										imageToFlip.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip.setVisibility(View.GONE);
							                }
							            }, 400l);
					                }
					            }, 400l);
							}
						}
					}
				
						
				}
			});
			podcastImageView.setImageResource(R.drawable.podcast_tab_stroke_android);
			podcastImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			podcastImageView.setTag(i);
			i++;

			Integer[] eighthReturnArray = new Integer[]{i, 3, R.drawable.podcast_tab_stroke_android, R.drawable.podcast_tab_fill_android};
			
			tagContents.add(eighthReturnArray);

			tabBarLayout.addView(podcastImageView);
			
			tabList.add("Media");

		}
		
		// The events tab (id 8) is added when hasVimeo is set and shows the calendar list
		// fragment.
		if (variables.hasVimeo == true)
		{
			final ImageView eventImageView = new ImageView(this);
			eventImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					if (flippingSocial == false)
					{
						variables.loggingIntoFacebook = false;
						
						if (secondTransaction == false) 
						{
	                		secondTransaction = true;
	                	}
	                	else
	                	{
	                		ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
	                    	useImage.setImageDrawable(null);
	                    	useImage.setVisibility(View.GONE);
	                    }
						
						showingLifeGroupView = false;
						
						currentTab = "Vimeo";
						
						LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
						for (int i = 0; i < tagContents.size(); i++)
						{
							ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

							if (tagContents.get(i)[1] == 8)
							{
								useImage.setImageResource(tagContents.get(i)[3]);
							}
							else
							{
								useImage.setImageResource(tagContents.get(i)[2]);
							}

						}
						
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						transaction.replace(R.id.replaceThisSilly, calendarListFragment);
						transaction.commit();

						photosShowing = false;

						sermonShowing = false;
						infoShowing = false;
						podcastsShowing = false;
						sermonsInSeriesShowing = false;
						playingSermon = false;

						if (socialShowing)
						{

							socialShowing = false;

							if (facebookShowing == false){
								imageToFlip2.postDelayed(new Runnable() {
					                public void run() {
										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
										
										imageToFlip2.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip2.setVisibility(View.GONE);
							                }
							            }, 400l);
					                }
					            }, 400l);
							}
							else{
								facebookShowing = false;

								imageToFlip.postDelayed(new Runnable() {
					                public void run() {
										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
										
										imageToFlip.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip.setVisibility(View.GONE);
							                }
							            }, 400l);
					                }
					            }, 400l);
							}
						}

					}
				}
			});
			eventImageView.setImageResource(R.drawable.events_tab_stroke_android);
			eventImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			eventImageView.setTag(i);
			i++;

			Integer[] nineReturnArray = new Integer[]{i, 8, R.drawable.events_tab_stroke_android, R.drawable.events_tab_fill_android};

			tagContents.add(nineReturnArray);

			tabBarLayout.addView(eventImageView);
			
			tabList.add("Vimeo");

		}

		// The photos tab (id 5); on low-memory devices hasPhotos was already cleared, so it is
		// skipped.
		if (variables.hasPhotos == true)
		{
			final ImageView photosImageView = new ImageView(this);
			photosImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					if (flippingSocial == false)
					{
						variables.loggingIntoFacebook = false;

						if (secondTransaction == false) 
						{
	                		secondTransaction = true;
	                	}
	                	else
	                	{
	                		ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
	                    	useImage.setImageDrawable(null);
	                    	useImage.setVisibility(View.GONE);
	                    }
						
						showingLifeGroupView = false;
						
						currentTab = "Photo";
						
						LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
						for (int i = 0; i < tagContents.size(); i++)
						{
							ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

							if (tagContents.get(i)[1] == 5)
							{
								useImage.setImageResource(tagContents.get(i)[3]);
							}
							else
							{
								useImage.setImageResource(tagContents.get(i)[2]);
							}

						}
						
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

						// Photos need a Facebook login; otherwise the login fragment opens with
						// its Twitter button hidden.
						if (variables.loggedIntoFacebook == false)
						{
							variables.loggingIntoFacebook = true;

							transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
							FacebookLoginFragment.hideTwitterButton = true;
						}
						else
						{
							variables.loggingIntoFacebook = false;
							transaction.replace(R.id.replaceThisSilly, photoFragment);
						}

						transaction.commit();
						
						photosShowing = true;

						sermonShowing = false;
						infoShowing = false;
						podcastsShowing = false;
						sermonsInSeriesShowing = false;
						playingSermon = false;

						if (socialShowing)
						{
							socialShowing = false;

							if (facebookShowing == false){
								imageToFlip2.postDelayed(new Runnable() {
					                public void run() {
										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
										
										imageToFlip2.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip2.setVisibility(View.GONE);
							                }
							            }, 400l);
					                }
					            }, 400l);
							}
							else{
								facebookShowing = false;

								imageToFlip.postDelayed(new Runnable() {
					                public void run() {
										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
										
										imageToFlip.postDelayed(new Runnable() {
							                public void run() {
												flippingSocial = false;
												imageToFlip.setVisibility(View.GONE);
							                }
							            }, 400l);
					                }
					            }, 400l);
							}

						}
					}
				}
			});
			photosImageView.setImageResource(R.drawable.android_photo_tab);
			photosImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			photosImageView.setTag(i);
			i++;

			Integer[] fifthReturnArray = new Integer[]{i, 5, R.drawable.android_photo_tab, R.drawable.android_photo_tab_selected};

			tagContents.add(fifthReturnArray);

			tabBarLayout.addView(photosImageView);
			
			tabList.add("Photo");

		}

		
		// The info tab (id 6) is always present.
		final ImageView infoImageView = new ImageView(this);
		infoImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (flippingSocial == false)
				{
					variables.loggingIntoFacebook = false;
					
					if (secondTransaction == false) 
					{
                		secondTransaction = true;
                	}
                	else
                	{
                		ImageView useImage = (ImageView)findViewById(R.id.defaultImage);
	                	useImage.setImageDrawable(null);
	                	useImage.setVisibility(View.GONE);
                    }
					
					showingLifeGroupView = false;
					
					currentTab = "Info";
					
					LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
					for (int i = 0; i < tagContents.size(); i++)
					{
						ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

						if (tagContents.get(i)[1] == 6)
						{
							useImage.setImageResource(tagContents.get(i)[3]);
						}
						else
						{
							useImage.setImageResource(tagContents.get(i)[2]);
						}

					}

					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					transaction.replace(R.id.replaceThisSilly, infoFragment);
					transaction.commit();

					photosShowing = false;
					sermonShowing = false;
					infoShowing = true;
					podcastsShowing = false;
					sermonsInSeriesShowing = false;
					playingSermon = false;

					if (socialShowing)
					{

						socialShowing = false;

						if (facebookShowing == false){
							imageToFlip2.postDelayed(new Runnable() {
				                public void run() {
									findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
									
									imageToFlip2.postDelayed(new Runnable() {
						                public void run() {
											flippingSocial = false;
											imageToFlip2.setVisibility(View.GONE);
						                }
						            }, 400l);
				                }
				            }, 400l);
						}
						else{
							facebookShowing = false;

							imageToFlip.postDelayed(new Runnable() {
				                public void run() {
									findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
									
									imageToFlip.postDelayed(new Runnable() {
						                public void run() {
											flippingSocial = false;
											imageToFlip.setVisibility(View.GONE);
						                }
						            }, 400l);
				                }
				            }, 400l);
						}
					}
				}
			}
		});
		infoImageView.setImageResource(R.drawable.connect_tab_stroke_android);
		infoImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		infoImageView.setTag(i);
		i++;

		Integer[] sixReturnArray = new Integer[]{i, 6, R.drawable.connect_tab_stroke_android, R.drawable.connect_tab_fill_android};

		tagContents.add(sixReturnArray);

		tabBarLayout.addView(infoImageView);
		
		tabList.add("Info");

		
		// The giving tab (id 7) comes last when enabled.
		if (variables.hasGiving == true)
		{
			final ImageView giveImageView = new ImageView(this);
			giveImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Giving does not touch secondTransaction or the showing flags. It swaps the
					// tab images and the fragment, and leaves the social tab as the other tabs do.
					if (flippingSocial == false)
					{
						variables.loggingIntoFacebook = false;
						showingLifeGroupView = false;
						currentTab = "Giving";

						LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);
						for (int i = 0; i < tagContents.size(); i++)
						{
							ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

							if (tagContents.get(i)[1] == 7)
							{
								useImage.setImageResource(tagContents.get(i)[3]);
							}
							else
							{
								useImage.setImageResource(tagContents.get(i)[2]);
							}

						}

						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
										
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
						transaction.replace(R.id.replaceThisSilly, givingFragment);
						transaction.commit();

						if (socialShowing)
						{
							socialShowing = false;
							// The flipper that is up is chosen once, and facebookShowing is
							// cleared before the delayed steps run.
							final ImageView flipper = facebookShowing ? imageToFlip : imageToFlip2;
							facebookShowing = false;
							flipper.postDelayed(new Runnable() {
								public void run() {
									flipper.startAnimation(moveFlipperDown);
									flipper.postDelayed(new Runnable() {
										public void run() {
											flippingSocial = false;
											flipper.setVisibility(View.GONE);
										}
									}, 400l);
								}
							}, 400l);
						}
					}


				}
			});
			giveImageView.setImageResource(R.drawable.giving_tab_stroke_android);
			giveImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			giveImageView.setTag(i);
			i++;

			Integer[] elevenReturnArray = new Integer[]{i, 7, R.drawable.giving_tab_stroke_android, R.drawable.giving_tab_fill_android};

			tagContents.add(elevenReturnArray);

			tabBarLayout.addView(giveImageView);
			
			tabList.add("Giving");

		}

		// Start with the home tab selected
		for (int tab = 0; tab < tagContents.size(); tab++)
		{
			ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(tab);

			if (tagContents.get(tab)[1] == 4)
			{
				useImage.setImageResource(tagContents.get(tab)[3]);
			}
			else
			{
				useImage.setImageResource(tagContents.get(tab)[2]);
			}

		}

		LinearLayout tabSelected = (LinearLayout)findViewById(R.id.tabBarSelected);
		
		// One invisible indicator image per tab is added to the second bar; tags start at 200 so
		// they stay apart from the icon tags 0, 1, 2 and so on.
		int selectedTag = 200;

		for (int tab = 0; tab < tagContents.size(); tab++)
		{
			ImageView image = new ImageView(this);
			
			image.setVisibility(View.INVISIBLE);
			
			image.setImageResource(R.drawable.android_selected_10);
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setTag(selectedTag);
			selectedTag++;
			tabSelected.addView(image);
		}

		// Screen size is stored in portrait terms, with x and y swapped in landscape.
		Point size = new Point();
		
		WindowManager wmMain = getWindowManager();
		// Display.getSize exists from API 13; older versions use the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= 13) 
		{
			wmMain.getDefaultDisplay().getSize(size);

			if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				Measuredwidth = size.x;
				Measuredheight = size.y;
			}
			else
			{
				Measuredwidth = size.y;
				Measuredheight = size.x;
			
			}
		} 
		else
		{
			Display defaultDisplay = wmMain.getDefaultDisplay(); 
			if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
		            Measuredwidth = defaultDisplay.getWidth () ; // deprecated 
		            Measuredheight = defaultDisplay.getHeight (); // deprecated 
	        }
			else
			{
				Measuredwidth = defaultDisplay.getHeight(); // deprecated 
	            Measuredheight = defaultDisplay.getWidth(); // deprecated 
			}
		}

		// First onCreate of the process: the renewal check, the notes link lookup and the content
		// services start, and the sermon failure flag is cleared.
		if (notFirstRun == false)
		{
			Intent service1 = new Intent(getBaseContext(), RenewCheckService.class);
			
			failedToRetrieveSermon = false;
			
		    startService(service1);
		    
		    Intent service2 = new Intent(getBaseContext(), NewYouVersionService.class);

		    startService(service2);
		    
		    startServices();
		    
		}
		

		Log.v("Memory Usage After", "Total Memory: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));

		// Launch actions open a section directly; these transactions commit after the home
		// transaction, so the later replace is what shows.
		if (getIntent().getAction() != null && getIntent().getAction().equals("com.brilerex.revivechurch.OPEN_NOTES"))
		{
			currentTab = "Sermon";
			
			for (int tab = 0; tab < tagContents.size(); tab++)
			{
				ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(tab);
				if (tagContents.get(tab)[1] == 1)
				{
					useImage.setImageResource(tagContents.get(tab)[3]);
				}
				else
				{
					useImage.setImageResource(tagContents.get(tab)[2]);
				}

			}

			FragmentTransaction transaction2 = fragmentManager.beginTransaction();

			transaction2.replace(R.id.replaceThisSilly, sermonNotesListFragment);
			transaction2.commit();

			SermonFragment.takingNote = false;

			photosShowing = false;

			infoShowing = false;
			podcastsShowing = false;
			sermonShowing = true;
		}
		
		// OPEN_PODCAST opens the media tab.
		if (getIntent().getAction() != null && getIntent().getAction().equals("com.brilerex.revivechurch.OPEN_PODCAST"))
		{
        	currentTab = "Media";
			
			for (int tab = 0; tab < tagContents.size(); tab++)
			{
				ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(tab);

				if (tagContents.get(tab)[1] == 3)
				{
					useImage.setImageResource(tagContents.get(tab)[3]);
				}
				else
				{
					useImage.setImageResource(tagContents.get(tab)[2]);
				}

			}

			FragmentTransaction transaction2 = fragmentManager.beginTransaction();


			transaction2.replace(R.id.replaceThisSilly, mediaFragment);
			transaction2.commit();

			photosShowing = false;

			sermonShowing = false;
			infoShowing = false;
			podcastsShowing = true;
		}
		// OPEN_CALENDAR opens the calendar list with the events icon highlighted.
		if (getIntent().getAction() != null && getIntent().getAction().equals("com.brilerex.revivechurch.OPEN_CALENDAR"))
		{
			for (int tab = 0; tab < tagContents.size(); tab++)
			{
				ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(tab);

				if (tagContents.get(tab)[1] == 8)
				{
					useImage.setImageResource(tagContents.get(tab)[3]);
				}
				else
				{
					useImage.setImageResource(tagContents.get(tab)[2]);
				}

			}

			FragmentTransaction transaction2 = fragmentManager.beginTransaction();

			transaction2.replace(R.id.replaceThisSilly, calendarListFragment);
			transaction2.commit();

			photosShowing = false;

			sermonShowing = false;
			infoShowing = true;
			podcastsShowing = false;
		}
		
		// OPEN_CONNECT goes straight to the picture flow; before API 23 the camera is launched
		// without the source dialog.
		if (getIntent().getAction() != null && getIntent().getAction().equals("com.brilerex.revivechurch.OPEN_CONNECT"))
		{
			try {
				isCamera = true;

				if (Build.VERSION.SDK_INT >= 23)
				{
					if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
						requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3 );
					}
					else
					{
						takePicture();
					}
				}
				else {

					// The capture intent is started only if some app can handle it.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					if (intent.resolveActivity(getPackageManager()) != null) {
						Uri fileUri = null;

						try {
							// The output file is shared through the app's FileProvider authority;
							// if creating the file fails, fileUri stays null and the camera gets a
							// null output.
							fileUri = FileProvider.getUriForFile(MainActivity.this,
									"com.brilerex.revivechurch.provider",
									createImageFileWith());
						} catch (IOException ex) {
							Log.e("TakePicture", ex.getMessage());
						}

						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						// Up to API 21 the Uri also goes into ClipData with read and write grant
						// flags, so the camera app is granted access to it.
						if (Build.VERSION.SDK_INT <= 21) {
							intent.setClipData(ClipData.newRawUri("", fileUri));
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						startActivityForResult(intent, 0);
					}
				}
			}
			catch (Exception e)
			{

			}

		}
	}

    // Facebook and photo services start only when their features are enabled; the other five
    // always start.
    public void startServices()
    {
        Log.v("Trying to start","Trying to starting services");
        // notFirstRun is static, so these services are started only once per process even if
        // the activity is recreated.
        if(!notFirstRun) {
            notFirstRun = true;
            Log.v("Starting", "STARTING SERVICES Move on from");
            startService(new Intent(getBaseContext(), PodcastService.class));
            startService(new Intent(getBaseContext(), CalendarService.class));
            startService(new Intent(getBaseContext(), LifeGroupService.class));
            startService(new Intent(getBaseContext(), PrayerAdminService.class));
            startService(new Intent(getBaseContext(), HashtagService.class));
            if (variables.hasFacebook) {
                startService(new Intent(getBaseContext(), FacebookService.class));
            }
            if (variables.hasPhotos) {
                startService(new Intent(getBaseContext(), PhotoService.class));
            }
        }
    }

    // Shows the picture source dialog; both choices start an activity for result with code 0, and
    // isCamera records which one was picked.
    private void takePicture()
    {
        // Logs a Flurry analytics event each time the dialog opens.
        FlurryAgent.logEvent("Viewed_Photos_Section");

        final AlertDialog.Builder alert;
        ContextThemeWrapper ctw;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ctw = new ContextThemeWrapper(MainActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            ctw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
        }
        alert = new AlertDialog.Builder(ctw);
        alert.setCancelable(true);
        alert.setTitle("Please Choose A Picture Source");
        alert.setMessage("Would you like to take a new picture with your camera or use a picture already saved to this device's photo gallery?");
        alert.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
                try {
                isCamera = true;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile  = null;
                Uri photoURI = null;
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        // createImageFileWith also sets mCurrentPhotoPath, which onActivityResult
                        // reads for a camera picture.
                        photoFile = createImageFileWith();
                        photoURI = FileProvider.getUriForFile(MainActivity.this,
                                "com.brilerex.revivechurch.provider",
                                photoFile);
                    } catch (IOException ex) {
                        Log.e("TakePicture",ex.getMessage());
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    if (Build.VERSION.SDK_INT <= 21) {
                        takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivityForResult(takePictureIntent, 0);
                }
                }
                catch(Exception e)
                {

                }
            }});

        alert.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Gallery picks are read from the returned intent's data, so mCurrentPhotoPath is not
            // used for them.
            isCamera = false;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                File photoFile  = null;
                Uri photoURI = null;
                if (intent.resolveActivity(getPackageManager()) != null) {
                    try {
                        photoFile = createImageFileWith();
                        photoURI = FileProvider.getUriForFile(MainActivity.this,
                                "com.brilerex.revivechurch.provider",
                                photoFile);
                    } catch (IOException ex) {
                        Log.e("TakePicture",ex.getMessage());
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    if (Build.VERSION.SDK_INT <= 21) {
                        intent.setClipData(ClipData.newRawUri("", photoURI));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                startActivityForResult(intent, 0);
                }
            }
        });
        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    // Creates an empty JPEG file in the public DCIM/Camera folder and remembers its path.
    private File createImageFileWith() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile appends a unique part to this prefix, so the name is JPEG_ plus
        // yyyyMMdd_HHmmss, an underscore, the unique part and .jpg, and two calls in the same
        // second still differ.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false when the folder already exists; the result is not needed.
        albumF.mkdirs();
        File image = File.createTempFile(imageFileName,".jpg",albumF);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }
    // Closes the sticker composer by sliding it down over 400 ms; onBackPressed calls it with a
    // null view.
    public void backFromStickersPressed(View view)
    {
        hashtagSectionIsOpen = false;
        final RelativeLayout rly = (RelativeLayout) findViewById(R.id.stickerPictureView);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                final float scale = getResources().getDisplayMetrics().density;
                RelativeLayout rly = (RelativeLayout) findViewById(R.id.stickerPictureView);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rly.getLayoutParams();
                // Top and bottom margins move together by up to Measuredheight, pushing the view
                // off the bottom without resizing it.
                lp.topMargin = (int) (Measuredheight*interpolatedTime);
                lp.bottomMargin = -(int) (Measuredheight*interpolatedTime);
                rly.setLayoutParams(lp);
                // At the end the margins are reset, the view hidden and the picture released,
                // ready for the next picture.
                if(interpolatedTime == 1)
                {
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                    rly.setVisibility(View.GONE);
                    ImageView iv = (ImageView) findViewById(R.id.stickerPicture);
                    iv.setImageBitmap(null);
                }
            }
        };
        a.setDuration(400); // in ms
        rly.startAnimation(a);
    }
    // Opens selectedMapWebsiteUrl with ACTION_VIEW.
    public void mapMapButtonPressed(View view)
    {
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedMapWebsiteUrl));
        startActivity(websiteIntent);
    }

    // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
    public void mapCallButtonPressed(View view)
    {
        Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+selectedMapCallNumber));
        startActivity(callIntent);
    }

    // Opens a mail composer addressed to selectedMapEmailAddress with a fixed subject.
    public void mapWebsiteButtonPressed(View view)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",selectedMapEmailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contacting About Small Groups");
        startActivity(emailIntent);
    }

    // Steps the notes zoom up by one, saves it and redraws the notes list; "0" becomes "1".
    public void zoomInNotesPressed(View view)
    {
        zoomLevel = (Integer.valueOf(Integer.parseInt(zoomLevel) + 1)).toString();
        SharedPreferences settings = getBaseContext().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("zoom",zoomLevel);
        editor.commit();
        sermonNotesListFragment.gotTwitterFeed();
    }

    // Steps the notes zoom down by one; "0" becomes "-1".
    public void zoomOutNotesPressed(View view)
    {
        zoomLevel = (Integer.valueOf(Integer.parseInt(zoomLevel)-1)).toString();
        SharedPreferences settings = getBaseContext().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("zoom",zoomLevel);
        editor.commit();
        sermonNotesListFragment.gotTwitterFeed();
    }

    // Notes actions are forwarded to the notes list; exceptions are ignored when it is not
    // attached.
    public void emailNotesPressed(View view)
    {
        try
        {
            sermonNotesListFragment.emailNotes();
        }
        catch (Exception e)
        { }
    }

    public void saveNotesPressed(View view)
    {
        try
        {
            sermonNotesListFragment.saveNotesToFile();
        }
        catch (Exception e)
        {
        }
    }
    // Returns to the home fragment and clears the section flags.
    public void backToHomePressed(View view)
    {
        showingLifeGroupView = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter,R.anim.hide_facebook);
        transaction.replace(R.id.replaceThisSilly,homeFragment);

        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = false;
        MainActivity.playingSermon = false;
    }

    public void backToSeriesFromDownloadsPressed(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
        transaction.replace(R.id.replaceThisSilly, mediaFragment);
        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = true;
        MainActivity.playingSermon = false;
    }

    // inDownloaded decides whether back goes to the online series list or the downloaded one.
    public void backToSeriesPressed(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
        if(!MainActivity.inDownloaded) {
            transaction.replace(R.id.replaceThisSilly, mediaFragment);
        }
        else
        {
            transaction.replace(R.id.replaceThisSilly, downloadedMediaFragment);
        }
        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = true;
        MainActivity.playingSermon = false;
    }

    // inDownloaded picks the online or the downloaded sermon list.
    public void backToSermonsFragmentPressed(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
        if(!MainActivity.inDownloaded) {
            transaction.replace(R.id.replaceThisSilly, mediaSermonsFragment);
        }
        else
        {
            transaction.replace(R.id.replaceThisSilly, downloadedMediaSermonsFragment);
        }
        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = true;
        MainActivity.playingSermon = false;
    }

    public void viewGivingPagePressed(View view)
    {
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://church.example/giving"));
        startActivity(websiteIntent);
    }

    // The try keeps a device with no messaging app from crashing.
    public void textToGivePressed(View view)
    {
        try
        {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:84321"));
            startActivity(smsIntent);
        }
        catch (Exception e)
        { }
    }

    // Opens the downloaded series list, or a dialog when nothing is downloaded.
    public void downloadsPressed(View view)
    {
        if(MainActivity.downloadSeriesBitmapArray == null || MainActivity.downloadSeriesBitmapArray.size() == 0) {
            ContextThemeWrapper ctw;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ctw = new ContextThemeWrapper(MainActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                ctw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
            alert.setCancelable(true);
            alert.setTitle("There are currently no sermons downloaded to this device.");
            alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.replaceThisSilly, downloadedMediaFragment);
            transaction.commit();
        }
    }
    public void showFlipperOne()
    {
        imageToFlip.setVisibility(View.VISIBLE);
    }

    public void showFlipperTwo()
    {
        imageToFlip2.setVisibility(View.VISIBLE);
    }

    // Shows the Facebook login fragment.
    public void PassThis(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
        transaction.commit();
    }

    // Shows the Twitter feed fragment.
    public void PassBack(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.replaceThisSilly, socialFragment);
        transaction.commit();
    }

    // Registers all receivers, finishes a Twitter login when launched from the OAuth callback, and
    // refreshes content more than two hours old.
    @Override
    public void onResume() {
        // System.gc is only a hint to the runtime.
        System.gc();
        super.onResume();
        isActive = true;

        intentFilter = new IntentFilter();
        intentFilter.addAction("TWITTER_RETRIEVED");
        registerReceiver(intentReceiver, intentFilter);

        // onNewIntent replaces the intent with an empty one, so this Uri is present only when the
        // activity was created from the callback; it is handled only while Facebook, media and
        // info are not showing.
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
                    thisImage.setImageResource(tagContents.get(i)[3]);
                } else {
                    thisImage.setImageResource(tagContents.get(i)[2]);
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

            // The verifier exchange runs off the main thread.
            new TwitterCallbackTask().execute(uri);
        }

        isResumed = true;

        // Every receiver registered here must be unregistered in onPause; unregistering one that
        // was never registered throws.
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

        // Connectivity changes drive networkStateReceiver.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);

        // Test if refresh is needed
        long elapsedTime = System.currentTimeMillis() - lastUpdate;

        Log.v("Elapsed Time", "Elapsed Time: " + String.valueOf(elapsedTime));

        // 7,200,000 ms is two hours.
        if (elapsedTime > 7200000) {
            ConnectivityManager cm = (ConnectivityManager) getBaseContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                connected = true;
            } else {
                connected = false;
            }

            // Online: the services restart and the content fragments are blanked so they reload;
            // each blank call fails quietly when its fragment has no views.
            if (connected) {
                waitingForConnection = false;
                notFirstRun = false;
                lastUpdate = System.currentTimeMillis();
                failedToRetrieveSermon = false;

                startService(new Intent(getBaseContext(), NewYouVersionService.class));

                startServices();

                try {
                    calendarListFragment.blankCalendar();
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
                // Offline: the timer restarts and networkStateReceiver runs the refresh on
                // reconnect.
                lastUpdate = System.currentTimeMillis();
                waitingForConnection = true;
            }
        } else if (failedToGetPodcasts) {
            // When no refresh is due, the podcast failure flag is just cleared.
            failedToGetPodcasts = false;
        }
    }

    // Starts a Flurry analytics session for the visible period; onStop ends it.
    @Override
    public void onStart() {
        super.onStart();
        new FlurryAgent.Builder().build(this, "FLURRY_API_KEY");
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

	// Saves the notes and unregisters every receiver registered in onResume.
	@Override
	public void onPause() {
		super.onPause();

		isActive = false;

		Log.v("On Pause Firing", "On Pause");

		//Saving the sermon notes to shared Prefs
		SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("mosaicCincyNotes", MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The file is cleared first so notes removed from notesMap do not stay stored.
		editor.clear();

		for(String key : SermonNotesListFragment.notesMap.keySet())
			editor.putString(key, SermonNotesListFragment.notesMap.get(key));

		// commit writes synchronously, so the notes are stored before pausing goes further.
		editor.commit();

		isResumed = false;

		// Same receivers as onResume, networkStateReceiver included.
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverFacebook);
		unregisterReceiver(intentReceiverVimeo);
		unregisterReceiver(intentReceiverRSS);
		unregisterReceiver(intentReceiverRSSImage);
		unregisterReceiver(intentReceiverVimeoImage);
		unregisterReceiver(intentReceiverPhoto);
		unregisterReceiver(intentReceiverSermon);
		unregisterReceiver(intentReceiverNoSermon);
		unregisterReceiver(intentReceiverFailedSermon);
		unregisterReceiver(intentReceiverSwipeRight);
		unregisterReceiver(intentReceiverSwipeLeft);
		unregisterReceiver(networkStateReceiver);
		unregisterReceiver(intentReceiverSermonChoice);
		unregisterReceiver(intentReceiverSermonSeriesChosen);
		unregisterReceiver(intentReceiverRenewFailed);
		unregisterReceiver(intentReceiverStartServices);
		unregisterReceiver(intentReceiverSermonDetails);
		unregisterReceiver(intentReceiverCalendarLoaded);
		unregisterReceiver(intentReceiverShowCalendar);
		unregisterReceiver(intentReceiverShowAudio);
		unregisterReceiver(intentReceiverShowInfo);
		unregisterReceiver(intentReceiverShowNotes);
		unregisterReceiver(intentReceiverClickedSermonObject);
		unregisterReceiver(intentReceiverSermonNotesList);
		unregisterReceiver(intentReceiverDownloadedSeriesChosen);
		unregisterReceiver(intentReceiverUpdateDownloadStatus);
		unregisterReceiver(intentReceiverDeletedFromDownloads);
		unregisterReceiver(intentReceiverConnectOpenedFromHome);
		unregisterReceiver(intentReceiverReadingOpenedFromHome);
		unregisterReceiver(intentReceiverNotesOpenedFromHome);
		unregisterReceiver(intentReceiverEventsOpenedFromHome);
		unregisterReceiver(intentReceiverLifeGroupsOpenedFromHome);
		unregisterReceiver(intentReceiverPhotosOpenedFromHome);
		unregisterReceiver(intentReceiverGivingOpenedFromHome);
		unregisterReceiver(intentReceiverMediaOpenedFromHome);
		unregisterReceiver(intentReceiverPrayerWallOpenedFromHome);
		unregisterReceiver(intentReceiverClickedPrayerObject);
		unregisterReceiver(intentReceiverPostNewPrayerReply);
		unregisterReceiver(intentReceiverPrayerButtonPressed);
		unregisterReceiver(intentReceiverPostNewPrayer);
		unregisterReceiver(intentReceiverPostNewReply);
		unregisterReceiver(intentReceiverLoadMorePrayers);
		unregisterReceiver(intentReceiverLoadedLifeGroupImage);
		unregisterReceiver(intentReceiverRequestNotesPermission);
		unregisterReceiver(intentReceiverRequestAudioPermission);
		unregisterReceiver(intentReceiverPlayMusic);
		unregisterReceiver(intentReceiverPauseMusic);
		unregisterReceiver(intentReceiverShowMiniPlayer);
		unregisterReceiver(intentReceiverHideMiniPlayer);
		unregisterReceiver(intentReceiverHideMiniPlayerFast);
		unregisterReceiver(intentReceiverUpdateMusicTimes);
		unregisterReceiver(intentReceiverScrubMusic);
		unregisterReceiver(intentReceiverFinishMusicScrub);
		unregisterReceiver(intentReceiverShowPlayer);

		System.gc();
	}

	// Switches the social tab to its Facebook half, login fragment or feed, then rotates
	// imageToFlip2 away and shows imageToFlip after 400 ms.
	public void facebookPressed(View view) {

		if (!flippingSocial) {
			flippingSocial = true;
			facebookShowing = true;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

			if (!variables.loggedIntoFacebook) {
				variables.loggingIntoFacebook = true;
				transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
				// Here the login screen keeps its Twitter button, unlike the photos tab path.
				FacebookLoginFragment.hideTwitterButton = false;
			} else {
				variables.loggingIntoFacebook = false;
				transaction.replace(R.id.replaceThisSilly, facebookFragment);
			}

			transaction.commit();

			imageToFlip.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.flippingImage2).startAnimation(flipBack);

					imageToFlip.postDelayed(new Runnable() {
						@Override
						public void run() {
							flippingSocial = false;
							imageToFlip.setVisibility(View.VISIBLE);
						}
					}, 400);

				}
			}, 400);
		}
	}

	// Starts the Twitter OAuth login: shows a spinner and fetches the request token on
	// TwitterLoginTask's thread.
	public void twitterLoginPressed(View view) {

		authenticatingTwitter = true;
		// Built at each login, not at class load, so that Variables.url sees this run's server setting
		httpOauthProvider = new DefaultOAuthProvider(Variables.url("https://api.twitter.com/oauth/request_token"),
				Variables.url("https://api.twitter.com/oauth/access_token"), Variables.url("https://api.twitter.com/oauth/authorize"));

		final ImageView twitterBackground = (ImageView) findViewById(R.id.twitterLoginProgressBackground);
		final ProgressBar twitterSpinner = (ProgressBar) findViewById(R.id.loadingTwitterLoginSpinner);

		twitterBackground.setVisibility(View.VISIBLE);
		twitterSpinner.setVisibility(View.VISIBLE);

		new TwitterLoginTask().execute(view);
	}

	// The new intent is stored and then replaced by an empty one, so getIntent().getData() is null
	// in the following onResume and no callback is processed twice.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setIntent(new Intent());
	}

	// Switches the social tab to its Twitter half, the mirror of facebookPressed.
	public void twitterPressed(View view) {

		if (!flippingSocial) {

			flippingSocial = true;
			facebookShowing = false;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);

			variables.loggingIntoFacebook = false;

			if (hasLoggedIntoTwitter) {
				transaction.replace(R.id.replaceThisSilly, socialFragment);
			} else {
				transaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
			}

			transaction.commit();

			imageToFlip2.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.flippingImage).startAnimation(flip);

					imageToFlip2.postDelayed(new Runnable() {
						@Override
						public void run() {
							flippingSocial = false;
							imageToFlip2.setVisibility(View.VISIBLE);
						}
					}, 400);

				}
			}, 400);
		}
	}

	// Shows the Facebook login fragment and marks a login in progress.
	public void logTest(View view) {
		variables.loggingIntoFacebook = true;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
		transaction.commit();
	}

	public void playPodcast(View view) {
		mediaFragment.playPressed();
	}

	public void backToSermonDetailsPressed(View view) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
		transaction.replace(R.id.replaceThisSilly, mediaSermonDetails);
		transaction.commit();

		photosShowing = false;
		sermonShowing = false;
		infoShowing = false;
		podcastsShowing = true;
		playingSermon = false;
	}

	// Opens the full player with the media icon (id 3) highlighted, setting sameSong first.
	public void showMediaPlayer(View view) {

		try {
			sameSong = true;

			LinearLayout tabBarHolder = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

			for (int i = 0; i < tagContents.size(); i++) {
				ImageView imageView = (ImageView) tabBarHolder.findViewWithTag(i);

				if (tagContents.get(i)[1] == 3)
					imageView.setImageResource(tagContents.get(i)[3]);
				else
					imageView.setImageResource(tagContents.get(i)[2]);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			transaction.replace(R.id.replaceThisSilly, mediaPlayerFragment);
			transaction.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Slides the mini player in over 400 ms by animating its bottom margin.
	public void showMiniPlayer() {
		showingMiniPlayer = true;
		((ImageView) findViewById(R.id.playPauseMiniPlayer)).setImageResource(R.drawable.audio_pause_button_white);

		final RelativeLayout miniPlayer = (RelativeLayout) findViewById(R.id.miniPlayer);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				float scale = getResources().getDisplayMetrics().density;

				int playerHeight = isTablet ? 70 : 60;

				// Slides the bottom margin up from -10dp to the player height
				View v = findViewById(R.id.miniPlayer);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// At density 2.0 on a phone the margin runs from 0 - 20 = -20 px to 120 - 20 = 100
				// px; on a tablet it ends at 140 - 20 = 120 px.
				lp.bottomMargin = (int)((int)(playerHeight * scale) * interpolatedTime) - (int)(10 * scale);
				v.setLayoutParams(lp);
			}
		};

		a.setDuration(400);
		miniPlayer.startAnimation(a);
	}

	public void hideMiniPlayer() {

		// Cleared at once, before the 400 ms slide finishes.
		showingMiniPlayer = false;

		final RelativeLayout miniPlayer = (RelativeLayout) findViewById(R.id.miniPlayer);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				float scale = getResources().getDisplayMetrics().density;

				int playerHeight = 50;
				if (isTablet) playerHeight = 60;

				View v = findViewById(R.id.miniPlayer);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// At density 2.0 on a phone the margin goes from 100px down to 100 - 120 = -20px,
				// ending at the same -10dp that hideMiniPlayerFastAction sets directly. This base
				// height (50/60) is showMiniPlayer's (60/70) less its 10dp, so the start value is
				// where showMiniPlayer left off.
				lp.bottomMargin = (int)(playerHeight * scale) - (int)((int)((playerHeight + 10) * scale) *
						interpolatedTime);
				v.setLayoutParams(lp);
			}
		};

		a.setDuration(400);
		miniPlayer.startAnimation(a);
	}

	// Jumps straight to the hidden margin, without animation.
	public void hideMiniPlayerFastAction() {
		float scale = this.getResources().getDisplayMetrics().density;
		View miniPlayer = MainActivity.this.findViewById(R.id.miniPlayer);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) miniPlayer.getLayoutParams();
		lp.bottomMargin = (int) (-10 * scale);
		miniPlayer.setLayoutParams(lp);
	}

	// Stops playback: the flag is cleared, the mini player slides away and the service stops.
	public void killPlayer(View view) {
		playingMusic = false;
		hideMiniPlayer();
		stopService(new Intent(getBaseContext(), MediaPlayerService.class));
	}

	// Toggles playback through broadcasts that this activity's PAUSE_MUSIC and PLAY_MUSIC
	// receivers handle; pausing also stores the current position as the paused time.
	public void pausePlayMiniPlayer(View view) {
		ImageView imageView = (ImageView) findViewById(R.id.playPauseMiniPlayer);
		Intent intent = new Intent();

		if (playingMusic) {
			musicPlayerPausedTime = musicPlayerCurrentTime;
			playingMusic = false;
			imageView.setImageResource(R.drawable.audio_play_button_white);
			intent.setAction("PAUSE_MUSIC");
		} else {
			sameSong = true;
			playingMusic = true;
			imageView.setImageResource(R.drawable.audio_pause_button_white);
			intent.setAction("PLAY_MUSIC");
		}

		MainActivity.getContext().sendBroadcast(intent);
	}

	public void playPressed(View view) {
		mediaPlayerFragment.playPressedMusic();
	}

	// Jumps back 15 seconds, clamped at zero: from 10,000 ms the result would be -5,000 and
	// becomes 0.
	public void rewindPressed(View view) {
		jumpedTimes = true;

		musicPlayerCurrentTime -= 1000 * 15;
		if (musicPlayerCurrentTime < 0)
			musicPlayerCurrentTime = 0;
		musicPlayerPausedTime = musicPlayerCurrentTime;

		MediaPlayerService.jumpTo();
	}

	// Jumps forward 30 seconds; both times are updated before MediaPlayerService.jumpTo is called.
	public void fastForwardPressed(View view) {
		jumpedTimes = true;

		musicPlayerCurrentTime += 1000 * 30;
		if (musicPlayerCurrentTime < 0)
			musicPlayerCurrentTime = 0;
		musicPlayerPausedTime = musicPlayerCurrentTime;

		MediaPlayerService.jumpTo();
	}

	// Opens the prayer builder unless the device is banned or the wall has not loaded yet.
	public void createPrayerPressed(View view) {

		if (MainActivity.bannedPrayerDevice) {

			ContextThemeWrapper ctw;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			else
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

			AlertDialog.Builder popUp = new AlertDialog.Builder(ctw);
			popUp.setCancelable(true);
			popUp.setTitle("You Cannot Post");
			popUp.setMessage("Your device has been flagged so you cannot post prayer requests. If you believe this was an error then please contact church staff.");
			popUp.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			popUp.create().show();

			return;

		}

		if (prayerResults == null || prayerResults.size() == 0) {

			ContextThemeWrapper ctw;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			else
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

			AlertDialog.Builder popUp = new AlertDialog.Builder(ctw);
			popUp.setCancelable(true);
			popUp.setTitle("Still Loading Prayers");
			popUp.setMessage("Please wait until the prayer wall has loaded before posting a request or praise.");
			popUp.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			popUp.create().show();

			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.replaceThisSilly, buildingPrayerFragment);
		transaction.commit();

		photosShowing = false;
		sermonShowing = false;
		infoShowing = false;
		podcastsShowing = false;
		playingSermon = false;
	}

	public void backToPrayerWallPressed(View view) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
		transaction.replace(R.id.replaceThisSilly, prayerFragment);
		transaction.commit();

		photosShowing = false;
		sermonShowing = false;
		infoShowing = false;
		podcastsShowing = false;
		playingSermon = false;
	}

	// Reloads the prayer wall from the start; failures are ignored when the fragment is not
	// attached.
	public void reloadPrayersPressed(View view) {
		try {
			loadedAllPrayers = false;
			prayerFragment.reloadPrayers();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

	}

	// Reads the media store ORIENTATION column for a picture Uri; returns -1 unless the query
	// yields exactly one row.
	public static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		if (cursor.getCount() != 1) {
			return -1;
		}

		cursor.moveToFirst();
		return cursor.getInt(0);
	}

    // Rotates the picture according to its orientation data and works out whether it is landscape
    public Bitmap handlePictureRotation(Bitmap b) throws IOException
    {
        // Get some exif data if it applies

        ExifInterface exif = new ExifInterface(imageUri.getPath());
        // The EXIF data is read from the Uri's path, which names a file only for file Uris such as
        // the camera's.
        Log.v("Here", "Here is our image orientation: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION));

        landscapePicture = false;       // Reset before detecting the orientation
        Matrix matrix = new Matrix();   // Pseudo Matrix

        try {
            // Get orientation

            Log.v("Orientation", "Secondary Orientation Method: " + getOrientation(MainActivity.this, imageUri));

            // Gallery pictures: a first landscape guess from the media store orientation, replaced
            // by the width check below.
            if (!isCamera)      // If the image doesn't come from the camera
            {
                int orientation = getOrientation(MainActivity.this, imageUri);
                if (orientation == 270) {                                   // If orientation is 270 degrees
                    landscapePicture = false;
                } else if (orientation == 180) {                     // If orientation is 180 degrees
                    landscapePicture = true;
                } else if (orientation == 90) {                      // If orientation is 90 degrees
                    landscapePicture = false;
                } else if (orientation == 0) {                       // If orientation is 0 degrees
                    landscapePicture = true;
                } else {
                    landscapePicture = false;
                }
            }

            // A gallery picture with a non-zero orientation is rotated by that many degrees.
            if ((!(getOrientation(MainActivity.this, imageUri) == 0)) && (!isCamera))               // If the picked image has a rotation
            {
                matrix.setRotate(getOrientation(MainActivity.this, imageUri));                      // Set the pseudo matrix with the rotation
            }

            // The image is landscape if it is wider than tall and not rotated by 90 or 270 degrees

            if (!isCamera) {
                // Worked example: a 2000 by 1500 bitmap with orientation 0 is landscape and not
                // rotated; the same bitmap with orientation 90 is rotated and counts as portrait.
                if ((b.getWidth() > b.getHeight()) && ((!(getOrientation(MainActivity.this, imageUri) == 90)) && (!(getOrientation(MainActivity.this, imageUri) == 270)))) {
                    landscapePicture = true;
                } else {
                    landscapePicture = false;
                }
            }

        } catch (Exception ex) {

        }

        // Camera pictures: landscape when wider than tall, then the EXIF orientation picks the
        // transform; a missing orientation tag makes parseInt throw to the caller.
        if (isCamera)                       // The image came from the camera
        {
            if (b.getWidth() > b.getHeight()) landscapePicture = true;          // If wider than tall

            switch (Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
            {
                case  ExifInterface.ORIENTATION_NORMAL:
                    return b;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 1");
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                // A 90 or 270 tag forces landscapePicture false, since a wider-than-tall stored
                // image with this tag shows upright as taller than wide.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 2 (THIS FIRES FOR PORTRAIT???)");
                    landscapePicture = false;
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 3");
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 4 (THIS FIRES FOR PORTRAIT???)");
                    landscapePicture = false;
                    break;
                default:
                    return b;
            }
        }

        // Applies the matrix to the whole bitmap with filtering; an identity matrix gives an
        // unrotated copy.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

    }

    /* onActivityResult()
     *
     * Shows the picked or captured picture and builds the strip of hashtag stickers.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only successful results with request code 0 are handled; a cancelled pick leaves the
        // composer as it was.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:

                    try {

                        // Marks the composer open so the back key closes it.
                        hashtagSectionIsOpen = true;

                        if (!isCamera)
                        {
                            Uri selectedImage;
                            if (imageReturnedIntent != null) {
                                selectedImage = imageReturnedIntent.getData();
                            } else {
                                selectedImage = null;
                            }
                            imageUri = selectedImage;
                        } else {
                            // A camera picture is read back from the file named by
                            // createImageFileWith.
                            imageUri = Uri.parse(mCurrentPhotoPath);
                        }

                        shareImageHashtagString = "";

                        float dip_to_pix_multi = this.getResources().getDisplayMetrics().density;

                        final RelativeLayout stickerPictureView = (RelativeLayout) findViewById(R.id.stickerPictureView);
                        stickerPictureView.setVisibility(View.VISIBLE);

                        Log.v("Check", "This is image 1: " + imageUri);

                        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.pictureContainerToShare);

                        // Remove stickers added to the picture before
                        for (int nodegs = rl2.getChildCount() - 1; nodegs >= 0; nodegs--) {
                            View node = rl2.getChildAt(nodegs);
                            Log.v("Check", "Our Child ID is: " + node.getId());
                            // Sticker views get ids from 100001 up, so this range removes only
                            // stickers placed on the previous picture.
                            if (node.getId() > 99999 && node.getId() < 999999) {
                                rl2.removeView(node);
                            }
                        }

                        // Loads the full-size picture through the content resolver.
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                        Log.v("Check", "This is image 2: " + imageUri);

                        // Halves both dimensions with integer division: 4000 by 3000 becomes 2000
                        // by 1500.
                        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 2 / 4, 2 * bmp.getHeight() / 4, false);

                        // Rotation is worked out for camera pictures, and for gallery pictures up
                        // to API 21.
                        if (isCamera || (Build.VERSION.SDK_INT <= 21)) {
                            Log.v("Check", "This is image 3: " + imageUri);
                            bmp = handlePictureRotation(bmp);
                        }

                        ImageView pictureExample = (ImageView) findViewById(R.id.pictureExample);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pictureExample.getLayoutParams();

                        // Portrait pictures get a 180 by 101 dp preview, landscape ones 120 by 68
                        // dp; at density 2.0 that is 360 by 202 or 240 by 136 px.
                        if (!landscapePicture) {
                            lp.width = (int) (180 * dip_to_pix_multi);
                            lp.height = (int) (101 * dip_to_pix_multi);
                        } else {
                            lp.width = (int) (120 * dip_to_pix_multi);
                            lp.height = (int) (68 * dip_to_pix_multi);
                        }

                        pictureExample.setLayoutParams(lp);

                        final RelativeLayout tutorialOne = (RelativeLayout) findViewById(R.id.tutorialOne);
                        final RelativeLayout tutorialTwo = (RelativeLayout) findViewById(R.id.tutorialTwo);
                        RelativeLayout tutorialThree = (RelativeLayout) findViewById(R.id.tutorialThree);

                        // Each new picture restarts the tutorial at step one.
                        tutorialTwo.setVisibility(View.GONE);
                        tutorialThree.setVisibility(View.GONE);

                        tutorialOne.setVisibility(View.VISIBLE);

                        final ImageView stickerPicture = (ImageView) findViewById(R.id.stickerPicture);

                        if (!landscapePicture) {
                            Log.v("is", "Sticker isn't Landscape");
                            stickerPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            stickerPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        stickerPicture.setImageBitmap(bmp);  //Here is where our image is set in the main layout

                        RelativeLayout bottomContent = (RelativeLayout) findViewById(R.id.bottomContent);
                        // The sticker strip is rebuilt from scratch for every picture.
                        bottomContent.removeAllViews();
                        sv = new HorizontalScrollView(this);

                        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        sv.setBackgroundColor(Color.WHITE);

                        sv.setHorizontalScrollBarEnabled(false);

                        // Each sticker cell is 150 by 90 dp, and the row is as wide as all cells:
                        // six stickers at density 2.0 give 6 * 300 = 1800 px.
                        final int width = (int) (150 * dip_to_pix_multi);
                        final int height = (int) (90 * dip_to_pix_multi);

                        LinearLayout ll = new LinearLayout(getBaseContext());
                        ll.setLayoutParams(new ViewGroup.LayoutParams((int) (HashtagService.names.size() * (150 * dip_to_pix_multi)), height));
                        ll.setBackgroundColor(Color.WHITE);
                        ll.setOrientation(LinearLayout.HORIZONTAL);

                        sv.addView(ll);

                        hashtagTag = 0;

                        for (int i = 0; i < HashtagService.names.size(); i++) {
                            final RelativeLayout rl = new RelativeLayout(MainActivity.this);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

                            // Alternating gray backgrounds separate neighbouring cells.
                            if (i % 2 == 0) {
                                rl.setBackgroundColor(Color.parseColor("#d3d3d3"));
                            } else {
                                rl.setBackgroundColor(Color.parseColor("#e3e3e3"));
                            }
                            // The click handler recovers the sticker index as the cell id minus
                            // 10000.
                            rl.setId(10000 + i);

                            /*
                             * EVENT TO HANDLE HASHTAG SELECTION
                             */

                            rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int idNumber = v.getId() - 10000;

                                    final RelativeLayout tutorialOne, tutorialTwo, tutorialThree;
                                    tutorialOne = (RelativeLayout) findViewById(R.id.tutorialOne);
                                    tutorialTwo = (RelativeLayout) findViewById(R.id.tutorialTwo);
                                    tutorialThree = (RelativeLayout) findViewById(R.id.tutorialThree);

                                    // While tutorial step two or three is showing, taps on cells
                                    // are ignored until the sticker is moved or the tutorial
                                    // ended.
                                    if ((tutorialTwo.getVisibility() == View.VISIBLE) || (tutorialThree.getVisibility() == View.VISIBLE)) {

                                    } else {
                                        hashtagTag++;

                                        tutorialOne.setVisibility(View.GONE);
                                        tutorialTwo.setVisibility(View.VISIBLE);

                                        final float dip_to_pix_multi = MainActivity.this.getResources().getDisplayMetrics().density;

                                        RelativeLayout rl = (RelativeLayout) findViewById(R.id.pictureContainerToShare);

                                        RelativeLayout.LayoutParams rlp;

                                        ImageView hashtagedImage = new ImageView(getBaseContext());
                                        // hashtagTag was just increased, so ids run 100001, 100002
                                        // and so on.
                                        hashtagedImage.setId(100000 + hashtagTag);
                                        hashtagedImage.setImageBitmap((Bitmap) HashtagService.bitmaps.get(idNumber));

                                        if (!landscapePicture) {
                                            rlp = new RelativeLayout.LayoutParams((int) (180 * dip_to_pix_multi), (int) (101 * dip_to_pix_multi)); //Stuff to go into
                                            // Centres the sticker: half the container size minus
                                            // half the sticker size (90 of 180 dp wide, 50 of
                                            // about 101 dp high).
                                            hashtagedImage.setX((rl.getWidth() / 2) - (90 * dip_to_pix_multi));
                                            hashtagedImage.setY((rl.getHeight() / 2) - (50 * dip_to_pix_multi));
                                        } else {
                                            rlp = new RelativeLayout.LayoutParams((int) (120 * dip_to_pix_multi), (int) (68 * dip_to_pix_multi)); //Stuff to go into
                                            hashtagedImage.setX((rl.getWidth() / 2) - (60 * dip_to_pix_multi));
                                            hashtagedImage.setY((rl.getHeight() / 2) - (34 * dip_to_pix_multi));
                                        }

                                        // MyScaleGestures receives all touches on the placed
                                        // sticker.
                                        hashtagedImage.setOnTouchListener(new MyScaleGestures(getBaseContext()));

                                        ImageView pictureExample = (ImageView) findViewById(R.id.pictureExample);

                                        pictureExample.setImageBitmap((Bitmap) HashtagService.bitmaps.get(idNumber));

                                        // A hashtag goes into the share text only if the text does
                                        // not already contain it.
                                        if (!shareImageHashtagString.contains(HashtagService.hashtags.get(idNumber).toString())) {

                                            if (shareImageHashtagString.length() == 0) {
                                                shareImageHashtagString = HashtagService.hashtags.get(idNumber).toString();
                                            } else {
                                                shareImageHashtagString = shareImageHashtagString + " " + HashtagService.hashtags.get(idNumber).toString();
                                            }

                                        }

                                        rl.addView(hashtagedImage, rlp);
                                    }
                                }
                            });

                            ll.addView(rl, params);

                            final TextView label = new TextView(MainActivity.this);

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, (int) (30 * dip_to_pix_multi));
                            label.setGravity(Gravity.CENTER_HORIZONTAL);
                            // Every label uses id 9999, which the spinner below uses as its BELOW
                            // anchor inside the same cell.
                            label.setId(9999);
                            label.setTextColor(Color.BLACK);
                            label.setText(HashtagService.names.get(i).toString());
                            params2.setMargins(0, (int) (5 * dip_to_pix_multi), 0, 0);
                            rl.addView(label, params2);

                            final ImageView image = new ImageView(MainActivity.this);
                            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (110 * dip_to_pix_multi), (int) (62 * dip_to_pix_multi));
                            // Id 5000 plus index lets the GOT_STICKER_IMAGE receiver find this
                            // view.
                            image.setId(5000 + i);
                            params3.setMargins((int) (20 * dip_to_pix_multi), (int) (25 * dip_to_pix_multi), (int) (20 * dip_to_pix_multi), 0);
                            image.setImageBitmap((Bitmap) HashtagService.bitmaps.get(i));
                            image.setAdjustViewBounds(true);
                            image.setScaleType(ImageView.ScaleType.FIT_XY);

                            // Stickers after the first whose loadedSticker entry is "NO" are
                            // dimmed to 0.1 opacity and get a spinner with id 6000 plus index.
                            if (HashtagService.loadedSticker.get(i).equals("NO") && i > 0) {
                                if (Build.VERSION.SDK_INT >= 13) {
                                    image.setAlpha((float) 0.1);
                                } else {
                                    image.setAlpha(100);
                                }
                            }

                            rl.addView(image, params3);

                            // Show a spinner while the sticker is still loading
                            if (HashtagService.loadedSticker.get(i).equals("NO") && i > 0) {
                                Context context;

                                if (Build.VERSION.SDK_INT >= 11) {
                                    context = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                                } else {
                                    context = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
                                }
                                ProgressBar progress = new ProgressBar(context);
                                progress.setId(6000 + i);
                                int progressSize = (int) (30 * dip_to_pix_multi);
                                RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(progressSize, progressSize);
                                clp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                clp.addRule(RelativeLayout.BELOW, 9999);
                                clp.setMargins(0, (int) (5 * dip_to_pix_multi), 0, 0);
                                rl.addView(progress, clp);
                            }

                        }

                        bottomContent.addView(sv);

                        // An unloaded first sticker starts HashtagImageService.
                        if (HashtagService.loadedSticker.get(0).equals("NO")) {
                            Intent intent = new Intent(getBaseContext(), HashtagImageService.class);
                            startService(intent);
                        }

                    } catch (Exception e) {
                        Log.v("Here", "Here is our image exception?: " + e.toString());
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    // Hides the last tutorial step.
    public void endTutorial(View view) {

        try {
            RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialThree);
            tutorial.setVisibility(View.GONE);
        } catch (Exception ex) {

        }

    }

    /*
     * addImageToGallery()
     *
     * Registers the JPEG file at filePath in the media store
     */

    public static Uri addImageToGallery(final String filePath, final Context context) {

        // Stores the current time as date taken along with the MIME type and file path; returns
        // the Uri of the new row.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // Snapshots the picture with its stickers, saves it as a JPEG and offers it to a share chooser
    // with the hashtags as text.
    public void shareHashtagPressed(View v) {
        RelativeLayout pic = (RelativeLayout)findViewById(R.id.pictureContainerToShare);

        Bitmap mBitmap = getBitmapFromView(pic);

        // A copy is written to a ChurchApp_Pics folder on external storage; write errors are
        // ignored and sharing goes on.
        File sd = Environment.getExternalStorageDirectory();
        File location = new File(sd.getAbsolutePath() + "/ChurchApp_Pics/");

        location.mkdirs();

        File file = new File(location, "churchappimage_" + System.currentTimeMillis() + ".jpg");

        try {
            try {
            FileOutputStream out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            } catch (IOException e) {}

            // The shared Uri comes from a separate media store insert of the same bitmap; if that
            // insert returns null, Uri.parse throws and the outer catch ends the share quietly.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "ChurchAppImage", null));

            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            imageIntent.setType("image/jpeg");
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            imageIntent.putExtra(Intent.EXTRA_TEXT, shareImageHashtagString);
            startActivity(Intent.createChooser(imageIntent, "Share with..."));
        }catch(Exception ex)
        {

        }
    }

    // Draws a view into a new ARGB_8888 bitmap of the same size; the view must be laid out, since
    // a zero width or height makes createBitmap throw.
    public static Bitmap getBitmapFromView(RelativeLayout view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
        {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }
        else
        {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    // Frees the media player and drops drawables across the whole view tree so their bitmaps can
    // be collected.
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("On Destroy Fired", "On Destroy Main");

        mediaFragment.destroyMediaPlayer();

        nullViewDrawablesRecursive(m_contentView);

        m_contentView = null;

        System.gc();

    }

    // Depth-first, children before their parent. A leaf fails the ViewGroup cast; the exception is
    // caught and its own drawable is still cleared.
    private void nullViewDrawablesRecursive(View view){
        if(view!=null){
            try {
                ViewGroup viewGroup = ((ViewGroup) view);
                if (viewGroup != null) {
                    int childCount = viewGroup.getChildCount();
                    for (int index = 0; index < childCount; index++) {
                        View child = viewGroup.getChildAt(index);
                        nullViewDrawablesRecursive(child);
                    }
                }
            }catch(Exception ex)
            {

            }
            nullViewDrawable(view);
        }
    }

    @SuppressWarnings("deprecation")
    private void nullViewDrawable(View view)
    {

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        boolean isOnJBOrLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
        try {
            if (isOnJBOrLater)
                view.setBackground(null);
            else
                view.setBackgroundDrawable(null);
        }catch(Exception ex)
        {

        }
        // The ImageView cast throws for other views, so only image views lose their image
        // drawable.
        try {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            if (isOnJBOrLater)
                imageView.setBackground(null);
            else
                imageView.setBackgroundDrawable(null);
        }catch(Exception ex)
        {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    // Opens a GET connection that follows redirects and returns its stream only for HTTP 200; any
    // other status returns null, and a connection failure becomes an IOException.
    private InputStream OpenHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
        return in;
    }

    // Runs on DownloadImageTask's thread: decodes one picture and appends {url, bitmap} to
    // bitmapArray, with a null bitmap when the download or decode failed.
    private Object[] DownloadImage(String URL)
    {
        Bitmap bitmap = null;

        try{
            InputStream in = OpenHttpConnection(URL);
            // decodeStream returns null for a null stream, which is what a non-200 response
            // yields.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e1) {
            Log.d("NetworkingActivity",e1.getLocalizedMessage());
        } catch(Exception ex)
        {
            Log.v("Other Exception type for photos","Catch?");
        }

        Object [] values = new Object[2];

        values[0] = URL;
        values[1] = bitmap;

        bitmapArray.add(values);

        Bitmap testBMP = (Bitmap)values[1];

        facebookFeedImageCount--;

        if((facebookFeedImageCount == 0) && (facebookShowing && socialShowing))
        {
            // The fragment must be redrawn on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    facebookFragment.gotFacebookFeed();
                }
            });
        }

        return values;
    }

    // Same connection rules as OpenHttpConnection, used for album photos.
    private InputStream OpenPhotoHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
        return in;
    }

    // Runs on DownloadPhotoTask's thread: decodes one photo and appends {url, bitmap} to
    // bitmapPhotoArray.
    private Object[] DownloadPhoto(String URL)
    {
        Bitmap bitmap = null;

        try{
            InputStream in = OpenPhotoHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in);
            // The stream is null when the server did not answer with 200
            if (in != null) {
                in.close();
            }
        } catch (IOException e1) {
            Log.d("NetworkingActivity",e1.getLocalizedMessage());
        }

        Object [] values = new Object[2];

        values[0] = URL;
        values[1] = bitmap;

        bitmapPhotoArray.add(values);

        Bitmap testBMP = (Bitmap)values[1];

        facebookAlbumImageCount--;

        // Refreshes the photo fragment on the main thread while the photos tab is showing.
        if((facebookAlbumImageCount == 0) && (photosShowing))
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    photoFragment.refreshPhotos();
                }
            });
        }

        return values;
    }
    // Runs instead of recreation only for changes the manifest declares as handled. The splash is
    // cleared while any section shows, otherwise replaced by the one for the new orientation.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("Memory Usage", "Total Memory: " + Runtime.getRuntime().totalMemory()
                + "  Allocated Memory: " +
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
                + "   Native Allocated Memory: " + Debug.getNativeHeapAllocatedSize());

        if(facebookShowing || socialShowing || photosShowing || sermonShowing || podcastsShowing || infoShowing)
        {
            Log.v("Not Flipping", "Not Flipping Default");
            ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
            defaultImage.setImageDrawable(null);
            // Drops the splash bitmap and hints a collection.
            System.gc();
        }
        else
        {
            if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
                defaultImage.setImageDrawable(null);
                System.gc();
                defaultImage.setImageResource(R.drawable.android_splash);
            }
            else
            {
                ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
                defaultImage.setImageDrawable(null);
                System.gc();
                defaultImage.setImageResource(R.drawable.lakota_android_splash_landscape);
            }
        }

    }


	/////////////•••••••••••••••••••••••••••••••••••••••••••Main Screen Methods
	@Override
	public void onBackPressed(){
		// Back goes first to sermon note editing, then the sticker composer, then notes list
		// editing, then to each content fragment in turn.
		if(sermonShowing&&SermonFragment.takingNote){
			sermonFragment.backIntercepted();
		}else if(hashtagSectionIsOpen){
			backFromStickersPressed(null);
		}else if(sermonShowing&&SermonNotesListFragment.takingNote){
			Log.v("Intercepting Sermon LIST Back","INTERCEPTION!");
			sermonNotesListFragment.backIntercepted();
		}else{
			// a fragment that isn't showing throws; if none of them took the back press, offer to exit
			int notHandled=0;
			// notHandled counts the fragments whose backIntercepted call threw.
			try{
				mediaSermonDetails.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				mediaSermonsFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				downloadedMediaFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				downloadedMediaSermonsFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				lifeGroupFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				prayerRepliesFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				buildingPrayerFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				buildingPrayerReplyFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				prayerFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				mediaPlayerFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			// Ten calls in total, so more than nine means every one threw and nothing took the
			// press.
			if(notHandled>9){
				ContextThemeWrapper wrapper;
				if(Build.VERSION.SDK_INT>=11){
					wrapper=new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				}else{
					wrapper=new ContextThemeWrapper(this,android.R.style.Theme_Light_NoTitleBar);
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(wrapper);
				builder.setCancelable(true);
				builder.setTitle("Exit this application?");
				builder.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sermonShowing=false;
						playingSermon=false;
						((ImageView)findViewById(R.id.defaultImage)).setImageDrawable(null);
						// The notes are saved before finish, as onPause would.
						SharedPreferences.Editor editor=getBaseContext().getSharedPreferences("mosaicCincyNotes",MODE_PRIVATE).edit();
						for(String key:SermonNotesListFragment.notesMap.keySet()){
							editor.putString(key,SermonNotesListFragment.notesMap.get(key));
						}
						editor.commit();
						finish();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	// Shares the chosen sermon's video link, or its audio link when the video is "N/A".
	public void sharePressed(View v){
		Intent sendIntent=new Intent(Intent.ACTION_SEND);
		String sharedNote="Here's a message I like from Revive Church: ";
		if(chosenSermonVideo.equals("N/A")){
			sharedNote+=chosenSermonAudio;
		}else{
			sharedNote+=chosenSermonVideo;
		}
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Revive Church Sermon: "+chosenSermonTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT,sharedNote);
		startActivity(Intent.createChooser(sendIntent,"Share message with..."));
	}


	public  boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void PassThisUp(View v){

	}

	// Request codes: 1 is storage for sermon downloads, 2 storage for notes, 3 storage before the
	// picture source dialog.
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		Log.v("Anything","Are we firing permissions?: Request Code: "+requestCode);
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					mediaSermonDetails.gotDownloadPermission();
				} else {
					//you can't download sermon if you don't let us access your SD Card.  Sorry
				}
				return;
			}
			case 2:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sermonNotesListFragment.gotNotesPermission();
				}

				return;
			}
			case 3:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takePicture();
				}


			}
		}
	}
	private class MyLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location loc) {

			if (loc != null) {
				latitude=loc.getLatitude();
				longitude=loc.getLongitude();
				gotAddress=true;

			}
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String status, int statusCode, Bundle extras) { }

	}


	// Fetches a request token off the main thread and opens the authorization page in a browser;
	// failures are ignored.
	private class TwitterLoginTask extends AsyncTask<View,String,String> {

		protected String doInBackground(View ... views){
			try {
				String authUrl = httpOauthProvider.retrieveRequestToken(httpOauthConsumer, CALLBACKURL);
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
				// NEW_TASK is needed because the page is started from the base context rather than
				// the activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getBaseContext().startActivity(intent);
			}catch(Exception e){
			}
			return  "Random String";
		}
	}
	// Exchanges the verifier from the callback Uri for an access token and stores it.
	private class TwitterCallbackTask extends AsyncTask<Uri,String,String> {

		protected String doInBackground(Uri ... uris){
			Uri uri=uris[0];
			String oauth_verifier=uri.getQueryParameter("oauth_verifier");
			try {
				httpOauthProvider.retrieveAccessToken(httpOauthConsumer, oauth_verifier);
				String userKey = httpOauthConsumer.getToken();
				String userSecret = httpOauthConsumer.getTokenSecret();

				SharedPreferences sharedPref=getBaseContext().getSharedPreferences("painesvillePrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedPref.edit();

				// Saved under the keys onCreate reads at startup, so the login survives restarts.
				editor.putString("user_key",userKey);
				editor.putString("user_secret",userSecret);
				editor.commit();

				twitterUserKey= userKey;
				twitterUserSecret= userSecret;
				hasLoggedIntoTwitter=true;
				// The Twitter feed service starts as soon as the tokens are stored.
				startService(new Intent(getBaseContext(),TwitterService.class));


			}catch(Exception e){
				try{
					// the exchange failed, so no credentials are stored and the user stays logged out
					e.printStackTrace();

				}catch(Exception x){

				}
			}
			return  "Random String";
		}
	}
	// Mutable pair of float coordinates, zero unless given.
	public class PointF{
		public float x=0,y=0;
		public PointF(float xx,float yy){
			x=xx;
			y=yy;
		}
		public PointF(){

		}
	}

}
