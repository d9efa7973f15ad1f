package com.brilerex.revivechurch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pushwoosh.Pushwoosh;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single activity that hosts every tab. It builds the tab bar at runtime from the feature flags in
 * Variables and swaps shared static fragments into R.id.replaceThisSilly. Most view state lives in
 * static fields, so it survives this activity being recreated.
 */
public class MainActivity extends FragmentActivity {
	
    public static boolean isActive;
    public static long lastUpdate;
    public static boolean playingSermon = false;
    public static boolean lowMemoryDevice;
    public static boolean showingLifeGroupView = false;
    public static boolean useWebsite = false;
    public static boolean hasLoggedIntoTwitter = false;
    public static boolean noSermonAvailable;
	
	public static boolean isTablet = false;
	
	
	public static boolean photosShowing = false;
	public static boolean sermonShowing = false;
	
	boolean facebookShowing = false;
	boolean socialShowing = false;
	
	boolean podcastsShowing = false;
	
	public static boolean notFirstRun = false;
	
	public static boolean whiteBackground = true;
	
	public static String zoomLevel = "0";
	
	public String currentTab;
	
	public boolean isCamera;
	
	public static Typeface openSans;
	
		
	public static HashMap<String, ArrayList<HashMap<String, String>>> downloadSeriesBitmapArray = new HashMap<String, ArrayList<HashMap<String, String>>>();
	public static ArrayList<String> downloadSeriesKeys = new ArrayList<String>();
	public static List<Integer[]> tagContents;
	
	static SocialFragment socialFragment;
	static PhotoFragment photoFragment;
	static MediaSermonsFragment mediaSermonsFragment;
	static InfoFragment infoFragment;
	static FacebookLoginFragment facebookLoginFragment;
	static FacebookFragment facebookFragment;
	static SermonFragment sermonFragment;
	public static DownloadedMediaFragment downloadedMediaFragment;
	public static DownloadedMediaSermonsFragment downloadedMediaSermonsFragment;
	static TwitterLoginFragment twitterLoginFragment;
	static MediaSermonDetails mediaSermonDetails;
	static MediaFragment mediaFragment;
	static VimeoFragment vimeoFragment;
	static CalendarFragment calendarFragment;
	public static SermonNotesListFragment sermonNotesListFragment;
	public static GivingFragment givingFragment;
	public static HomeFragment homeFragment;
	static PrayerFragment prayerFragment;
	static PrayerRepliesFragment prayerRepliesFragment;
	static BuildingPrayerFragment buildingPrayerFragment;
	static BuildingPrayerReplyFragment buildingPrayerReplyFragment;
	static BlankFragment blankFragment;

	public static MediaPlayerFragment mediaPlayerFragment;

	public static CalendarListFragment calendarListFragment;
    
	public static LifeGroupsFragment lifeGroupFragment;
	
	static boolean hasPhone;
	
	public static String twitterUserKey = "";
	public static String twitterUserSecret = "";
	
	
	ImageView imageToFlip;
	ImageView imageToFlip2;
	Animation moveFlipperUp;
	Animation moveFlipperDown;
	Animation flip;
	Animation flipBack;
	boolean flippingSocial = false;
	
	int width;
	
	public boolean failedToRetrieveSermon = false;
	boolean secondTransaction = false;

	public static int Measuredheight;
	public static int Measuredwidth;
    
	Variables variables = new Variables();
	
	public static boolean sermonsInSeriesShowing = false;
	boolean infoShowing = false;
	
	/*
     AWS DynamoDB*
     */
    public static AmazonDynamoDBClient ddbClient;
    public static DynamoDBMapper mapper;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContext(getApplicationContext());

		isActive = true;

