/*
 * Builds a sermon detail screen in code inside an activity container, filling it from static
 * fields on MainActivity that describe the chosen sermon. A touch listener on the inner column
 * turns horizontal drags into SWIPED_LEFT or SWIPED_RIGHT broadcasts, and the audio, video and
 * notes buttons hand off to broadcasts or outside viewers. The download button either starts
 * AudioDownloadManager and records the sermon in MainActivity.downloadSeriesBitmapArray and
 * downloadSeriesKeys, or, when the mp3 already exists, offers to delete it and its record.
 * updateImageStatus and gotDownloadPermission use views that only onActivityCreated creates, so
 * they must not be called before it has run.
 */
package com.brilerex.revivechurch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A fragment whose whole layout past the inflated shell is created in onActivityCreated. The
 * onItemClick and onTouch methods it implements do nothing; the swipe handling lives in an
 * anonymous listener on the scroll column.
 */
public class MediaSermonDetails extends Fragment implements OnItemClickListener, android.view.View.OnTouchListener {
	/**
	 * Root inflated from media_sermon_details and handed back to the framework in onCreateView.
	 */
	View view;
	Handler handler = new Handler();

	int sermonTag;
	/**
	 * Static, so it is shared by every instance of this fragment. It is cleared on each
	 * ACTION_DOWN and set on ACTION_CANCEL or when the scroll change measured at ACTION_UP passes
	 * 20. While it is true, no swipe broadcast is sent.
	 */
	public static boolean scrolling = false;

	Button backToSermonsButton;
	ScrollView scrollView;
	/**
	 * Assigned in onActivityCreated and later read by the download click handler,
	 * gotDownloadPermission and updateImageStatus, which all assume it is non-null.
	 */
	ImageButton downloadButton;
	/**
	 * Progress image that sits in the same slot as downloadButton. It is shown in place of the
	 * button while a download runs.
	 */
	ImageView darkView;
	/**
	 * Spinner centred over darkView during a download, hidden again once updateImageStatus sees
	 * progress of 99 or more.
	 */
	ProgressBar loadingSpinner;

	/**
	 * Scroll offset divided by the scroll view's layout height, taken at ACTION_UP. oldScroll
	 * holds the same ratio taken at ACTION_DOWN.
	 */
	float scrollPosition = 0;
	float oldScroll = 0;

/********* SWIPE STARTS ******/
	int REL_SWIPE_MIN_DISTANCE;
	/**
	 * These three are pixel values, derived in onActivityCreated from densityDpi. Only
	 * REL_SWIPE_MIN_DISTANCE is read by the swipe listener.
	 */
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;

