/*
 * Builds a scrollable list of calendar events from CalendarService.calendarArray, one row per
 * entry with a weekday image, month, day, title, time range and two or three image buttons.
 * onActivityCreated builds the list when CalendarService.gotCalendar is already true, and
 * otherwise leaves a centred spinner showing. refreshCalendar repeats the same build, and
 * blankCalendar empties the list and shows the spinner again. Each button's tag is its row index
 * plus a fixed offset, which its click handler subtracts to find the entry. Touch listeners on the
 * list, rows and buttons share the static scrolling flag and scroll snapshots, and broadcast
 * SWIPED_LEFT or SWIPED_RIGHT for horizontal swipes.
 */
package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fragment declares three listener interfaces, but its own onCompletion, onItemClick and
 * onTouch bodies do nothing. All real touch and click handling is done by anonymous listeners that
 * the build code attaches to each view it creates.
 */
public class CalendarFragment extends Fragment implements OnItemClickListener,OnCompletionListener, OnTouchListener
{
	/**
	 * Holds the ScrollView from the most recent build; each build replaces it. Every touch
	 * listener reads its scroll offset and layout height, and blankCalendar clears it, so a build
	 * must have run before any of those are used.
	 */
	ScrollView sv;
	View view;
	TextView title,currentTime,endTime;
	Handler handler = new Handler();
	int progressInt = 0;
	MediaPlayer mediaPlayer;
	MediaController mediaController;
	VideoView videoView;
	ProgressBar timeline;
	int trackPosition = 0;
	boolean wasPlaying;
	boolean playingNow;
	String playTime,lengthTime;
	boolean buffering;
	StringBuffer buf;
	int positionToSwitchTo = 0, locationMovingTo = 0;
	boolean fastForwardPressed,rewindPressed,timerCreated,movingSlider,movedSlider;
	int searchSpeed = 1000;
	ImageView rewindButton,fastForwardButton,pauseButton,playButton,playPauseButton,slider;
	int fastForwardIterations = 0;
	int rewindIterations = 0;
	boolean fragmentHidden;
	RelativeLayout.LayoutParams rlParams;
	/**
	 * Static, so it is shared by every listener in every instance of this fragment. Each
	 * ACTION_DOWN sets it back to false. An ACTION_CANCEL or a vertical move of more than 20 units
	 * sets it to true, and while it is true no swipe broadcast is sent.
	 */
	public static boolean scrolling = false;
	/**
	 * Scroll snapshots shared by all listeners: oldScroll is taken on ACTION_DOWN and
	 * scrollPosition on ACTION_UP. Their difference decides whether the gesture was a vertical
	 * scroll.
	 */
	float scrollPosition = 0,oldScroll = 0;
	/**
	 * Filled in onActivityCreated by converting fixed dp amounts to pixels for the current screen
	 * density. REL_SWIPE_MIN_DISTANCE is the horizontal travel a gesture must exceed to count as a
	 * swipe.
	 */
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	boolean preparing;
	int timelineWidth;
	/**
	 * Decoded once in onActivityCreated and then shared by every row of every build.
	 * refreshCalendar does not decode them itself, so onActivityCreated must have run first or the
	 * date images stay empty.
	 */
	Bitmap monday,tuesday,wednesday,thursday,friday,saturday,sunday,bar;
	/**
	 * Created and added to the main layout in onActivityCreated. blankCalendar shows it and
	 * refreshCalendar hides it, so both need onActivityCreated to have run first.
	 */
	ProgressBar loadingSpinner;
	/**
	 * Row index of the last pressed button, written by each click handler before it reads the
	 * entry. The details dialog's positive button reads this field only when it is pressed, not an
	 * index captured when the dialog opened.
	 */
	int chosenCell;
	/**
	 * Reset to 0 at the start of each build and incremented after each row. It is stored as the
	 * row's tag, so each row's tag equals its index in calendarArray.
	 */
	int seriesTag;
	ProgressBar preppingPodcastSpinner;
	/**
	 * Copied from MainActivity in onActivityCreated, but only when MainActivity.gotAddress is
	 * true; otherwise they keep their default of 0.
	 */
	double latitude,longitude;

	public OnTouchListener gestureListener;