		//Checks for multiple instances being loaded from the launcher
		if (!isTaskRoot())
		{
			final Intent intent = getIntent();
			final String action = intent.getAction();

			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN))
			{
				Log.v("Trying to Start Second Instance", "App is attempting to start second instance on initial build");
				finish();
				return;
			}
		}

		// The status bar colour can only be set from API 21. It also needs the
		// system-bar-background flag set and the translucent flag cleared.
		if( Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );

			window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.setStatusBarColor( ContextCompat.getColor( this, R.color.overflow_blue ) );
		}

		openSans = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");

        Pushwoosh.getInstance().registerForPushNotifications();


		Log.d("Here", "WHAT!");
		
		if (notFirstRun == true)
		{
			Log.v("Not first run", "???");
		}

		Log.v("Memory Usage Before", "Total Memory: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));
        String takeThis = "com.brilerex.revivechurch";
		
		setContentView(R.layout.activity_main_second);

		
		Log.v("Memory Usage Content View Created", "Total Memory: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		
		// Logs a Base64 SHA digest of each signing certificate of this package. A missing package
		// or missing algorithm is ignored and startup carries on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					takeThis,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		
		try
		{

			// The threshold is 50,000,000 bytes, about 47.7 MiB of maximum heap. This must run
			// before the tab bar is built, because clearing hasPhotos here is what leaves the
			// photo tab out.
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
		
		// The mask keeps only the size bits of screenLayout. Large and xlarge count as tablet, and
		// small and normal do not. An undefined size leaves isTablet at its previous value, which
		// starts as false.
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
        
        Region region = Region.getRegion(Regions.US_WEST_2);
        ddbClient = region.createClient(
                AmazonDynamoDBClient.class,
                credentialsProvider,
                new ClientConfiguration());
        mapper = new DynamoDBMapper(ddbClient);

        SharedPreferences prefs = this.getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);

		// Only the stored value "white" gives a white background. A missing key or any other value
		// gives false.
		if (prefs.getString("background", "").equals("white"))
		{
			whiteBackground = true;
		}
		else
		{
			whiteBackground = false;
		}

		Log.v("Zoom Level", "Zoom Level: " + prefs.getString("zoom", ""));

		// On an empty or missing zoom value, "0" is written back. zoomLevel keeps its initial "0",
		// so both paths end with a usable value.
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

		// The persisted map replaces the static map outright. The loop reads get(0) of every
		// series for logging, so each stored series list is expected to hold at least one entry.
		if (prefs.contains("downloadSeriesBitmapArray")) {
		    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		    Log.v("Trying", "Counter Here Object");
		    String takeCheck = prefs.getString("downloadSeriesBitmapArray", "");
			Log.v("Trying", "Counter Here Object with String Length: " + String.valueOf(takeCheck.length()));
		    Type type = new TypeToken<HashMap<String, ArrayList<HashMap<String, String>>>>(){}.getType();

		    
		    HashMap<String, ArrayList<HashMap<String, String>>> downloadSeriesCheck = gson.fromJson(takeCheck, type);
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

					    
					  // The parsed list is assigned before get(0) is logged. An empty stored list
					  // still replaces the keys, and the exception that follows is swallowed by
					  // the empty catch.
					  downloadSeriesKeys = gson.fromJson(prefs.getString("downloadSeriesKeys", ""), type);
					  
					  Log.v("Got Keys", "Keys at load are: " + downloadSeriesKeys.get(0));
			}
			
			catch(Exception e)
			{
				
			}	
						
		}
		
		twitterUserKey = prefs.getString("user_key", "");
    	twitterUserSecret = prefs.getString("user_secret", "");
    	
    	// Twitter counts as logged in only when both the key and the secret are non-empty.
    	if (twitterUserKey.length() > 0 && twitterUserSecret.length() > 0)
    	{
    		hasLoggedIntoTwitter = true;
    	}
    	else
    	{
    		hasLoggedIntoTwitter = false;
    	}
    	
    	lastUpdate = System.currentTimeMillis();

        // The splash image matches the starting orientation. Tab clicks hide it later.
        if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

           ((ImageView)findViewById(R.id.defaultImage)).setImageResource(R.drawable.android_splash);
        }
        else
        {
			((ImageView)findViewById(R.id.defaultImage)).setImageResource(R.drawable.lakota_android_splash_landscape);
		}
	    
		ActivitySwipeDetector activitySwipeDetector = new ActivitySwipeDetector(this);
		LinearLayout takeThisLayout = (LinearLayout)findViewById(R.id.replaceThisSilly);
		takeThisLayout.setOnTouchListener(activitySwipeDetector);
		
			
		// Devices with no telephony radio report PHONE_TYPE_NONE. Such devices are marked as
		// having no phone.
		int phoneType = ((TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();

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
				
		moveFlipperUp = AnimationUtils.loadAnimation(this, R.anim.show_flipper);
		moveFlipperDown = AnimationUtils.loadAnimation(this, R.anim.hide_flipper);
				
		flip = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_right);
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
		
        // On phones the sticker view is hidden. A missing view is ignored.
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
		// width is twice the screen width in pixels. For example, a 1080 px wide screen gives
		// 2160.
		width = width * 2;

		Log.v("Memory Usage Before Creating Fragments", "Total Memory Before Creating Fragments: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The fragments are static, so they are created once per process and reused after the
		// activity is recreated. mediaFragment and sermonFragment are only created if they do not
		// already exist.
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

		// Home is always committed first. An OPEN_* intent action handled further down replaces it
		// afterwards.
		transaction.replace(R.id.replaceThisSilly, homeFragment);
		transaction.commit();
		Log.v("Memory Usage After Creating Fragments", "Total Memory After Creating Fragments: " + String.valueOf(Runtime.getRuntime().totalMemory()) + "  Allocated Memory: " + Long.toString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + "   Native Allocated Memory: " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		
		LinearLayout main = (LinearLayout)findViewById(R.id.moveThis);

		RelativeLayout replaceThis = (RelativeLayout)findViewById(R.id.resizeThis);
		replaceThis.bringToFront();

		final LinearLayout tabBarLayout = (LinearLayout)findViewById(R.id.tabBarLinearLayout);

		// Each entry: {tag + 1, tab id, normal image, selected image}
		int i = 0;
		tagContents = new ArrayList<Integer[]>();
		
		final ImageView homeImageView = new ImageView(this);
		homeImageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (flippingSocial == false)
				{
					variables.loggingIntoFacebook = false;

					// The first tab tap after startup only sets this flag. Every later tap clears
					// the splash image and hides it.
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
					// This lookup relies on each tab's view tag being equal to its index in
					// tagContents. Both are assigned in the same order from the same counter, so
					// tabs must be added to both together.
					for (int i = 0; i < tagContents.size(); i++)
					{
						ImageView useImage = (ImageView)tabBarLayout.findViewWithTag(i);

						// Tab ids used in tagContents are 1 notes, 2 social, 3 media, 4 home, 5
						// photo, 6 info, 7 giving and 8 events. The matching tab gets its selected
						// image [3], and all others get their normal image [2].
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

					// Leaving the social tab slides the visible flipper image down. The Facebook
					// flipper is imageToFlip, and the other one is imageToFlip2.
					if (socialShowing)
					{
						socialShowing = false;
						if (facebookShowing == false)
						{
							// There is a 400 ms wait before the flipper starts moving, then
							// another 400 ms before flippingSocial is cleared and the image
							// hidden. That is 800 ms in total, and tab taps are ignored while
							// flippingSocial is true.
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
		homeImageView.setTag(i);
		i++;

		Integer[] returnArray = new Integer[]{i, 4, R.drawable.home_tab_stroke_android, R.drawable.home_tab_fill_android};

		tagContents.add(returnArray);

		tabBarLayout.addView(homeImageView);

		tabList.add("Blog");
		
		if (variables.hasYouVersion == true)
		{
			final ImageView sermonImageView = new ImageView(this);
			sermonImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// A found notes link opens the notes list, or the website when useWebsite is
					// set. Otherwise the dialogs report that the link is still being fetched or
					// that no notes exist.
					if (NewYouVersionService.foundLink == true)
					{
			    		if (useWebsite == false)
			    		{
			    			// The no-live-sermon dialog only shows while SermonService is not
			    			// still retrieving a sermon.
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
							// With useWebsite set, the notes link opens in an external viewer
							// instead of inside the app.
							if (NewYouVersionService.foundLink == true)
							{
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
		
		if ((variables.hasTwitter == true) || (variables.hasFacebook == true))
		{	
			// If a podcast feed exists, the media block below sets this back to false. The podcast
			// flag therefore wins over social.
			mediaFragment.fragmentHidden = true;
			
			final ImageView socialImageView = new ImageView(this);
			socialImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Taps on the social tab are ignored while it is already showing.
					// socialShowing is set before the flippingSocial check, so a tap during a flip
					// still marks social as showing.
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

							// The order of preference is the Twitter feed, then the Facebook feed,
							// then the Twitter login screen.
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

							// The Facebook flipper is used only when Twitter is not logged in but
							// Facebook is. facebookShowing records which flipper must be hidden
							// later.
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
			// The social and photo tabs use WRAP_CONTENT, unlike the other tabs. The weight of 1.0
			// still shares out the width.
			socialImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			socialImageView.setTag(i);
			i++;

			Integer[] fourthReturnArray = new Integer[]{i, 2, R.drawable.android_social_tab, R.drawable.android_social_tab_selected_gradient};

			tagContents.add(fourthReturnArray);

			tabBarLayout.addView(socialImageView);

			tabList.add("Social");

		}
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

							// The photo tab switches tab visibility instead of images. Every other
							// tab icon becomes INVISIBLE while photos show.
							if (tagContents.get(i)[1] == 5)
							{
								useImage.setVisibility(View.VISIBLE);
							}
							else
							{
								useImage.setVisibility(View.INVISIBLE);
							}

						}
						
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

						// Without a Facebook login, the login screen is shown with its Twitter
						// button hidden. loggingIntoFacebook stays true until another tab clears
						// it.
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
			photosImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			photosImageView.setTag(i);
			i++;

			Integer[] fifthReturnArray = new Integer[]{i, 5, R.drawable.android_photo_tab, R.drawable.android_photo_tab_selected};

			tagContents.add(fifthReturnArray);

			tabBarLayout.addView(photosImageView);
			
			tabList.add("Photo");

		}

		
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

		
		if (variables.hasGiving == true)
		{
			final ImageView giveImageView = new ImageView(this);
			giveImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Giving does not touch secondTransaction, the showing flags or the social
					// flipper. It only swaps the tab images and the fragment.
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

			// Id 4 is the home tab, which matches the fragment committed above.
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
		
		// The selection indicators are tagged from 200 upward, one per tab, so their tags stay
		// apart from the tab tags 0..n-1. All of them start invisible.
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

		Point size = new Point();
		
		WindowManager wmMain = getWindowManager();
		if (Build.VERSION.SDK_INT >= 13) 
		{
			wmMain.getDefaultDisplay().getSize(size);

			// Measuredwidth and Measuredheight always hold portrait dimensions. In landscape a
			// 1920x1080 display gives a width of 1080 and a height of 1920.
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

		// The background services start only while notFirstRun is false.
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

		// These intent actions reopen a particular tab. They reuse the same fragmentManager and
		// override the home fragment committed earlier.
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
		// The calendar action sets infoShowing and leaves currentTab unchanged.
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
		
		if (getIntent().getAction() != null && getIntent().getAction().equals("com.brilerex.revivechurch.OPEN_CONNECT"))
		{
			try {
				isCamera = true;

				// From API 23 the picture is taken at once only if storage permission is already
				// granted. Otherwise the permission is requested with request code 3.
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

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					if (intent.resolveActivity(getPackageManager()) != null) {
						Uri fileUri = null;

						try {
							fileUri = FileProvider.getUriForFile(MainActivity.this,
									"com.brilerex.revivechurch.provider",
									createImageFileWith());
						} catch (IOException ex) {
							Log.e("TakePicture", ex.getMessage());
						}

						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						// Up to API 21 the write and read grants for the output URI are attached
						// through ClipData. Without them the camera app cannot write to the
						// FileProvider URI.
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
	
	/**
	 * The entries are in the same order as tagContents and the tab views, one name per tab.
	 */
	public List<Object> tabList;

}