	public  OnTouchListener gestureListener;
/************* SWIPE ENDS **************/

	
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 // attachToRoot is false because the fragment manager adds the returned view to the
		 // container itself.
		 view = inflater.inflate(R.layout.media_sermon_details, container, false);
		 return view;
	 }
	 
	 
	 /**
	  * Both orientation branches are empty, so only the superclass call does anything. The header
	  * image's visibility is decided once, in onActivityCreated.
	  */
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    }
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    }
	}
	 

	

	 
	 /**
	  * Builds the scroll view, fills its vertical column, and attaches it to the activity's
	  * addToScrollActualMediaSermons container. It calls getActivity().findViewById for
	  * shareButton, seriesName, addToScrollActualMediaSermons and backToSeriesButton's siblings,
	  * so those views must exist in the activity layout when this runs.
	  */
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		    super.onActivityCreated(savedInstanceState);
		    
		    // densityDpi divided by 160 turns a dp count into pixels, and adding 0.5 rounds it.
		    // For example, at 480 dpi the minimum distance is 120 * 480 / 160 + 0.5 = 360.5, which
		    // truncates to 360 px.
		    final float scale = getResources().getDisplayMetrics().densityDpi;
			REL_SWIPE_MIN_DISTANCE = (int)(120.0f * scale / 160 + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * scale / 160 + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * scale / 160 + 0.5);
			
			// The share button is hidden while browsing downloaded sermons. If the activity has no
			// shareButton, findViewById returns null and the call throws, and the empty catch
			// absorbs it.
			if(MainActivity.inDownloaded == true) {
				try {
			   Button shareButton = (Button) getActivity().findViewById(R.id.shareButton);
			   shareButton.setVisibility(View.GONE);
				}
				catch(Exception e){
					
				}
			}
			
			// Outer container. scrollView is added to it only at the very end, after every child
			// has been built.
			RelativeLayout linearLayoutAd = (RelativeLayout) getActivity().findViewById(R.id.addToScrollActualMediaSermons);
			
			//Add Scroll
	        scrollView = new ScrollView(getActivity());
			// The scroll view fills the container, and its single child below grows with its
			// content.
			RelativeLayout.LayoutParams scrollViewParams = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.MATCH_PARENT);
			scrollView.setLayoutParams(scrollViewParams);
			scrollView.setBackgroundColor(Color.TRANSPARENT);
			scrollView.setVerticalFadingEdgeEnabled(false);
			
			// This vertical column is the ScrollView's only child. It holds every piece of content
			// and also carries the swipe listener.
			final LinearLayout scrollLinear = new LinearLayout(getActivity());
			RelativeLayout.LayoutParams scrollLinearParams = new
					RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			scrollLinear.setLayoutParams(scrollLinearParams);
			scrollLinear.setBackgroundColor(Color.TRANSPARENT);
			scrollLinear.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(scrollLinear);
			
			// The activity's seriesName header shows MainActivity.chosenSermonTitle on a single
			// line, cut with an ellipsis at the end.
			TextView seriesTitle = (TextView) getActivity().findViewById(R.id.seriesName);
		    seriesTitle.setSingleLine(true);
		    seriesTitle.setEllipsize(TextUtils.TruncateAt.END);
		    seriesTitle.setText(MainActivity.chosenSermonTitle);

		    
			
		    //Get Density
			final float scaleController = getActivity().getResources().getDisplayMetrics().density;
			
			//Get screen width
			DisplayMetrics displayMetrics = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        int width = displayMetrics.widthPixels;
			
			((LinearLayout) scrollLinear).setOnTouchListener(new OnTouchListener() {

			    // Per-gesture state. initialx is the x at ACTION_DOWN and currentx the latest x
			    // from ACTION_MOVE. All three fields are reset after each ACTION_UP.
			    private int initialx = 0;
				private int currentx = 0;
				private int padding = 0;
				
			    // Compares the horizontal travel between down and up against
			    // REL_SWIPE_MIN_DISTANCE. It returns true for every event so the column keeps
			    // receiving the move and up events of the gesture.
			    @Override
				public boolean onTouch(View v, MotionEvent event) {
			    if(event.getAction()==MotionEvent.ACTION_DOWN){
			        padding=0;
			        scrolling = false;
			        initialx=(int) event.getX();
			        currentx=(int) event.getX();
			        // Records the starting scroll ratio so ACTION_UP can tell a vertical scroll
			        // from a sideways swipe.
			        oldScroll = scrollView.getScrollY() / scrollView.getLayoutParams().height;
			    }

			    if(event.getAction()==MotionEvent.ACTION_MOVE){
			        currentx  = (int) event.getX();
			    }
			    
			    // When a parent such as the ScrollView takes over the gesture, this view receives
			    // ACTION_CANCEL. Setting scrolling and zeroing initialx stops that gesture from
			    // counting as a swipe.
			    if(event.getAction()==MotionEvent.ACTION_CANCEL){
			    	scrolling = true;
				   	initialx = 0;
			    }

			    if(event.getAction()==MotionEvent.ACTION_UP){
			    	
			    	// The absolute change in the scroll ratio since ACTION_DOWN is computed by
			    	// hand. A change above 20 marks the gesture as a scroll.
			    	scrollPosition = scrollView.getScrollY() / scrollView.getLayoutParams().height;
				   	float scrollingnum = 0;
				   	if ((scrollPosition - oldScroll) < 0)
				   		scrollingnum = -1 * (scrollPosition - oldScroll);
				   	else
				   		scrollingnum = scrollPosition - oldScroll;
			    	
			    	
			    	if (scrollingnum > 20){
			    		scrolling = true;
			    	}
			    	
			    	 //noinspection UnusedAssignment
					int temx = initialx;
					
					
			        // Left swipe: the finger ended at least REL_SWIPE_MIN_DISTANCE left of where
			        // it started. At 320 dpi the minimum is 240 px, so a drag from x=600 to x=300
			        // (300 px) sends SWIPED_LEFT.
			        if(initialx - currentx > REL_SWIPE_MIN_DISTANCE && !scrolling) {
						Intent intent0=new Intent();
						intent0.setAction("SWIPED_LEFT");
						// Only the action string is set. Whatever receiver registered for
						// SWIPED_LEFT decides what happens next.
						getActivity().sendBroadcast(intent0);
				        padding = 0;
				        initialx = 0;
				        currentx = 0;
				        return true;
			        }
				   else if (-1 * initialx + currentx > REL_SWIPE_MIN_DISTANCE && !scrolling){
				        // Right swipe, the mirror case: currentx minus initialx must exceed the
				        // same minimum distance.
				        Intent intent=new Intent();
						intent.setAction("SWIPED_RIGHT");
						getActivity().sendBroadcast(intent);
				        padding = 0;
				        initialx = 0;
				        currentx = 0;
				        return true;
				    }
				   
				   // An up event that was neither swipe still resets the fields so the next
				   // gesture starts clean.
				   padding = 0;
				   initialx = 0;
				   currentx = 0;
			    }
			    
			    return true;
			    }
			});


			/************* SWIPE ENDS **************/

			
			//Big Image
		    ImageView image = new ImageView(getActivity());
		    // Height is the screen width scaled to a 16:9 ratio. For example, a Measuredwidth of
		    // 1080 gives 1080 * 1080 / 1920 = 607 px after integer division.
		    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
		   		 LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.Measuredwidth * 1080/1920);
		    image.setId(4000);
		    image.setAdjustViewBounds(true);
		    image.setScaleType(ImageView.ScaleType.FIT_XY);

		    // Margins of minus one pixel on the left and right let the image extend one pixel past
		    // each edge of the column.
		    imageParams.setMargins(-1, 0, -1, 0);
		    // The bitmap is the shared MainActivity.currentSeriesBitmap. The same object is later
		    // written to disk when a download starts for a new series.
		    image.setImageBitmap(MainActivity.currentSeriesBitmap);
		    
			// In any orientation other than portrait the header image is hidden.
			// onConfigurationChanged does not revisit this choice.
			if (getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			    image.setVisibility(View.GONE);
			}
			else
			    image.setVisibility(View.VISIBLE);
		    
		    scrollLinear.addView(image, imageParams);
		    
		    
			
			//Sermon Title
		    TextView serviceText = new TextView(getActivity().getBaseContext());
		    serviceText.setId(400);
		    serviceText.setTextColor(Color.BLACK);
		    LinearLayout.LayoutParams serviceParams;
		    
		    // Phone and tablet get the same layout params and differ only in text size: 25 dp on
		    // phones, 40 dp on tablets.
		    if (!MainActivity.isTablet){
		        serviceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        serviceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		    }
		    else{
		        serviceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        serviceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
		    }
		    serviceText.setText(MainActivity.chosenSermonTitle);
		    // setMargins takes left, top, right, bottom, so despite its name topmargin (20 dp) is
		    // used as the left margin, while rightmargin (10 dp) fills both the top and right
		    // slots.
		    int topmargin = (int) (20 * scaleController);
		    int rightmargin = (int) (10 * scaleController);
		    int bottommargin = (int) (0 * scaleController);
		    serviceParams.setMargins(topmargin, rightmargin, rightmargin, bottommargin);  
		    scrollLinear.addView(serviceText, serviceParams);
		    
			//Series Title
		   	TextView seriesText = new TextView(getActivity().getBaseContext());
		   	seriesText.setId(400);
		   	seriesText.setTextColor(Color.BLACK);
		   	    	    
		    if (!MainActivity.isTablet){
		       LinearLayout.LayoutParams seriesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		       seriesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			   	// View.setAlpha only exists from Honeycomb (API 11), hence the version check. From
			   	// API 11 the series line is drawn at 30% opacity.
			   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			   		seriesText.setAlpha(.3f);
			   	else
			   		seriesText.setAlpha(100);
			   	seriesText.setTypeface(null,Typeface.BOLD);
			   	seriesText.setText(MainActivity.chosenSeries);
		   	    seriesParams.setMargins(topmargin, bottommargin, rightmargin, bottommargin);  
		   	    scrollLinear.addView(seriesText, seriesParams);
		    }
		    else{
			   	LinearLayout.LayoutParams seriesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			   	seriesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			   		seriesText.setAlpha(.3f);
			   	else
			   		seriesText.setAlpha(100);
			   	seriesText.setTypeface(null,Typeface.BOLD);
			   	seriesText.setText(MainActivity.chosenSeries);
		   	    seriesParams.setMargins(topmargin, bottommargin, rightmargin, bottommargin);  
		   	    scrollLinear.addView(seriesText, seriesParams);
		    }
		    
		    
			//Sermon Author, Date Layout
		    RelativeLayout authorLayout = new RelativeLayout(getActivity());
		    // RelativeLayout so the date can be placed below the speaker by id.
		    LinearLayout.LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    authorLayout.setBackgroundColor(Color.TRANSPARENT);
		    scrollLinear.addView(authorLayout, authorLayoutParams);

			//Sermon Speaker Text
		    TextView authorText = new TextView(getActivity().getBaseContext());
		    // Id 402 is the anchor that the date's BELOW rule points to.
		    authorText.setId(402);
		    authorText.setTextColor(Color.DKGRAY);
		    RelativeLayout.LayoutParams authorParams;
		    
		    if (!MainActivity.isTablet){
		        authorParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        authorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		        authorParams.setMargins((int) (20 * scaleController), bottommargin, bottommargin, bottommargin);  
			}
		    else{
		        authorParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        authorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		        authorParams.setMargins((int) (20 * scaleController), bottommargin, bottommargin, bottommargin);
		    }
		    authorText.setSingleLine(true);
		    authorText.setEllipsize(TextUtils.TruncateAt.END);
		    authorText.setText(MainActivity.chosenSermonSpeaker);
		    authorLayout.addView(authorText, authorParams);
		    
			//Sermon Date Text
		    TextView date = new TextView(getActivity().getBaseContext());
		    date.setId(403);
		    date.setTextColor(Color.DKGRAY);
		    RelativeLayout.LayoutParams dateParams;
		    
		    
		    if (!MainActivity.isTablet){
		        dateParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		        // A negative top margin of 3 dp pulls the date up toward the speaker line. Phones
		        // get a 5 dp bottom margin, and tablets use rightmargin (10 dp) instead.
		        dateParams.setMargins((int) (20 * scaleController), (int) (-3 * scaleController), bottommargin, (int) (5 * scaleController));  
		    }
		    else{
		        dateParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		        dateParams.setMargins((int) (20 * scaleController), (int) (-3 * scaleController), bottommargin, rightmargin);  
		    }
		    date.setSingleLine(true);
		    date.setEllipsize(TextUtils.TruncateAt.END);
		    date.setText(MainActivity.chosenSermonDate);
		    
		    // Places the date under view 402, the speaker text, inside authorLayout.
		    dateParams.addRule(RelativeLayout.BELOW, 402);
		    authorLayout.addView(date, dateParams);
		    
		    
		    //Buttons Layout
		    RelativeLayout buttonLayout = new RelativeLayout(getActivity());
		    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    buttonLayout.setBackgroundColor(Color.TRANSPARENT);
		    // 20 dp on the left and right and rightmargin (10 dp) on top.
		    buttonLayoutParams.setMargins((int) (20 * scaleController), rightmargin, (int) (20 * scaleController), 0);
		    scrollLinear.addView(buttonLayout, buttonLayoutParams);

			//AudioButton Button
		    ImageButton audioButton = new ImageButton(getActivity());
		    // Id 800 is the anchor for the download slot's RIGHT_OF rule.
		    audioButton.setId(800);
		    RelativeLayout.LayoutParams audioButtonParams;
		    if (!MainActivity.isTablet){
		         // Width is the screen width minus room for the row's 20 dp side margins on each
		         // side, the 10 dp gap and the 40 dp download slot: 20 + 20 + 10 + 40 = 90 dp.
		         // Tablets use 110 dp for a 60 dp slot. At width 1080 and density 3, a phone
		         // button is 1080 - 270 = 810 px wide.
		         audioButtonParams = new RelativeLayout.LayoutParams((int) (MainActivity.Measuredwidth - 90 * scaleController), (int) (40 * scaleController)); 
		    }
		    else{
		         audioButtonParams = new RelativeLayout.LayoutParams((int) (MainActivity.Measuredwidth - 110 * scaleController), (int) (60 * scaleController)); 
		    }

		    audioButton.setAdjustViewBounds(true);
		    // Top padding of half a dp. At density 3 that is (int) 1.5 = 1 px, and at density 1 it
		    // truncates to 0.
		    audioButton.setPadding(0, (int) (scaleController / 2), 0, 0);
		    audioButton.setImageResource(R.drawable.audio_button_overlay);

			audioButton.setBackgroundResource(R.drawable.button_background);
		    
		    // Opening the player is left to whichever receiver handles the SHOW_PLAYER broadcast.
		    audioButton.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            Intent intent=new Intent();
		            intent.setAction("SHOW_PLAYER");
		            getActivity().sendBroadcast(intent);
		            
		        }
		    });
		    buttonLayout.addView(audioButton, audioButtonParams);
		    

			//Download Layout
		    RelativeLayout downloadLayout = new RelativeLayout(getActivity());
		    // Square slot that stacks downloadButton, darkView and loadingSpinner in the same
		    // space, each matched to the slot's 40 or 60 dp size.
		    RelativeLayout.LayoutParams downloadLayoutParams;

			int margin;
		    
		    if (!MainActivity.isTablet){
		        downloadLayoutParams = new RelativeLayout.LayoutParams((int) (40 * scaleController), (int) (40 * scaleController));
		    }
		    else{
		        downloadLayoutParams = new RelativeLayout.LayoutParams((int) (60 * scaleController), (int) (60 * scaleController));
		    }
		    
		    downloadLayout.setBackgroundColor(Color.TRANSPARENT);
		    // These margins are replaced at the setMargins call a few lines down, which leaves
		    // only a 10 dp left gap next to the audio button.
		    downloadLayoutParams.setMargins((int) (20 * scaleController), rightmargin, (int) (20 * scaleController), 0);
		    // margin is reused for three different values: half a dp here, 10 dp below, then half
		    // a dp again for the download button. That last value is what the video and notes
		    // buttons pick up as their top padding.
		    margin = (int) (scaleController / 2);
		    downloadLayout.setPadding(0, margin, 0, 0);
		    
		    margin = (int) (10 * scaleController);
		    downloadLayoutParams.setMargins(margin, 0, 0, 0);
		    downloadLayoutParams.addRule(RelativeLayout.RIGHT_OF, 800);
		    
			
		    downloadLayout.setBackgroundResource(R.drawable.button_background);
		    buttonLayout.addView(downloadLayout, downloadLayoutParams);
				
			//Download Button
		    downloadButton = new ImageButton(getActivity());

		    RelativeLayout.LayoutParams downloadButtonParams;



		    if (!MainActivity.isTablet){
				downloadButtonParams = new RelativeLayout.LayoutParams((int) (40 * scaleController), (int) (40 * scaleController));
			}
		    else{
				downloadButtonParams = new RelativeLayout.LayoutParams((int) (60 * scaleController), (int) (60 * scaleController));
			}
		    
		    margin = (int) (scaleController / 2);
		    downloadButton.setPadding(0, margin, 0, 0);
			// The file name is the chosen sermon's date with every space replaced by an
			// underscore, followed by the fixed "revive.mp3" suffix. Every download, lookup and
			// delete in this class rebuilds the same name, so all of them must keep the same
			// format.
			String filename = MainActivity.chosenSermonDate.replace(" ", "_") + "revive.mp3";
			File mp3File = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), filename);
		    // The icon depends on whether the file already sits in the public Downloads folder:
		    // download if it is absent, delete if it is present.
		    if (! mp3File.isFile()){
		    	downloadButton.setImageResource(R.drawable.download_button_overlay);
		    }
		    else{
				downloadButton.setImageResource(R.drawable.delete_button_overlay);

		    }
		    downloadButton.setAdjustViewBounds(true);
		    downloadButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// A fully transparent background lets the slot's button_background show through behind
			// the icon.
			downloadButton.setBackgroundColor(Color.parseColor("#00000000"));

		    

		    downloadButton.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	// While MainActivity.currentlyDownloadingSermon is set, a click on this button
		        	// does nothing.
		        	if(MainActivity.currentlyDownloadingSermon){	
		        	//To prevent users from clicking and downloading two sermons at once
		        	}
		        	else{
						// Without write permission no download starts here. The AUDIO_PERMISSION
						// broadcast hands the request to a receiver, and gotDownloadPermission
						// repeats the work below.
						if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent();
							intent.setAction("AUDIO_PERMISSION");
							getActivity().sendBroadcast(intent);
						}
						else {
							// The path is rebuilt at click time, since the file may have been
							// downloaded or deleted after the icon was chosen.
							String filename = MainActivity.chosenSermonDate.replace(" ", "_") + "revive.mp3";
							File mp3File = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), filename);
							Log.v("Here", "Here it is path when looking playing: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
							if (!mp3File.isFile()) {
								// Swaps the button for the zero-progress image and the spinner.
								// updateImageStatus advances that image as
								// AudioDownloadManager.downloadProgress grows.
								Bitmap sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zero_loaded);
								sermonBitmap = getRoundedCornerBitmap(sermonBitmap);
								darkView.setImageBitmap(sermonBitmap);

								downloadButton.setVisibility(View.GONE);

								darkView.setVisibility(View.VISIBLE);
								loadingSpinner.setVisibility(View.VISIBLE);

								Log.v("No File", "No file so create");

								// updateImageStatus compares this value with chosenSermonDate when
								// progress reaches 99 or more, to pick the delete or download
								// icon.
								MainActivity.downloadingSermonDate = MainActivity.chosenSermonDate;

								getActivity().startService(new Intent(getActivity(), AudioDownloadManager.class));

								// An empty map means nothing has been recorded yet. In that case
								// the explanatory dialog is shown and a first series entry is
								// created. Each series maps to a list of per-sermon maps with the
								// keys bitmap, series, title, date, notes, video, speaker and
								// description, and downloadSeriesKeys keeps the order of series
								// names.
								if (MainActivity.downloadSeriesBitmapArray.size() == 0) {
									Log.v("GSON", "GSON EMPTY");
									AlertDialog.Builder alert;
									Context context;
									if (Build.VERSION.SDK_INT >= 11)
										context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
									else
										context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
									alert = new AlertDialog.Builder(context);

									alert.setCancelable(true);
									alert.setTitle("Sermon Downloading");

									alert.setMessage("Once the sermon has finished downloading, the app will automatically use the downloaded version instead of streaming. You can access it like you normally do, or use the folder button at the top of the main Podcast page.");

									alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// Canceled.
											dialog.dismiss();
										}
									});
									AlertDialog dialog = alert.create();
									dialog.show();


									ContextWrapper cw = new ContextWrapper(getActivity());
									// app-private imageDir, created if missing
									File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
									// The series artwork is saved in the app-private imageDir, in
									// a file named after the sermon date.
									File mypath = new File(directory, MainActivity.chosenSermonDate);

									FileOutputStream fos = null;
									try {
										fos = new FileOutputStream(mypath);
										// PNG is lossless, so the quality value of 100 has no
										// effect on the output.
										MainActivity.currentSeriesBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
										fos.close();
									} catch (Exception e) {
										e.printStackTrace();
									}

									String imagelocation = directory.getAbsolutePath() + "/" + MainActivity.chosenSermonDate;
									Log.v("Location", "Bitmap Location: " + imagelocation);



									HashMap<String, String> downloadDataList = new HashMap<>();
									downloadDataList.put("bitmap", imagelocation);
									downloadDataList.put("series", MainActivity.chosenSeries);
									downloadDataList.put("title", MainActivity.chosenSermonTitle);
									downloadDataList.put("date", MainActivity.chosenSermonDate);
									downloadDataList.put("notes", MainActivity.chosenSermonNotes);
									downloadDataList.put("video", MainActivity.chosenSermonVideo);
									downloadDataList.put("speaker", MainActivity.chosenSermonSpeaker);
									downloadDataList.put("description", MainActivity.chosenSeriesDescription);



									Log.v("Step One", "GSON 1");

									ArrayList<HashMap<String, String>> downloadDataListList = new ArrayList<HashMap<String, String>>();
									downloadDataListList.add(downloadDataList);

									MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataListList);
									// The key list is known to be empty at this point in the
									// normal flow, so appending puts the series first.
									MainActivity.downloadSeriesKeys.add(MainActivity.chosenSeries);
								} else {
									// The series already has an entry. No new image is written;
									// the new sermon reuses the "bitmap" path stored in the
									// series' first entry.
									if (MainActivity.downloadSeriesBitmapArray.containsKey(MainActivity.chosenSeries)) {
										//Adds items to top of list

										HashMap<String, String> downloadDataList = new HashMap<>();
										downloadDataList.put("series", MainActivity.chosenSeries);
										downloadDataList.put("title", MainActivity.chosenSermonTitle);
										downloadDataList.put("date", MainActivity.chosenSermonDate);
										downloadDataList.put("notes", MainActivity.chosenSermonNotes);
										downloadDataList.put("video", MainActivity.chosenSermonVideo);
										downloadDataList.put("speaker", MainActivity.chosenSermonSpeaker);
										downloadDataList.put("description", MainActivity.chosenSeriesDescription);

										ArrayList<HashMap<String, String>> downloadDataListList = new ArrayList<HashMap<String, String>>();
										downloadDataListList = MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries);
										// If the series list is empty, get(0) throws, and the
										// catch leaves "N/A" as the stored bitmap path.
										String imagelocation = "N/A";
										try {
											imagelocation = downloadDataListList.get(0).get("bitmap");
											Log.v("Location", "Bitmap Location: " + imagelocation + MainActivity.chosenSermonDate);

										} catch (Exception e) {

										}
										downloadDataList.put("bitmap", imagelocation);

										// Inserting at index 0 keeps the newest download at the
										// head of the series list.
										downloadDataListList.add(0, downloadDataList);
										MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataListList);

										// The series key is removed and then re-inserted at index
										// 0, so it appears once, at the front of the key order.
										if (MainActivity.downloadSeriesKeys.contains(MainActivity.chosenSeries))
											MainActivity.downloadSeriesKeys.remove(MainActivity.chosenSeries);

										MainActivity.downloadSeriesKeys.add(0, MainActivity.chosenSeries);

									} else {
										//Series name does not exist so create a new one with the pic

										ContextWrapper cw = new ContextWrapper(getActivity());
										// app-private imageDir, created if missing
										File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
										// A series not yet in the map gets its own saved image
										// file, named by the chosen sermon's date, just like the
										// empty-map case.
										File mypath = new File(directory, MainActivity.chosenSermonDate);

										FileOutputStream fos = null;
										try {
											fos = new FileOutputStream(mypath);
											MainActivity.currentSeriesBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
											fos.close();
										} catch (Exception e) {
											e.printStackTrace();
										}

										String imagelocation = directory.getAbsolutePath() + "/" + MainActivity.chosenSermonDate;
										Log.v("Location", "Bitmap Location: " + imagelocation);

										HashMap<String, String> downloadDataList = new HashMap<String, String>();
										downloadDataList.put("bitmap", imagelocation);
										downloadDataList.put("series", MainActivity.chosenSeries);
										downloadDataList.put("title", MainActivity.chosenSermonTitle);
										downloadDataList.put("date", MainActivity.chosenSermonDate);
										downloadDataList.put("notes", MainActivity.chosenSermonNotes);
										downloadDataList.put("video", MainActivity.chosenSermonVideo);
										downloadDataList.put("speaker", MainActivity.chosenSermonSpeaker);
										downloadDataList.put("description", MainActivity.chosenSeriesDescription);



										Log.v("Step One", "GSON 1");

										ArrayList<HashMap<String, String>> downloadDataListList = new ArrayList<HashMap<String, String>>();
										downloadDataListList.add(downloadDataList);

										Log.v("Check Items in ArrayList", "Items in Downloaded ArrayList: " + downloadDataListList.size());

										MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataListList);

										Log.v("Check Items in ArrayList", "Items in Downloaded Finished: " + MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries).size());

										// New series go to the front of the key order, unlike the
										// empty-map branch, which appends.
										MainActivity.downloadSeriesKeys.add(0, MainActivity.chosenSeries);

									}
								}
							} else {
								//File already exists: offer to delete it

								Log.v("Found File", "Delete file!");

								// Reached when the mp3 already exists. The button then acts as a
								// delete that asks for confirmation first.
								AlertDialog.Builder alert;
								Context context;
								if (Build.VERSION.SDK_INT >= 11)
									context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
								else
									context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
								alert = new AlertDialog.Builder(context);

								alert.setCancelable(true);
								alert.setTitle("Delete " + MainActivity.chosenSermonTitle + "?");

								alert.setMessage("Do you want to delete the sermon \"" + MainActivity.chosenSermonTitle + "\"? It will still be available to download or stream even if you delete it.");

								alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// Canceled.
										dialog.dismiss();
									}
								});
								alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										// With more than one sermon in the series, only the
										// matching entry is removed. Otherwise the whole series
										// and its key are dropped.
										if (MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries).size() > 1) {

											ArrayList<HashMap<String, String>> downloadDataList = new ArrayList<HashMap<String, String>>();
											downloadDataList = MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries);

											// Removes the first entry whose "date" equals the
											// chosen date. The break stops the loop right after
											// that removal, which shifts every later index down by
											// one.
											for (int i = 0; i < downloadDataList.size(); i++) {
												if (downloadDataList.get(i).get("date").equals(MainActivity.chosenSermonDate)) {
													downloadDataList.remove(i);
													break;
												}
											}
											MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataList);
											// DownloadSermonService is started each time the map
											// has been changed by a delete.
											getActivity().startService(new Intent(getActivity(), DownloadSermonService.class));

											// DELETED_FROM_DOWNLOADS is sent only while the
											// downloaded list is being shown.
											if (MainActivity.inDownloaded) {
												Intent intent = new Intent();
												intent.setAction("DELETED_FROM_DOWNLOADS");
												getActivity().sendBroadcast(intent);
											}
										} else {
											// Covers a series holding one entry: the map entry and
											// its key are both removed.
											MainActivity.downloadSeriesBitmapArray.remove(MainActivity.chosenSeries);
											MainActivity.downloadSeriesKeys.remove(MainActivity.chosenSeries);
											getActivity().startService(new Intent(getActivity(), DownloadSermonService.class));

											if (MainActivity.inDownloaded) {
												Intent intent = new Intent();
												intent.setAction("DELETED_FROM_DOWNLOADS");
												getActivity().sendBroadcast(intent);
											}
										}

										// The icon is reset before the mp3 is removed from public
										// Downloads. The boolean result of delete is not checked.
										downloadButton.setImageResource(R.drawable.download_button_overlay);
										String filename = MainActivity.chosenSermonDate.replace(" ", "_") + "revive.mp3";
										File mp3File = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), filename);
										Log.v("Here", "Here it is path when looking playing: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

										mp3File.delete();


										dialog.dismiss();

									}
								});
								AlertDialog dialog = alert.create();
								dialog.show();

							}
						}
		        	}
		        }
		    });
		    downloadLayout.addView(downloadButton, downloadButtonParams);
		    
		    //darkView ImageView
		    darkView = new ImageView(getActivity());
		    // darkView takes the same 40 or 60 dp square as the button it temporarily replaces.
		    RelativeLayout.LayoutParams darkViewParams;
		    
		    if (!MainActivity.isTablet){

				darkViewParams = new RelativeLayout.LayoutParams((int) (40 * scaleController), (int) (40 * scaleController));
			}
		    else{
				darkViewParams = new RelativeLayout.LayoutParams((int) (60 * scaleController), (int) (60 * scaleController));
		    }
		    
			// Starts hidden with a placeholder image. The click handler and updateImageStatus
			// replace the image before showing it.
			Bitmap sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twenty_loaded);
			sermonBitmap = getRoundedCornerBitmap(sermonBitmap);
	        darkView.setImageBitmap(sermonBitmap);
	        
	        darkView.setVisibility(View.GONE);

	        downloadLayout.addView(darkView, darkViewParams);

			// A themed context makes the spinner use Holo Light styling on API 11 and later.
			android.content.Context wrapper;
			if (Build.VERSION.SDK_INT >= 11) {
				wrapper = new android.view.ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				wrapper = new android.view.ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
			}


			loadingSpinner = new ProgressBar(wrapper);
			loadingSpinner.setVisibility(View.GONE);
			RelativeLayout.LayoutParams spinnerParams;
			// The condition here is the reverse of the others: tablets get a 45 dp spinner and
			// phones a 30 dp one, both smaller than their download slot.
			if (MainActivity.isTablet){
				spinnerParams = new RelativeLayout.LayoutParams((int) (45 * scaleController), (int) (45 * scaleController));

			}
			else{
				spinnerParams = new RelativeLayout.LayoutParams((int) (30 * scaleController), (int) (30 * scaleController));
			}
			spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			downloadLayout.addView(loadingSpinner, spinnerParams);
		    
			//topSmallButtonLayout
		    RelativeLayout topSmallButtonLayout = new RelativeLayout(getActivity());
		    LinearLayout.LayoutParams topSmallButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    topSmallButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		    // 20 dp left margin, rightmargin (10 dp) on top and 5 dp at the bottom, with no right
		    // margin.
		    topSmallButtonLayoutParams.setMargins((int) (20 * scaleController), rightmargin, 0, (int) (5 * scaleController));
		    scrollLinear.addView(topSmallButtonLayout, topSmallButtonLayoutParams);
		    
			//VideoButton
		    ImageButton videoButton = new ImageButton(getActivity());
		    // Id 900 is the anchor for the notes button's RIGHT_OF rule.
		    videoButton.setId(900);
		    RelativeLayout.LayoutParams videoButtonParams;
		    // Each of the two buttons is half the screen width minus 25 dp. With the 20 dp left
		    // margin and 10 dp gap the row is the screen width minus 20 dp. At width 1080 and
		    // density 3, each button is 465 px and 60 px are left at the right.
		    if (!MainActivity.isTablet)
		         videoButtonParams = new RelativeLayout.LayoutParams((MainActivity.Measuredwidth / 2) - (int) (25 * scaleController), (int) (40 * scaleController)); 
		    else
		         videoButtonParams = new RelativeLayout.LayoutParams((MainActivity.Measuredwidth / 2) - (int) (25 * scaleController), (int) (60 * scaleController)); 
		    
		   videoButton.setAdjustViewBounds(true);
		   // margin still holds half a dp here, from the download button's padding.
		   videoButton.setPadding(0, margin, 0, 0);
		   videoButton.setImageResource(R.drawable.video_button_overlay);
		   
		    videoButton.setBackgroundResource(R.drawable.button_background);

		    // "N/A" marks a sermon with no video. Such a button gets no click listener and is
		    // drawn at 20% opacity.
		    if (!MainActivity.chosenSermonVideo.equals("N/A")){
		    	videoButton.setOnClickListener(new OnClickListener() {
		    		
		    		@Override
		    		public void onClick(View v) {
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.chosenSermonVideo));
		    			// The chooser lets the user pick which app opens the video URL.
		    			startActivity(Intent.createChooser(intent, "View video with..."));
		    		}
		    	});
		    }
		    else{
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    		videoButton.setAlpha(.2f);
		    	else
		    		videoButton.setAlpha(50);
		    }

		    topSmallButtonLayout.addView(videoButton, videoButtonParams);
		    
			//Notes Button
		    ImageButton notesButton = new ImageButton(getActivity());
		    RelativeLayout.LayoutParams notesButtonParams;
		    if (!MainActivity.isTablet)
		         notesButtonParams = new RelativeLayout.LayoutParams((MainActivity.Measuredwidth / 2) - (int) (25 * scaleController), (int) (40 * scaleController)); 
		    else
		         notesButtonParams = new RelativeLayout.LayoutParams((MainActivity.Measuredwidth / 2) - (int) (25 * scaleController), (int) (60 * scaleController)); 
		    
		    notesButton.setAdjustViewBounds(true);
		    notesButton.setPadding(0, margin, 0, 0);
		    notesButton.setAdjustViewBounds(true);
		    notesButton.setImageResource(R.drawable.notes_button_overlay);
		    
		   notesButton.setBackgroundResource(R.drawable.button_background);
		   // From here on margin is 10 dp, the gap between the video and notes buttons.
		   margin = (int) (10 * scaleController);
		   notesButtonParams.setMargins(margin, 0, 0, 0);
		   notesButtonParams.addRule(RelativeLayout.RIGHT_OF, 900);
		    
		   // Notes follow the same "N/A" rule. When present, the URL is opened with a plain
		   // ACTION_VIEW intent, without a chooser.
		   if (!MainActivity.chosenSermonNotes.equals("N/A")){
			   notesButton.setOnClickListener(new OnClickListener() {
				   
				   @Override
				   public void onClick(View v) {
					   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.chosenSermonNotes));
					   startActivity(intent);
				   }
			   });
		   }
		   else{
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    		notesButton.setAlpha(.2f);
		    	else
		    		notesButton.setAlpha(50);
		   }

		    topSmallButtonLayout.addView(notesButton, notesButtonParams);
		    
		    //SERIES DESCRIPTION TEXT
		    TextView description = new TextView(getActivity().getBaseContext());
		    description.setTextColor(Color.DKGRAY);
		    
			    
		    LinearLayout.LayoutParams descParams;
		    
		    if (!MainActivity.isTablet){
			        // Both cases wrap their content and have the same margins. Only the text size
			        // differs: 17 dp on phones, 25 dp on tablets.
			        descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			        descParams.setMargins((int) (20 * scaleController), (int) (5 * scaleController), (int) (20 * scaleController), (int) (30 * scaleController));
			    }
			    else{
			        descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
			        descParams.setMargins((int) (20 * scaleController), (int) (5 * scaleController), (int) (20 * scaleController), (int) (30 * scaleController));
			    }


			Log.v("What is here: ", "What is here now:??? " + MainActivity.chosenSeriesDescription);

		    description.setText(MainActivity.chosenSeriesDescription.toString());

			description.setTypeface(Typeface.SANS_SERIF);


		    scrollLinear.addView(description,descParams);
		    

		    

		    // Attaching the scroll view last means the container receives the finished tree in a
		    // single add.
		    linearLayoutAd.addView(scrollView);
	 }

	 /**
	  * Does the same as the download click handler's granted-permission branch, but without the
	  * currentlyDownloadingSermon and permission checks: it starts a download if the mp3 is absent
	  * and offers deletion if it is present. It needs downloadButton, darkView and loadingSpinner
	  * from onActivityCreated.
	  */
	 public void gotDownloadPermission(){
		 String filename = MainActivity.chosenSermonDate.replace(" ", "_") + "revive.mp3";
		 File mp3File = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), filename);
		 Log.v("Here", "Here it is path when looking playing: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		 if (! mp3File.isFile()){
		 	// Shows the zero-progress image and spinner in place of the button before starting
		 	// AudioDownloadManager.
		 	Bitmap sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zero_loaded);
		 	sermonBitmap = getRoundedCornerBitmap(sermonBitmap);
		 	darkView.setImageBitmap(sermonBitmap);

		 	downloadButton.setVisibility(View.GONE);

		 	darkView.setVisibility(View.VISIBLE);
		 	loadingSpinner.setVisibility(View.VISIBLE);

		 	Log.v("No File", "No file so create");

		 	MainActivity.downloadingSermonDate = MainActivity.chosenSermonDate;

		 	getActivity().startService(new Intent(getActivity(), AudioDownloadManager.class));

			// Same three cases as the click handler: an empty map creates the first series, an
			// existing series gets the entry at the front of its list, and a new series gets its
			// own saved image.
			if (MainActivity.downloadSeriesBitmapArray.size() == 0){
				Log.v("GSON","GSON EMPTY");
				AlertDialog.Builder alert;
				Context context;
				 if (Build.VERSION.SDK_INT >= 11)
				 context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				 else
				 context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
				 alert = new AlertDialog.Builder(context);

				alert.setCancelable(true);
				alert.setTitle("Sermon Downloading");

				alert.setMessage("Once the sermon has finished downloading, the app will automatically use the downloaded version instead of streaming. You can access it like you normally do, or use the folder button at the top of the main Podcast page.");

				alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.dismiss();
					}
				});
				AlertDialog dialog = alert.create();
				dialog.show();



				ContextWrapper cw = new ContextWrapper(getActivity());
				// app-private imageDir, created if missing
				File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
				File mypath = new File(directory, MainActivity.chosenSermonDate);

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(mypath);
					MainActivity.currentSeriesBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String imagelocation = directory.getAbsolutePath() + "/" + MainActivity.chosenSermonDate;
				Log.v("Location", "Bitmap Location: " + imagelocation);



			// imagelocation is the path just written to imageDir. The record's fields all come
			// from the MainActivity chosen-sermon statics.
			HashMap<String, String> downloadDataList = new HashMap<>();
			downloadDataList.put("bitmap", imagelocation);
				downloadDataList.put("series", MainActivity.chosenSeries);
			downloadDataList.put("title", MainActivity.chosenSermonTitle);
			downloadDataList.put("date", MainActivity.chosenSermonDate);
			downloadDataList.put("notes", MainActivity.chosenSermonNotes);
			downloadDataList.put("video", MainActivity.chosenSermonVideo);
			downloadDataList.put("speaker", MainActivity.chosenSermonSpeaker);
			downloadDataList.put("description", MainActivity.chosenSeriesDescription);



			Log.v("Step One","GSON 1");

				ArrayList<HashMap<String, String>> downloadDataListList = new ArrayList<HashMap<String, String>>();
				downloadDataListList.add(downloadDataList);

				MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataListList);
				MainActivity.downloadSeriesKeys.add(MainActivity.chosenSeries);
			}
			else{
				// Reuses the first entry's bitmap path, or "N/A" if the list is empty, and moves
				// the series key to the front.
				if (MainActivity.downloadSeriesBitmapArray.containsKey(MainActivity.chosenSeries)){
					//Adds items to top of list

					HashMap<String, String> downloadDataList = new HashMap<>();
					downloadDataList.put("series", MainActivity.chosenSeries);
					downloadDataList.put("title", MainActivity.chosenSermonTitle);
					downloadDataList.put("date", MainActivity.chosenSermonDate);
					downloadDataList.put("notes", MainActivity.chosenSermonNotes);
					downloadDataList.put("video", MainActivity.chosenSermonVideo);
					downloadDataList.put("speaker", MainActivity.chosenSermonSpeaker);
					downloadDataList.put("description", MainActivity.chosenSeriesDescription);

					ArrayList<HashMap<String, String>> downloadDataListList = new ArrayList<HashMap<String, String>>();
					downloadDataListList = MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries);
					String imagelocation = "N/A";
					try {
						imagelocation = downloadDataListList.get(0).get("bitmap");
						Log.v("Location", "Bitmap Location: " + imagelocation + MainActivity.chosenSermonDate);

					}
					catch(Exception e){

					}
					downloadDataList.put("bitmap", imagelocation);

					downloadDataListList.add(0, downloadDataList);
					MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries,downloadDataListList);

					if (MainActivity.downloadSeriesKeys.contains(MainActivity.chosenSeries))
						MainActivity.downloadSeriesKeys.remove(MainActivity.chosenSeries);

					MainActivity.downloadSeriesKeys.add(0, MainActivity.chosenSeries);

				}
				else{
					//Series name does not exist so create a new one with the pic

					ContextWrapper cw = new ContextWrapper(getActivity());
					// app-private imageDir, created if missing
					File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
					File mypath = new File(directory, MainActivity.chosenSermonDate);

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(mypath);
						MainActivity.currentSeriesBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					String imagelocation = directory.getAbsolutePath() + "/" + MainActivity.chosenSermonDate;
					Log.v("Location", "Bitmap Location: " + imagelocation);

					HashMap<String, String> downloadDataList = new HashMap<String, String>();
					downloadDataList.put("bitmap", imagelocation);
					downloadDataList.put("series", MainActivity.chosenSeries);
					downloadDataList.put("title", MainActivity.chosenSermonTitle);
					downloadDataList.put("date", MainActivity.chosenSermonDate);
					downloadDataList.put("notes", MainActivity.chosenSermonNotes);
					downloadDataList.put("video", MainActivity.chosenSermonVideo);
					downloadDataList.put("speaker", MainActivity.chosenSermonSpeaker);
					downloadDataList.put("description", MainActivity.chosenSeriesDescription);



					Log.v("Step One","GSON 1");

					ArrayList<HashMap<String, String>> downloadDataListList = new ArrayList<HashMap<String, String>>();
					downloadDataListList.add(downloadDataList);

					Log.v("Check Items in ArrayList","Items in Downloaded ArrayList: " + downloadDataListList.size());

					MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataListList);

					Log.v("Check Items in ArrayList","Items in Downloaded Finished: " + MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries).size());

					MainActivity.downloadSeriesKeys.add(0, MainActivity.chosenSeries);

				}
			}
		}
		else{
			//File already exists: offer to delete it

			Log.v("Found File", "Delete file!");

			// Confirmation dialog for removing the existing mp3 and its record, matching the one
			// in the click handler.
			AlertDialog.Builder alert;
			Context context;
			 if (Build.VERSION.SDK_INT >= 11)
				 context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			 else
				 context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
			 alert = new AlertDialog.Builder(context);

			alert.setCancelable(true);
			alert.setTitle("Delete " + MainActivity.chosenSermonTitle + "?");

			alert.setMessage("Do you want to delete the sermon \"" + MainActivity.chosenSermonTitle + "\"? It will still be available to download or stream even if you delete it.");

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.dismiss();
				}
			});
			alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					// A series with more than one entry loses only the entry with the matching
					// date. A series with one entry is removed along with its key.
					if (MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries).size() > 1) {

						ArrayList<HashMap<String, String>> downloadDataList = new ArrayList<HashMap<String, String>>();
						downloadDataList = MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries);

						for (int i = 0 ; i < downloadDataList.size() ; i ++){
							if (downloadDataList.get(i).get("date").equals(MainActivity.chosenSermonDate)){
								downloadDataList.remove(i);
								break;
							}
						}
						MainActivity.downloadSeriesBitmapArray.put(MainActivity.chosenSeries, downloadDataList);
						getActivity().startService(new Intent(getActivity(), DownloadSermonService.class));

						if (MainActivity.inDownloaded){
							Intent intent=new Intent();
							intent.setAction("DELETED_FROM_DOWNLOADS");
							getActivity().sendBroadcast(intent);
						}
					}
					else{
						MainActivity.downloadSeriesBitmapArray.remove(MainActivity.chosenSeries);
						MainActivity.downloadSeriesKeys.remove(MainActivity.chosenSeries);
						getActivity().startService(new Intent(getActivity(), DownloadSermonService.class));

						if (MainActivity.inDownloaded){
							Intent intent=new Intent();
							intent.setAction("DELETED_FROM_DOWNLOADS");
							getActivity().sendBroadcast(intent);
						}
					}

					// The icon is reset and the mp3 in public Downloads is removed after the map
					// is updated.
					downloadButton.setImageResource(R.drawable.download_button_overlay);
					String filename = MainActivity.chosenSermonDate.replace(" ", "_") + "revive.mp3";
					File mp3File = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), filename);
					Log.v("Here", "Here it is path when looking playing: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

					mp3File.delete();


					dialog.dismiss();

				}
			});
			AlertDialog dialog = alert.create();
			dialog.show();
		}
	 }


	 /**
	  * Detaches background drawables and empties the view tree built in onActivityCreated, then
	  * asks the VM to run garbage collection. System.gc is only a request.
	  */
	 @Override
	 public void onDestroy(){
		 super.onDestroy();
		 unbindDrawables(scrollView);
		 
		 System.gc();

	 }
	 
	 /**
	  * Walks the tree depth-first, clearing each background drawable's callback. It recurses into
	  * every child before removeAllViews, so each descendant is visited before it is detached.
	  * Image content set with setImageBitmap is not touched.
	  */
	 public static void unbindDrawables(View view) {
		    if (view.getBackground() != null) {
		        view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        }
		        ((ViewGroup) view).removeAllViews();
		    }
	}
	 
	 
	 /**
	  * Handles back by clicking the activity's backToSeriesButton in code, so that button's own
	  * listener decides what back does.
	  */
	 public void backIntercepted(){
		 final Button backToPodcastsButton = (Button) getActivity().findViewById(R.id.backToSeriesButton);
     	 	backToPodcastsButton.performClick();
		}




	/**
	 * Required by OnItemClickListener. The body is empty.
	 */
	@Override
	public void onItemClick(  AdapterView<?> parent,   View view,  int position, long id) {


	}

	/**
	 * Turns AudioDownloadManager.downloadProgress into one of the ten-percent images, each band
	 * covering ten values: 47, for example, falls in the 40 to 49 band and shows fourty_loaded.
	 * Values from 90 to 98 show ninety_loaded, and 99 or more ends the progress display.
	 */
	public void updateImageStatus(){
		downloadButton.setVisibility(View.GONE);

		darkView.setVisibility(View.VISIBLE);
		loadingSpinner.setVisibility(View.VISIBLE);

		Bitmap sermonBitmap;

		// Each band's upper bound is exclusive, so exactly 10 already shows ten_loaded.
		if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 10){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zero_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 20){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ten_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 30){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twenty_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 40){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thirty_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 50){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fourty_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 60){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fifty_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 70){
				sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sixty_loaded);
		}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 80){
				sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seventy_loaded);
			}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 90){
				sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eighty_loaded);

		
			}
		else if (com.brilerex.revivechurch.AudioDownloadManager.downloadProgress < 99){
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ninety_loaded);
		}
		else{
			// At 99 or more the overlay and spinner are hidden and the button returns. It shows
			// the delete icon only if the finished download's date matches the sermon on screen.
			// The bitmap is still set on the now hidden darkView.
			sermonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ninety_loaded);
			darkView.setVisibility(View.GONE);

			loadingSpinner.setVisibility(View.GONE);

		  downloadButton.setVisibility(View.VISIBLE);

			if (MainActivity.downloadingSermonDate.equals(MainActivity.chosenSermonDate))
				downloadButton.setImageResource(R.drawable.delete_button_overlay);
			else
				downloadButton.setImageResource(R.drawable.download_button_overlay);

		}
		// Rounded corners are applied to whichever image was chosen, including in the finished
		// case.
		sermonBitmap = getRoundedCornerBitmap(sermonBitmap);
		darkView.setImageBitmap(sermonBitmap);
	}
	
	
	 // Strips image spans from HTML text
	 @SuppressWarnings("deprecation")
	public static Spanned removeImageSpanObjects(String html) {
			SpannableStringBuilder builder = (SpannableStringBuilder) 
			Html.fromHtml(html.trim());
			Object[] spans = builder.getSpans(0, builder.length(), Object.class);
			for (int i = 0; i < spans.length; i++) {
				if (spans[i] instanceof ImageSpan) {
				ImageSpan imageSpan = (ImageSpan) spans[i];
				builder.replace(builder.getSpanStart(imageSpan),
				builder.getSpanEnd(imageSpan), "");
			}
		}
		return builder;
	}
	
	
	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input, with corners rounded to a 3 dp
	 * radius: 6 px at density 2. It reads the display density through getActivity, so the fragment
	 * must be attached.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		
		float scaleController = Float.valueOf(getActivity().getResources().getDisplayMetrics().density);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Only this colour's alpha matters. Under SRC_IN the grey never appears; the rounded
            // rectangle just marks where the source pixels are kept.
            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 3 * scaleController;

            paint.setAntiAlias(true);
            // A fully transparent fill, so everything outside the rounded rectangle stays clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the rounded rectangle was drawn. The parts of
            // the source that fall in the corners are dropped.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
      }


	/**
	 * Returns false, so this fragment-level listener consumes no event. The swipe logic is in the
	 * column's own listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