	  /**
	   * Inflates the fragment layout with attachToRoot false, because the fragment manager
	   * attaches the returned view itself. The list is not built here, since it is added to views
	   * that the activity owns.
	   */
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.calendar_fragment, container, false);

	    return view;
	  }
	  
	    /**
	     * Shows view 4000 from the activity in portrait and hides it with GONE in landscape, so it
	     * also stops taking up space. A fragment receives this callback only when its activity
	     * handles the configuration change without being recreated.
	     */
	    @Override
	    public void onConfigurationChanged(Configuration newConfig)
	    {

	        super.onConfigurationChanged(newConfig);
	  		
	        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {

	        	// The lookup and cast sit inside try blocks. If the activity has no view with id
	        	// 4000, or that view is not an ImageView, the exception is swallowed and nothing
	        	// changes.
	        	try
	        	{

	        		((ImageView) getActivity().findViewById(4000)).setVisibility(View.GONE);

	        	}
	        	catch(Exception e)
	        	{

	        	}

	        }
	        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	        	
	        	try
	        	{

	        		((ImageView) getActivity().findViewById(4000)).setVisibility(View.VISIBLE);

	        	}
	        	catch(Exception e)
	        	{

	        	}

	        }

	    }
	  
	  /**
	   * Sets up the loading spinner, the swipe thresholds and the weekday bitmaps, then builds the
	   * event list only if CalendarService already has data. The list construction below is the
	   * same as refreshCalendar's, apart from the ids given to the button holder.
	   */
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) 
	  {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Latitude and longitude are copied only once MainActivity reports an address; the log
	    // line prints the copied value next to its source.
	    if(MainActivity.gotAddress)
	    {
	    	latitude = MainActivity.latitude;
	    	longitude = MainActivity.longitude;
	    	Log.v("Success Comparison","Lat: "+latitude+" vs "+MainActivity.latitude);
	    	
	    }

	    RelativeLayout mainLayout = (RelativeLayout) (getActivity().findViewById(R.id.mainLayout));

	    // Picks a Holo light dialog theme on API 11 and above and the older light no-title theme
	    // below that. The spinner is built with this themed context so that it takes that theme's
	    // style.
	    ContextThemeWrapper cw = null;
	    if(Build.VERSION.SDK_INT >= 11)
	    {
	    	cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar  );
	    }
	    else
	    {
	    	cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar  );
	    }

    	// The spinner is added straight to mainLayout and centred there, not to the list
    	// container. It therefore stays in place while blankCalendar empties the list.
    	loadingSpinner = new ProgressBar(cw);

    	LayoutParams spinnerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	spinnerParam.addRule(RelativeLayout.CENTER_IN_PARENT);

    	mainLayout.addView(loadingSpinner,spinnerParam);
	    
		// Converts dp to pixels as dp × densityDpi / 160, rounded by adding 0.5 before truncating.
		// For example, at 320 dpi the minimum distance is (int)(120 × 320 / 160 + 0.5) =
		// (int)240.5 = 240 pixels.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

      	// Eight images are decoded, one for each weekday plus a bar image. The seven weekday
      	// images are chosen per row in the loop below.
      	monday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_monday);
      	tuesday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_tuesday);
      	wednesday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_wednesday);
      	thursday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_thursday);
      	friday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_friday);
      	saturday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_saturday);
      	sunday = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_sunday);
      	bar = BitmapFactory.decodeResource(getResources(), R.drawable.gcal_bar);

      	// When the calendar is not loaded yet, the spinner stays visible and nothing is added to
      	// addToScrollActualMedia; refreshCalendar later builds the list and hides the spinner.
      	if(CalendarService.gotCalendar)
      	{
      		loadingSpinner.setVisibility(View.INVISIBLE);
      		
		    // This is the container the finished ScrollView is added to once all rows are built.
		    RelativeLayout addToScrollActualMedia = (RelativeLayout) (getActivity().findViewById(R.id.addToScrollActualMedia));

			//ScrollView containing media
			sv = new ScrollView(getActivity());
			
			// The ScrollView's layout height is set to MATCH_PARENT. Every touch listener divides
			// the scroll offset by this height value, and the swipe logic depends on that result.
			LayoutParams scrollParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			sv.setLayoutParams(scrollParam);
			sv.setBackgroundColor(Color.TRANSPARENT);
			sv.setVerticalFadingEdgeEnabled(false);
			
			final LinearLayout v;
			
			v = new LinearLayout(getActivity());
			v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			v.setBackgroundColor(Color.TRANSPARENT);
			v.setOrientation(LinearLayout.VERTICAL);

			//OnTouch over entire list for swipe left and right
			v.setOnTouchListener(new OnTouchListener()
			{   
			    // Each listener instance has its own initialx and currentx, so a gesture is
			    // tracked per view. The scrolling flag and scroll snapshots are fields of the
			    // fragment and are shared by every listener.
			    private int Padding = 0;
				private int initialx = 0;        
			    private int currentx = 0;
	            
			    @Override
			    public boolean onTouch(View vz, MotionEvent event)
			    {

			        // A new gesture starts here: the scrolling flag is cleared and both x values
			        // are set to the touch point, which is relative to this view.
			        if(event.getAction() == MotionEvent.ACTION_DOWN)
			        {
			        	Padding = 0;
			        	scrolling = false;
	                    initialx = (int) event.getX();
	                    currentx = (int)event.getX();
			        	// Both operands are ints, so this is integer division, and the layout
			        	// height is MATCH_PARENT, the constant -1. The stored value is therefore
			        	// the scroll offset with its sign flipped; for example, scrollY 100 gives
			        	// -100.
			        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
			        }

			        // Only MOVE events update currentx. The UP event's own x is never read, so a
			        // tap with no MOVE events keeps currentx equal to initialx and can never count
			        // as a swipe.
			        if(event.getAction() == MotionEvent.ACTION_MOVE)
			        {
	                	currentx = (int)event.getX();
			    	}

			        // The ScrollView sends CANCEL to its children when it takes over a vertical
			        // drag. Setting scrolling here makes sure that gesture is never reported as a
			        // swipe.
			        if(event.getAction() == MotionEvent.ACTION_CANCEL)
			        {
			        	scrolling = true;
	                	initialx = 0;
			    	}
			        
			        if(event.getAction() == MotionEvent.ACTION_UP)
			        {
			        	// Takes the second snapshot in the same form as oldScroll, so the
			        	// difference below is the vertical scroll distance in pixels.
			        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
			        	
			        	if(scrolling)
			        	{
			        		Log.v("Scroll Check","Was Scrolling");
			        	}
			       
			        	// Either branch flags a scroll once the vertical distance is more than 20.
			        	// For example, DOWN at scrollY 100 gives -100 and UP at scrollY 160 gives
			        	// -160; the difference is -60, and its magnitude 60 is more than 20, so
			        	// scrolling becomes true.
			        	if((scrollPosition - oldScroll)< 0)
			        	{
			        		if(-(scrollPosition - oldScroll) > 20)
			        		{
				        		scrolling = true;
			        		}
			        	}
			        	else 
			        	{
			        		if((scrollPosition - oldScroll) > 20)
			        		{
				        		scrolling = true;
			        		}
			        	}

			    		// initialx is 0 after a CANCEL; this branch only logs that case and
			    		// changes no state.
			    		if(initialx == 0)
			    		{
			    			Log.v("Returned","Falsed");
			    		}
                	
                    	// A left swipe is a leftward move of more than REL_SWIPE_MIN_DISTANCE with
                    	// no vertical scroll. At 320 dpi the threshold is 240, so a touch from x
                    	// 500 to x 200 moves 300 and sends the SWIPED_LEFT broadcast.
                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
                    	{
                    		// Swipes are reported only as app-wide broadcast actions; the receiver
                    		// that turns them into navigation is registered elsewhere.
                    		Intent i = new Intent();
  	                    	i.setAction("SWIPED_LEFT");
  	                    	getActivity().sendBroadcast(i);

  	                    	Padding = 0;
                    		initialx = 0;
                    		currentx = 0;

                    		return true;

                        }
                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
                        {
  	         	            // The mirror case: a rightward move of more than the threshold, for
  	         	            // example x 100 to x 400, sends SWIPED_RIGHT.
  	         	            Log.v("Swiped Right","Media Swiped Right");
                    		Intent i = new Intent();
  	                    	i.setAction("SWIPED_RIGHT");
  	                    	getActivity().sendBroadcast(i);

  	                    	Padding = 0;
                    		initialx = 0;
                    		currentx = 0;

                    		return true;

                        }
                        else
                        {
                        	// When the gesture was neither kind of swipe, the x values are cleared
                        	// after logging, so the next gesture starts from zero.
                        	if(scrolling)
                        	{
                        		Log.v("Flipped Scrolling","Flipped");
                        	}

                        	Padding = 0;
                    		initialx = 0;
                    		currentx = 0;
                        }
			    	}
			        
			         int currentPadding = Padding;

			        // Always returns true, including for ACTION_DOWN. When no child keeps a
			        // gesture, this layout therefore claims it and receives the following MOVE and
			        // UP events.
			        return true;
			    }
			});

			// The vertical LinearLayout is the ScrollView's only child; each row below is added to
			// it.
			sv.addView(v);

			//loop through and create series "tiles"
			int i = 0;
			// scale is the density factor used to turn dp sizes into pixels by plain
			// multiplication and truncation. For example, 25 dp at scale 2.0 is (int)50.0 = 50
			// pixels.
			float scale = getActivity().getResources().getDisplayMetrics().density;
		 	seriesTag = 0;
	  
			//Add each tile to the layout
			for(i = 0; i < CalendarService.calendarArray.size();i++)
			{
		    		// Each event gets its own RelativeLayout. The child ids 400 to 405, 500 and
		    		// 5501 are reused in every row, which works because RelativeLayout rules only
		    		// resolve against siblings in the same layout.
		    		RelativeLayout mediaLayout = new RelativeLayout(getActivity());
		    		LayoutParams rlParams;
		    		// The phone and tablet branches build identical parameters: full width and
		    		// wrap-content height.
		    		if(!MainActivity.isTablet)
		    		{
		    			rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    		}
		    		else
		    		{
		    			rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    		}
		    		
		    		// The tag matches loop index i, because seriesTag is reset to 0 and
		    		// incremented once per row.
		    		mediaLayout.setTag(seriesTag);
		    			
		    		ImageView dateImage = new ImageView(getActivity());
		    		// Id 400 is the anchor that the month and day views use with RIGHT_OF.
		    		dateImage.setId(400);
		    		RelativeLayout.LayoutParams dateParam;
		    		if(!MainActivity.isTablet)
		    		{
		    			// Sizes are fixed in dp: 25×84 on phones and 40×133.5 on tablets. At scale
		    			// 2.0 the phone image is 50×168 pixels.
		    			dateParam = new RelativeLayout.LayoutParams((int)(25*scale), (int)(84*scale));
		    		}
		    		else
		    		{
		    			dateParam = new RelativeLayout.LayoutParams((int)(40*scale), (int)(133.5*scale));
		    		}
		    		
		    		// dateMarginTop is reused in the row as a left margin, as side padding and as
		    		// the button gap width. Changing it changes all of those together.
		    		int dateMarginTop = (int) (10*scale);
		    		dateParam.setMargins(dateMarginTop, 0, 0, 0);
	  	    			
		    		//Choose date header image by weekday
		    		if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Mon"))
		    		{
		    			dateImage.setImageBitmap(monday);
		    		}
		    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Tue"))
		    		{
		    			dateImage.setImageBitmap(tuesday);
		    		}
		    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Wed"))
		    		{
		    			dateImage.setImageBitmap(wednesday);
		    			// Only Wednesday rows also get a top margin of 10 dp on the date image.
		    			dateParam.setMargins(dateMarginTop, dateMarginTop, 0, 0);
		    		}
		    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Thu"))
		    		{
		    			dateImage.setImageBitmap(thursday);
		    		}
		    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Fri"))
		    		{
		    			dateImage.setImageBitmap(friday);
		    		}
		    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Sat"))
		    		{
		    			dateImage.setImageBitmap(saturday);
		    		}
		    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Sun"))
		    		{
		    			dateImage.setImageBitmap(sunday);
		    		}

		    		// When DayOfWeek matches none of the seven short names, the image view is
		    		// still added at its full size but shows no bitmap.
		    		mediaLayout.addView(dateImage,dateParam);
		    		
		    		//Month for image in calendar
		    		TextView month = new TextView(getActivity().getBaseContext());
		    		// The month view gets id 401 so the day view can sit below it and the
		    		// separator to its right.
		    		month.setId(401);
		    		month.setTextColor(Color.BLACK);
		    		RelativeLayout.LayoutParams monthParam;
		    		if(!MainActivity.isTablet)
		    		{
		    			monthParam = new RelativeLayout.LayoutParams((int)(60*scale), LayoutParams.WRAP_CONTENT);
		    			month.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
		    		}
		    		else
		    		{
		    			monthParam = new RelativeLayout.LayoutParams((int)(85*scale), LayoutParams.WRAP_CONTENT);
		    			month.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
		    		}
		  	    			
		    		month.setTypeface(MainActivity.openSans);
		    		// The month, day, title, Time and end values are read with toString, so each
		    		// row must have these keys.
		    		month.setText(CalendarService.calendarArray.get(i).get("month").toString());
		    		month.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    		month.setPadding(0, 0, 0, 0);
		    		monthParam.addRule(RelativeLayout.RIGHT_OF,400);
		    		int margin = (int) (-5*scale);
		    		int marginBottom = (int) (5*scale);
		    		int marginTop = (int) (6*scale);
		    		// The -5 dp left margin pulls the month text slightly over the date image; at
		    		// scale 2.0 that is -10 pixels. It also has 6 dp above and 5 dp below.
		    		monthParam.setMargins(margin, marginTop, 0, marginBottom);

		    		mediaLayout.addView(month,monthParam);
		    		
		    		//Day number for image in calendar
		    		TextView day = new TextView(getActivity().getBaseContext());
		    		// The day view gets id 402; the button holder is placed to its right.
		    		day.setId(402);
		    		day.setTextColor(Color.BLACK);
		    		RelativeLayout.LayoutParams dayParam;
		    		if(!MainActivity.isTablet)
		    		{
		    			dayParam = new RelativeLayout.LayoutParams((int)(60*scale), LayoutParams.WRAP_CONTENT);
		    			day.setTextSize(TypedValue.COMPLEX_UNIT_DIP,45);
		    		}
		    		else
		    		{
		    			dayParam = new RelativeLayout.LayoutParams((int)(85*scale), LayoutParams.WRAP_CONTENT);
		    			day.setTextSize(TypedValue.COMPLEX_UNIT_DIP,65);
		    		}
		  	    			
		    		day.setTypeface(MainActivity.openSans);
		    		day.setText(CalendarService.calendarArray.get(i).get("day").toString());
		    		day.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    		day.setPadding(0, 0, 0, 0);
		    		dayParam.addRule(RelativeLayout.RIGHT_OF,400);
		    		// The day number sits below the month and to the right of the date image, so
		    		// it lines up under the month in the same column.
		    		dayParam.addRule(RelativeLayout.BELOW,401);
		    		int topMarginDay = (int) (-15*scale);
		    		int bottomMarginDay = 0;
		    		// The -15 dp top margin moves the day number up so that it overlaps the space
		    		// under the month text.
		    		dayParam.setMargins(margin, topMarginDay, 0, bottomMarginDay);

		    		mediaLayout.addView(day,dayParam);

		    		//Seperator for image in calendar
		    		TextView seperator = new TextView(getActivity());
		    		// The separator is a TextView used only for its coloured background: a 5 dp
		    		// wide vertical bar with id 403, placed right of the month.
		    		seperator.setId(403);
		    		RelativeLayout.LayoutParams seperatorParam;
		    		
					if(!MainActivity.isTablet)
					{
		    			seperatorParam = new RelativeLayout.LayoutParams((int)(5*scale), (int)(50*scale));
		    			seperatorParam.setMargins((int)(2*scale), (int)(23*scale), 0, 0);
					}
					else
					{
						seperatorParam = new RelativeLayout.LayoutParams((int)(5*scale), (int)(100*scale));
		    			seperatorParam.setMargins(dateMarginTop, (int)(23*scale), 0, 0);
					}
		    		
		    		seperator.setBackgroundColor(Color.parseColor("#561e75"));
		    		// The separator is anchored to the month (401) rather than the day; both views
		    		// have the same fixed width.
		    		seperatorParam.addRule(RelativeLayout.RIGHT_OF,401);
		    		
		    		mediaLayout.addView(seperator,seperatorParam);
		    		
		    		//Title for image in calendar
		    		TextView mediaTitle = new TextView(getActivity().getBaseContext());
		    		mediaTitle.setTextColor(Color.BLACK);
		    		mediaTitle.setId(404);
		    		// Long titles are cut to two lines and end with an ellipsis.
		    		mediaTitle.setMaxLines(2);
		    	    mediaTitle.setEllipsize(TruncateAt.END);
		    		RelativeLayout.LayoutParams mediaTitleParam;
					if(!MainActivity.isTablet)
					{
						mediaTitleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						mediaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
					}
					else
					{
						mediaTitleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						mediaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
					}
		    		mediaTitle.setTypeface(MainActivity.openSans);
		    		
		    		mediaTitle.setText(CalendarService.calendarArray.get(i).get("title").toString());
		    		mediaTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    		mediaTitle.setPadding(dateMarginTop, 0, dateMarginTop, 0);
		    		// The title fills the rest of the width to the right of the separator. The
		    		// time line, with id 405, goes under it.
		    		mediaTitleParam.addRule(RelativeLayout.RIGHT_OF,403);
		    		int topMarginTitle = (int) (13*scale);
		    		int bottomMarginTitle = 0;
		    		mediaTitleParam.setMargins(0, topMarginTitle, 0, bottomMarginTitle);
	
		    		mediaLayout.addView(mediaTitle,mediaTitleParam);
		    		
		    		//Time for image in calendar
		    		TextView timeText = new TextView(getActivity().getBaseContext());
		    		timeText.setTextColor(Color.DKGRAY);
		    		timeText.setId(405);
		    		RelativeLayout.LayoutParams timeTextParam;
					if(!MainActivity.isTablet)
					{
						timeTextParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					}
					else
					{
						timeTextParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,27);
					}
		    		timeText.setTypeface(MainActivity.openSans);
		    		// Shows the Time value and the end value joined by " to ".
		    		timeText.setText(CalendarService.calendarArray.get(i).get("Time").toString()+" to "+CalendarService.calendarArray.get(i).get("end").toString());
		    		timeText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    		timeText.setPadding(dateMarginTop, 0, dateMarginTop, 0);
		    		timeTextParam.addRule(RelativeLayout.RIGHT_OF,403);
		    		timeTextParam.addRule(RelativeLayout.BELOW,404);
	
		    		mediaLayout.addView(timeText,timeTextParam);
		    		
		    		// Id 5500 marks this holder; the holder is positioned right of the day number
		    		// and below the time text.
		    		RelativeLayout buttonHolder = new RelativeLayout(getActivity());
		    		buttonHolder.setId(5500);
		    		LayoutParams buttonHolderParam;

					// Rows whose extraName is RSVP get a taller holder, 82 instead of 50 dp on
					// phones and 130 instead of 80 dp on tablets, to make room for the RSVP button
					// under the add-to-calendar button.
					if(!MainActivity.isTablet)
					{
						if(CalendarService.calendarArray.get(i).containsKey("extra") && CalendarService.calendarArray.get(i).get("extraName").equals("RSVP"))
						{
							buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (82*scale));
						}
						else
						{
							buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50*scale));
						}
					}
					else
					{
						if(CalendarService.calendarArray.get(i).containsKey("extra") && CalendarService.calendarArray.get(i).get("extraName").equals("RSVP"))
						{
							buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (130*scale));
						}
						else
						{
							buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (80*scale));
						}
					}

					// This transparent view, centred in the holder and dateMarginTop wide, acts as
					// a gap: the map button goes to its right and the calendar button to its left.
					TextView middleInButtonHolder = new TextView(getActivity().getBaseContext());
		    		middleInButtonHolder.setId(500);
		    		LayoutParams middleInButtonHolderParam;

					if(!MainActivity.isTablet)
					{
						middleInButtonHolderParam = new RelativeLayout.LayoutParams(dateMarginTop, (int) (45*scale));
					}
					else
					{
						middleInButtonHolderParam = new RelativeLayout.LayoutParams(dateMarginTop, (int) (40*scale));
					}
		    		
		    		middleInButtonHolder.setBackgroundColor(Color.TRANSPARENT);
		    		middleInButtonHolderParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
		    		buttonHolder.addView(middleInButtonHolder,middleInButtonHolderParam);
		    		
		    		// The tag is the row index plus 350. Its click handler subtracts 350 again, so
		    		// row 3 gets tag 353.
		    		Button mapButton = new Button(getActivity());
		    		mapButton.setTag(350+i);
		    		RelativeLayout.LayoutParams mapButtonParam;

						if(!MainActivity.isTablet)
						{
			    			mapButtonParam = new RelativeLayout.LayoutParams((int) (103*scale), (int) (42*scale));
			    			mapButton.setBackgroundResource(R.drawable.gcal_get_directions_big);
						}
						else
						{
			    			mapButtonParam = new RelativeLayout.LayoutParams((int) (194*scale), (int) (79*scale));
			    			mapButton.setBackgroundResource(R.drawable.gcal_get_directions_big);
						}
			    		mapButtonParam.addRule(RelativeLayout.RIGHT_OF,500);
				    	
			    		// Opens a dialog with the event's title and details. When the entry has an
			    		// extra, the dialog also gets an action button named by extraName.
			    		mapButton.setOnClickListener(new OnClickListener()
			    		{
						    public void onClick(View vw)
						    {
                			    // Recovers the row index from the tag, for example 353 − 350 = 3.
                			    // That index is then used to read calendarArray.
                			    int currentCell = (Integer) vw.getTag() - 350;

            			    	Log.v("Pressed this Details","Deatails is: "+(currentCell));

            			    	chosenCell = currentCell;

						    	// The whole dialog build is inside try. Any exception while
						    	// building or showing it, such as a missing title or details key,
						    	// is swallowed and no dialog appears.
						    	try 
						    	{
                    			 	ContextThemeWrapper cw = null;
                            	    if(Build.VERSION.SDK_INT >= 11)
                            	    {
                            	    	cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar  );
                            	    }
                            	    else
                            	    {
                            	    	cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar  );
                            	    }
                            	    
                                	// The dialog uses the same API-dependent theme as the spinner.
                                	final AlertDialog.Builder popBuilder = new  AlertDialog.Builder(cw);
                                	popBuilder.setCancelable(true);
                                	popBuilder.setTitle(CalendarService.calendarArray.get(chosenCell).get("title").toString());
                                	popBuilder.setMessage(CalendarService.calendarArray.get(chosenCell).get("details").toString());

                                	popBuilder.setNegativeButton("Close",
                                	        new DialogInterface.OnClickListener() 
                                	        {
                                	           public void onClick(DialogInterface dialog, int whichButton) 
                                	           {
                                		    		dialog.dismiss();
                                	           }
                                	        });

                                	// The action button is added only when the extra value is not
                                	// null; otherwise the dialog has just Close.
                                	if(CalendarService.calendarArray.get(chosenCell).get("extra") != null)
                                	{
                                    	popBuilder.setPositiveButton(CalendarService.calendarArray.get(chosenCell).get("extraName").toString(),
                                    	        new DialogInterface.OnClickListener() 
                                    	        {
                                    	           public void onClick(DialogInterface dialog, int whichButton) 
                                    	           {
						                        	   Intent sendIntent;
                                    	        	   // When extraName is Email, extra is treated as an
                                    	        	   // address: a mailto intent is built with the subject
                                    	        	   // "Contacting about " plus the title, and shown
                                    	        	   // through a chooser.
                                    	        	   if (CalendarService.calendarArray.get(chosenCell).get("extraName").equals("Email"))
                                    	        	   {
                                    	        		     sendIntent = new Intent(Intent.ACTION_SENDTO,
                                    	        		    	      Uri.fromParts("mailto", CalendarService.calendarArray.get(chosenCell).get("extra"), null));
                            	        		    	 sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Contacting about "+ (String)CalendarService.calendarArray.get(chosenCell).get("title"));

                                    	        		 startActivity(Intent.createChooser(sendIntent, "Send email with..."));
                                    	        	   }
                                    	        	   else
                                    	        	   {
                                    	        		   // Any other extraName treats extra as a URI to view.
                                    	        		   // Only the chooser's title changes between RSVP and
                                    	        		   // other links.
                                    	        		   sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(CalendarService.calendarArray.get(chosenCell).get("extra").toString()));
                            	        		    		
                            	        		    	if(CalendarService.calendarArray.get(chosenCell).get("extraName").equals("RSVP"))
                            	        		    	{
											         	 startActivity(Intent.createChooser(sendIntent, "RSVP With..."));
                            	        		    	}
                            	        		    	else
                            	        		    	{
											         	 startActivity(Intent.createChooser(sendIntent, "View Event Link With..."));
                            	        		    	}
                            	        			     
                            	        			     dialog.dismiss();
                                    	        	   }
                                    	           }
                                    	        });  
                                	}

                                	popBuilder.create().show();
						    	} 
						    	catch (Exception e) 
						    	{
						    		
						    	}
						    }
					    });
			    		
			    		// Returns false on every path except a detected swipe, so the button's own
			    		// click handling runs normally. Returning true on a swipe's UP event uses
			    		// up that event, and the click does not fire.
			    		mapButton.setOnTouchListener(new OnTouchListener()
			    		{   
						    private int Padding = 0;
							private int initialx = 0;        
						    private int currentx = 0;
				            
						    @Override
						    public boolean onTouch(View vz, MotionEvent event)
						    {

						        if(event.getAction() == MotionEvent.ACTION_DOWN)
						        {
						        	Padding = 0;
						        	scrolling = false;
				                    initialx = (int) event.getX();
				                    currentx = (int)event.getX();
						        	// The same shared snapshot as the list listener: the
						        	// sign-flipped integer scroll offset, since the height is
						        	// MATCH_PARENT.
						        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
						        }

						        if(event.getAction() == MotionEvent.ACTION_MOVE)
						        {
				                	currentx = (int)event.getX();
						    	}

						        if(event.getAction() == MotionEvent.ACTION_CANCEL)
						        {
						        	scrolling = true;
				                	initialx = 0;
						    	}
						        
						        if(event.getAction() == MotionEvent.ACTION_UP)
						        {
						        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

						        	if((scrollPosition - oldScroll)< 0)
						        	{
						        		if(-(scrollPosition - oldScroll) > 20)
						        		{
							        		scrolling = true;
						        		}
						        	}
						        	else 
						        	{
						        		if((scrollPosition - oldScroll) > 20)
						        		{
							        		scrolling = true;
						        		}
						        	}
		
				                    	// The swipe tests here are the same as the list
				                    	// listener's; the x values are relative to the button.
				                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
				                    	{
				                    		Intent i = new Intent();
				  	                    	i.setAction("SWIPED_LEFT");
				  	                    	getActivity().sendBroadcast(i);

				  	                    	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;

			                        		return true;

				                        }
				                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
				                        {
				                    		Intent i = new Intent();
				  	                    	i.setAction("SWIPED_RIGHT");
				  	                    	getActivity().sendBroadcast(i);

				  	                    	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;

			                        		return true;

				                        }
				                        else
				                        {
				                        	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;
				                        }
						    	}
						        
						         int currentPadding = Padding;

						        // Returning false lets Button handle the press and release, which
						        // is what makes the click listener fire.
						        return false;
						    }
						});

			    		// The button shows only its background image; the text is empty, and the
			    		// text size set below affects only the button's measured size.
			    		mapButton.setText("");
	
						if(!MainActivity.isTablet)
						{
							mapButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
						}
						else
						{
							mapButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
						}
				    	
			    		int buttonTopOffset = (int) (2*scale);
			    		mapButton.setPadding(0, buttonTopOffset, 0, 0);
			    		buttonHolder.addView(mapButton,mapButtonParam);

		    		// Id 5501 lets the RSVP button sit below this button. The tag offset 1350 is
		    		// separate from the map button's 350, and each handler reads only its own
		    		// button's tag.
		    		Button calButton = new Button(getActivity());
		    		calButton.setTag(1350+i);
		    		calButton.setId(5501);
		    		RelativeLayout.LayoutParams calButtonParam;

						if(!MainActivity.isTablet)
						{
							calButtonParam = new RelativeLayout.LayoutParams((int) (103*scale), (int) (42*scale));
			    			calButton.setBackgroundResource(R.drawable.gcal_add_to_calendar_big);
						}
						else
						{
							calButtonParam = new RelativeLayout.LayoutParams((int) (194*scale), (int) (79*scale));
			    			calButton.setBackgroundResource(R.drawable.gcal_add_to_calendar_big);
						}
				    	
						// Placed left of the centre gap view (500), opposite the map button.
						calButtonParam.addRule(RelativeLayout.LEFT_OF,500);
				    	
			    		calButton.setOnClickListener(new OnClickListener()
			    		{
						    public void onClick(View vw)
						    {
            			    	// For example, tag 1352 minus 1350 gives row 2.
            			    	int currentCell = (Integer) vw.getTag() - 1350;
            			    	
            			    	Log.v("Pressed this Calendar","Cal is: "+(currentCell));

            			    	chosenCell = currentCell;
            
            			    	// The editor uses the start and endForCal values, not the Time and
            			    	// end values shown in the row.
            			    	String startString = CalendarService.calendarArray.get(chosenCell).get("start").toString();
            			    	String endString = CalendarService.calendarArray.get(chosenCell).get("endForCal").toString();
            			    	
            					Log.v("Start Date","We are working with: "+CalendarService.calendarArray.get(chosenCell).get("endForCal").toString());

            			    	// Both times start at 0. If either string fails to parse, the
            			    	// catch leaves whichever values are still 0, and the editor is
            			    	// opened anyway.
            			    	long endTime = 0;
            			    	long startTime = 0;
            			    	try
            			    	{
		        			    	// The pattern is day-name, month-name, two-digit day,
		        			    	// four-digit year, then 24-hour time. This SimpleDateFormat
		        			    	// constructor uses the device's default locale and time zone,
		        			    	// so the names must match that locale.
		        			    	SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		        			    	Date  date1;
		        			    	Date  date2;
		        			        date1 = formatter.parse(startString);
		        			        date2 = formatter.parse(endString);
				    		    	Log.v("Start Time Before","Here we go: "+date1);

		        			        // getTime gives milliseconds since the epoch, which is the
		        			        // unit the beginTime and endTime extras take.
		        			        startTime = date1.getTime();
		        			        endTime = date2.getTime();
            			    	}
            			    	catch(Exception e)
            			    	{
            			    		
            			    	}
            	        		// ACTION_EDIT with the event item MIME type asks a calendar app to
            	        		// open a new-event editor with the given extras.
            	        		Intent calIntent = new Intent(Intent.ACTION_EDIT);
            	        	    calIntent.setType("vnd.android.cursor.item/event");
            	        	    Log.v("Start Time", "Both times: "+startTime+" "+endTime);
            	        	    // Both branches put the same three extras, so the API level check
            	        	    // does not change the intent.
            	        	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            	        	    {
	                	    	    calIntent.putExtra("beginTime", startTime);
	                	    	    calIntent.putExtra("endTime", endTime);
	                	    	    calIntent.putExtra("title", CalendarService.calendarArray.get(chosenCell).get("title").toString());
            	        	    }
            	        	    else
            	        	    {
	                	    	    calIntent.putExtra("beginTime", startTime);
	                	    	    calIntent.putExtra("endTime", endTime);
	                	    	    calIntent.putExtra("title", CalendarService.calendarArray.get(chosenCell).get("title").toString());
            	        	    }
            	
            	        	    // This call is outside any try block, unlike the dialog code in
            	        	    // the map button handler.
            	        	    startActivity(calIntent);
						    }
					    });
			    		
			    		// Same touch logic as the map button: it returns false so the click works,
			    		// and true only when it broadcasts a swipe.
			    		calButton.setOnTouchListener(new OnTouchListener()
			    		{   
						    private int Padding = 0;
							private int initialx = 0;        
						    private int currentx = 0;
				            
						    @Override
						    public boolean onTouch(View vz, MotionEvent event)
						    {

						        if(event.getAction() == MotionEvent.ACTION_DOWN)
						        {
						        	Padding = 0;
						        	scrolling = false;
				                    initialx = (int) event.getX();
				                    currentx = (int)event.getX();
						        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
						        }

						        if(event.getAction() == MotionEvent.ACTION_MOVE)
						        {
				                	currentx = (int)event.getX();
						    	}

						        if(event.getAction() == MotionEvent.ACTION_CANCEL)
						        {
						        	scrolling = true;
				                	initialx = 0;
						    	}
						        
						        if(event.getAction() == MotionEvent.ACTION_UP)
						        {
						        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

						        	if((scrollPosition - oldScroll)< 0)
						        	{
						        		if(-(scrollPosition - oldScroll) > 20)
						        		{
							        		scrolling = true;
						        		}
						        	}
						        	else 
						        	{
						        		if((scrollPosition - oldScroll) > 20)
						        		{
							        		scrolling = true;
						        		}
						        	}
		
				                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
				                    	{
				                    		Intent i = new Intent();
				  	                    	i.setAction("SWIPED_LEFT");
				  	                    	getActivity().sendBroadcast(i);

				  	                    	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;

			                        		return true;

				                        }
				                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
				                        {
				                    		Intent i = new Intent();
				  	                    	i.setAction("SWIPED_RIGHT");
				  	                    	getActivity().sendBroadcast(i);

				  	                    	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;

			                        		return true;

				                        }
				                        else
				                        {
				                        	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;
				                        }
						    	}
						        
						         int currentPadding = Padding;

						        return false;
						    }
						});

			    		calButton.setText("");
	
						if(!MainActivity.isTablet)
						{
							calButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
						}
						else
						{
							calButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
						}
				    	
			    		int buttonTopOffsetCal = (int) (1*scale);
			    		calButton.setPadding(0, buttonTopOffsetCal, 0, 0);
			    		buttonHolder.addView(calButton,calButtonParam);
					
					// Places the button holder right of the day number (402) and below the time
					// text (405).
					buttonHolderParam.addRule(RelativeLayout.RIGHT_OF,402);
					buttonHolderParam.addRule(RelativeLayout.BELOW,405);
		    		mediaLayout.addView(buttonHolder,buttonHolderParam);
		    		
		    		// The test checks containsKey for extra and then reads extraName, so any row
		    		// that has an extra must also have an extraName.
		    		if(CalendarService.calendarArray.get(i).containsKey("extra") && CalendarService.calendarArray.get(i).get("extraName").equals("RSVP"))
					{
			    		Button rsvpButton = new Button(getActivity());
			    		// The RSVP tag offset is 11350; its handler subtracts it to get the row
			    		// index.
			    		rsvpButton.setTag(11350+i);
			    		RelativeLayout.LayoutParams rsvpButtonParam;

							if(!MainActivity.isTablet)
							{
								rsvpButtonParam = new RelativeLayout.LayoutParams((int) (215*scale), (int) (42*scale));
				    			rsvpButton.setBackgroundResource(R.drawable.rsvp_for_event);
				    			// On phones the top margin is minus the title margin, -13 dp; at
				    			// scale 2.0 that is -26 pixels, which moves the button up toward
				    			// the calendar button.
				    			int topMarginBigButtons = -topMarginTitle;

								rsvpButtonParam.topMargin = topMarginBigButtons;
							}
							else
							{
								rsvpButtonParam = new RelativeLayout.LayoutParams((int) (405*scale), (int) (79*scale));
				    			rsvpButton.setBackgroundResource(R.drawable.rsvp_for_event);
								
				    			// On tablets the margin is a fixed -25 pixels and is not
				    			// multiplied by scale.
				    			int topMarginBigButtons = -25;

								rsvpButtonParam.topMargin = topMarginBigButtons;
							}
							
							// CENTER_HORIZONTAL is a parent-relative rule, so any non-zero value
							// only switches it on. The button is centred in the holder, and 5500
							// is not used as an anchor.
							rsvpButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL,5500);
							// Places the RSVP button under the add-to-calendar button, which has
							// id 5501 in the same holder.
							rsvpButtonParam.addRule(RelativeLayout.BELOW,5501);
				    	
			    		rsvpButton.setOnClickListener(new OnClickListener()
			    		{
						    public void onClick(View vw)
						    {
                			    int currentCell = (Integer) vw.getTag() - 11350;

                			    chosenCell = currentCell;
                				
		        				// Opens the extra as a URI through a chooser without showing the
		        				// details dialog first.
		        				Intent sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(CalendarService.calendarArray.get(chosenCell).get("extra")));
        			     		startActivity(Intent.createChooser(sendIntent,"RSVP With..."));
						    }
					    });
			    		
			    		// Same swipe logic as the other buttons, returning true only on a
			    		// broadcast swipe.
			    		rsvpButton.setOnTouchListener(new OnTouchListener()
			    		{   
						    private int Padding = 0;
							private int initialx = 0;        
						    private int currentx = 0;
				            
						    @Override
						    public boolean onTouch(View vz, MotionEvent event)
						    {

						        if(event.getAction() == MotionEvent.ACTION_DOWN)
						        {
						        	Padding = 0;
						        	scrolling = false;
				                    initialx = (int) event.getX();
				                    currentx = (int)event.getX();
						        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
						        }

						        if(event.getAction() == MotionEvent.ACTION_MOVE)
						        {
				                	currentx = (int)event.getX();
						    	}

						        if(event.getAction() == MotionEvent.ACTION_CANCEL)
						        {
						        	scrolling = true;
				                	initialx = 0;
						    	}
						        
						        if(event.getAction() == MotionEvent.ACTION_UP)
						        {
						        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

						        	if((scrollPosition - oldScroll)< 0)
						        	{
						        		if(-(scrollPosition - oldScroll) > 20)
						        		{
							        		scrolling = true;
						        		}
						        	}
						        	else 
						        	{
						        		if((scrollPosition - oldScroll) > 20)
						        		{
							        		scrolling = true;
						        		}
						        	}
		
				                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
				                    	{
				                    		Intent i = new Intent();
				  	                    	i.setAction("SWIPED_LEFT");
				  	                    	getActivity().sendBroadcast(i);

				  	                    	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;

			                        		return true;

				                        }
				                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
				                        {
				                    		Intent i = new Intent();
				  	                    	i.setAction("SWIPED_RIGHT");
				  	                    	getActivity().sendBroadcast(i);

				  	                    	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;

			                        		return true;

				                        }
				                        else
				                        {
				                        	Padding = 0;
			                        		initialx = 0;
			                        		currentx = 0;
				                        }
						    	}
						        
						         int currentPadding = Padding;

						        return false;
						    }
						});
					    	
			    		rsvpButton.setText("");

						if(!MainActivity.isTablet)
						{
							rsvpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
						}
						else
						{
							rsvpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
						}
					
			    		int buttonTopOffsetCal2 = (int) (1*scale);
			    		rsvpButton.setPadding(0, buttonTopOffsetCal2, 0, 0);
			    		
			    		// The RSVP button goes into the button holder, which is why the holder is
			    		// taller for RSVP rows.
			    		buttonHolder.addView(rsvpButton,rsvpButtonParam);
					}
			    	
		    		// A row-level listener with the same swipe logic. Because it returns false, a
		    		// touch that the row does not take passes up to the list's listener.
		    		mediaLayout.setOnTouchListener(new OnTouchListener()
		    		{   
					    private int Padding = 0;
						private int initialx = 0;        
					    private int currentx = 0;
			            
					    @Override
					    public boolean onTouch(View vz, MotionEvent event)
					    {

					        if(event.getAction() == MotionEvent.ACTION_DOWN)
					        {
					        	Padding = 0;
					        	scrolling = false;
			                    initialx = (int) event.getX();
			                    currentx = (int)event.getX();
					        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
						        Log.v("Touched Down","Touched Down in media cell: "+currentx+" "+initialx);
					        }

					        if(event.getAction() == MotionEvent.ACTION_MOVE)
					        {
			                	currentx = (int)event.getX();
					    	}

					        if(event.getAction() == MotionEvent.ACTION_CANCEL)
					        {
					        	scrolling = true;
			                	initialx = 0;
					    	}
					        
					        if(event.getAction() == MotionEvent.ACTION_UP)
					        {
						        Log.v("Touched Up","Touched Down in media: "+currentx+" "+initialx);

					        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

					        	if((scrollPosition - oldScroll)< 0)
					        	{
					        		if(-(scrollPosition - oldScroll) > 20)
					        		{
						        		scrolling = true;
					        		}
					        	}
					        	else 
					        	{
					        		if((scrollPosition - oldScroll) > 20)
					        		{
						        		scrolling = true;
					        		}
					        	}
	
			                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
			                    	{
			                    		Intent i = new Intent();
			  	                    	i.setAction("SWIPED_LEFT");
			  	                    	getActivity().sendBroadcast(i);

			  	                    	Padding = 0;
		                        		initialx = 0;
		                        		currentx = 0;

		                        		return true;

			                        }
			                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
			                        {
			                    		Intent i = new Intent();
			  	                    	i.setAction("SWIPED_RIGHT");
			  	                    	getActivity().sendBroadcast(i);

			  	                    	Padding = 0;
		                        		initialx = 0;
		                        		currentx = 0;

		                        		return true;

			                        }
			                        else
			                        {
			                        	Padding = 0;
		                        		initialx = 0;
		                        		currentx = 0;
			                        }
					    	}
					        
					         int currentPadding = Padding;

					        return false;
					    }
					});
	
					// A 1-pixel light-grey line at the bottom of each row separates it from the
					// next row.
					RelativeLayout.LayoutParams spacerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		    		spacerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    		
		    		View spacer = new View(getActivity());
		    		spacer.setBackgroundColor(Color.LTGRAY);

					mediaLayout.addView(spacer,spacerParam);
					
		    		// Uses the row parameters chosen at the top of the loop; this local rlParams
		    		// hides the field with the same name.
		    		v.addView(mediaLayout,rlParams);
					
		    		seriesTag++;
	
			}
	
			// The ScrollView is added to the container only after all rows are in it, so the list
			// first appears complete.
			addToScrollActualMedia.addView(sv);
      	}

	  }
	  
	  /**
	   * Empties the list layout and shows the spinner while new data loads. It needs a previous
	   * build, because sv and loadingSpinner must already exist.
	   */
	  public void blankCalendar()
	  {
		  sv.removeAllViews();
    	  loadingSpinner.setVisibility(View.VISIBLE);
		  
	  }
	  
	  /**
	   * Builds the event list again from the current calendarArray, in the same way as
	   * onActivityCreated. It adds a new ScrollView without removing the earlier one, so
	   * blankCalendar should run first to empty the old list.
	   */
	  public void refreshCalendar()
	  {
		  
	  	Log.v("Fired Refesh","Fired Refresh Calendar IN Calendar");
  		// The spinner is hidden before the rows are built, not after.
  		loadingSpinner.setVisibility(View.INVISIBLE);

	    // The same container as in onActivityCreated; the new ScrollView is appended to it at the
	    // end.
	    RelativeLayout addToScrollActualMedia = (RelativeLayout) (getActivity().findViewById(R.id.addToScrollActualMedia));

		//ScrollView containing media
		sv = new ScrollView(getActivity());
		
		// The new ScrollView again gets a MATCH_PARENT height, which the scroll calculation in
		// every listener relies on.
		LayoutParams scrollParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		sv.setLayoutParams(scrollParam);
		sv.setBackgroundColor(Color.TRANSPARENT);
		sv.setVerticalFadingEdgeEnabled(false);
		
		final LinearLayout v;
		
		v = new LinearLayout(getActivity());
		v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		v.setBackgroundColor(Color.TRANSPARENT);
		v.setOrientation(LinearLayout.VERTICAL);

		//OnTouch over entire list for swipe left and right
		v.setOnTouchListener(new OnTouchListener()
		{   
		    private int Padding = 0;
			private int initialx = 0;        
		    private int currentx = 0;
            
		    @Override
		    public boolean onTouch(View vz, MotionEvent event)
		    {

		        if(event.getAction() == MotionEvent.ACTION_DOWN)
		        {
		        	Padding = 0;
		        	scrolling = false;
                    initialx = (int) event.getX();
                    currentx = (int)event.getX();
		        	// The sign-flipped integer scroll offset, measured on the new sv because the
		        	// listener reads the field at event time.
		        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
		        }

		        if(event.getAction() == MotionEvent.ACTION_MOVE)
		        {
                	currentx = (int)event.getX();
		    	}

		        if(event.getAction() == MotionEvent.ACTION_CANCEL)
		        {
		        	scrolling = true;
                	initialx = 0;
		    	}
		        
		        if(event.getAction() == MotionEvent.ACTION_UP)
		        {
		        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
		        	
		        	if(scrolling)
		        	{
		        		Log.v("Scroll Check","Was Scrolling");
		        	}
		       
		        	if((scrollPosition - oldScroll)< 0)
		        	{
		        		if(-(scrollPosition - oldScroll) > 20)
		        		{
			        		scrolling = true;
		        		}
		        	}
		        	else 
		        	{
		        		if((scrollPosition - oldScroll) > 20)
		        		{
			        		scrolling = true;
		        		}
		        	}

		    		if(initialx == 0)
		    		{
		    			Log.v("Returned","Falsed");
		    		}
            	
                	// Same threshold test as before: at 320 dpi, a leftward move of more than 240
                	// pixels with no vertical scroll is a left swipe.
                	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
                	{
                		Intent i = new Intent();
	                    	i.setAction("SWIPED_LEFT");
	                    	getActivity().sendBroadcast(i);

	                    	Padding = 0;
                		initialx = 0;
                		currentx = 0;

                		return true;

                    }
                    else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
                    {
	         	            Log.v("Swiped Right","Media Swiped Right");
                		Intent i = new Intent();
	                    	i.setAction("SWIPED_RIGHT");
	                    	getActivity().sendBroadcast(i);

	                    	Padding = 0;
                		initialx = 0;
                		currentx = 0;

                		return true;

                    }
                    else
                    {
                    	if(scrolling)
                    	{
                    		Log.v("Flipped Scrolling","Flipped");
                    	}

                    	Padding = 0;
                		initialx = 0;
                		currentx = 0;
                    }
		    	}
		        
		         int currentPadding = Padding;

		        // Always true, so this layout receives the whole gesture whenever it gets the
		        // ACTION_DOWN.
		        return true;
		    }
		});

		sv.addView(v);

		//loop through and create series "tiles"
		int i = 0;
		// Recomputed here because refreshCalendar uses no values from onActivityCreated's loop.
		float scale = getActivity().getResources().getDisplayMetrics().density;
	 	// Reset so that the row tags again run 0, 1, 2 and so on in this build.
	 	seriesTag = 0;
  
		//Add each tile to the layout
		for(i = 0; i < CalendarService.calendarArray.size();i++)
		{
	    		// One RelativeLayout per event, with the same reused child ids as in the first
	    		// build.
	    		RelativeLayout mediaLayout = new RelativeLayout(getActivity());
	    		LayoutParams rlParams;
	    		if(!MainActivity.isTablet)
	    		{
	    			rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    		}
	    		else
	    		{
	    			rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    		}
	    		
	    		mediaLayout.setTag(seriesTag);
	    			
	    		ImageView dateImage = new ImageView(getActivity());
	    		dateImage.setId(400);
	    		RelativeLayout.LayoutParams dateParam;
	    		if(!MainActivity.isTablet)
	    		{
	    			dateParam = new RelativeLayout.LayoutParams((int)(25*scale), (int)(84*scale));
	    		}
	    		else
	    		{
	    			dateParam = new RelativeLayout.LayoutParams((int)(40*scale), (int)(133.5*scale));
	    		}
	    		
	    		int dateMarginTop = (int) (10*scale);
	    		dateParam.setMargins(dateMarginTop, 0, 0, 0);
  	    			
	    		//Choose date header image by weekday
	    		if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Mon"))
	    		{
	    			dateImage.setImageBitmap(monday);
	    		}
	    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Tue"))
	    		{
	    			dateImage.setImageBitmap(tuesday);
	    		}
	    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Wed"))
	    		{
	    			dateImage.setImageBitmap(wednesday);
	    			// As in the first build, only Wednesday's date image gets the extra top
	    			// margin.
	    			dateParam.setMargins(dateMarginTop, dateMarginTop, 0, 0);
	    		}
	    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Thu"))
	    		{
	    			dateImage.setImageBitmap(thursday);
	    		}
	    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Fri"))
	    		{
	    			dateImage.setImageBitmap(friday);
	    		}
	    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Sat"))
	    		{
	    			dateImage.setImageBitmap(saturday);
	    		}
	    		else if(CalendarService.calendarArray.get(i).get("DayOfWeek").equals("Sun"))
	    		{
	    			dateImage.setImageBitmap(sunday);
	    		}

	    		mediaLayout.addView(dateImage,dateParam);
	    		
	    		//Month for image in calendar
	    		TextView month = new TextView(getActivity().getBaseContext());
	    		month.setId(401);
	    		month.setTextColor(Color.BLACK);
	    		RelativeLayout.LayoutParams monthParam;
	    		if(!MainActivity.isTablet)
	    		{
	    			monthParam = new RelativeLayout.LayoutParams((int)(60*scale), LayoutParams.WRAP_CONTENT);
	    			month.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
	    		}
	    		else
	    		{
	    			monthParam = new RelativeLayout.LayoutParams((int)(85*scale), LayoutParams.WRAP_CONTENT);
	    			month.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
	    		}
	  	    			
	    		month.setTypeface(MainActivity.openSans);
	    		month.setText(CalendarService.calendarArray.get(i).get("month").toString());
	    		month.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    		month.setPadding(0, 0, 0, 0);
	    		monthParam.addRule(RelativeLayout.RIGHT_OF,400);
	    		int margin = (int) (-5*scale);
	    		int marginBottom = (int) (5*scale);
	    		int marginTop = (int) (6*scale);
	    		// Same margins as the first build: the month is pulled 5 dp left, with 6 dp above
	    		// and 5 dp below.
	    		monthParam.setMargins(margin, marginTop, 0, marginBottom);

	    		mediaLayout.addView(month,monthParam);
	    		
	    		//Day number for image in calendar
	    		TextView day = new TextView(getActivity().getBaseContext());
	    		day.setId(402);
	    		day.setTextColor(Color.BLACK);
	    		RelativeLayout.LayoutParams dayParam;
	    		if(!MainActivity.isTablet)
	    		{
	    			dayParam = new RelativeLayout.LayoutParams((int)(60*scale), LayoutParams.WRAP_CONTENT);
	    			day.setTextSize(TypedValue.COMPLEX_UNIT_DIP,45);
	    		}
	    		else
	    		{
	    			dayParam = new RelativeLayout.LayoutParams((int)(85*scale), LayoutParams.WRAP_CONTENT);
	    			day.setTextSize(TypedValue.COMPLEX_UNIT_DIP,65);
	    		}
	  	    			
	    		day.setTypeface(MainActivity.openSans);
	    		day.setText(CalendarService.calendarArray.get(i).get("day").toString());
	    		day.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    		day.setPadding(0, 0, 0, 0);
	    		dayParam.addRule(RelativeLayout.RIGHT_OF,400);
	    		dayParam.addRule(RelativeLayout.BELOW,401);
	    		int topMarginDay = (int) (-15*scale);
	    		int bottomMarginDay = 0;
	    		// The day number is pulled up 15 dp under the month.
	    		dayParam.setMargins(margin, topMarginDay, 0, bottomMarginDay);

	    		mediaLayout.addView(day,dayParam);

	    		//Seperator for image in calendar
	    		TextView seperator = new TextView(getActivity());
	    		seperator.setId(403);
	    		RelativeLayout.LayoutParams seperatorParam;
	    		
				if(!MainActivity.isTablet)
				{
	    			seperatorParam = new RelativeLayout.LayoutParams((int)(5*scale), (int)(50*scale));
	    			seperatorParam.setMargins((int)(2*scale), (int)(23*scale), 0, 0);
				}
				else
				{
					seperatorParam = new RelativeLayout.LayoutParams((int)(5*scale), (int)(100*scale));
	    			seperatorParam.setMargins(dateMarginTop, (int)(23*scale), 0, 0);
				}
	    		
	    		seperator.setBackgroundColor(Color.parseColor("#561e75"));
	    		seperatorParam.addRule(RelativeLayout.RIGHT_OF,401);
	    		
	    		mediaLayout.addView(seperator,seperatorParam);
	    		
	    		//Title for image in calendar
	    		TextView mediaTitle = new TextView(getActivity().getBaseContext());
	    		mediaTitle.setTextColor(Color.BLACK);
	    		mediaTitle.setId(404);
	    		mediaTitle.setMaxLines(2);
	    	    mediaTitle.setEllipsize(TruncateAt.END);
	    		RelativeLayout.LayoutParams mediaTitleParam;
				if(!MainActivity.isTablet)
				{
					mediaTitleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mediaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				}
				else
				{
					mediaTitleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					mediaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
				}
	    		mediaTitle.setTypeface(MainActivity.openSans);
	    		
	    		mediaTitle.setText(CalendarService.calendarArray.get(i).get("title").toString());
	    		mediaTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    		mediaTitle.setPadding(dateMarginTop, 0, dateMarginTop, 0);
	    		// The title starts right of the separator and wraps to at most two lines.
	    		mediaTitleParam.addRule(RelativeLayout.RIGHT_OF,403);
	    		int topMarginTitle = (int) (13*scale);
	    		int bottomMarginTitle = 0;
	    		mediaTitleParam.setMargins(0, topMarginTitle, 0, bottomMarginTitle);

	    		mediaLayout.addView(mediaTitle,mediaTitleParam);
	    		
	    		//Time for image in calendar
	    		TextView timeText = new TextView(getActivity().getBaseContext());
	    		timeText.setTextColor(Color.DKGRAY);
	    		timeText.setId(405);
	    		RelativeLayout.LayoutParams timeTextParam;
				if(!MainActivity.isTablet)
				{
					timeTextParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				}
				else
				{
					timeTextParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,27);
				}
	    		timeText.setTypeface(MainActivity.openSans);
	    		// The time line again joins Time and end with " to ".
	    		timeText.setText(CalendarService.calendarArray.get(i).get("Time").toString()+" to "+CalendarService.calendarArray.get(i).get("end").toString());
	    		timeText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    		timeText.setPadding(dateMarginTop, 0, dateMarginTop, 0);
	    		timeTextParam.addRule(RelativeLayout.RIGHT_OF,403);
	    		timeTextParam.addRule(RelativeLayout.BELOW,404);

	    		mediaLayout.addView(timeText,timeTextParam);
	    		
	    		// Unlike the first build, this holder gets no id. Nothing in the row anchors to
	    		// it, because the RSVP button's centring rule uses its value only as on or off.
	    		RelativeLayout buttonHolder = new RelativeLayout(getActivity());
	    		LayoutParams buttonHolderParam;

				if(!MainActivity.isTablet)
				{
					if(CalendarService.calendarArray.get(i).containsKey("extra") && CalendarService.calendarArray.get(i).get("extraName").equals("RSVP"))
					{
						buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (82*scale));
					}
					else
					{
						buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50*scale));
					}
				}
				else
				{
					if(CalendarService.calendarArray.get(i).containsKey("extra") && CalendarService.calendarArray.get(i).get("extraName").equals("RSVP"))
					{
						buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (130*scale));
					}
					else
					{
						buttonHolderParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (80*scale));
					}
				}

				TextView middleInButtonHolder = new TextView(getActivity().getBaseContext());
	    		middleInButtonHolder.setId(500);
	    		LayoutParams middleInButtonHolderParam;

				if(!MainActivity.isTablet)
				{
					middleInButtonHolderParam = new RelativeLayout.LayoutParams(dateMarginTop, (int) (45*scale));
				}
				else
				{
					middleInButtonHolderParam = new RelativeLayout.LayoutParams(dateMarginTop, (int) (40*scale));
				}
	    		
	    		middleInButtonHolder.setBackgroundColor(Color.TRANSPARENT);
	    		middleInButtonHolderParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

	    		buttonHolder.addView(middleInButtonHolder,middleInButtonHolderParam);
	    		
	    		Button mapButton = new Button(getActivity());
	    		// Tag is 350 plus the row index, which the click handler reverses.
	    		mapButton.setTag(350+i);
	    		RelativeLayout.LayoutParams mapButtonParam;

					if(!MainActivity.isTablet)
					{
		    			mapButtonParam = new RelativeLayout.LayoutParams((int) (103*scale), (int) (42*scale));
		    			mapButton.setBackgroundResource(R.drawable.gcal_get_directions_big);
					}
					else
					{
		    			mapButtonParam = new RelativeLayout.LayoutParams((int) (194*scale), (int) (79*scale));
		    			mapButton.setBackgroundResource(R.drawable.gcal_get_directions_big);
					}
		    		mapButtonParam.addRule(RelativeLayout.RIGHT_OF,500);
			    	
		    		mapButton.setOnClickListener(new OnClickListener()
		    		{
					    public void onClick(View vw)
					    {
            			    // Recovers the row index by subtracting 350, then stores it in
            			    // chosenCell.
            			    int currentCell = (Integer) vw.getTag() - 350;

        			    	Log.v("Pressed this Details","Deatails is: "+(currentCell));

        			    	chosenCell = currentCell;

					    	// Exceptions while building or showing the dialog are swallowed, so a
					    	// failing entry just shows nothing.
					    	try 
					    	{
            			 	ContextThemeWrapper cw = null;
                    	    if(Build.VERSION.SDK_INT >= 11)
                    	    {
                    	    	cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar  );
                    	    }
                    	    else
                    	    {
                    	    	cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar  );
                    	    }
                    	    
                        	final AlertDialog.Builder popBuilder = new  AlertDialog.Builder(cw);
                        	popBuilder.setCancelable(true);
                        	popBuilder.setTitle(CalendarService.calendarArray.get(chosenCell).get("title").toString());
                        	popBuilder.setMessage(CalendarService.calendarArray.get(chosenCell).get("details").toString());

                        	popBuilder.setNegativeButton("Close",
                        	        new DialogInterface.OnClickListener() 
                        	        {
                        	           public void onClick(DialogInterface dialog, int whichButton) 
                        	           {
                        		    		dialog.dismiss();
                        	           }
                        	        });

                        	// The action button appears only when the entry's extra is not null,
                        	// and it is labelled with extraName.
                        	if(CalendarService.calendarArray.get(chosenCell).get("extra") != null)
                        	{
	                        	popBuilder.setPositiveButton(CalendarService.calendarArray.get(chosenCell).get("extraName").toString(),
	                        	        new DialogInterface.OnClickListener() 
	                        	        {
	                        	           public void onClick(DialogInterface dialog, int whichButton) 
	                        	           {
			                        	   Intent sendIntent;
	            	        	    		
	            	        	    	// Email extras become a mailto chooser; every other
	            	        	    	// extraName opens the extra as a viewable URI.
	            	        	    	if (CalendarService.calendarArray.get(chosenCell).get("extraName").equals("Email"))
	            	        	    	{
            	        		     sendIntent = new Intent(Intent.ACTION_SENDTO,
            	        		    	      Uri.fromParts("mailto", CalendarService.calendarArray.get(chosenCell).get("extra"), null));
    	        		    	 sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Contacting about "+ (String)CalendarService.calendarArray.get(chosenCell).get("title"));

            	        		 startActivity(Intent.createChooser(sendIntent, "Send email with..."));
	            	        	    	}
	            	        	    	else
	            	        	    	{
	            	        	    		 sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(CalendarService.calendarArray.get(chosenCell).get("extra").toString()));
	            	        		    		
	            	        		    	if(CalendarService.calendarArray.get(chosenCell).get("extraName").equals("RSVP"))
	            	        		    	{
		            	        		         startActivity(Intent.createChooser(sendIntent, "RSVP With..."));
	            	        		    	}
	            	        		    	else
	            	        		    	{
		            	        		         startActivity(Intent.createChooser(sendIntent, "View Event Link With..."));
	            	        		    	}
			            	        			     
			            	        			 dialog.dismiss();
	            	        	    	}
	                        	           }
	                        	        });
                        	}

                        	popBuilder.create().show();
					    	} 
					    	catch (Exception e) 
					    	{
					    		
					    	}
					    }
				    });
	    		
	    		// Returns false so the button's click still fires, and true only when the UP event
	    		// ends a swipe.
	    		mapButton.setOnTouchListener(new OnTouchListener()
	    		{   
				    private int Padding = 0;
					private int initialx = 0;        
				    private int currentx = 0;
		            
				    @Override
				    public boolean onTouch(View vz, MotionEvent event)
				    {

				        if(event.getAction() == MotionEvent.ACTION_DOWN)
				        {
				        	Padding = 0;
				        	scrolling = false;
		                    initialx = (int) event.getX();
		                    currentx = (int)event.getX();
				        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
				        }

				        if(event.getAction() == MotionEvent.ACTION_MOVE)
				        {
		                	currentx = (int)event.getX();
				    	}

				        if(event.getAction() == MotionEvent.ACTION_CANCEL)
				        {
				        	scrolling = true;
		                	initialx = 0;
				    	}
				        
				        if(event.getAction() == MotionEvent.ACTION_UP)
				        {
				        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

				        	if((scrollPosition - oldScroll)< 0)
				        	{
				        		if(-(scrollPosition - oldScroll) > 20)
				        		{
					        		scrolling = true;
				        		}
				        	}
				        	else 
				        	{
				        		if((scrollPosition - oldScroll) > 20)
				        		{
					        		scrolling = true;
				        		}
				        	}

		                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
		                    	{
		                    		Intent i = new Intent();
		  	                    	i.setAction("SWIPED_LEFT");
		  	                    	getActivity().sendBroadcast(i);

		  	                    	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;

	                        		return true;

		                        }
		                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
		                        {
		                    		Intent i = new Intent();
		  	                    	i.setAction("SWIPED_RIGHT");
		  	                    	getActivity().sendBroadcast(i);

		  	                    	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;

	                        		return true;

		                        }
		                        else
		                        {
		                        	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;
		                        }
				    	}
				        
				         int currentPadding = Padding;

				        return false;
				    }
				});

	    		mapButton.setText("");

				if(!MainActivity.isTablet)
				{
					mapButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				}
				else
				{
					mapButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
				}
		    	
	    		int buttonTopOffset = (int) (2*scale);
	    		mapButton.setPadding(0, buttonTopOffset, 0, 0);
	    		buttonHolder.addView(mapButton,mapButtonParam);

	    		Button calButton = new Button(getActivity());
	    		// Tag offset 1350 and id 5501, as in the first build; the RSVP button is placed
	    		// below this id.
	    		calButton.setTag(1350+i);
	    		calButton.setId(5501);
	    		RelativeLayout.LayoutParams calButtonParam;

					if(!MainActivity.isTablet)
					{
						calButtonParam = new RelativeLayout.LayoutParams((int) (103*scale), (int) (42*scale));
		    			calButton.setBackgroundResource(R.drawable.gcal_add_to_calendar_big);
					}
					else
					{
						calButtonParam = new RelativeLayout.LayoutParams((int) (194*scale), (int) (79*scale));
		    			calButton.setBackgroundResource(R.drawable.gcal_add_to_calendar_big);
					}
			    	
					calButtonParam.addRule(RelativeLayout.LEFT_OF,500);
			    	
		    		calButton.setOnClickListener(new OnClickListener()
		    		{
					    public void onClick(View vw)
					    {
        			    	int currentCell = (Integer) vw.getTag() - 1350;
    			    	
        			    	Log.v("Pressed this Calendar","Cal is: "+(currentCell));

        			    	chosenCell = currentCell;
        
        			    	// Reads start and endForCal; if either is missing, toString throws
        			    	// before the editor intent is built.
        			    	String startString = CalendarService.calendarArray.get(chosenCell).get("start").toString();
        			    	String endString = CalendarService.calendarArray.get(chosenCell).get("endForCal").toString();
        			    	
        					Log.v("Start Date","We are working with: "+CalendarService.calendarArray.get(chosenCell).get("endForCal").toString());

        			    	long endTime = 0;
        			    	long startTime = 0;
        			    	try
        			    	{
		    			    	// Parsing uses the device's default locale and time zone. On
		    			    	// failure the times stay 0 and the editor still opens.
		    			    	SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		    			    	Date  date1;
		    			    	Date  date2;
		    			        date1 = formatter.parse(startString);
		    			        date2 = formatter.parse(endString);
			    		    	Log.v("Start Time Before","Here we go: "+date1);

		    			        startTime = date1.getTime();
		    			        endTime = date2.getTime();
        			    	}
        			    	catch(Exception e)
        			    	{
        			    		
        			    	}
        	        		Intent calIntent = new Intent(Intent.ACTION_EDIT);
        	        	    calIntent.setType("vnd.android.cursor.item/event");
        	        	    Log.v("Start Time", "Both times: "+startTime+" "+endTime);
        	        	    // The two branches put identical extras.
        	        	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	        	    {
                	    	    calIntent.putExtra("beginTime", startTime);
                	    	    calIntent.putExtra("endTime", endTime);
                	    	    calIntent.putExtra("title", CalendarService.calendarArray.get(chosenCell).get("title").toString());
        	        	    }
        	        	    else
        	        	    {
                	    	    calIntent.putExtra("beginTime", startTime);
                	    	    calIntent.putExtra("endTime", endTime);
                	    	    calIntent.putExtra("title", CalendarService.calendarArray.get(chosenCell).get("title").toString());
        	        	    }
        	
        	        	    // Starts the calendar editor directly, with no chooser and no try
        	        	    // block.
        	        	    startActivity(calIntent);
					    }
				    });
	    		
	    		// Same click-preserving swipe logic as the map button.
	    		calButton.setOnTouchListener(new OnTouchListener()
	    		{   
				    private int Padding = 0;
					private int initialx = 0;        
				    private int currentx = 0;
		            
				    @Override
				    public boolean onTouch(View vz, MotionEvent event)
				    {

				        if(event.getAction() == MotionEvent.ACTION_DOWN)
				        {
				        	Padding = 0;
				        	scrolling = false;
		                    initialx = (int) event.getX();
		                    currentx = (int)event.getX();
				        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
				        }

				        if(event.getAction() == MotionEvent.ACTION_MOVE)
				        {
		                	currentx = (int)event.getX();
				    	}

				        if(event.getAction() == MotionEvent.ACTION_CANCEL)
				        {
				        	scrolling = true;
		                	initialx = 0;
				    	}
				        
				        if(event.getAction() == MotionEvent.ACTION_UP)
				        {
				        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

				        	if((scrollPosition - oldScroll)< 0)
				        	{
				        		if(-(scrollPosition - oldScroll) > 20)
				        		{
					        		scrolling = true;
				        		}
				        	}
				        	else 
				        	{
				        		if((scrollPosition - oldScroll) > 20)
				        		{
					        		scrolling = true;
				        		}
				        	}

		                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
		                    	{
		                    		Intent i = new Intent();
		  	                    	i.setAction("SWIPED_LEFT");
		  	                    	getActivity().sendBroadcast(i);

		  	                    	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;

	                        		return true;

		                        }
		                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
		                        {
		                    		Intent i = new Intent();
		  	                    	i.setAction("SWIPED_RIGHT");
		  	                    	getActivity().sendBroadcast(i);

		  	                    	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;

	                        		return true;

		                        }
		                        else
		                        {
		                        	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;
		                        }
				    	}
				        
				         int currentPadding = Padding;

				        return false;
				    }
				});

	    		calButton.setText("");

				if(!MainActivity.isTablet)
				{
					calButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
				}
				else
				{
					calButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
				}
		    	
	    		int buttonTopOffsetCal = (int) (1*scale);
	    		calButton.setPadding(0, buttonTopOffsetCal, 0, 0);
	    		buttonHolder.addView(calButton,calButtonParam);
				
			// The holder sits right of the day number and below the time text.
			buttonHolderParam.addRule(RelativeLayout.RIGHT_OF,402);
			buttonHolderParam.addRule(RelativeLayout.BELOW,405);
	    		mediaLayout.addView(buttonHolder,buttonHolderParam);
	    		
	    		// RSVP rows, where an extra is present and extraName is RSVP, get a third button
	    		// below the calendar button.
	    		if(CalendarService.calendarArray.get(i).containsKey("extra") && CalendarService.calendarArray.get(i).get("extraName").equals("RSVP"))
				{
		    		Button rsvpButton = new Button(getActivity());
		    		rsvpButton.setTag(11350+i);
		    		RelativeLayout.LayoutParams rsvpButtonParam;

						if(!MainActivity.isTablet)
						{
							rsvpButtonParam = new RelativeLayout.LayoutParams((int) (215*scale), (int) (42*scale));
			    			rsvpButton.setBackgroundResource(R.drawable.rsvp_for_event);
			    			// The phone top margin mirrors the title margin in negative, -13 dp.
			    			int topMarginBigButtons = -topMarginTitle;

							rsvpButtonParam.topMargin = topMarginBigButtons;
						}
						else
						{
							rsvpButtonParam = new RelativeLayout.LayoutParams((int) (405*scale), (int) (79*scale));
			    			rsvpButton.setBackgroundResource(R.drawable.rsvp_for_event);
							
			    			int topMarginBigButtons = -25;

							rsvpButtonParam.topMargin = topMarginBigButtons;
						}
						
						// The centring rule is parent-relative, so the RSVP button is centred in
						// the holder even though this holder has no id.
						rsvpButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL,5500);
						rsvpButtonParam.addRule(RelativeLayout.BELOW,5501);
			    	
		    		rsvpButton.setOnClickListener(new OnClickListener()
		    		{
					    public void onClick(View vw)
					    {
            			    // Subtracts 11350 to recover the row index.
            			    int currentCell = (Integer) vw.getTag() - 11350;

            			    chosenCell = currentCell;
            				
	        				// Opens the extra as a URI through the RSVP chooser.
	        				Intent sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(CalendarService.calendarArray.get(chosenCell).get("extra")));
    			     		startActivity(Intent.createChooser(sendIntent,"RSVP With..."));
					    }
				    });
		    		
		    		// The RSVP button gets the same swipe listener as the other buttons.
		    		rsvpButton.setOnTouchListener(new OnTouchListener()
		    		{   
					    private int Padding = 0;
						private int initialx = 0;        
					    private int currentx = 0;
			            
					    @Override
					    public boolean onTouch(View vz, MotionEvent event)
					    {

					        if(event.getAction() == MotionEvent.ACTION_DOWN)
					        {
					        	Padding = 0;
					        	scrolling = false;
			                    initialx = (int) event.getX();
			                    currentx = (int)event.getX();
					        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
					        }

					        if(event.getAction() == MotionEvent.ACTION_MOVE)
					        {
			                	currentx = (int)event.getX();
					    	}

					        if(event.getAction() == MotionEvent.ACTION_CANCEL)
					        {
					        	scrolling = true;
			                	initialx = 0;
					    	}
					        
					        if(event.getAction() == MotionEvent.ACTION_UP)
					        {
					        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

					        	if((scrollPosition - oldScroll)< 0)
					        	{
					        		if(-(scrollPosition - oldScroll) > 20)
					        		{
						        		scrolling = true;
					        		}
					        	}
					        	else 
					        	{
					        		if((scrollPosition - oldScroll) > 20)
					        		{
						        		scrolling = true;
					        		}
					        	}

			                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
			                    	{
			                    		Intent i = new Intent();
			  	                    	i.setAction("SWIPED_LEFT");
			  	                    	getActivity().sendBroadcast(i);

			  	                    	Padding = 0;
		                        		initialx = 0;
		                        		currentx = 0;

		                        		return true;

			                        }
			                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
			                        {
			                    		Intent i = new Intent();
			  	                    	i.setAction("SWIPED_RIGHT");
			  	                    	getActivity().sendBroadcast(i);

			  	                    	Padding = 0;
		                        		initialx = 0;
		                        		currentx = 0;

		                        		return true;

			                        }
			                        else
			                        {
			                        	Padding = 0;
		                        		initialx = 0;
		                        		currentx = 0;
			                        }
					    	}
					        
					         int currentPadding = Padding;

					        return false;
					    }
					});
				    	
		    		rsvpButton.setText("");

					if(!MainActivity.isTablet)
					{
						rsvpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
					}
					else
					{
						rsvpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
					}
				
		    		int buttonTopOffsetCal2 = (int) (1*scale);
		    		rsvpButton.setPadding(0, buttonTopOffsetCal2, 0, 0);
		    		
		    		buttonHolder.addView(rsvpButton,rsvpButtonParam);
				}
		    	
	    		// The row-level swipe listener; returning false lets a touch that the row does not
	    		// take pass up to the list layout.
	    		mediaLayout.setOnTouchListener(new OnTouchListener()
	    		{   
				    private int Padding = 0;
					private int initialx = 0;        
				    private int currentx = 0;
		            
				    @Override
				    public boolean onTouch(View vz, MotionEvent event)
				    {

				        if(event.getAction() == MotionEvent.ACTION_DOWN)
				        {
				        	Padding = 0;
				        	scrolling = false;
		                    initialx = (int) event.getX();
		                    currentx = (int)event.getX();
				        	oldScroll = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));
					        Log.v("Touched Down","Touched Down in media cell: "+currentx+" "+initialx);
				        }

				        if(event.getAction() == MotionEvent.ACTION_MOVE)
				        {
		                	currentx = (int)event.getX();
				    	}

				        if(event.getAction() == MotionEvent.ACTION_CANCEL)
				        {
				        	scrolling = true;
		                	initialx = 0;
				    	}
				        
				        if(event.getAction() == MotionEvent.ACTION_UP)
				        {
					        Log.v("Touched Up","Touched Down in media: "+currentx+" "+initialx);

				        	scrollPosition = (float) ((sv.getScrollY())/(sv.getLayoutParams().height));

				        	if((scrollPosition - oldScroll)< 0)
				        	{
				        		if(-(scrollPosition - oldScroll) > 20)
				        		{
					        		scrolling = true;
				        		}
				        	}
				        	else 
				        	{
				        		if((scrollPosition - oldScroll) > 20)
				        		{
					        		scrolling = true;
				        		}
				        	}

		                    	if ((initialx-currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
		                    	{
		                    		Intent i = new Intent();
		  	                    	i.setAction("SWIPED_LEFT");
		  	                    	getActivity().sendBroadcast(i);

		  	                    	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;

	                        		return true;

		                        }
		                        else if ((-initialx+currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling)
		                        {
		                    		Intent i = new Intent();
		  	                    	i.setAction("SWIPED_RIGHT");
		  	                    	getActivity().sendBroadcast(i);

		  	                    	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;

	                        		return true;

		                        }
		                        else
		                        {
		                        	Padding = 0;
	                        		initialx = 0;
	                        		currentx = 0;
		                        }
				    	}
				        
				         int currentPadding = Padding;

				        return false;
				    }
				});

				// The 1-pixel grey divider at the bottom of each row.
				RelativeLayout.LayoutParams spacerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
	    		spacerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    		
	    		View spacer = new View(getActivity());
	    		spacer.setBackgroundColor(Color.LTGRAY);

				mediaLayout.addView(spacer,spacerParam);
				
	    		// Adds the finished row to the vertical list, in calendarArray order.
	    		v.addView(mediaLayout,rlParams);
				
	    		seriesTag++;

		}

		// Appended to the container; any ScrollView from an earlier build stays attached unless
		// something else removes it.
		addToScrollActualMedia.addView(sv);
  	 
  }

/**
 * Required by OnCompletionListener; it has no effect when media playback completes.
 */
@Override
public void onCompletion(MediaPlayer arg0) 
{
	
}


/**
 * Required by OnItemClickListener; item clicks do nothing here.
 */
@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
{
	
}

/**
 * Returns true when the package manager knows packageName and false otherwise, using the
 * NameNotFoundException as the signal that it is absent.
 */
private boolean isAppInstalled(String packageName) {
    PackageManager pm = getActivity().getPackageManager();
    boolean installed = false;
    try {
       // The result is discarded; only whether this call throws matters. GET_ACTIVITIES asks the
       // package manager to include activity information in the result.
       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
       installed = true;
    } catch (PackageManager.NameNotFoundException e) {
       // A missing package throws NameNotFoundException, which ends as false. Any other exception
       // is not caught here.
       installed = false;
    }
    return installed;
}



/**
 * The fragment's own touch callback returns false, leaving every event to the anonymous listeners
 * and the views' default handling.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {
	return false;
}



}
