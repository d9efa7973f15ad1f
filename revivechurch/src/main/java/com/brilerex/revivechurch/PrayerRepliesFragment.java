/*
 * Builds, in code, a scrolling detail screen for one prayer-wall entry and its replies, reading
 * the entry from MainActivity.prayerResults at MainActivity.activePrayerRow. onActivityCreated
 * creates a ScrollView, fills it with a header card and one row per reply, and attaches it to a
 * container found in the activity; reloadReplies empties and refills that same ScrollView, so it
 * depends on onActivityCreated having run first. Pray and flag taps change the in-memory entry and
 * its icons at once, then on background threads query the stored item through MainActivity.mapper
 * and save or delete it, while reply deletes re-load the item, edit five parallel reply lists and
 * rebuild the screen on the UI thread. Horizontal swipes and the reply button are passed on to the
 * rest of the app as broadcasts, and views are found again through fixed numeric IDs.
 */
package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;

import java.util.ArrayList;
import java.util.List;

/**
 * Both interface methods declared at the bottom of the class are empty or return false; the touch
 * and click handling the screen relies on lives in anonymous listeners attached to the views built
 * in onActivityCreated and reloadReplies.
 */
public class PrayerRepliesFragment extends Fragment implements OnItemClickListener, OnTouchListener {

	/**
	 * The entry being shown, taken from MainActivity.prayerResults at activePrayerRow each time
	 * the screen is built, and replaced by a freshly loaded copy when a reply is deleted; click
	 * handlers read it when they run, not when they were created.
	 */
	public PrayerWall activePrayer;
	public OnTouchListener gestureListener;
	/**
	 * Pixel distances derived from screen density in onActivityCreated and again in reloadReplies;
	 * the swipe listeners compare horizontal finger travel against REL_SWIPE_MIN_DISTANCE.
	 */
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	
	Handler handler = new Handler();
	
	View view;
	/**
	 * The one ScrollView that holds the whole screen; reloadReplies clears and refills it, and
	 * every touch listener reads its scroll offset, so it must be created before any of them runs.
	 */
	ScrollView sv;
	
	/**
	 * Scroll readings shared by all touch listeners: oldScroll is taken on finger down and
	 * scrollPosition on finger up, and their difference decides whether a gesture was a scroll
	 * instead of a swipe.
	 */
	float scrollPosition = 0;
	float oldScroll = 0;
	
	/**
	 * Running index written as the tag of each reply row, reset to 0 before the reply loop so the
	 * first row is tagged 0, the second 1, and so on.
	 */
	int sermonTag;
	
	Button backToSermonsButton;
	
