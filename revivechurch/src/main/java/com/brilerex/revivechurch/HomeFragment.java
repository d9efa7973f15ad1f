/*
 * Builds the home screen as a vertically scrolling column of full-width image tiles. Each tile
 * either opens a web page or sends a named broadcast such as HOME_TO_MEDIA or SHOW_PRAYER_WALL.
 * onCreateView only inflates the layout. onActivityCreated, which runs once the activity's views
 * exist, builds the scroll view in code and attaches it to a container found in the activity's
 * layout. A touch listener on the tile column tells horizontal swipes from vertical scrolling and
 * turns swipes into SWIPED_LEFT or SWIPED_RIGHT broadcasts, using the static scrolling flag and
 * the scroll fields as state shared across one gesture's events.
 */
package com.brilerex.revivechurch;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,
		MediaPlayer.OnCompletionListener, View.OnTouchListener {
	
	// Variables needed for the static content of the app
	View view;
	ScrollView scrollView;
	public View.OnTouchListener gestureListener;
	// position variable to determine where the user is scrolling to
	float scrollPosition = 0;
	// value to represent the original scroll location
	float oldScroll = 0;
	// variable to keep track of if the user is scrolling or not
	public static boolean scrolling = false;
	/**
	 * Swipe thresholds in pixels, filled from density-independent sizes in onActivityCreated and 0
	 * before that; the swipe check below compares against REL_SWIPE_MIN_DISTANCE.
	 */
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	   Bundle savedInstance) {
	  // attachToRoot is false because the fragment manager adds the returned view to the container
	  // itself.
	  view = inflater.inflate(R.layout.home_fragment, container,false);
	  return view;
	 }
	 
	 @Override 
	 public void onActivityCreated(Bundle savedInstanceState) {

		 super.onActivityCreated(savedInstanceState);
		 getActivity();
		 
		 DisplayMetrics displayMetrics;
	    displayMetrics = getResources().getDisplayMetrics();

		 // Converts 120 dp to pixels by scaling with densityDpi/160, adding 0.5 so the int cast
		 // rounds to nearest; at 320 dpi this is 240.5, stored as 240, and at 160 dpi exactly 120.
		 // The next two lines apply the same scheme to 250 and 200.
		 REL_SWIPE_MIN_DISTANCE = (int)(120.0f * displayMetrics.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * displayMetrics.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * displayMetrics.densityDpi / 160.0f + 0.5);
		
			 // The host container is looked up in the activity's view hierarchy, not this
			 // fragment's, so the activity layout must contain addToScrollActualMedia or the final
			 // addView fails on null.
			 RelativeLayout addingLayout = (RelativeLayout)getActivity().findViewById(R.id.addToScrollActualMedia);
			scrollView = new ScrollView(getActivity());
			RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scrollView.setLayoutParams(scrollViewParams);
			scrollView.setBackgroundColor(Color.TRANSPARENT);
			scrollView.setVerticalFadingEdgeEnabled(false);
			RelativeLayout scrollLayout = new RelativeLayout(getActivity());
			// WRAP_CONTENT height lets the column grow with its tiles, which gives the scroll view
			// content taller than itself to scroll.
			RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			scrollLayout.setLayoutParams(scrollLayoutParams);
			scrollLayout.setBackgroundColor(Color.TRANSPARENT);
			// Records each gesture's horizontal start and latest position; returning true for
			// every event, DOWN included, is what keeps this view receiving the MOVE and UP events
			// that follow.
			scrollLayout.setOnTouchListener(new View.OnTouchListener() {

				private int padding = 0;
				private int initialx = 0;
				private int currentx = 0;


				@Override
				public boolean onTouch(View topV, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						padding = 0;
						scrolling = false;
						initialx = (int) event.getX();
						currentx = (int) event.getX();
						// The scroll view's height parameter is MATCH_PARENT, which is -1, so this
						// integer division yields the negated vertical scroll offset in pixels.
						oldScroll = scrollView.getScrollY() / scrollView.getLayoutParams().height;
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					// A cancel arrives when a parent such as the scroll view takes over the
					// gesture; the gesture is flagged as a scroll and its start cleared so no
					// swipe fires from it.
					if(event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {

						scrollPosition = scrollView.getScrollY() / scrollView.getLayoutParams().height;
						// getting whether the user is scrolling right now or not
						if(scrolling){
							Log.v("Scroll Check", "Was Scrolling");
						}
						// value to represent how much the user has scrolled while dragging down
						float tempScroll = scrollPosition - oldScroll;
						// if this value is negative, set it to positive, then compare to the minimum
						// distance
						if(tempScroll < 0){
							tempScroll *= -1;
						}
						// Example: a drag from scroll offset 100 to 150 gives oldScroll -100 and
						// scrollPosition -150, so tempScroll is 50 after the sign flip, exceeds 20
						// pixels, and blocks both swipe branches below.
						if (tempScroll > (float) 20) {
							// tempScroll was greater than minimum scroll, therefore the user
							// is scrolling
							scrolling = true;
						}
						if(initialx == 0){
							Log.v("Returned", "Falsed");
						}
						// Left swipe: the finger ended more than REL_SWIPE_MIN_DISTANCE left of
						// where it went down. With a 240 px threshold, DOWN at x 600 and a last
						// move at 300 is 300 px left and broadcasts SWIPED_LEFT. The right branch
						// mirrors this with currentx minus initialx.
						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE && scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							padding = 0;

							initialx = 0;
							currentx = 0;

							return true;
						} else if (((-1) * initialx + currentx) > REL_SWIPE_MIN_DISTANCE && scrolling == false) {
							Log.v("Swiped Right", "Media Swiped Right");
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);
							padding = 0;

							initialx = 0;
							currentx = 0;
							return true;
						}
						else if(scrolling == true){
							Log.v("Flipped Scrolling", "Flipped");
						}
						padding = 0;
						initialx = 0;
						currentx = 0;
					}
					int paddingLeft = padding;
					int paddingRight = padding;
					int paddingBottom = padding;
					return true;
				}
			});
			scrollView.addView(scrollLayout);
			Point size = new Point();
			
				WindowManager w = getActivity().getWindowManager();   

				// actualX and actualY hold the display size as seen in portrait: in landscape the
				// two dimensions are swapped back, so actualX is always the portrait width.
				// Display.getSize exists from API 13; older versions use getWidth and getHeight.
				int actualX = 0;
				int actualY = 0;
				if(android.os.Build.VERSION.SDK_INT >= 13){
				    w.getDefaultDisplay().getSize(size);
				    if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				    
				    	actualX = size.x;
				    	actualY = size.y;
				    }
				    else {
				    	actualX = size.y;
				    	actualY = size.x;
				    }
				}else{
				    Display d = w.getDefaultDisplay(); 
				    if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					    
				    	actualX = d.getWidth();
				    	actualY = d.getHeight();
				    }
				    else {
				    	actualX = d.getHeight();
				    	actualY = d.getWidth();
				    }
				}
			

			final float scale = getActivity().getResources().getDisplayMetrics().density;
			// Tile height keeps the artwork's 1536x380 aspect ratio at the measured width
			int movedInchesY = ((380 * MainActivity.Measuredwidth ) / 1536);
			
			/*Constructing the Relative Layout to host the top image*/
			RelativeLayout topLayout = new RelativeLayout(getActivity());
			// Tiles are stacked by BELOW rules naming the previous tile's id, in the chain 201,
			// 199, 200, 2001, 20001, 203, 2000; changing an id means changing the rule that points
			// to it, or the dependent tile falls back to the top of the column.
			topLayout.setId(201);
			// Every tile is Measuredwidth wide and movedInchesY tall; a measured width of 1080 px
			// gives 380*1080/1536 = 267 px after integer division, with the multiply done first so
			// the fraction isn't lost early.
			RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
			// Tapping the top image opens the live stream
			topLayout.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://live.church.example/"));
					// startActivity throws ActivityNotFoundException when no installed app can
					// handle the link.
					startActivity(intent);
			    }

			});
			/*Constructing the ImageView(s) to be inside the RelativeLayout for the top image*/
			ImageView topImage = new ImageView(getActivity());
			// The image fills its wrapper, and CENTER_CROP scales it to cover the tile and crops
			// the overflow, so the tile height comes from the layout params rather than the
			// bitmap.
			RelativeLayout.LayoutParams topImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			topImage.setImageResource(R.drawable.watch_live_tile);
			topImage.setAdjustViewBounds(true);
			topImage.setScaleType(ScaleType.CENTER_CROP);
			topLayout.addView(topImage, topImageParams);
			scrollLayout.addView(topLayout, topLayoutParams);
			
			// Constructing the sermons ImageView
			ImageView sermons = new ImageView(getActivity());
			sermons.setId(199);
			RelativeLayout.LayoutParams sermonsParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
			sermons.setImageResource(R.drawable.sermons_tile);
			// Navigation is requested by broadcasting HOME_TO_MEDIA rather than by starting a
			// screen here; the give, info, prayer and calendar tiles do the same with their own
			// action names.
			sermons.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View view) {
			    	Intent intent = new Intent();
			    	intent.setAction("HOME_TO_MEDIA");
			    	getActivity().sendBroadcast(intent);
			    }

			});
			sermons.setAdjustViewBounds(true);
			sermons.setScaleType(ImageView.ScaleType.CENTER_CROP);
			sermonsParams.addRule(RelativeLayout.BELOW, 201);
			scrollLayout.addView(sermons, sermonsParams);
			
			// Constructing the give ImageView
			ImageView give = new ImageView(getActivity());
			give.setId(200);
			RelativeLayout.LayoutParams giveParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
			give.setImageResource(R.drawable.give_tile);
			give.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View view) {
			    	Intent intent = new Intent();
			    	intent.setAction("HOME_TO_GIVING");
			    	getActivity().sendBroadcast(intent);
			    }

			});
			give.setAdjustViewBounds(true);
			give.setScaleType(ImageView.ScaleType.CENTER_CROP);
			giveParams.addRule(RelativeLayout.BELOW, 199);
			scrollLayout.addView(give, giveParams);
			
			// Constructing the info ImageView
			ImageView info = new ImageView(getActivity());
			info.setId(2001);
			RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
			info.setImageResource(R.drawable.info_tile);
			info.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View view) {
			    	Intent intent = new Intent();
			    	intent.setAction("HOME_TO_CONNECT");
			    	getActivity().sendBroadcast(intent);
			    }

			});
			info.setAdjustViewBounds(true);
			infoParams.addRule(RelativeLayout.BELOW, 200);
			info.setScaleType(ImageView.ScaleType.CENTER_CROP);
			scrollLayout.addView(info, infoParams);
			
			// Constructing the small groups ImageView
			ImageView small_groups = new ImageView(getActivity());
			RelativeLayout.LayoutParams small_groupsParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
			small_groups.setImageResource(R.drawable.small_groups_tile);
			small_groups.setId(20001);
			small_groups.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View view) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://groups.church.example/groups"));
			    	startActivity(intent);
			    }

			});
			small_groups.setAdjustViewBounds(true);
			small_groups.setScaleType(ImageView.ScaleType.CENTER_CROP);
			small_groupsParams.addRule(RelativeLayout.BELOW, 2001);
			scrollLayout.addView(small_groups, small_groupsParams);
			
			// Constructing the prayer ImageView as the new prayer functionality
				/*Constructing the Relative Layout to host the bottom image*/
				RelativeLayout bottomLayout = new RelativeLayout(getActivity());
				bottomLayout.setId(203);
				RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
				// The prayer tile sits below small groups, and the calendar tile hangs off this
				// wrapper's id 203.
				bottomLayoutParams.addRule(RelativeLayout.BELOW, 20001);
				// Tapping the bottom image shows the prayer wall
				bottomLayout.setOnClickListener(new View.OnClickListener(){
				    public void onClick(View view) {
						Intent intent = new Intent();
						intent.setAction("SHOW_PRAYER_WALL");
						getActivity().sendBroadcast(intent);
				    }

				});
				/*Constructing the ImageView(s) to be inside the RelativeLayout for the bottom image*/
				ImageView bottomImage = new ImageView(getActivity());
				RelativeLayout.LayoutParams bottomImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				bottomImage.setImageResource(R.drawable.prayer_tile);
				bottomImage.setAdjustViewBounds(true);
				bottomImage.setScaleType(ScaleType.CENTER_CROP);
				bottomLayout.addView(bottomImage, bottomImageParams);
				scrollLayout.addView(bottomLayout, bottomLayoutParams);
			
			// Constructing the calendar ImageView
			RelativeLayout.LayoutParams calendarParams;
			// The calendar tile is added only when MainActivity.isTablet is false, so on tablets
			// the prayer tile ends the column.
			if(!MainActivity.isTablet){
			ImageView calendar = new ImageView(getActivity());
			calendar.setId(2000);
			calendarParams = new RelativeLayout.LayoutParams(MainActivity.Measuredwidth, movedInchesY);
			calendar.setImageResource(R.drawable.calendar_tile);
			calendar.setOnClickListener(new View.OnClickListener(){
			    public void onClick(View view) {
			    	Intent intent = new Intent();
			    	intent.setAction("HOME_TO_EVENTS");
			    	getActivity().sendBroadcast(intent);
			    }

			});
			calendar.setAdjustViewBounds(true);
			calendarParams.addRule(RelativeLayout.BELOW, 203);
			calendar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			scrollLayout.addView(calendar, calendarParams);
			}

			// Attached only after the whole tile column is built, so the container receives the
			// finished scroll view in one step.
			addingLayout.addView(scrollView);
	 }
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	 long id) {
		 
	 }
	 
	 @Override
	 public void onCompletion(MediaPlayer mp) {
	 }
	 /**
	  * Returns false so the event is not consumed and any view this listener is attached to
	  * handles it normally.
	  */
	 @Override
		public boolean onTouch(View ourV, MotionEvent ourE) {
			return false;
		}

}