	/**
	 * Static, so it is shared by every instance and every listener; each finger down clears it,
	 * and a cancel or a large scroll change sets it, which blocks the swipe broadcasts on finger
	 * up.
	 */
	public static boolean scrolling;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment container adds it; the content built
		// later is not placed inside this view but into a container looked up through the
		// activity.
		view = inflater.inflate(R.layout.prayer_replies_fragment, container, false);
		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
		}
	}
	
	/**
	 * Builds the whole screen once the activity exists; the deprecation warning is suppressed for
	 * the Display.getWidth and getHeight calls used on older platforms.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		getActivity();
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        
        // Converts 120 dp to pixels with a half-pixel round; on a 320 dpi screen 120 * 320 / 160 +
        // 0.5 = 240.5, which truncates to 240 pixels of horizontal travel needed for a swipe.
        REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
        
		// Looked up through the activity rather than this fragment's own view, so the activity's
		// current layout must contain this container when this method runs; the ScrollView is
		// appended to it at the end of the method.
		RelativeLayout addToScroll = (RelativeLayout) getActivity().findViewById(R.id.addToScrollActualMediaSermons);
	    
	    // Fills its parent and has no fading edge; its layout height stays MATCH_PARENT, which the
	    // touch listeners later divide the scroll offset by.
	    sv = new ScrollView(getActivity());
	    RelativeLayout.LayoutParams svlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    sv.setLayoutParams(svlp);
	    sv.setBackgroundColor(Color.TRANSPARENT);
	    sv.setVerticalFadingEdgeEnabled(false);
	    
	    	// Vertical column inside the ScrollView: the header card goes in first, then one row
	    	// per reply in list order.
	    	LinearLayout myLayout = new LinearLayout(getActivity());
		    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    myLayout.setLayoutParams(lp);
		    myLayout.setBackgroundColor(Color.TRANSPARENT);
		    myLayout.setOrientation(LinearLayout.VERTICAL);
		    // A ScrollView accepts a single direct child, so every card is added to this column
		    // rather than to the ScrollView itself.
		    sv.addView(myLayout);
		    
		    float width = 0;
		    float height = 0;
		    float scale = 0;
		    
		    Point size = new Point();
		    WindowManager w = getActivity().getWindowManager();
		
	        // Display.getSize exists from API 13; older platforms fall back to the deprecated
	        // getWidth and getHeight calls on the same default display.
	        if (Build.VERSION.SDK_INT >= 13)
	        {
	            w.getDefaultDisplay().getSize(size);
	            
	            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    			width = (int) size.x;
	    			height = (int)size.y;
	    			// The density factor used for every size below; at 2.0, for example, a 60 dp
	    			// icon becomes 120 pixels and a 10 dp margin 20 pixels.
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	    		else {
	    			height = (int) size.y;
	    			width = (int)size.x;
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	        }
	        else
	        {
	            Display d = w.getDefaultDisplay();
	            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    			width = (int) d.getWidth();
	    			height = (int)d.getHeight();
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	    		else {
	    			height = (int) d.getHeight();
	    			width = (int)d.getWidth();
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	        }
		    
		    // activePrayerRow must be a valid index into prayerResults when the screen is built;
		    // all header fields and reply rows below are read from this entry.
		    activePrayer = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
		    
			// The header card; its children are placed by RelativeLayout rules naming sibling IDs,
			// which are resolved when the card is measured, so a rule may name a view that is
			// added later in this method.
			RelativeLayout button = new RelativeLayout(getActivity());
		   	LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    button.setBackgroundColor(Color.TRANSPARENT);
		    myLayout.addView(button, rlp);
		    
		    // Holds the three header labels: the prayer type, the poster's name and the day.
		    TextView[] textView = new TextView[3];
		    
		    ImageView icon = new ImageView(getActivity());
		 	RelativeLayout.LayoutParams ivlp;
		 	// Phone and tablet get different icon sizes; at scale 2.0 that is 120 pixels on a
		 	// phone and 200 on a tablet.
		 	if (!MainActivity.isTablet) {
		 		ivlp = new RelativeLayout.LayoutParams((int) (60*scale), (int) (60*scale));
		 	}
		 	else {
		 		ivlp = new RelativeLayout.LayoutParams((int) (100*scale), (int) (100*scale));
		 	}
		 	// ID 9000 is the anchor for the type label's BELOW rule.
		 	icon.setId(9000);
		 	icon.setAdjustViewBounds(true);
		 	icon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	ivlp.addRule(RelativeLayout.ALIGN_LEFT);
		 	ivlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 	
		 	if (!MainActivity.isTablet) {
		 		ivlp.setMargins((int) (20*scale), (int) (10*scale), (int) (10*scale), (int) (0*scale));
		 	}
		 	else {
		 		ivlp.setMargins((int) (20*scale), (int) (10*scale), (int) (10*scale), (int) (0*scale));
		 	}
		 	
		 	// A type equal to "Request" gets the prayer icon; any other type, including
		 	// differently cased text, gets the praise icon.
		 	if (activePrayer.getPrayerType().equals("Request")) {
		 		icon.setImageResource(R.drawable.prayer_prayerwall_icon);
		 	}
		 	else {
		 		icon.setImageResource(R.drawable.praise_prayerwall_icon);
		 	}

		 	button.addView(icon, ivlp);
		 	
		    // Type label, ID 9001, shown in upper case under the icon; the name, the details and
		    // the spacer view all position themselves against this ID.
		    textView[0] = new TextView(getActivity().getBaseContext());
		    textView[0].setId(9001);
		 	textView[0].setTextColor(Color.BLACK);
		 	RelativeLayout.LayoutParams tvlp;
		 	if (!MainActivity.isTablet) {
		 		// Fixed box of 80 by 20 dp on phones, so a long type string is cut with an
		 		// ellipsis instead of wrapping.
		 		tvlp = new RelativeLayout.LayoutParams((int) (80*scale), (int) (20*scale));
		 		textView[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		tvlp.setMargins((int) (10*scale), (int) (0*scale), (int) (10*scale), (int) (20*scale));	
		 	}
		 	else {
		 		tvlp = new RelativeLayout.LayoutParams((int) (120*scale), (int) (60*scale));
		 		textView[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		 		tvlp.setMargins((int) (10*scale), (int) (0*scale), (int) (10*scale), (int) (0*scale));	
		 	}
		 	
		 	textView[0].setGravity(Gravity.CENTER);
		 	tvlp.addRule(RelativeLayout.ALIGN_LEFT);
		 	// Places the label directly under the icon with ID 9000, forming a left-hand column of
		 	// icon over type.
		 	tvlp.addRule(RelativeLayout.BELOW, 9000);
		 	
		 	
		 	textView[0].setSingleLine(true);
			textView[0].setEllipsize(TruncateAt.END);
		 	textView[0].setText(activePrayer.getPrayerType().toUpperCase());

		 	button.addView(textView[0], tvlp);
		 	
		 	// Poster name, ID 9002, aligned to the top of the card just right of the type label
		 	// column.
		 	textView[1] = new TextView(getActivity().getBaseContext());
		    textView[1].setId(9002);
		 	textView[1].setTextColor(Color.DKGRAY);
		 	RelativeLayout.LayoutParams cvlp;
		 	if (!MainActivity.isTablet) {
		 		cvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16*scale));
		 		textView[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		cvlp.setMargins((int) (0*scale), (int) (10*scale), (int) (10*scale), (int) (10*scale));	
		 	}
		 	else {
		 		cvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (60*scale));
		 		textView[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		cvlp.setMargins((int) (0*scale), (int) (10*scale), (int) (10*scale), (int) (10*scale));	
		 	}
		 	textView[1].setGravity(Gravity.LEFT);
		 	cvlp.addRule(RelativeLayout.RIGHT_OF, 9001);
		 	cvlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 		 	
		 	textView[1].setSingleLine(true);
			textView[1].setEllipsize(TruncateAt.END);
			textView[1].setText(activePrayer.getName());
		 	button.addView(textView[1], cvlp);
		 	
		 	// Prayer day, ID 9003, pinned to the top right of the card; the details text is placed
		 	// below it.
		 	textView[2] = new TextView(getActivity().getBaseContext());
		    textView[2].setId(9003);
		 	textView[2].setTextColor(Color.DKGRAY);
		 	RelativeLayout.LayoutParams dvlp;
		 	if (!MainActivity.isTablet) {
		 		dvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16*scale));
		 		textView[2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		dvlp.setMargins((int) (0*scale), (int) (10*scale), (int) (20*scale), (int) (5*scale));	
		 	}
		 	else {
		 		dvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (21*scale));
		 		textView[2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		dvlp.setMargins((int) (20*scale), (int) (10*scale), (int) (20*scale), (int) (5*scale));	
		 	}
		 	
		 	dvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 	dvlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 	textView[2].setSingleLine(true);
			textView[2].setEllipsize(TruncateAt.END);
			textView[2].setGravity(Gravity.RIGHT);
			// Shown as returned by getPrayerDay, single-line with an ellipsis if it runs long.
			textView[2].setText(activePrayer.getPrayerDay());
		 		
		 	button.addView(textView[2], dvlp);
		 	
		 	// Full details of the entry, ID 9004, right of the type column and under the day;
		 	// every icon in the action row is placed below this ID.
		 	TextView textViewDetails;
		 	textViewDetails = new TextView(getActivity().getBaseContext());
		    textViewDetails.setId(9004);
		 	textViewDetails.setTextColor(Color.BLACK);
		 	RelativeLayout.LayoutParams ddvlp;
		 	if (!MainActivity.isTablet) {
		 		ddvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 		textViewDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		 		ddvlp.setMargins((int) (0*scale), (int) (0*scale), (int) (20*scale), (int) (10*scale));	
		 	}
		 	else {
		 		ddvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 		textViewDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		 		ddvlp.setMargins((int) (0*scale), (int) (0*scale), (int) (20*scale), (int) (10*scale));	
		 	}
		 	// Line spacing in whole pixels, truncated through the int cast; at scale 1.5 it is 7.5
		 	// truncated to 7. The same value is reused as top and bottom margins in the action
		 	// row.
		 	float lineSpacing = (int) (5*scale);
		 	textViewDetails.setLineSpacing(lineSpacing, 1.0f); 
		 	ddvlp.addRule(RelativeLayout.RIGHT_OF, 9001);
		 	ddvlp.addRule(RelativeLayout.BELOW, 9003);
			textViewDetails.setText(activePrayer.getDetails());
		 	button.addView(textViewDetails, ddvlp);
		 	
		 	// Reply count label, with no ID of its own, placed left of the respond icon (ID 9100)
		 	// on the action row.
		 	TextView replyCountTextView;
		 	replyCountTextView = new TextView(getActivity().getBaseContext());
		    replyCountTextView.setTextColor(Color.BLACK);
		 	RelativeLayout.LayoutParams rcvlp;
		 	if (!MainActivity.isTablet) {
		 		rcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		replyCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		rcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	else {
		 		rcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		replyCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		 		rcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	
		 	replyCountTextView.setGravity(Gravity.CENTER_VERTICAL);
		 	rcvlp.addRule(RelativeLayout.LEFT_OF, 9100);
		 	rcvlp.addRule(RelativeLayout.BELOW, 9004);
		 	
		 	button.addView(replyCountTextView, rcvlp);
		 	
		 	ImageView respondIcon;
		 	RelativeLayout.LayoutParams rivlp;
		 	
		 	// Respond icon, ID 9100, centred horizontally under the details; the pray controls sit
		 	// left of it and the flag controls right of it, so the whole action row hangs off this
		 	// ID.
		 	respondIcon = new ImageView(getActivity());
		 	rivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
		 	respondIcon.setId(9100);
		 	respondIcon.setAdjustViewBounds(true);
		 	respondIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	
		 	rivlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	rivlp.addRule(RelativeLayout.BELOW, 9004);
		 	rivlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (10*scale), (int) (lineSpacing));
		 	// The count shown is the size of the reply date list, for example "3:" for three
		 	// replies; the icon switches to its "on" image when this device's ID is among the
		 	// reply creators.
		 	if (activePrayer.getRepliesDate() != null && activePrayer.getRepliesDate().size() > 0) {
		 		replyCountTextView.setVisibility(View.VISIBLE);
		 		replyCountTextView.setText(""+String.valueOf(activePrayer.getRepliesDate().size())+":");
		 		respondIcon.setBackgroundResource(R.drawable.respond_off_prayer_action);
		 		if (activePrayer.getRepliesCreatorID().contains(MainActivity.devicePrayerID)) {
		 			respondIcon.setBackgroundResource(R.drawable.respond_on_prayer_action);
		 		}
		 	}
		 	else {
		 		respondIcon.setBackgroundResource(R.drawable.respond_off_prayer_action);
		 	}
		    
		 	button.addView(respondIcon, rivlp);
			

			// A transparent 40 by 40 dp tap target laid over the 20 dp respond icon, giving a
			// larger area to press.
			ImageView respondButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams rbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
			
		 	rbvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	rbvlp.addRule(RelativeLayout.BELOW, 9004);
		 	// Negative top and bottom margins of 5 dp let the larger target overlap the space
		 	// above and below the icon row instead of pushing the row apart.
		 	rbvlp.setMargins((int) (0*scale), (int) (-5*scale), (int) (0*scale), (int) (-5*scale));	
		    
		 	respondButton.setBackgroundColor(Color.TRANSPARENT);
		 	
		 	// Only broadcasts the POST_NEW_REPLY action; whatever receiver handles it lives
		 	// outside this class.
		 	respondButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v)
    			{
    				Intent intent = new Intent();
    				intent.setAction("POST_NEW_REPLY");
    				getActivity().sendBroadcast(intent);
    				
    			}
        	});

		 	

		 	button.addView(respondButton, rbvlp);
		    
		 	// Pray count label, ID 9102; the pray button finds it again by this ID to update the
		 	// number right after a tap.
		 	TextView prayCountTextView;
		 	RelativeLayout.LayoutParams pcvlp;
		 	prayCountTextView = new TextView(getActivity().getBaseContext());
		    prayCountTextView.setTextColor(Color.BLACK);
		    prayCountTextView.setId(9102);
		 	if (!MainActivity.isTablet) {
		 		pcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		prayCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		pcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	else {
		 		pcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		prayCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		 		pcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	
		 	prayCountTextView.setGravity(Gravity.CENTER_VERTICAL);
		 	pcvlp.addRule(RelativeLayout.LEFT_OF, 9101);
		 	pcvlp.addRule(RelativeLayout.BELOW, 9004);
		 	
		 	button.addView(prayCountTextView, pcvlp);
		 	
		 	// Pray icon, ID 9101, left of the respond icon; the pray count label is in turn placed
		 	// left of this ID.
		 	ImageView prayIcon = new ImageView(getActivity());
		 	prayIcon.setId(9101);
		 	RelativeLayout.LayoutParams pivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
		 	prayIcon.setAdjustViewBounds(true);
		 	prayIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	
		 	pivlp.addRule(RelativeLayout.LEFT_OF, 9100);
		 	pivlp.addRule(RelativeLayout.BELOW, 9004);
		 	pivlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (25*scale), (int) (lineSpacing));
		 	
		 	// Shows how many device IDs are in the praying list, for example "2:", and the "on"
		 	// image when this device is already in it.
		 	if (activePrayer.getPrayingIDArray() != null && activePrayer.getPrayingIDArray().size() > 0) {
		 		prayCountTextView.setVisibility(View.VISIBLE);
		 		prayCountTextView.setText(""+String.valueOf(activePrayer.getPrayingIDArray().size())+":");
		 		prayIcon.setBackgroundResource(R.drawable.praying_off_prayer_action);
		 		if (activePrayer.getPrayingIDArray().contains(MainActivity.devicePrayerID)) {
		 			prayIcon.setBackgroundResource(R.drawable.praying_on_prayer_action);
		 		}
		 	}
		 	else {
		 		prayIcon.setBackgroundResource(R.drawable.praying_off_prayer_action);
		 	}
		 	
		 	button.addView(prayIcon, pivlp);
		 	
		 	// Transparent 40 by 40 dp tap target over the pray icon, positioned by the same
		 	// LEFT_OF 9100 rule.
		 	ImageView prayButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams pbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
			
		 	pbvlp.addRule(RelativeLayout.LEFT_OF, 9100);
		 	pbvlp.addRule(RelativeLayout.BELOW, 9004);
		 	pbvlp.setMargins((int) (0*scale), (int) (-5*scale), (int) (15*scale), (int) (-5*scale));	
		    
		 	prayButton.setBackgroundColor(Color.TRANSPARENT);
		 	
		 	// The first tap records this device as praying, updating the screen and the in-memory
		 	// entry immediately and then the stored item in the background; a later tap only shows
		 	// a dialog.
		 	prayButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v)
    			{
    				// A null praying list means nobody is praying yet, so it counts the same as a
    				// list without this device.
    				if (activePrayer.getPrayingIDArray() == null || !activePrayer.getPrayingIDArray().contains(MainActivity.devicePrayerID)) {
    					
    					// Found through the activity by ID, which works because the ScrollView was
    					// attached to a container inside the activity's views.
    					ImageView prayingButton = (ImageView) getActivity().findViewById(9101);
    					prayingButton.setBackgroundResource(R.drawable.praying_on_prayer_action);
    					TextView prayCountText = (TextView) getActivity().findViewById(9102);
    					
    					// Adds to the existing list and shows its new size, for example going from
    					// "2:" to "3:".
    					if (activePrayer.getPrayingIDArray() != null) {
    						
    						List<String> newPrayers = activePrayer.getPrayingIDArray();
    						newPrayers.add(MainActivity.devicePrayerID);
    						activePrayer.setPrayingIDArray(newPrayers);
    						prayCountText.setText(""+(newPrayers.size())+":");
    					}
    					else {
    						// With no list yet a new one holding only this device is created and
    						// the count is set straight to "1:".
    						List<String> newPrayers = new ArrayList<String>();
    						newPrayers.add(MainActivity.devicePrayerID);
    						activePrayer.setPrayingIDArray(newPrayers);
    						
    						prayCountText.setText("1:");
    					}
    					
    					// Writes the changed entry back into the shared result list so other
    					// screens reading prayerResults see the new praying state.
    					MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer);
    					
 
    					// Perform the get request on the database to get the most up to date list of prayers that the user is praying for
    					new Thread(new Runnable() {
    						public void run() {
    							// Reference to this outer runnable, handed to PrayerWall.save
    							// together with the item once the save runs.
    							final Runnable again = this;
    							// Query the prayer by its date and dateMilli
    							PrayerWall key = new PrayerWall();

    							// Only the prayer date is set on the key object, and the query
    							// takes its hash key value from it; this is the fixed string set
    							// here, not the entry's own date.
    							key.setPrayerDate("11");

    							// Matches only the item whose PrayerDateMilli equals the shown
    							// entry's value, read again from prayerResults at the time this
    							// thread runs.
    							Condition rangeKeyCondition = new Condition()
    							.withComparisonOperator(ComparisonOperator.EQ)
    							.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));

    							// Eventually consistent read, so a write made moments ago by
    							// another device may not be visible in the result.
    							DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
    							.withHashKeyValues(key)
    							.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
    							.withConsistentRead(false);

    							// At most one item is wanted because the range key equality picks
    							// a single item.
    							queryExpression.setLimit(1);

    							// The result goes into the static
    							// MainActivity.additionalPrayerResults, which every pray and flag
    							// thread in this class also writes, before the save runs on
    							// another thread.
    							MainActivity.additionalPrayerResults = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression).getResults();

    							// We have found the very specific prayer that we want-- now save the device ID to the prayer
    							Runnable savePrayerID = new Runnable()
    							{
    								public void run()
    								{
    									// With no match nothing is saved, while the icon and count
    									// already changed on screen stay as they are.
    									if (MainActivity.additionalPrayerResults.size() > 0)
    									{
    										PrayerWall additionalPrayer = MainActivity.additionalPrayerResults.get(0);
    										if (additionalPrayer.getPrayingIDArray() != null) {

    											List<String> newPrayers = additionalPrayer.getPrayingIDArray();
    											newPrayers.add(MainActivity.devicePrayerID);
    											additionalPrayer.setPrayingIDArray(newPrayers);

    										}
    										else {
    											List<String> newPrayers = new ArrayList<String>();
    											newPrayers.add(MainActivity.devicePrayerID);
    											additionalPrayer.setPrayingIDArray(newPrayers);
    										}

    										// Hands the updated fresh copy and the outer runnable
    										// to PrayerWall.save.
    										PrayerWall.save(additionalPrayer, again);
    									}
    								}
    							};

    							Thread t = new Thread(savePrayerID);
    							t.start();
    						}
    					}).start();
    					
    				}
    				else {
    					// Reached when the praying list already contains this device; the dialog
    					// can be closed by its button or by tapping outside it.
    					AlertDialog.Builder builder;
    					AlertDialog alertDialog;
    					
    					// Holo dialog themes exist from API 11; older platforms get the plain
    					// light theme without a title bar.
    					if (Build.VERSION.SDK_INT >= 11) {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}
    					else {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
    					builder.setTitle("Already Praying");
    					builder.setMessage("You have already said you are praying for this event, but we love the passion!");
    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							dialog.dismiss();
    						}
    					});
    					
    					alertDialog = builder.create();
    					alertDialog.show();
    				}
    				
    			}
        	});
		 	
		 	button.addView(prayButton, pbvlp);
		 	
		 	// Flag icon, ID 9103, right of the respond icon; confirming a flag looks it up by this
		 	// ID to switch it on.
		 	ImageView flagIcon;
		 	RelativeLayout.LayoutParams fivlp;
		 	
		 	flagIcon = new ImageView(getActivity());
		 	flagIcon.setId(9103);
		 	fivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
		 	flagIcon.setAdjustViewBounds(true);
		 	flagIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	
		 	fivlp.addRule(RelativeLayout.RIGHT_OF, 9100);
		 	fivlp.addRule(RelativeLayout.BELOW, 9004);
		 	fivlp.setMargins((int) (15*scale), (int) (lineSpacing), (int) (0*scale), (int) (lineSpacing));
		 	// Shows the "on" image only when this device's ID is in the warning list; an empty or
		 	// missing list shows "off".
		 	if (activePrayer.getWarningIDArray() != null && activePrayer.getWarningIDArray().size() > 0) {

		 		flagIcon.setBackgroundResource(R.drawable.warning_off_prayer_action);
		 		if (activePrayer.getWarningIDArray().contains(MainActivity.devicePrayerID)) {
		 			flagIcon.setBackgroundResource(R.drawable.warning_on_prayer_action);
		 		}
		 	}
		 	else {
		 		flagIcon.setBackgroundResource(R.drawable.warning_off_prayer_action);
		 	}
		 	
		 	button.addView(flagIcon, fivlp);
		 	
		 	// Transparent 40 by 40 dp tap target over the flag icon, placed by the same RIGHT_OF
		 	// 9100 rule.
		 	ImageView flagButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams fbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
			
		 	fbvlp.addRule(RelativeLayout.RIGHT_OF, 9100);
		 	fbvlp.addRule(RelativeLayout.BELOW, 9004);
		 	fbvlp.setMargins((int) (lineSpacing), (int) (-5*scale), (int) (0*scale), (int) (-5*scale));	
		    
		 	flagButton.setBackgroundColor(Color.TRANSPARENT);
		 	
		 	// The tap is checked in order: a banned device only gets a message, a moderator may
		 	// delete the entry, then a device that already flagged gets a message, the poster may
		 	// delete their own entry, and anyone else may flag it.
		 	flagButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v)
    			{
    				
    				// Checked before the moderator flag, so a device marked both banned and
    				// moderator only sees this message.
    				if (MainActivity.bannedPrayerDevice) {
    					AlertDialog.Builder builder;
    					AlertDialog alertDialog;
    					
    					if (Build.VERSION.SDK_INT >= 11) {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}
    					else {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
    					builder.setTitle("You Cannot Flag Posts");
    					builder.setMessage("Your device has been flagged so you cannot flag other posts. If you believe this was an error then please contact church staff.");
    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							dialog.dismiss();
    						}
    					});
    					alertDialog = builder.create();
    					alertDialog.show();
    				}
    				else if (MainActivity.moderatorPrayerDevice) {
    					AlertDialog.Builder builder;
    					AlertDialog alertDialog;
    					
    					if (Build.VERSION.SDK_INT >= 11) {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}
    					else {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
    					builder.setTitle("Delete This Prayer Request?");
    					builder.setMessage("Do you want to delete this prayer request?");
    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
    							// Deletes the stored item and the local entry on a background
    							// thread, then leaves the screen.
    							Runnable deletePrayer = new Runnable()
    							{
    								public void run()
    								{
    									// Reads the row again when the thread runs, so the entry
    									// deleted is whatever sits at activePrayerRow at that
    									// moment.
    									PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
	        							// A blocking mapper call against the stored table, which
	        							// is why it runs off the UI thread.
	        							MainActivity.mapper.delete(deletePrayerWall);
	        							// Removes by object match rather than by index, so the
	        							// list's own equality test decides which element goes.
	        							MainActivity.prayerResults.remove(deletePrayerWall);
      									// The back-button click touches views, so it is posted to
      									// the UI thread; this relies on the fragment still being
      									// attached when the delete finishes.
      									getActivity().runOnUiThread(new Runnable() {
		        		   		        	@Override
		        		   		            public void run() {
		        		   		        		backIntercepted();
		        		   		            }
		        		   		        });
    								}
    							};
    							Thread t = new Thread(deletePrayer);
								t.start();
    							
    							dialog.dismiss();
    						}
    					});
    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							dialog.dismiss();
    						}
    					});
    					alertDialog = builder.create();
    					alertDialog.show();
    				}
    				else {
	    				// A null warning list means nobody has flagged the entry, so this branch
	    				// is skipped and the ownership check runs next.
	    				if (activePrayer.getWarningIDArray() != null && activePrayer.getWarningIDArray().contains(MainActivity.devicePrayerID)) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("Already Flagged");
	    					builder.setMessage("You have already flagged this prayer request. Please notify church staff if you believe immediate action needs to be taken. Otherwise the post will be taken down once a number of people have flagged it.");
	    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else if (activePrayer.getCreatorID().equals(MainActivity.devicePrayerID)) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("Delete Your Prayer Request?");
	    					builder.setMessage("Do you want to delete this prayer request that you created?");
	    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							// Same delete sequence as the moderator branch: delete the
	    							// stored item, drop the local entry, then press back on the UI
	    							// thread.
	    							Runnable deletePrayer = new Runnable()
	    							{
	    								public void run()
	    								{
	    									PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
		        							MainActivity.mapper.delete(deletePrayerWall);
		        							MainActivity.prayerResults.remove(deletePrayerWall);
	      									getActivity().runOnUiThread(new Runnable() {
			        		   		        	@Override
			        		   		            public void run() {
			        		   		        		backIntercepted();
			        		   		            }
			        		   		        });
	    								}
	    							};
	    							Thread t = new Thread(deletePrayer);
									t.start();

	    							
	    							dialog.dismiss();
	    						}
	    					});
	    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else {

	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					// Reached for a device that neither posted nor already flagged the
	    					// entry.
	    					builder.setCancelable(true);
	    					builder.setTitle("Flag This Prayer Request?");
	    					builder.setMessage("Do you want to flag this prayer request because it contains inappropriate content?");
	    					builder.setPositiveButton("Flag",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							// Switches the flag icon on before the background save starts,
	    							// so the screen reflects the tap at once.
	    							ImageView preFlagButton = (ImageView) getActivity().findViewById(9103);
	    							preFlagButton.setBackgroundResource(R.drawable.warning_on_prayer_action);

	    							// Appends this device to the in-memory warning list, creating
	    							// the list if it is missing, and writes the entry back into
	    							// prayerResults.
	    							PrayerWall tempActivePrayer1 = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
	    							if (tempActivePrayer1.getWarningIDArray() != null) {
	    								
	    								List<String> newWarnings = tempActivePrayer1.getWarningIDArray();
	    								newWarnings.add(MainActivity.devicePrayerID);
	    								tempActivePrayer1.setWarningIDArray(newWarnings);
	    								
	    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
	    							}
	    							else {
	    								List<String> newWarnings = new ArrayList<String>();
	    								newWarnings.add(MainActivity.devicePrayerID);
	    								tempActivePrayer1.setWarningIDArray(newWarnings);
	    								
	    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
	    							}
	    							
	    							// Same query as the pray button, followed by the flag decision
	    							// made on the freshly read copy.
	    							new Thread(new Runnable() {
	    								public void run() {
	    									final Runnable again = this;
	    									// Query the prayer by its date and dateMilli
	    									PrayerWall key = new PrayerWall();

	    									// Same fixed hash key value as the other queries in
	    									// this class; only the range key condition picks the
	    									// entry.
	    									key.setPrayerDate("11");

	    									Condition rangeKeyCondition = new Condition()
	    									.withComparisonOperator(ComparisonOperator.EQ)
	    									.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));

	    									DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
	    									.withHashKeyValues(key)
	    									.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
	    									.withConsistentRead(false);

	    									queryExpression.setLimit(1);

	    									// Stored in the shared static result field, then read
	    									// by the runnable below on another thread.
	    									MainActivity.additionalPrayerResults = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression).getResults();

	    									// We have found the very specific prayer that we want-- now record the flag on it
	    									Runnable savePrayerID = new Runnable()
	    									{
	    										public void run()
	    										{
	    											if (MainActivity.additionalPrayerResults.size() > 0)
	    											{
	    												PrayerWall additionalPrayer = MainActivity.additionalPrayerResults.get(0);
	    												if (additionalPrayer.getWarningIDArray() != null) {

	    													// The decision uses the freshly read list: with two
	    													// or more earlier flags the item is deleted; for
	    													// example ["a","b"] has size 2, above 1, so this
	    													// flag removes the entry instead of being saved.
	    													if (additionalPrayer.getWarningIDArray().size() > 1)
	    													{
	    														// Deletes the stored item without touching
	    														// prayerResults or the screen; the local entry keeps
	    														// the flag added above.
	    														MainActivity.mapper.delete(additionalPrayer);

	    													}
	    													else
	    													{

	    														// With zero or one earlier flag the device ID is
	    														// appended and saved; for example ["a"] becomes
	    														// ["a", this device].
	    														List<String> newWarnings = additionalPrayer.getWarningIDArray();
	    														newWarnings.add(MainActivity.devicePrayerID);
	    														additionalPrayer.setWarningIDArray(newWarnings);

	    														PrayerWall.save(additionalPrayer, again);
	    													}

	    												}
	    												else {
	    													// First flag on an item with no warning list: a new
	    													// list holding only this device is saved.
	    													List<String> newWarnings = new ArrayList<String>();
	    													newWarnings.add(MainActivity.devicePrayerID);
	    													additionalPrayer.setWarningIDArray(newWarnings);

	    													PrayerWall.save(additionalPrayer, again);
	    												}
	    											}
	    										}
	    									};

	    									Thread t = new Thread(savePrayerID);
	    									t.start();
	    								}
	    							}).start();
	    							// Closes the prompt right away; the query and save continue on
	    							// their own threads.
	    							dialog.dismiss();
	    						}
	    					});
	    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    			}
				
    			}
            });
		 	
		 	button.addView(flagButton, fbvlp);
			
			// Zero-height spacer 20 raw pixels wide, not scaled by density, placed under the type
			// label.
			RelativeLayout.LayoutParams arlp = new RelativeLayout.LayoutParams(20, 0);
			View gap = new View(getActivity());
			arlp.addRule(RelativeLayout.BELOW, 9001);
			
			button.addView(gap,arlp);
			
			// A 10 dp tall spacer under the action row, which extends the card below the icons
			// before the divider.
			RelativeLayout.LayoutParams brlp = new RelativeLayout.LayoutParams(20, (int) (10*scale));
		    View bgap = new View(getActivity());
			brlp.addRule(RelativeLayout.BELOW, 9100);
			
			button.addView(bgap, brlp);
			
	    	// One-density-pixel grey line along the bottom of the header card, inset 40 dp on each
	    	// side.
	    	View sermonDivider;
		    RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1*scale));
		    slp.setMargins((int) (40*scale), (int)(5*scale), (int) (40*scale), (int) (0*scale));
		    slp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    sermonDivider = new View(getActivity());
		    sermonDivider.setBackgroundColor(Color.LTGRAY);
		    
		    button.addView(sermonDivider, slp);
		    
			// Turns horizontal drags on the column into swipe broadcasts while telling them apart
			// from vertical scrolling; padding is reset but not read anywhere in this listener.
			myLayout.setOnTouchListener(new OnTouchListener() {
				private int padding = 0;
				private int initialx = 0; // x origin point of the touch
				private int currentx = 0; // Current x position of the finger
				@Override 
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Each new touch clears the shared scrolling flag and records where the finger
					// and the scroll started.
					if(arg1.getAction() == MotionEvent.ACTION_DOWN){
						padding=0;
						scrolling = false;
						initialx = (int) arg1.getX(); // Sets the x origin point
						currentx = (int) arg1.getX();
						// The ScrollView's layout height is MATCH_PARENT, which is -1, and the int
						// division by it gives the negated scroll offset in pixels; scrolled 300
						// pixels yields -300.
						oldScroll = sv.getScrollY()/sv.getLayoutParams().height;
					}
					if(arg1.getAction() == MotionEvent.ACTION_MOVE){
						currentx = (int) arg1.getX(); // Sets x position as the finger moves
						
					}
					// A cancel arrives when a parent, such as the ScrollView, takes over the
					// gesture; marking it as scrolling keeps it from being read as a swipe.
					if(arg1.getAction() == MotionEvent.ACTION_CANCEL){
						scrolling = true;
						initialx = 0;
					}
					if(arg1.getAction() == MotionEvent.ACTION_UP){
						// Same negated pixel offset as on finger down, taken at the end of the
						// gesture for comparison.
						scrollPosition = sv.getScrollY()/sv.getLayoutParams().height;
						
						if (scrolling) {
							
							Log.v("Scroll Check", "Was Scrolling");
						}
						
						// A large scroll change counts as scrolling rather than swiping
						if (((scrollPosition-oldScroll < 0)?-(scrollPosition-oldScroll):(scrollPosition-oldScroll)) > 20) {
							
							// For example, down at scroll 0 and up at 300 pixels gives values 0
							// and -300, an absolute change of 300 which exceeds 20, so the gesture
							// counts as scrolling.
							scrolling = true;
						}

						// Only logs; a zero start position does not by itself stop the checks
						// below.
						if (initialx == 0) {
							
							Log.v("Returned", "Falsed");
							
						}
						// With a 240-pixel threshold, down at x 400 and up at x 100 is 300 pixels
						// leftward, enough to broadcast SWIPED_LEFT and end handling here.
						if((initialx - currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling){
									Intent intent = new Intent();
									intent.setAction("SWIPED_LEFT");
									getActivity().sendBroadcast(intent);
									padding = 0;
									initialx = 0;
									currentx = 0;
									return true;
								//RIGHT TO LEFT
								}
						
								// The mirror test for rightward travel; since the left case
								// returns first, at most one broadcast is sent per gesture.
								if((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling){
										Log.v("Swiped Right", "Media Swiped Right");
										Intent intent = new Intent();
										intent.setAction("SWIPED_RIGHT");
										getActivity().sendBroadcast(intent);
										padding = 0;
												initialx = 0;
												currentx = 0;
												return true;
								}
						
						if (scrolling) {
							Log.v("Flipped Scrolling", "Flipped");
						}
							
						
							
						// Clears the gesture state when the finger lifts without a swipe.
						padding = 0;
						initialx = 0;
						currentx = 0;
					}
					
					// Returning true for every event keeps the column receiving the move and up
					// events that follow a down.
					return true;
				}}
			);
		
		// Reply rows are built only when the name list exists, and the row count comes from that
		// list; the date, details, creator and warning lists are read at the same index.
		if (activePrayer.getRepliesName() != null) {
			sermonTag = 0;
	 		
	 		for (int i = 0; i < activePrayer.getRepliesName().size(); i++) {

	 			// One RelativeLayout per reply, holding name, date, details, flag icon, flag
	 			// button and divider.
	 			RelativeLayout episodes = new RelativeLayout(getActivity());
	 			if (!MainActivity.isTablet) {
	 				lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			}
	 			else {
	 				lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			}
	 			episodes.setLayoutParams(lp);
	 			episodes.setBackgroundColor(Color.TRANSPARENT);
	 			// Tagged with its position, so the first reply row carries 0 and the next 1.
	 			episodes.setTag(sermonTag);
	 			
	 			TextView description;
	 			
	 			// Reply author name at top left, single line; it is given ID 400, the same ID the
	 			// date text receives below.
	 			description = new TextView(getActivity().getBaseContext());
	 		 	description.setId(400);
			 	description.setTextColor(Color.DKGRAY);
			 	if (!MainActivity.isTablet) {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (16*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	else {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (21*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	description.setSingleLine(true);
				description.setEllipsize(TruncateAt.END);
				// Any exception from reading the name is swallowed, leaving the text empty.
				try {
					description.setText(activePrayer.getRepliesName().get(i));
				}
				catch (Exception e) {
					
				}
		 		episodes.addView(description, tvlp);
		 		
		 		// Reply date, also ID 400, right aligned on the same top line; it has the same
		 		// height and margins as the name, so a rule naming 400 lands at the same place
		 		// whichever of the two it matches.
		 		description = new TextView(getActivity().getBaseContext());
		 		description.setId(400);
			 	description.setTextColor(Color.DKGRAY);
			 	if (!MainActivity.isTablet) {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (16*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	else {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (21*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	description.setSingleLine(true);
				description.setEllipsize(TruncateAt.END);
				tvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				description.setGravity(Gravity.RIGHT);
				// If the date list is missing or shorter than the name list the read throws, the
				// exception is swallowed and the date stays blank.
				try {
					description.setText(activePrayer.getRepliesDate().get(i));
				}
				catch (Exception e) {
					
				}
		 		episodes.addView(description, tvlp);
		 		
		 		// Reply body text, wrapping over several lines with the same spacing as the entry
		 		// details.
		 		description = new TextView(getActivity().getBaseContext());
		 		description.setTextColor(Color.BLACK);
			 	if (!MainActivity.isTablet) {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			 		// The 70 dp right margin keeps the text clear of the flag icon at the row's
			 		// right edge.
			 		tvlp.setMargins((int) (40*scale), (int) (0*scale), (int) (70*scale), (int) (0*scale));	
			 	}
			 	else {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
			 		tvlp.setMargins((int) (40*scale), (int) (0*scale), (int) (70*scale), (int) (0*scale));	
			 	}
			 	
				// A missing or short details list leaves this text empty instead of stopping the
				// build.
				try {
					description.setText(activePrayer.getRepliesDetails().get(i));
				}
				catch (Exception e) {
					
				}
				
			 	description.setLineSpacing(lineSpacing, 1.0f); 
			 	// ID 401 is the anchor the divider's BELOW rule names, so the divider follows the
			 	// body text however many lines it takes.
			 	description.setId(401);
		 		description.setBackgroundColor(Color.TRANSPARENT);
		 		// Places the body text under the shared top line holding the name and date.
		 		tvlp.addRule(RelativeLayout.BELOW, 400);

		 		episodes.addView(description, tvlp);
		 		
		 		// Per-reply warning icon with ID 9900 plus the reply index, so the flag action can
		 		// find the right one; reply 2 gets 9902.
		 		ImageView replyWarningIcon = new ImageView(getActivity());
			 	replyWarningIcon.setId(9900+i);
			 	RelativeLayout.LayoutParams rwivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
			 	replyWarningIcon.setAdjustViewBounds(true);
			 	replyWarningIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			 	
			 	rwivlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 	// Rules resolve among siblings in the same RelativeLayout, so ABOVE 9109 points at
			 	// this row's own divider even though every row's divider carries that ID.
			 	rwivlp.addRule(RelativeLayout.ABOVE, 9109);
			 	rwivlp.setMargins((int) (0*scale), (int) (0*scale), (int) (40*scale), (int) (0*scale));
			 	// The warning entry for a reply is one string; String.contains checks whether this
			 	// device's ID appears in it.
			 	if (activePrayer.getRepliesWarningID() != null && activePrayer.getRepliesWarningID().get(i) != null && activePrayer.getRepliesWarningID().get(i).contains(MainActivity.devicePrayerID)) {
			 		replyWarningIcon.setBackgroundResource(R.drawable.warning_on_prayer_action);
			 	}
			 	else {
			 		replyWarningIcon.setBackgroundResource(R.drawable.warning_off_prayer_action);
			 	}
			 	
			 	episodes.addView(replyWarningIcon, rwivlp);
			 	
			 	// Transparent tap target with ID 9200 plus the reply index; its click handler gets
			 	// the index back by subtracting 9200.
			 	ImageView replyFlagButton = new ImageView(getActivity());
			 	replyFlagButton.setId(9200+i);
				RelativeLayout.LayoutParams rfbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
				
			 	rfbvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 	rfbvlp.addRule(RelativeLayout.ABOVE, 9109);
			 	// The negative bottom margin lets the 40 dp target reach 10 dp below the point
			 	// where it would otherwise stop, over the divider area.
			 	rfbvlp.setMargins((int) (0*scale), (int) (0*scale), (int) (30*scale), (int) (-10*scale));	
			    
			 	replyFlagButton.setBackgroundColor(Color.TRANSPARENT);
			 	
			 	// The tap goes through the same order as for the entry: banned device, moderator,
			 	// already flagged, reply author, entry poster, then anyone else.
			 	replyFlagButton.setOnClickListener(new OnClickListener() {

	    			@Override
	    			public void onClick(View v)
	    			{
	    				// For example, a tap on the button with ID 9202 sets the field to 2; code
	    				// started from this tap reads the field when it runs, so it holds
	    				// whichever reply was tapped last.
	    				warningInt = v.getId()-9200;
	    				
	    				// A banned device gets only a message and no action.
	    				if (MainActivity.bannedPrayerDevice) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("You Cannot Flag Replies");
	    					builder.setMessage("Your device has been flagged so you cannot flag replies. If you believe this was an error then please contact church staff.");
	    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else if (MainActivity.moderatorPrayerDevice) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("Delete This Reply?");
	    					builder.setMessage("Do you want to delete this reply?");
	    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
	    							// Runs the reply delete on a background thread and rebuilds
	    							// the screen when done.
	    							Runnable deletePrayer = new Runnable()
	    							{
	    								public void run()
	    								{
	    									// Re-read the prayer so that replies saved since this screen read it are kept
	    									PrayerWall read = MainActivity.mapper.load(PrayerWall.class, activePrayer.getPrayerDate(), activePrayer.getPrayerDateMilli());
	    									// If the stored item can no longer be loaded nothing
	    									// is changed, saved or redrawn.
	    									if (read == null) {
	    										return;
	    									}
	    									// The fresh copy replaces both the shared list entry
	    									// and the field, so the removal below and the rebuild
	    									// afterwards both work on it.
	    									MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer = read);
	    									
	    									// The five reply lists are parallel, with index i in
	    									// each describing the same reply, so the same position
	    									// is removed from every one to keep them aligned.
	    									List<String> newDetails = activePrayer.getRepliesDetails();
	    									// warningInt is an int, so List.remove(int) removes by
	    									// position; removing index 1 of three replies moves
	    									// the third reply to index 1.
	    									newDetails.remove(warningInt);
	    									activePrayer.setRepliesDetails(newDetails);
	    									
	    									List<String> newName = activePrayer.getRepliesName();
	    									newName.remove(warningInt);
	    									activePrayer.setRepliesName(newName);
	    									
	    									List<String> newCreatorID = activePrayer.getRepliesCreatorID();
	    									newCreatorID.remove(warningInt);
	    									activePrayer.setRepliesCreatorID(newCreatorID);
	    									
	    									List<String> newWarningID = activePrayer.getRepliesWarningID();
	    									// The warning list may be missing when no reply was
	    									// ever flagged, so it is only edited when present.
	    									if (newWarningID != null) newWarningID.remove(warningInt);
	    									activePrayer.setRepliesWarningID(newWarningID);
	    									
	    									List<String> newDate = activePrayer.getRepliesDate();
	    									newDate.remove(warningInt);
	    									activePrayer.setRepliesDate(newDate);
	    									
	        								// Hands the edited copy and this runnable to
	        								// PrayerWall.save before asking the UI thread to
	        								// rebuild.
	        								PrayerWall.save(activePrayer, this);
	      									// Rebuilding touches views, so it is posted to the UI
	      									// thread; this requires the fragment to still be
	      									// attached.
	      									getActivity().runOnUiThread(new Runnable() {
			        		   		        	@Override
			        		   		            public void run() {
			        		   		        		PrayerRepliesFragment.this.reloadReplies();
			        		   		            }
			        		   		        });
	    								}
	    							};
	    							Thread t = new Thread(deletePrayer);
									t.start();
	    							
	    							dialog.dismiss();
	    						}
	    					});
	    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else {
		    				// A reply this device already flagged gets only a message; the check
		    				// reads the in-memory copy, not the stored item.
		    				if (activePrayer.getRepliesWarningID() != null && activePrayer.getRepliesWarningID().get(warningInt) != null && activePrayer.getRepliesWarningID().get(warningInt).contains(MainActivity.devicePrayerID)) {
		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					builder.setCancelable(true);
		    					builder.setTitle("Already Flagged");
		    					builder.setMessage("You have already flagged this reply. Please notify church staff if you believe immediate action needs to be taken. Otherwise the reply will be taken down once a number of people have flagged it.");
		    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    				else if (activePrayer.getRepliesCreatorID().get(warningInt).equals(MainActivity.devicePrayerID)) {
		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					builder.setCancelable(true);
		    					builder.setTitle("Delete Your Reply?");
		    					builder.setMessage("Do you want to delete this reply that you created?");
		    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							// Same re-load, remove at index, save and rebuild sequence
		    							// as the moderator delete.
		    							Runnable deletePrayer = new Runnable()
		    							{
		    								public void run()
		    								{
		    									// Re-read the prayer so that replies saved since this screen read it are kept
		    									PrayerWall read = MainActivity.mapper.load(PrayerWall.class, activePrayer.getPrayerDate(), activePrayer.getPrayerDateMilli());
		    									if (read == null) {
		    										return;
		    									}
		    									MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer = read);
		    									
		    									List<String> newDetails = activePrayer.getRepliesDetails();
		    									newDetails.remove(warningInt);
		    									activePrayer.setRepliesDetails(newDetails);
		    									
		    									List<String> newName = activePrayer.getRepliesName();
		    									newName.remove(warningInt);
		    									activePrayer.setRepliesName(newName);
		    									
		    									List<String> newCreatorID = activePrayer.getRepliesCreatorID();
		    									newCreatorID.remove(warningInt);
		    									activePrayer.setRepliesCreatorID(newCreatorID);
		    									
		    									List<String> newWarningID = activePrayer.getRepliesWarningID();
		    									if (newWarningID != null) newWarningID.remove(warningInt);
		    									activePrayer.setRepliesWarningID(newWarningID);
		    									
		    									List<String> newDate = activePrayer.getRepliesDate();
		    									newDate.remove(warningInt);
		    									activePrayer.setRepliesDate(newDate);
		    									
		        								PrayerWall.save(activePrayer, this);
		      									getActivity().runOnUiThread(new Runnable() {
				        		   		        	@Override
				        		   		            public void run() {
				        		   		        		PrayerRepliesFragment.this.reloadReplies();
				        		   		            }
				        		   		        });
		    								}
		    							};
		    							Thread t = new Thread(deletePrayer);
										t.start();
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    				else if (activePrayer.getCreatorID().equals(MainActivity.devicePrayerID)) {
		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					builder.setCancelable(true);
		    					builder.setTitle("Delete This Reply?");
		    					builder.setMessage("Do you want to delete this reply to your posted prayer?");
		    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							// Identical delete sequence, started for the entry's
		    							// poster.
		    							Runnable deletePrayer = new Runnable()
		    							{
		    								public void run()
		    								{
		    									// Re-read the prayer so that replies saved since this screen read it are kept
		    									PrayerWall read = MainActivity.mapper.load(PrayerWall.class, activePrayer.getPrayerDate(), activePrayer.getPrayerDateMilli());
		    									if (read == null) {
		    										return;
		    									}
		    									MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer = read);
		    									
		    									List<String> newDetails = activePrayer.getRepliesDetails();
		    									newDetails.remove(warningInt);
		    									activePrayer.setRepliesDetails(newDetails);
		    									
		    									List<String> newName = activePrayer.getRepliesName();
		    									newName.remove(warningInt);
		    									activePrayer.setRepliesName(newName);
		    									
		    									List<String> newCreatorID = activePrayer.getRepliesCreatorID();
		    									newCreatorID.remove(warningInt);
		    									activePrayer.setRepliesCreatorID(newCreatorID);
		    									
		    									List<String> newWarningID = activePrayer.getRepliesWarningID();
		    									if (newWarningID != null) newWarningID.remove(warningInt);
		    									activePrayer.setRepliesWarningID(newWarningID);
		    									
		    									List<String> newDate = activePrayer.getRepliesDate();
		    									newDate.remove(warningInt);
		    									activePrayer.setRepliesDate(newDate);
		    									
		        								PrayerWall.save(activePrayer, this);
		      									getActivity().runOnUiThread(new Runnable() {
				        		   		        	@Override
				        		   		            public void run() {
				        		   		        		PrayerRepliesFragment.this.reloadReplies();
				        		   		            }
				        		   		        });
		    								}
		    							};
		    							Thread t = new Thread(deletePrayer);
										t.start();
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    				else {

		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					// Reached for a user with no other right over the reply, who may
		    					// only flag it.
		    					builder.setCancelable(true);
		    					builder.setTitle("Flag This Reply?");
		    					builder.setMessage("Do you want to flag this reply because it contains inappropriate content?");
		    					builder.setPositiveButton("Flag",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							// Switches this reply's warning icon on right away, using
		    							// the 9900 plus index ID.
		    							ImageView preFlagButton = (ImageView) getActivity().findViewById(9900+warningInt);
		    							preFlagButton.setBackgroundResource(R.drawable.warning_on_prayer_action);

		    							PrayerWall tempActivePrayer1 = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
		    							if (tempActivePrayer1.getRepliesWarningID() != null) {
		    								
		    								List<String> newWarnings = tempActivePrayer1.getRepliesWarningID();
		    								// Appends this device to the reply's warning string
		    								// after a space; for example "None a" becomes "None a"
		    								// followed by a space and this device's ID.
		    								newWarnings.set(warningInt, newWarnings.get(warningInt)+" "+MainActivity.devicePrayerID);
		    								tempActivePrayer1.setRepliesWarningID(newWarnings);
		    								
		    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
		    							}
		    							else {
		    								// With no warning list at all, one entry per reply is
		    								// created and only the tapped reply carries this
		    								// device's flag.
		    								List<String> newWarnings = newReplyWarnings(tempActivePrayer1);
		    								tempActivePrayer1.setRepliesWarningID(newWarnings);
		    								
		    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
		    							}
		    							
		    							// Query and update of the stored reply flags run off the
		    							// UI thread, following the same pattern as flagging the
		    							// entry.
		    							new Thread(new Runnable() {
		    								public void run() {
		    									final Runnable again = this;
		    									// Query the prayer by its date and dateMilli
		    									PrayerWall key = new PrayerWall();

		    									// The same fixed hash key value; the range condition
		    									// on PrayerDateMilli selects the entry.
		    									key.setPrayerDate("11");

		    									Condition rangeKeyCondition = new Condition()
		    									.withComparisonOperator(ComparisonOperator.EQ)
		    									.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));

		    									DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
		    									.withHashKeyValues(key)
		    									.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
		    									.withConsistentRead(false);

		    									queryExpression.setLimit(1);

		    									// The fresh copy is read into the shared static
		    									// field before the save thread uses it.
		    									MainActivity.additionalPrayerResults = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression).getResults();

		    									// We have found the very specific prayer that we want-- now save the device ID to the reply flag
		    									Runnable savePrayerID = new Runnable()
		    									{
		    										public void run()
		    										{
		    											// No match means the flag only exists in memory and
		    											// on screen.
		    											if (MainActivity.additionalPrayerResults.size() > 0)
		    											{
		    												PrayerWall additionalPrayer = MainActivity.additionalPrayerResults.get(0);
		    												if (additionalPrayer.getRepliesWarningID() != null) {

		    													// Split on spaces, "None a b" gives three parts,
		    													// more than 2, so a reply already flagged by two
		    													// devices is removed on this third flag; "None a"
		    													// gives two and gets the new flag appended instead.
		    													if (additionalPrayer.getRepliesWarningID().get(warningInt).split(" ").length > 2)
		    													{
		    														// Removes the reply at this index from all five
		    														// parallel lists of the fresh copy, then saves it.
		    														List<String> newDetails = additionalPrayer.getRepliesDetails();
		    														newDetails.remove(warningInt);
		    														additionalPrayer.setRepliesDetails(newDetails);

		    														List<String> newName = additionalPrayer.getRepliesName();
		    														newName.remove(warningInt);
		    														additionalPrayer.setRepliesName(newName);

		    														List<String> newCreatorID = additionalPrayer.getRepliesCreatorID();
		    														newCreatorID.remove(warningInt);
		    														additionalPrayer.setRepliesCreatorID(newCreatorID);

		    														List<String> newWarningID = additionalPrayer.getRepliesWarningID();
		    														newWarningID.remove(warningInt);
		    														additionalPrayer.setRepliesWarningID(newWarningID);

		    														List<String> newDate = additionalPrayer.getRepliesDate();
		    														newDate.remove(warningInt);
		    														additionalPrayer.setRepliesDate(newDate);

		    														PrayerWall.save(additionalPrayer, again);

		    													}
		    													else
		    													{

		    														// Appends this device to the fresh copy's warning
		    														// string, puts that copy into prayerResults from
		    														// this background thread, and saves it.
		    														List<String> newWarnings = additionalPrayer.getRepliesWarningID();
		    														newWarnings.set(warningInt, newWarnings.get(warningInt)+" "+MainActivity.devicePrayerID);
		    														additionalPrayer.setRepliesWarningID(newWarnings);
		    														MainActivity.prayerResults.set(MainActivity.activePrayerRow, additionalPrayer);

		    														PrayerWall.save(additionalPrayer, again);
		    													}

		    												}
		    												else {
		    													// The stored item had no warning list yet, so a full
		    													// list is built with this device's flag on the
		    													// tapped reply.
		    													List<String> newWarnings = newReplyWarnings(additionalPrayer);
		    													additionalPrayer.setRepliesWarningID(newWarnings);

		    													PrayerWall.save(additionalPrayer, again);
		    												}
		    											}
		    										}
		    									};

		    									Thread t = new Thread(savePrayerID);
		    									t.start();
		    								}
		    							}).start();
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    			}
					
	    			}
	            });
			 	
			 	episodes.addView(replyFlagButton, rfbvlp);
		 		
	 			RelativeLayout.LayoutParams xlp;
		 		
	 			// Thin divider under each reply, inset 40 dp; phones and tablets use the same
	 			// sizes here.
	 			View xsermonDivider = null;

	 			if (!MainActivity.isTablet) {
	 				xsermonDivider = new View(getActivity());
    				xlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1*scale));
	 				xlp.setMargins((int) (40*scale), (int)(15*scale), (int) (40*scale), (int) (0*scale));
	    		    }
    			else {
    				xsermonDivider = new View(getActivity());
    				xlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1*scale));
    				xlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (0*scale));
    			}
    			// ID 9109 is what the row's warning icon and flag button place themselves above.
    			xsermonDivider.setId(9109);
	    		
	    		// Follows the body text with ID 401, so the divider and the flag controls above it
	    		// move down as the text grows.
	    		xlp.addRule(RelativeLayout.BELOW, 401);
	    		xsermonDivider.setBackgroundColor(Color.LTGRAY);

	    		episodes.addView(xsermonDivider, xlp);
	    		
	    		// The empty click listener makes the row clickable, so the view's own touch
	    		// handling consumes the down event and the later move and up events still reach
	    		// the touch listener below.
	    		episodes.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v)
	    			{
	    			}
	    		});
	    	    
	    		// Same swipe detection as the column listener but returning false, so the row's
	    		// normal touch handling also runs.
	    		episodes.setOnTouchListener(new OnTouchListener() {
	    			private int padding = 0;
	    			private int initialx = 0; // x origin point of the touch
	    			private int currentx = 0; // Current x position of the finger
	    			
	    			@Override 
	    			public boolean onTouch(View arg0, MotionEvent arg1) {
	    				
	    				// Starts a gesture by clearing the shared scrolling flag and recording the
	    				// start position and scroll.
	    				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
	    					padding=0;
							scrolling = false;
	    					initialx = (int) arg1.getX(); // Sets the x origin point
	    					currentx = (int) arg1.getX();
	    					oldScroll = sv.getScrollY()/sv.getLayoutParams().height;
	    				}
	    				if(arg1.getAction() == MotionEvent.ACTION_MOVE){
	    					currentx = (int) arg1.getX(); // Sets x position as the finger moves
	    					
	    				}
	    				// When the ScrollView takes the gesture over, the row is told with a
	    				// cancel; setting the flag blocks a swipe.
	    				if(arg1.getAction() == MotionEvent.ACTION_CANCEL){
							scrolling = true;
							initialx = 0;
						}
	    				// Compares the scroll at lift with the one at touch down, the same negated
	    				// pixel values as in the column listener.
	    				if(arg1.getAction() == MotionEvent.ACTION_UP){
	    					scrollPosition = sv.getScrollY()/sv.getLayoutParams().height;
	    					// A large scroll change counts as scrolling rather than swiping
	    					
	    					if (((scrollPosition-oldScroll < 0)?-(scrollPosition-oldScroll):(scrollPosition-oldScroll)) > 20) {
	    						// For example, a change from -100 to -140 is 40 pixels, above 20,
	    						// so the lift is not treated as a swipe.
	    						scrolling = true;
	    					}
	    					
							// Leftward travel beyond the density-based threshold sends SWIPED_LEFT
							// and stops here.
							if(initialx-currentx > REL_SWIPE_MIN_DISTANCE && !scrolling){
									Intent intent = new Intent();
									intent.setAction("SWIPED_LEFT");
									getActivity().sendBroadcast(intent);
	    							padding = 0;
	    							initialx = 0;
	    							currentx = 0;
	    							return true;
	    						}
							
	    					else if((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling){
									// Rightward travel beyond the threshold sends SWIPED_RIGHT
									// instead.
									Intent intent = new Intent();
									intent.setAction("SWIPED_RIGHT");
									getActivity().sendBroadcast(intent);
	    							padding = 0;
	    							initialx = 0;
	    							currentx = 0;
	    							return true;
	    							
	    					}
	    					
	    					// Clears the start and current positions after any lift that was not a
	    					// swipe.
	    					initialx = 0;
	    					currentx = 0;
	    					padding = 0;
	    			
	    				}
	    				// Not consuming the event lets the row's click handling, which consumes
	    				// it, see every touch too.
	    				return false;
	    			}
	    		}
	    	);
	    		
	    		// Rows are added in list order, so the row at index i shows reply i.
	    		myLayout.addView(episodes);
		    
		 		sermonTag++;
	 		}
	 	}
		
		// Attaches the finished ScrollView to the activity's container; until this runs, nothing
		// built above is visible and findViewById through the activity cannot reach it.
		addToScroll.addView(sv);
		
	}
	
	/**
	 * Rebuilds the whole screen from prayerResults after a reply delete, reusing the existing
	 * ScrollView instead of creating one; the result is the same as onActivityCreated apart from a
	 * few tablet sizes, and it must run on the UI thread after onActivityCreated.
	 */
	public void reloadReplies()
	{
		// Recomputes the swipe thresholds from the current density, for example 240 pixels on a
		// 320 dpi screen.
		DisplayMetrics dm = getResources().getDisplayMetrics();
        
        REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
	    
	    // Drops the old column and every view and listener in it, so the IDs below exist only once
	    // after the rebuild.
	    sv.removeAllViews();
	    
	    	// New vertical column that receives the header card and the reply rows again.
	    	LinearLayout myLayout = new LinearLayout(getActivity());
		    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    myLayout.setLayoutParams(lp);
		    myLayout.setBackgroundColor(Color.TRANSPARENT);
		    myLayout.setOrientation(LinearLayout.VERTICAL);
		    sv.addView(myLayout);
		    
		    float width = 0;
		    float height = 0;
		    float scale = 0;
		    
		    Point size = new Point();
		    WindowManager w = getActivity().getWindowManager();
		
	        // API 13 and later use getSize; earlier platforms read the display's width and height
	        // directly.
	        if (Build.VERSION.SDK_INT >= 13)
	        {
	            w.getDefaultDisplay().getSize(size);
	            
	            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    			width = (int) size.x;
	    			height = (int)size.y;
	    			// Density factor for all sizes in the rebuild; at 1.5 a 20 dp icon is 30
	    			// pixels.
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	    		else {
	    			height = (int) size.y;
	    			width = (int)size.x;
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	        }
	        else
	        {
	            Display d = w.getDefaultDisplay();
	            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    			width = (int) d.getWidth();
	    			height = (int)d.getHeight();
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	    		else {
	    			height = (int) d.getHeight();
	    			width = (int)d.getWidth();
	    			scale = getActivity().getResources().getDisplayMetrics().density;
	    		}
	        }
		    
		    // Re-reads the entry, which after a delete is the freshly loaded copy that was put
		    // into prayerResults.
		    activePrayer = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
		    
			// Header card rebuilt with the same ID scheme, so the pray and flag handlers can still
			// find their views by ID.
			RelativeLayout button = new RelativeLayout(getActivity());
		   	LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    button.setBackgroundColor(Color.TRANSPARENT);
		    myLayout.addView(button, rlp);
		    
		    TextView[] textView = new TextView[3];
		    
		    ImageView icon = new ImageView(getActivity());
		 	RelativeLayout.LayoutParams ivlp;
		 	if (!MainActivity.isTablet) {
		 		ivlp = new RelativeLayout.LayoutParams((int) (60*scale), (int) (60*scale));
		 	}
		 	else {
		 		// The tablet icon here is 60 dp, the same as on phones, unlike the 100 dp used
		 		// when the screen is first built.
		 		ivlp = new RelativeLayout.LayoutParams((int) (60*scale), (int) (60*scale));
		 	}
		 	icon.setId(9000);
		 	icon.setAdjustViewBounds(true);
		 	icon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	ivlp.addRule(RelativeLayout.ALIGN_LEFT);
		 	ivlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 	
		 	if (!MainActivity.isTablet) {
		 		ivlp.setMargins((int) (20*scale), (int) (10*scale), (int) (10*scale), (int) (0*scale));
		 	}
		 	else {
		 		ivlp.setMargins((int) (20*scale), (int) (10*scale), (int) (10*scale), (int) (0*scale));
		 	}
		 	
		 	if (activePrayer.getPrayerType().equals("Request")) {
		 		icon.setImageResource(R.drawable.prayer_prayerwall_icon);
		 	}
		 	else {
		 		icon.setImageResource(R.drawable.praise_prayerwall_icon);
		 	}

		 	button.addView(icon, ivlp);
		 	
		    // Type label, ID 9001, again the anchor for the name, details and spacer.
		    textView[0] = new TextView(getActivity().getBaseContext());
		    textView[0].setId(9001);
		 	textView[0].setTextColor(Color.BLACK);
		 	RelativeLayout.LayoutParams tvlp;
		 	if (!MainActivity.isTablet) {
		 		tvlp = new RelativeLayout.LayoutParams((int) (80*scale), (int) (20*scale));
		 		textView[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		tvlp.setMargins((int) (10*scale), (int) (0*scale), (int) (10*scale), (int) (20*scale));	
		 	}
		 	else {
		 		// On tablets the rebuilt type label takes the full width with a 60 dp height and a
		 		// 20 dp left margin.
		 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60*scale));
		 		textView[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		 		tvlp.setMargins((int) (20*scale), (int) (0*scale), (int) (10*scale), (int) (20*scale));	
		 	}
		 	
		 	textView[0].setGravity(Gravity.CENTER);
		 	tvlp.addRule(RelativeLayout.ALIGN_LEFT);
		 	tvlp.addRule(RelativeLayout.BELOW, 9000);
		 	
		 	
		 	textView[0].setSingleLine(true);
			textView[0].setEllipsize(TruncateAt.END);
		 	textView[0].setText(activePrayer.getPrayerType().toUpperCase());

		 	button.addView(textView[0], tvlp);
		 	
		 	// Poster name, ID 9002, beside the type label at the top of the card.
		 	textView[1] = new TextView(getActivity().getBaseContext());
		    textView[1].setId(9002);
		 	textView[1].setTextColor(Color.DKGRAY);
		 	RelativeLayout.LayoutParams cvlp;
		 	if (!MainActivity.isTablet) {
		 		cvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16*scale));
		 		textView[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		cvlp.setMargins((int) (0*scale), (int) (10*scale), (int) (10*scale), (int) (10*scale));	
		 	}
		 	else {
		 		// On tablets the name gets a 20 dp left margin here instead of none.
		 		cvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (60*scale));
		 		textView[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		cvlp.setMargins((int) (20*scale), (int) (10*scale), (int) (10*scale), (int) (10*scale));	
		 	}
		 	textView[1].setGravity(Gravity.LEFT);
		 	cvlp.addRule(RelativeLayout.RIGHT_OF, 9001);
		 	cvlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 		 	
		 	textView[1].setSingleLine(true);
			textView[1].setEllipsize(TruncateAt.END);
			textView[1].setText(activePrayer.getName());
		 	button.addView(textView[1], cvlp);
		 	
		 	// Day label, ID 9003, at the top right; details go below it.
		 	textView[2] = new TextView(getActivity().getBaseContext());
		    textView[2].setId(9003);
		 	textView[2].setTextColor(Color.DKGRAY);
		 	RelativeLayout.LayoutParams dvlp;
		 	if (!MainActivity.isTablet) {
		 		dvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16*scale));
		 		textView[2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		dvlp.setMargins((int) (0*scale), (int) (10*scale), (int) (20*scale), (int) (5*scale));	
		 	}
		 	else {
		 		// The tablet day label is 60 dp tall here rather than 21.
		 		dvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (60*scale));
		 		textView[2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		dvlp.setMargins((int) (20*scale), (int) (10*scale), (int) (20*scale), (int) (5*scale));	
		 	}
		 	
		 	dvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 	dvlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 	textView[2].setSingleLine(true);
			textView[2].setEllipsize(TruncateAt.END);
			textView[2].setGravity(Gravity.RIGHT);
			textView[2].setText(activePrayer.getPrayerDay());
		 		
		 	button.addView(textView[2], dvlp);
		 	
		 	// Details, ID 9004, anchor for every action-row element.
		 	TextView textViewDetails;
		 	textViewDetails = new TextView(getActivity().getBaseContext());
		    textViewDetails.setId(9004);
		 	textViewDetails.setTextColor(Color.BLACK);
		 	RelativeLayout.LayoutParams ddvlp;
		 	if (!MainActivity.isTablet) {
		 		ddvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 		textViewDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		 		ddvlp.setMargins((int) (0*scale), (int) (0*scale), (int) (20*scale), (int) (10*scale));	
		 	}
		 	else {
		 		ddvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 		// On tablets the rebuilt details use 17 dp text and a 20 dp left margin.
		 		textViewDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		 		ddvlp.setMargins((int) (20*scale), (int) (0*scale), (int) (20*scale), (int) (10*scale));	
		 	}
		 	// Same truncated spacing as in the first build, reused as action-row margins.
		 	float lineSpacing = (int) (5*scale);
		 	textViewDetails.setLineSpacing(lineSpacing, 1.0f); 
		 	ddvlp.addRule(RelativeLayout.RIGHT_OF, 9001);
		 	ddvlp.addRule(RelativeLayout.BELOW, 9003);
			textViewDetails.setText(activePrayer.getDetails());
		 	button.addView(textViewDetails, ddvlp);
		 	
		 	// Reply count left of the respond icon, filled in below only when there are replies.
		 	TextView replyCountTextView;
		 	replyCountTextView = new TextView(getActivity().getBaseContext());
		    replyCountTextView.setTextColor(Color.BLACK);
		 	RelativeLayout.LayoutParams rcvlp;
		 	if (!MainActivity.isTablet) {
		 		rcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		replyCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		rcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	else {
		 		rcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		replyCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		 		rcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	
		 	replyCountTextView.setGravity(Gravity.CENTER_VERTICAL);
		 	rcvlp.addRule(RelativeLayout.LEFT_OF, 9100);
		 	rcvlp.addRule(RelativeLayout.BELOW, 9004);
		 	
		 	button.addView(replyCountTextView, rcvlp);
		 	
		 	ImageView respondIcon;
		 	RelativeLayout.LayoutParams rivlp;
		 	
		 	// Respond icon, ID 9100, centre of the action row.
		 	respondIcon = new ImageView(getActivity());
		 	rivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
		 	respondIcon.setId(9100);
		 	respondIcon.setAdjustViewBounds(true);
		 	respondIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	
		 	rivlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	rivlp.addRule(RelativeLayout.BELOW, 9004);
		 	rivlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (10*scale), (int) (lineSpacing));
		 	// After a reply delete the shorter date list gives the new count, for example "2:"
		 	// where it showed "3:".
		 	if (activePrayer.getRepliesDate() != null && activePrayer.getRepliesDate().size() > 0) {
		 		replyCountTextView.setVisibility(View.VISIBLE);
		 		replyCountTextView.setText(""+String.valueOf(activePrayer.getRepliesDate().size())+":");
		 		respondIcon.setBackgroundResource(R.drawable.respond_off_prayer_action);
		 		if (activePrayer.getRepliesCreatorID().contains(MainActivity.devicePrayerID)) {
		 			respondIcon.setBackgroundResource(R.drawable.respond_on_prayer_action);
		 		}
		 	}
		 	else {
		 		respondIcon.setBackgroundResource(R.drawable.respond_off_prayer_action);
		 	}
		    
		 	button.addView(respondIcon, rivlp);
			

			// Larger transparent target over the respond icon.
			ImageView respondButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams rbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
			
		 	rbvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	rbvlp.addRule(RelativeLayout.BELOW, 9004);
		 	rbvlp.setMargins((int) (0*scale), (int) (-5*scale), (int) (0*scale), (int) (-5*scale));	
		    
		 	respondButton.setBackgroundColor(Color.TRANSPARENT);
		 	
		 	// Sends POST_NEW_REPLY for a receiver elsewhere to handle.
		 	respondButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v)
    			{
    				Intent intent = new Intent();
    				intent.setAction("POST_NEW_REPLY");
    				getActivity().sendBroadcast(intent);
    				
    			}
        	});

		 	

		 	button.addView(respondButton, rbvlp);
		    
		 	TextView prayCountTextView;
		 	RelativeLayout.LayoutParams pcvlp;
		 	// Pray count, ID 9102, updated by the pray button.
		 	prayCountTextView = new TextView(getActivity().getBaseContext());
		    prayCountTextView.setTextColor(Color.BLACK);
		    prayCountTextView.setId(9102);
		 	if (!MainActivity.isTablet) {
		 		pcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		prayCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		 		pcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	else {
		 		pcvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (20*scale));
		 		prayCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		 		pcvlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (3*scale), (int) (10*scale));	
		 	}
		 	
		 	prayCountTextView.setGravity(Gravity.CENTER_VERTICAL);
		 	pcvlp.addRule(RelativeLayout.LEFT_OF, 9101);
		 	pcvlp.addRule(RelativeLayout.BELOW, 9004);
		 	
		 	button.addView(prayCountTextView, pcvlp);
		 	
		 	// Pray icon, ID 9101, left of the respond icon.
		 	ImageView prayIcon = new ImageView(getActivity());
		 	prayIcon.setId(9101);
		 	RelativeLayout.LayoutParams pivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
		 	prayIcon.setAdjustViewBounds(true);
		 	prayIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	
		 	pivlp.addRule(RelativeLayout.LEFT_OF, 9100);
		 	pivlp.addRule(RelativeLayout.BELOW, 9004);
		 	pivlp.setMargins((int) (0*scale), (int) (lineSpacing), (int) (25*scale), (int) (lineSpacing));
		 	
		 	// Count and "on" image come from the reloaded praying list.
		 	if (activePrayer.getPrayingIDArray() != null && activePrayer.getPrayingIDArray().size() > 0) {
		 		prayCountTextView.setVisibility(View.VISIBLE);
		 		prayCountTextView.setText(""+String.valueOf(activePrayer.getPrayingIDArray().size())+":");
		 		prayIcon.setBackgroundResource(R.drawable.praying_off_prayer_action);
		 		if (activePrayer.getPrayingIDArray().contains(MainActivity.devicePrayerID)) {
		 			prayIcon.setBackgroundResource(R.drawable.praying_on_prayer_action);
		 		}
		 	}
		 	else {
		 		prayIcon.setBackgroundResource(R.drawable.praying_off_prayer_action);
		 	}
		 	
		 	button.addView(prayIcon, pivlp);
		 	
		 	// Tap target over the pray icon.
		 	ImageView prayButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams pbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
			
		 	pbvlp.addRule(RelativeLayout.LEFT_OF, 9100);
		 	pbvlp.addRule(RelativeLayout.BELOW, 9004);
		 	pbvlp.setMargins((int) (0*scale), (int) (-5*scale), (int) (15*scale), (int) (-5*scale));	
		    
		 	prayButton.setBackgroundColor(Color.TRANSPARENT);
		 	
		 	// Same pray handling as in the first build: update screen and memory first, then the
		 	// stored item in the background.
		 	prayButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v)
    			{
    				// Tapping is allowed only while the device is not in the praying list.
    				if (activePrayer.getPrayingIDArray() == null || !activePrayer.getPrayingIDArray().contains(MainActivity.devicePrayerID)) {
    					
    					// Finds the rebuilt icon and count by ID through the activity.
    					ImageView prayingButton = (ImageView) getActivity().findViewById(9101);
    					prayingButton.setBackgroundResource(R.drawable.praying_on_prayer_action);
    					TextView prayCountText = (TextView) getActivity().findViewById(9102);
    					
    					// Adds this device and shows the list's new size.
    					if (activePrayer.getPrayingIDArray() != null) {
    						
    						List<String> newPrayers = activePrayer.getPrayingIDArray();
    						newPrayers.add(MainActivity.devicePrayerID);
    						activePrayer.setPrayingIDArray(newPrayers);
    						prayCountText.setText(""+(newPrayers.size())+":");
    					}
    					else {
    						// Starts a list with just this device, so the count reads "1:".
    						List<String> newPrayers = new ArrayList<String>();
    						newPrayers.add(MainActivity.devicePrayerID);
    						activePrayer.setPrayingIDArray(newPrayers);
    						
    						prayCountText.setText("1:");
    					}
    					
    					// Keeps the shared list in step with the screen.
    					MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer);
    					
 
    					// Perform the get request on the database to get the most up to date list of prayers that the user is praying for
    					new Thread(new Runnable() {
    						public void run() {
    							final Runnable again = this;
    							// Query the prayer by its date and dateMilli
    							PrayerWall key = new PrayerWall();

    							// Fixed hash key value, identical to the other queries.
    							key.setPrayerDate("11");

    							// Equality on the entry's PrayerDateMilli read at run time.
    							Condition rangeKeyCondition = new Condition()
    							.withComparisonOperator(ComparisonOperator.EQ)
    							.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));

    							DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
    							.withHashKeyValues(key)
    							.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
    							.withConsistentRead(false);

    							// One item at most.
    							queryExpression.setLimit(1);

    							// The fresh result goes into the shared static field.
    							MainActivity.additionalPrayerResults = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression).getResults();

    							// We have found the very specific prayer that we want-- now save the device ID to the prayer
    							Runnable savePrayerID = new Runnable()
    							{
    								public void run()
    								{
    									// Nothing is saved when the query finds no item.
    									if (MainActivity.additionalPrayerResults.size() > 0)
    									{
    										PrayerWall additionalPrayer = MainActivity.additionalPrayerResults.get(0);
    										if (additionalPrayer.getPrayingIDArray() != null) {

    											// Appends to the fresh copy so other devices'
    											// additions survive.
    											List<String> newPrayers = additionalPrayer.getPrayingIDArray();
    											newPrayers.add(MainActivity.devicePrayerID);
    											additionalPrayer.setPrayingIDArray(newPrayers);

    										}
    										else {
    											List<String> newPrayers = new ArrayList<String>();
    											newPrayers.add(MainActivity.devicePrayerID);
    											additionalPrayer.setPrayingIDArray(newPrayers);
    										}

    										// Passes the fresh copy and the outer runnable to
    										// PrayerWall.save.
    										PrayerWall.save(additionalPrayer, again);
    									}
    								}
    							};

    							Thread t = new Thread(savePrayerID);
    							t.start();
    						}
    					}).start();
    					
    				}
    				else {
    					// Message for a device that already marked itself as praying.
    					AlertDialog.Builder builder;
    					AlertDialog alertDialog;
    					
    					if (Build.VERSION.SDK_INT >= 11) {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}
    					else {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
    					builder.setTitle("Already Praying");
    					builder.setMessage("You have already said you are praying for this event, but we love the passion!");
    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							dialog.dismiss();
    						}
    					});
    					
    					alertDialog = builder.create();
    					alertDialog.show();
    				}
    				
    			}
        	});
		 	
		 	button.addView(prayButton, pbvlp);
		 	
		 	ImageView flagIcon;
		 	RelativeLayout.LayoutParams fivlp;
		 	
		 	// Flag icon, ID 9103, right of the respond icon.
		 	flagIcon = new ImageView(getActivity());
		 	flagIcon.setId(9103);
		 	fivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
		 	flagIcon.setAdjustViewBounds(true);
		 	flagIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		 	
		 	fivlp.addRule(RelativeLayout.RIGHT_OF, 9100);
		 	fivlp.addRule(RelativeLayout.BELOW, 9004);
		 	fivlp.setMargins((int) (15*scale), (int) (lineSpacing), (int) (0*scale), (int) (lineSpacing));
		 	// "On" only when this device is in the reloaded warning list.
		 	if (activePrayer.getWarningIDArray() != null && activePrayer.getWarningIDArray().size() > 0) {

		 		flagIcon.setBackgroundResource(R.drawable.warning_off_prayer_action);
		 		if (activePrayer.getWarningIDArray().contains(MainActivity.devicePrayerID)) {
		 			flagIcon.setBackgroundResource(R.drawable.warning_on_prayer_action);
		 		}
		 	}
		 	else {
		 		flagIcon.setBackgroundResource(R.drawable.warning_off_prayer_action);
		 	}
		 	
		 	button.addView(flagIcon, fivlp);
		 	
		 	// Tap target over the flag icon.
		 	ImageView flagButton = new ImageView(getActivity());
			RelativeLayout.LayoutParams fbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
			
		 	fbvlp.addRule(RelativeLayout.RIGHT_OF, 9100);
		 	fbvlp.addRule(RelativeLayout.BELOW, 9004);
		 	fbvlp.setMargins((int) (lineSpacing), (int) (-5*scale), (int) (0*scale), (int) (-5*scale));	
		    
		 	flagButton.setBackgroundColor(Color.TRANSPARENT);
		 	
		 	// Same ordered checks as the first build's flag button.
		 	flagButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v)
    			{
    				
    				// Banned devices cannot flag.
    				if (MainActivity.bannedPrayerDevice) {
    					AlertDialog.Builder builder;
    					AlertDialog alertDialog;
    					
    					if (Build.VERSION.SDK_INT >= 11) {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}
    					else {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
    					builder.setTitle("You Cannot Flag Posts");
    					builder.setMessage("Your device has been flagged so you cannot flag other posts. If you believe this was an error then please contact church staff.");
    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							dialog.dismiss();
    						}
    					});
    					alertDialog = builder.create();
    					alertDialog.show();
    				}
    				else if (MainActivity.moderatorPrayerDevice) {
    					AlertDialog.Builder builder;
    					AlertDialog alertDialog;
    					
    					if (Build.VERSION.SDK_INT >= 11) {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}
    					else {
    						builder = new AlertDialog.Builder(
    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
    					builder.setTitle("Delete This Prayer Request?");
    					builder.setMessage("Do you want to delete this prayer request?");
    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
    							// Deletes stored and local entry off the UI thread, then presses
    							// back.
    							Runnable deletePrayer = new Runnable()
    							{
    								public void run()
    								{
    									// The row is read when the thread runs.
    									PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
	        							// Blocking delete call against the table.
	        							MainActivity.mapper.delete(deletePrayerWall);
	        							// Removes the entry from the shared list by object match.
	        							MainActivity.prayerResults.remove(deletePrayerWall);
      									// Back press posted to the UI thread.
      									getActivity().runOnUiThread(new Runnable() {
		        		   		        	@Override
		        		   		            public void run() {
		        		   		        		backIntercepted();
		        		   		            }
		        		   		        });
    								}
    							};
    							Thread t = new Thread(deletePrayer);
								t.start();
    							
    							dialog.dismiss();
    						}
    					});
    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which)
    						{
    							dialog.dismiss();
    						}
    					});
    					alertDialog = builder.create();
    					alertDialog.show();
    				}
    				else {
	    				// Message for a device already in the warning list.
	    				if (activePrayer.getWarningIDArray() != null && activePrayer.getWarningIDArray().contains(MainActivity.devicePrayerID)) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("Already Flagged");
	    					builder.setMessage("You have already flagged this prayer request. Please notify church staff if you believe immediate action needs to be taken. Otherwise the post will be taken down once a number of people have flagged it.");
	    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else if (activePrayer.getCreatorID().equals(MainActivity.devicePrayerID)) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("Delete Your Prayer Request?");
	    					builder.setMessage("Do you want to delete this prayer request that you created?");
	    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							// Same delete and back sequence for the poster.
	    							Runnable deletePrayer = new Runnable()
	    							{
	    								public void run()
	    								{
	    									PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
		        							MainActivity.mapper.delete(deletePrayerWall);
		        							MainActivity.prayerResults.remove(deletePrayerWall);
	      									getActivity().runOnUiThread(new Runnable() {
			        		   		        	@Override
			        		   		            public void run() {
			        		   		        		backIntercepted();
			        		   		            }
			        		   		        });
	    								}
	    							};
	    							Thread t = new Thread(deletePrayer);
									t.start();

	    							
	    							dialog.dismiss();
	    						}
	    					});
	    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else {

	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					// Flag prompt for any other user.
	    					builder.setCancelable(true);
	    					builder.setTitle("Flag This Prayer Request?");
	    					builder.setMessage("Do you want to flag this prayer request because it contains inappropriate content?");
	    					builder.setPositiveButton("Flag",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							// Flag icon turns on before the save.
	    							ImageView preFlagButton = (ImageView) getActivity().findViewById(9103);
	    							preFlagButton.setBackgroundResource(R.drawable.warning_on_prayer_action);

	    							// Adds this device to the in-memory warning list and writes
	    							// the entry back.
	    							PrayerWall tempActivePrayer1 = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
	    							if (tempActivePrayer1.getWarningIDArray() != null) {
	    								
	    								List<String> newWarnings = tempActivePrayer1.getWarningIDArray();
	    								newWarnings.add(MainActivity.devicePrayerID);
	    								tempActivePrayer1.setWarningIDArray(newWarnings);
	    								
	    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
	    							}
	    							else {
	    								List<String> newWarnings = new ArrayList<String>();
	    								newWarnings.add(MainActivity.devicePrayerID);
	    								tempActivePrayer1.setWarningIDArray(newWarnings);
	    								
	    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
	    							}
	    							
	    							// Query the stored entry, then flag or delete it depending on
	    							// its fresh warning list.
	    							new Thread(new Runnable() {
	    								public void run() {
	    									final Runnable again = this;
	    									// Query the prayer by its date and dateMilli
	    									PrayerWall key = new PrayerWall();

	    									// Same fixed hash key value.
	    									key.setPrayerDate("11");

	    									Condition rangeKeyCondition = new Condition()
	    									.withComparisonOperator(ComparisonOperator.EQ)
	    									.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));

	    									DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
	    									.withHashKeyValues(key)
	    									.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
	    									.withConsistentRead(false);

	    									queryExpression.setLimit(1);

	    									// Fresh result stored in the shared static field.
	    									MainActivity.additionalPrayerResults = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression).getResults();

	    									// We have found the very specific prayer that we want-- now record the flag on it
	    									Runnable savePrayerID = new Runnable()
	    									{
	    										public void run()
	    										{
	    											if (MainActivity.additionalPrayerResults.size() > 0)
	    											{
	    												PrayerWall additionalPrayer = MainActivity.additionalPrayerResults.get(0);
	    												if (additionalPrayer.getWarningIDArray() != null) {

	    													// Two or more existing flags, for example a list of
	    													// size 2, make this flag delete the stored item.
	    													if (additionalPrayer.getWarningIDArray().size() > 1)
	    													{
	    														// Only the stored item is deleted here; the local
	    														// list and screen are left as they are.
	    														MainActivity.mapper.delete(additionalPrayer);

	    													}
	    													else
	    													{

	    														// Fewer than two existing flags: append this device
	    														// and save.
	    														List<String> newWarnings = additionalPrayer.getWarningIDArray();
	    														newWarnings.add(MainActivity.devicePrayerID);
	    														additionalPrayer.setWarningIDArray(newWarnings);

	    														PrayerWall.save(additionalPrayer, again);
	    													}

	    												}
	    												else {
	    													// No list yet: save a new one holding this device.
	    													List<String> newWarnings = new ArrayList<String>();
	    													newWarnings.add(MainActivity.devicePrayerID);
	    													additionalPrayer.setWarningIDArray(newWarnings);

	    													PrayerWall.save(additionalPrayer, again);
	    												}
	    											}
	    										}
	    									};

	    									Thread t = new Thread(savePrayerID);
	    									t.start();
	    								}
	    							}).start();
	    							dialog.dismiss();
	    						}
	    					});
	    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    			}
				
    			}
            });
		 	
		 	button.addView(flagButton, fbvlp);
			
			// Unscaled 20-pixel-wide, zero-height spacer under the type label.
			RelativeLayout.LayoutParams arlp = new RelativeLayout.LayoutParams(20, 0);
			View gap = new View(getActivity());
			arlp.addRule(RelativeLayout.BELOW, 9001);
			
			button.addView(gap,arlp);
			
			// 10 dp spacer under the action row.
			RelativeLayout.LayoutParams brlp = new RelativeLayout.LayoutParams(20, (int) (10*scale));
		    View bgap = new View(getActivity());
			brlp.addRule(RelativeLayout.BELOW, 9100);
			
			button.addView(bgap, brlp);
			
	    	// Grey line along the card's bottom edge.
	    	View sermonDivider;
		    RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1*scale));
		    slp.setMargins((int) (40*scale), (int)(5*scale), (int) (40*scale), (int) (0*scale));
		    slp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    sermonDivider = new View(getActivity());
		    sermonDivider.setBackgroundColor(Color.LTGRAY);
		    
		    button.addView(sermonDivider, slp);
		    
			// Column swipe listener, rebuilt because the old column was discarded.
			myLayout.setOnTouchListener(new OnTouchListener() {
				private int padding = 0;
				private int initialx = 0; // x origin point of the touch
				private int currentx = 0; // Current x position of the finger
				@Override 
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Records the gesture start and clears the shared scrolling flag.
					if(arg1.getAction() == MotionEvent.ACTION_DOWN){
						padding=0;
						scrolling = false;
						initialx = (int) arg1.getX(); // Sets the x origin point
						currentx = (int) arg1.getX();
						// Negated scroll offset in pixels, since the layout height is -1.
						oldScroll = sv.getScrollY()/sv.getLayoutParams().height;
					}
					if(arg1.getAction() == MotionEvent.ACTION_MOVE){
						currentx = (int) arg1.getX(); // Sets x position as the finger moves
						
					}
					// A cancel means the ScrollView took the gesture, so it is treated as
					// scrolling.
					if(arg1.getAction() == MotionEvent.ACTION_CANCEL){
						scrolling = true;
						initialx = 0;
					}
					if(arg1.getAction() == MotionEvent.ACTION_UP){
						// Scroll offset at lift, in the same negated form.
						scrollPosition = sv.getScrollY()/sv.getLayoutParams().height;
						
						if (scrolling) {
							
							Log.v("Scroll Check", "Was Scrolling");
						}
						
						// A large scroll change counts as scrolling rather than swiping
						if (((scrollPosition-oldScroll < 0)?-(scrollPosition-oldScroll):(scrollPosition-oldScroll)) > 20) {
							// More than 20 pixels of scroll change marks the gesture as a scroll.
							scrolling = true;
						}

						// Only logs.
						if (initialx == 0) {
							
							Log.v("Returned", "Falsed");
							
						}
						// Enough leftward travel with no scroll sends SWIPED_LEFT.
						if(initialx - currentx > REL_SWIPE_MIN_DISTANCE && !scrolling){
									Intent intent = new Intent();
									intent.setAction("SWIPED_LEFT");
									getActivity().sendBroadcast(intent);
	    							padding = 0;
	    							initialx = 0;
	    							currentx = 0;
	    							return true;
								//RIGHT TO LEFT
								}
						
								// Enough rightward travel with no scroll sends SWIPED_RIGHT.
								if((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling){
										Log.v("Swiped Right", "Media Swiped Right");
										Intent intent = new Intent();
										intent.setAction("SWIPED_RIGHT");
										getActivity().sendBroadcast(intent);
			    						padding = 0;
			    						initialx = 0;
			    						currentx = 0;
			    						return true;
								}
						
						if (scrolling) {
							Log.v("Flipped Scrolling", "Flipped");
						}
						
						// Resets the gesture state after a non-swipe lift.
						padding = 0;
						initialx = 0;
						currentx = 0;

					}
					
					// Consumes every event so the column keeps getting the rest of the gesture.
					return true;
				}}
			);
		
		// Reply rows are rebuilt only when the reloaded name list exists.
		if (activePrayer.getRepliesName() != null) {
			sermonTag = 0;
	 		
	 		for (int i = 0; i < activePrayer.getRepliesName().size(); i++) {

	 			// One row per remaining reply.
	 			RelativeLayout episodes = new RelativeLayout(getActivity());
	 			if (!MainActivity.isTablet) {
	 				lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			}
	 			else {
	 				lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			}
	 			episodes.setLayoutParams(lp);
	 			episodes.setBackgroundColor(Color.TRANSPARENT);
	 			// Position tag, restarting at 0 on every rebuild.
	 			episodes.setTag(sermonTag);
	 			
	 			TextView description;
	 			
	 			// Name text, ID 400, shared with the date text.
	 			description = new TextView(getActivity().getBaseContext());
	 		 	description.setId(400);
			 	description.setTextColor(Color.DKGRAY);
			 	if (!MainActivity.isTablet) {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (16*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	else {
			 		// On tablets the rebuilt name line is 60 dp tall instead of 21.
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	description.setSingleLine(true);
				description.setEllipsize(TruncateAt.END);
				// A failed read leaves the name blank.
				try {
					description.setText(activePrayer.getRepliesName().get(i));
				}
				catch (Exception e) {
					
				}
		 		episodes.addView(description, tvlp);
		 		
		 		// Date text, also ID 400, right aligned on the same line with the same size and
		 		// margins as the name.
		 		description = new TextView(getActivity().getBaseContext());
		 		description.setId(400);
			 	description.setTextColor(Color.DKGRAY);
			 	if (!MainActivity.isTablet) {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (16*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	else {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60*scale));
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			 		tvlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (10*scale));	
			 	}
			 	description.setSingleLine(true);
				description.setEllipsize(TruncateAt.END);
				tvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				description.setGravity(Gravity.RIGHT);
				// A failed read leaves the date blank.
				try {
					description.setText(activePrayer.getRepliesDate().get(i));
				}
				catch (Exception e) {
					
				}
		 		episodes.addView(description, tvlp); 
		 		
		 		// Reply body text.
		 		description = new TextView(getActivity().getBaseContext());
		 		description.setTextColor(Color.BLACK);
			 	if (!MainActivity.isTablet) {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			 		tvlp.setMargins((int) (40*scale), (int) (0*scale), (int) (70*scale), (int) (0*scale));	
			 	}
			 	else {
			 		tvlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			 		// On tablets the rebuilt body uses 17 dp text rather than 23.
			 		description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			 		tvlp.setMargins((int) (40*scale), (int) (0*scale), (int) (70*scale), (int) (0*scale));	
			 	}
			 	
				// A failed read leaves the body blank.
				try {
					description.setText(activePrayer.getRepliesDetails().get(i));
				}
				catch (Exception e) {
					
				}
				
			 	description.setLineSpacing(lineSpacing, 1.0f); 
			 	// ID 401, followed by the divider.
			 	description.setId(401);
		 		description.setBackgroundColor(Color.TRANSPARENT);
		 		// Body goes below the top line with ID 400.
		 		tvlp.addRule(RelativeLayout.BELOW, 400);

		 		episodes.addView(description, tvlp);
		 		
		 		// Warning icon with ID 9900 plus the new index; after a delete the indices shift
		 		// down with the lists.
		 		ImageView replyWarningIcon = new ImageView(getActivity());
			 	replyWarningIcon.setId(9900+i);
			 	RelativeLayout.LayoutParams rwivlp = new RelativeLayout.LayoutParams((int) (20*scale), (int) (20*scale));
			 	replyWarningIcon.setAdjustViewBounds(true);
			 	replyWarningIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			 	
			 	rwivlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 	// Sits above this row's own divider.
			 	rwivlp.addRule(RelativeLayout.ABOVE, 9109);
			 	rwivlp.setMargins((int) (0*scale), (int) (0*scale), (int) (40*scale), (int) (0*scale));
			 	// "On" when this device's ID occurs in the reply's warning string.
			 	if (activePrayer.getRepliesWarningID() != null && activePrayer.getRepliesWarningID().get(i) != null && activePrayer.getRepliesWarningID().get(i).contains(MainActivity.devicePrayerID)) {
			 		replyWarningIcon.setBackgroundResource(R.drawable.warning_on_prayer_action);
			 	}
			 	else {
			 		replyWarningIcon.setBackgroundResource(R.drawable.warning_off_prayer_action);
			 	}
			 	
			 	episodes.addView(replyWarningIcon, rwivlp);
			 	
			 	// Flag button with ID 9200 plus the index.
			 	ImageView replyFlagButton = new ImageView(getActivity());
			 	replyFlagButton.setId(9200+i);
				RelativeLayout.LayoutParams rfbvlp = new RelativeLayout.LayoutParams((int) (40*scale), (int) (40*scale));	
				
			 	rfbvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 	rfbvlp.addRule(RelativeLayout.ABOVE, 9109);
			 	rfbvlp.setMargins((int) (0*scale), (int) (0*scale), (int) (30*scale), (int) (-10*scale));	
			    
			 	replyFlagButton.setBackgroundColor(Color.TRANSPARENT);
			 	
			 	// Same ordered checks as the first build's reply flag button.
			 	replyFlagButton.setOnClickListener(new OnClickListener() {

	    			@Override
	    			public void onClick(View v)
	    			{
	    				// Index of the tapped reply in the rebuilt lists, e.g. ID 9201 gives 1.
	    				warningInt = v.getId()-9200;
	    				
	    				// Banned device: message only.
	    				if (MainActivity.bannedPrayerDevice) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("You Cannot Flag Replies");
	    					builder.setMessage("Your device has been flagged so you cannot flag replies. If you believe this was an error then please contact church staff.");
	    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else if (MainActivity.moderatorPrayerDevice) {
	    					AlertDialog.Builder builder;
	    					AlertDialog alertDialog;
	    					
	    					if (Build.VERSION.SDK_INT >= 11) {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
	    					}
	    					else {
	    						builder = new AlertDialog.Builder(
	    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
	    					}
	    					
	    					builder.setCancelable(true);
	    					builder.setTitle("Delete This Reply?");
	    					builder.setMessage("Do you want to delete this reply?");
	    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							PrayerWall deletePrayerWall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
	    							// Re-load, remove at index, save and rebuild, off the UI
	    							// thread.
	    							Runnable deletePrayer = new Runnable()
	    							{
	    								public void run()
	    								{
	    									// Re-read the prayer so that replies saved since this screen read it are kept
	    									PrayerWall read = MainActivity.mapper.load(PrayerWall.class, activePrayer.getPrayerDate(), activePrayer.getPrayerDateMilli());
	    									// Item gone: nothing happens.
	    									if (read == null) {
	    										return;
	    									}
	    									// Updates both the shared list and the field with the
	    									// fresh copy.
	    									MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer = read);
	    									
	    									// Removes the same position from each of the five
	    									// parallel lists.
	    									List<String> newDetails = activePrayer.getRepliesDetails();
	    									// Position-based removal, since warningInt is an int.
	    									newDetails.remove(warningInt);
	    									activePrayer.setRepliesDetails(newDetails);
	    									
	    									List<String> newName = activePrayer.getRepliesName();
	    									newName.remove(warningInt);
	    									activePrayer.setRepliesName(newName);
	    									
	    									List<String> newCreatorID = activePrayer.getRepliesCreatorID();
	    									newCreatorID.remove(warningInt);
	    									activePrayer.setRepliesCreatorID(newCreatorID);
	    									
	    									List<String> newWarningID = activePrayer.getRepliesWarningID();
	    									// Skipped when there is no warning list.
	    									if (newWarningID != null) newWarningID.remove(warningInt);
	    									activePrayer.setRepliesWarningID(newWarningID);
	    									
	    									List<String> newDate = activePrayer.getRepliesDate();
	    									newDate.remove(warningInt);
	    									activePrayer.setRepliesDate(newDate);
	    									
	        								// Saves the edited copy through PrayerWall.save,
	        								// passing this runnable.
	        								PrayerWall.save(activePrayer, this);
	      									// Rebuild posted to the UI thread.
	      									getActivity().runOnUiThread(new Runnable() {
			        		   		        	@Override
			        		   		            public void run() {
			        		   		        		PrayerRepliesFragment.this.reloadReplies();
			        		   		            }
			        		   		        });
	    								}
	    							};
	    							Thread t = new Thread(deletePrayer);
									t.start();
	    							
	    							dialog.dismiss();
	    						}
	    					});
	    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	    						@Override
	    						public void onClick(DialogInterface dialog, int which)
	    						{
	    							dialog.dismiss();
	    						}
	    					});
	    					alertDialog = builder.create();
	    					alertDialog.show();
	    				}
	    				else {
		    				// Already-flagged check on the in-memory copy.
		    				if (activePrayer.getRepliesWarningID() != null && activePrayer.getRepliesWarningID().get(warningInt) != null && activePrayer.getRepliesWarningID().get(warningInt).contains(MainActivity.devicePrayerID)) {
		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					builder.setCancelable(true);
		    					builder.setTitle("Already Flagged");
		    					builder.setMessage("You have already flagged this reply. Please notify church staff if you believe immediate action needs to be taken. Otherwise the reply will be taken down once a number of people have flagged it.");
		    					builder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    				else if (activePrayer.getRepliesCreatorID().get(warningInt).equals(MainActivity.devicePrayerID)) {
		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					builder.setCancelable(true);
		    					builder.setTitle("Delete Your Reply?");
		    					builder.setMessage("Do you want to delete this reply that you created?");
		    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							// Same delete sequence for the reply's author.
		    							Runnable deletePrayer = new Runnable()
		    							{
		    								public void run()
		    								{
		    									// Re-read the prayer so that replies saved since this screen read it are kept
		    									PrayerWall read = MainActivity.mapper.load(PrayerWall.class, activePrayer.getPrayerDate(), activePrayer.getPrayerDateMilli());
		    									// Nothing changes if the item cannot be loaded.
		    									if (read == null) {
		    										return;
		    									}
		    									// Fresh copy replaces the shared entry and the
		    									// field.
		    									MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer = read);
		    									
		    									// Keeps the parallel lists aligned by removing the
		    									// same index from each.
		    									List<String> newDetails = activePrayer.getRepliesDetails();
		    									newDetails.remove(warningInt);
		    									activePrayer.setRepliesDetails(newDetails);
		    									
		    									List<String> newName = activePrayer.getRepliesName();
		    									newName.remove(warningInt);
		    									activePrayer.setRepliesName(newName);
		    									
		    									List<String> newCreatorID = activePrayer.getRepliesCreatorID();
		    									newCreatorID.remove(warningInt);
		    									activePrayer.setRepliesCreatorID(newCreatorID);
		    									
		    									List<String> newWarningID = activePrayer.getRepliesWarningID();
		    									// Warning list edited only if present.
		    									if (newWarningID != null) newWarningID.remove(warningInt);
		    									activePrayer.setRepliesWarningID(newWarningID);
		    									
		    									List<String> newDate = activePrayer.getRepliesDate();
		    									newDate.remove(warningInt);
		    									activePrayer.setRepliesDate(newDate);
		    									
		        								// Saves, then the UI thread rebuilds.
		        								PrayerWall.save(activePrayer, this);
		      									getActivity().runOnUiThread(new Runnable() {
				        		   		        	@Override
				        		   		            public void run() {
				        		   		        		PrayerRepliesFragment.this.reloadReplies();
				        		   		            }
				        		   		        });
		    								}
		    							};
		    							Thread t = new Thread(deletePrayer);
										t.start();
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    				else if (activePrayer.getCreatorID().equals(MainActivity.devicePrayerID)) {
		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					builder.setCancelable(true);
		    					builder.setTitle("Delete This Reply?");
		    					builder.setMessage("Do you want to delete this reply to your posted prayer?");
		    					builder.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							// Same delete sequence for the poster.
		    							Runnable deletePrayer = new Runnable()
		    							{
		    								public void run()
		    								{
		    									// Re-read the prayer so that replies saved since this screen read it are kept
		    									PrayerWall read = MainActivity.mapper.load(PrayerWall.class, activePrayer.getPrayerDate(), activePrayer.getPrayerDateMilli());
		    									// Nothing changes if the item is gone.
		    									if (read == null) {
		    										return;
		    									}
		    									// Fresh copy stored in both places.
		    									MainActivity.prayerResults.set(MainActivity.activePrayerRow, activePrayer = read);
		    									
		    									// Removes the same reply index everywhere.
		    									List<String> newDetails = activePrayer.getRepliesDetails();
		    									newDetails.remove(warningInt);
		    									activePrayer.setRepliesDetails(newDetails);
		    									
		    									List<String> newName = activePrayer.getRepliesName();
		    									newName.remove(warningInt);
		    									activePrayer.setRepliesName(newName);
		    									
		    									List<String> newCreatorID = activePrayer.getRepliesCreatorID();
		    									newCreatorID.remove(warningInt);
		    									activePrayer.setRepliesCreatorID(newCreatorID);
		    									
		    									List<String> newWarningID = activePrayer.getRepliesWarningID();
		    									// Only when a warning list exists.
		    									if (newWarningID != null) newWarningID.remove(warningInt);
		    									activePrayer.setRepliesWarningID(newWarningID);
		    									
		    									List<String> newDate = activePrayer.getRepliesDate();
		    									newDate.remove(warningInt);
		    									activePrayer.setRepliesDate(newDate);
		    									
		        								// Saves before the rebuild is requested.
		        								PrayerWall.save(activePrayer, this);
		      									getActivity().runOnUiThread(new Runnable() {
				        		   		        	@Override
				        		   		            public void run() {
				        		   		        		PrayerRepliesFragment.this.reloadReplies();
				        		   		            }
				        		   		        });
		    								}
		    							};
		    							Thread t = new Thread(deletePrayer);
										t.start();
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    				else {

		    					AlertDialog.Builder builder;
		    					AlertDialog alertDialog;
		    					
		    					if (Build.VERSION.SDK_INT >= 11) {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		    					}
		    					else {
		    						builder = new AlertDialog.Builder(
		    								new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar));
		    					}
		    					
		    					// Flag prompt for anyone else.
		    					builder.setCancelable(true);
		    					builder.setTitle("Flag This Reply?");
		    					builder.setMessage("Do you want to flag this reply because it contains inappropriate content?");
		    					builder.setPositiveButton("Flag",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							// Reply's warning icon turns on immediately.
		    							ImageView preFlagButton = (ImageView) getActivity().findViewById(9900+warningInt);
		    							preFlagButton.setBackgroundResource(R.drawable.warning_on_prayer_action);

		    							PrayerWall tempActivePrayer1 = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
		    							if (tempActivePrayer1.getRepliesWarningID() != null) {
		    								
		    								List<String> newWarnings = tempActivePrayer1.getRepliesWarningID();
		    								// Appends this device to the in-memory warning string
		    								// after a space.
		    								newWarnings.set(warningInt, newWarnings.get(warningInt)+" "+MainActivity.devicePrayerID);
		    								tempActivePrayer1.setRepliesWarningID(newWarnings);
		    								
		    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
		    							}
		    							else {
		    								// Builds a full warning list when none exists.
		    								List<String> newWarnings = newReplyWarnings(tempActivePrayer1);
		    								tempActivePrayer1.setRepliesWarningID(newWarnings);
		    								
		    								MainActivity.prayerResults.set(MainActivity.activePrayerRow, tempActivePrayer1);
		    							}
		    							
		    							// Stored reply flags are updated off the UI thread.
		    							new Thread(new Runnable() {
		    								public void run() {
		    									final Runnable again = this;
		    									// Query the prayer by its date and dateMilli
		    									PrayerWall key = new PrayerWall();

		    									// Same fixed hash key value.
		    									key.setPrayerDate("11");

		    									Condition rangeKeyCondition = new Condition()
		    									.withComparisonOperator(ComparisonOperator.EQ)
		    									.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));

		    									DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
		    									.withHashKeyValues(key)
		    									.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
		    									.withConsistentRead(false);

		    									queryExpression.setLimit(1);

		    									// Result stored in the shared static field.
		    									MainActivity.additionalPrayerResults = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression).getResults();

		    									// We have found the very specific prayer that we want-- now save the device ID to the reply flag
		    									Runnable savePrayerID = new Runnable()
		    									{
		    										public void run()
		    										{
		    											// No match, no save.
		    											if (MainActivity.additionalPrayerResults.size() > 0)
		    											{
		    												PrayerWall additionalPrayer = MainActivity.additionalPrayerResults.get(0);
		    												if (additionalPrayer.getRepliesWarningID() != null) {

		    													// More than two parts after splitting, such as "None
		    													// a b", removes the reply on this flag.
		    													if (additionalPrayer.getRepliesWarningID().get(warningInt).split(" ").length > 2)
		    													{
		    														// Removes the reply at this index from every
		    														// parallel list of the fresh copy and saves it.
		    														List<String> newDetails = additionalPrayer.getRepliesDetails();
		    														newDetails.remove(warningInt);
		    														additionalPrayer.setRepliesDetails(newDetails);

		    														List<String> newName = additionalPrayer.getRepliesName();
		    														newName.remove(warningInt);
		    														additionalPrayer.setRepliesName(newName);

		    														List<String> newCreatorID = additionalPrayer.getRepliesCreatorID();
		    														newCreatorID.remove(warningInt);
		    														additionalPrayer.setRepliesCreatorID(newCreatorID);

		    														List<String> newWarningID = additionalPrayer.getRepliesWarningID();
		    														newWarningID.remove(warningInt);
		    														additionalPrayer.setRepliesWarningID(newWarningID);

		    														List<String> newDate = additionalPrayer.getRepliesDate();
		    														newDate.remove(warningInt);
		    														additionalPrayer.setRepliesDate(newDate);

		    														PrayerWall.save(additionalPrayer, again);

		    													}
		    													else
		    													{

		    														// Otherwise appends this device, stores the fresh
		    														// copy in prayerResults and saves it.
		    														List<String> newWarnings = additionalPrayer.getRepliesWarningID();
		    														newWarnings.set(warningInt, newWarnings.get(warningInt)+" "+MainActivity.devicePrayerID);
		    														additionalPrayer.setRepliesWarningID(newWarnings);
		    														MainActivity.prayerResults.set(MainActivity.activePrayerRow, additionalPrayer);

		    														PrayerWall.save(additionalPrayer, again);
		    													}

		    												}
		    												else {
		    													// No stored warning list: create one with this
		    													// device's flag on the tapped reply.
		    													List<String> newWarnings = newReplyWarnings(additionalPrayer);
		    													additionalPrayer.setRepliesWarningID(newWarnings);

		    													PrayerWall.save(additionalPrayer, again);
		    												}
		    											}
		    										}
		    									};

		    									Thread t = new Thread(savePrayerID);
		    									t.start();
		    								}
		    							}).start();
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{
		    							dialog.dismiss();
		    						}
		    					});
		    					alertDialog = builder.create();
		    					alertDialog.show();
		    				}
		    			}
					
	    			}
	            });
			 	
			 	episodes.addView(replyFlagButton, rfbvlp);
		    	
	 			RelativeLayout.LayoutParams xlp;
		 		
	 			// Divider under each rebuilt reply.
	 			View xsermonDivider = null;

	 			if (!MainActivity.isTablet) {
	 				xsermonDivider = new View(getActivity());
    				xlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1*scale));
	 				xlp.setMargins((int) (40*scale), (int)(15*scale), (int) (40*scale), (int) (0*scale));
	    		    }
    			else {
    				xsermonDivider = new View(getActivity());
    				xlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1*scale));
    				xlp.setMargins((int) (40*scale), (int) (15*scale), (int) (40*scale), (int) (0*scale));
    			}
    			// ID 9109 again, anchor for this row's flag controls.
    			xsermonDivider.setId(9109);
	    		
	    		// Follows the body text with ID 401.
	    		xlp.addRule(RelativeLayout.BELOW, 401);
	    		xsermonDivider.setBackgroundColor(Color.LTGRAY);

	    		episodes.addView(xsermonDivider, xlp);
	    		
	    		// Empty click listener that makes the row consume touches so its swipe listener
	    		// sees whole gestures.
	    		episodes.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v)
	    			{
	    			}
	    		});
	    	    
	    		// Row swipe listener, identical to the first build's.
	    		episodes.setOnTouchListener(new OnTouchListener() {
	    			private int padding = 0;
	    			private int initialx = 0; // x origin point of the touch
	    			private int currentx = 0; // Current x position of the finger
	    			
	    			@Override 
	    			public boolean onTouch(View arg0, MotionEvent arg1) {
	    				
	    				// Gesture start.
	    				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
	    					padding=0;
							scrolling = false;
	    					initialx = (int) arg1.getX(); // Sets the x origin point
	    					currentx = (int) arg1.getX();
	    					oldScroll = sv.getScrollY()/sv.getLayoutParams().height;
	    				}
	    				if(arg1.getAction() == MotionEvent.ACTION_MOVE){
	    					currentx = (int) arg1.getX(); // Sets x position as the finger moves
	    					
	    				}
	    				// Cancel counts as scrolling.
	    				if(arg1.getAction() == MotionEvent.ACTION_CANCEL){
							scrolling = true;
							initialx = 0;
						}
	    				// Scroll change checked at lift.
	    				if(arg1.getAction() == MotionEvent.ACTION_UP){
	    					scrollPosition = sv.getScrollY()/sv.getLayoutParams().height;
	    					// A large scroll change counts as scrolling rather than swiping
	    					
	    					if (((scrollPosition-oldScroll < 0)?-(scrollPosition-oldScroll):(scrollPosition-oldScroll)) > 20) {
	    						scrolling = true;
	    					}
	    					
							// Leftward swipe broadcast.
							if(initialx-currentx > REL_SWIPE_MIN_DISTANCE && !scrolling){
									Intent intent = new Intent();
									intent.setAction("SWIPED_LEFT");
									getActivity().sendBroadcast(intent);
	    							padding = 0;
	    							initialx = 0;
	    							currentx = 0;
	    							return true;
	    						}
							
	    					else if((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE && !scrolling){
									// Rightward swipe broadcast.
									Intent intent = new Intent();
									intent.setAction("SWIPED_RIGHT");
									getActivity().sendBroadcast(intent);
	    							padding = 0;
	    							initialx = 0;
	    							currentx = 0;
	    							return true;
	    							
	    					}
	    					
	    					// Reset after a non-swipe lift.
	    					initialx = 0;
	    					currentx = 0;
	    					padding = 0;
	    			
	    				}
	    				// Leaves the event to the row's click handling.
	    				return false;
	    			}
	    		}
	    	);
	    		
	    		// Adds the row under the header in reply order.
	    		myLayout.addView(episodes);
		    
		 		sermonTag++;
	 		}
	 	}
		
	}
	
	
	/**
	 * Index of the reply whose flag button was tapped last, set in the click handler and read by
	 * the dialogs, the background threads and newReplyWarnings.
	 */
	int warningInt;
	
	// One warning entry per reply ("None" when not flagged), with this device's flag on the reply at warningInt
	private List<String> newReplyWarnings(PrayerWall prayer) {
		// Builds one entry per reply name; with 3 replies and warningInt 1 the result is ["None",
		// "None" followed by a space and this device's ID, "None"]. warningInt must be below the
		// reply count or set throws.
		List<String> warnings = new ArrayList<String>();
		for (int j = 0; j < prayer.getRepliesName().size(); j++) {
			warnings.add("None");
		}
		// The flag string starts with "None" so later flags can be appended after a space and
		// counted by splitting on spaces.
		warnings.set(warningInt, "None " + MainActivity.devicePrayerID);
		return warnings;
	}
	
	/**
	 * Leaves the screen by clicking the activity's back button, so its own click listener does the
	 * navigation; the button must be present in the activity's current layout.
	 */
	public void backIntercepted() {
		Button backButton= (Button) getActivity().findViewById(R.id.backToSeriesButton);
		backButton.performClick();
	}

	/**
	 * Part of the OnItemClickListener interface; it does nothing.
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		
	}

	/**
	 * Part of the OnTouchListener interface; returning false leaves any event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
