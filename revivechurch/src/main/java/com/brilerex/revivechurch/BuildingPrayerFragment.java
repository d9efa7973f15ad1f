/*
 * Runs a three-step form for composing a new prayer: step one picks Request or Praise, step two
 * takes a name, and step three takes the details, which are then posted by broadcast. The static
 * flags inName and inDetails record which step is showing. requestTypeChosen and the name and
 * message label taps move forward; the step-number taps and backIntercepted move back. Each move
 * slides the step containers sideways over 500 ms and animates a connector line's right margin
 * between 0 and 51 dp over 400 ms. Chosen values go into static fields on MainActivity, and
 * onActivityCreated must run first, since it hides the later steps' fields and wires every
 * handler.
 */
package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Acts as its own item-click, media-completion and touch listener, but the overrides of those
 * callbacks do nothing, so the form is driven only by the click listeners set in
 * onActivityCreated.
 */
public class BuildingPrayerFragment extends Fragment implements
				AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener, View.OnTouchListener {

	/**
	 * True while step three (message entry) is showing; the name label sets it, and going back or
	 * submitting clears it. Being static, one value is shared by every instance for the life of
	 * the process.
	 */
	public static boolean inDetails;
	/**
	 * True from the moment a type is chosen until the form returns to step one or submits; it
	 * stays true during step three, so it means step two or later.
	 */
	public static boolean inName;
	/**
	 * Lets the message field be cleared only on the first entry into step three after
	 * onActivityCreated; later trips back and forward keep the typed text.
	 */
	public static boolean newMessage;
	
	public static boolean scrolling;
	
	View view;
	
	float scrollPosition = 0;
	float oldScroll = 0;
	
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	
	public View.OnTouchListener gestureListener;

	public BuildingPrayerFragment() {
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) { }
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int arg2, long id) { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.building_prayer_fragment,
				container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getActivity();
		
		// Static flags can hold values left by an earlier instance, so they are reset here to put
		// the form at step one.
		inDetails = false;
		inName = false;
		
		// Hides the later steps' label and fields so only the type chooser shows at the start.
		TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
		setNameLabel.setVisibility(View.GONE);
		
		EditText te = (EditText) getActivity().findViewById(R.id.nameField);
		te.setVisibility(View.GONE);
		
		EditText med = (EditText) getActivity().findViewById(R.id.messageField);
		med.setVisibility(View.GONE);
		
		// Arms the one-time clearing of the message field for this fragment instance.
		newMessage = true;
		
		final TextView setMessageLabel = (TextView) getActivity().findViewById(R.id.setMessageLabel);
		setMessageLabel.setVisibility(View.GONE);
		
		ImageView rb = (ImageView) getActivity().findViewById(R.id.requestButton);
		rb.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The type is stored on MainActivity before requestTypeChosen runs, so it is
		    	// already set when the form moves to step two.
		    	MainActivity.newPrayerType = "Request";
		    	requestTypeChosen();
		    }
		});
		
		ImageView pb = (ImageView) getActivity().findViewById(R.id.praiseButton);
		pb.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	MainActivity.newPrayerType = "Praise";
		    	requestTypeChosen();
		    }
		});
		
		RelativeLayout sn = (RelativeLayout) getActivity().findViewById(R.id.stepOneNumber);
		// Tapping the step-one number returns to the type chooser, but only from step two or
		// three, because inName is true in both.
		sn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if (inName) {
			    	inName = false;
			    	
			    	// Any exception while resetting the step badges is swallowed, so the line
			    	// animation and container swaps still run.
			    	try {
			    		ImageView iv = (ImageView) getActivity().findViewById(R.id.numberTwoBackground);
					    iv.setImageResource(R.drawable.stroke_pw_circle);
					    ImageView iv2 = (ImageView) getActivity().findViewById(R.id.numberThreeBackground);
					    iv2.setImageResource(R.drawable.stroke_pw_circle);
			    		
			    		TextView nl2 = (TextView) getActivity().findViewById(R.id.numberTwoLabel);
						nl2.setTextColor(Color.BLACK);
						
						TextView nl3 = (TextView) getActivity().findViewById(R.id.numberThreeLabel);
						nl3.setTextColor(Color.BLACK);
			    	} catch(Exception e) { }
					
					final View pl = getActivity().findViewById(R.id.lineOne);
					
					// Widens lineOne's right margin from 0 to 51 dp; for example, at density 2.0
					// dipHeight is 102, so the margin is 51 px halfway through. When coming back
					// from step three, lineTwo copies the same margin, and inDetails is cleared
					// only on the last frame.
					Animation a = new Animation()
				    {
				        @Override
				        protected void applyTransformation(float interpolatedTime, Transformation t) {
				        	int dipHeight = (int) (51 * getActivity().getResources().getDisplayMetrics().density);
				        	View vv = (View) getActivity().findViewById(R.id.lineOne);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vv.getLayoutParams();
							params.rightMargin = ((int) (dipHeight * interpolatedTime));
							
							vv.setLayoutParams(params);
							
							if (inDetails) {
								View sss = getActivity().findViewById(R.id.lineTwo);
								RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sss.getLayoutParams();
								params2.rightMargin = params.rightMargin;
								
								sss.setLayoutParams(params2);
								
								if (interpolatedTime == 1) {
									inDetails = false;
								}
							}
				        }
				    };
				    a.setDuration(400);
					pl.startAnimation(a);
					
					ImageView rb = (ImageView) getActivity().findViewById(R.id.requestButton);
				    rb.setVisibility(View.VISIBLE);
				    
				    ImageView pb = (ImageView) getActivity().findViewById(R.id.praiseButton);
				    pb.setVisibility(View.VISIBLE);
				    
				    TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
					setNameLabel.setVisibility(View.VISIBLE);
			    	
					RelativeLayout tombl = (RelativeLayout) getActivity().findViewById(R.id.typeChooserContainer);
					tombl.setClickable(true);
					tombl.startAnimation(inFromLeftAnimation());
					
					// inDetails is still true here when leaving step three, because the animation
					// clears it only on its final frame. That is what picks the message container,
					// rather than the name container, to slide out.
					if (inDetails) {
						RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.messageChooserContainer);
						nombl.startAnimation(outToRightAnimation());
					} else {
						RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
						nombl.startAnimation(outToRightAnimation());
					}
					
					// Shows the name field again, then hides the keyboard, since the type buttons
					// need no typing.
					EditText te = (EditText) getActivity().findViewById(R.id.nameField);
					te.setVisibility(View.VISIBLE);
					
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(te.getWindowToken(), 0);
		    	}
		    }
		});
		
		RelativeLayout st = (RelativeLayout) getActivity().findViewById(R.id.stepTwoNumber);
		st.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Only acts from step three; tapping the step-two number at any other step does
		    	// nothing.
		    	if (inDetails) {
		    		try {
			    		ImageView iv2 = (ImageView) getActivity().findViewById(R.id.numberThreeBackground);
					    iv2.setImageResource(R.drawable.stroke_pw_circle);
			    		
						TextView nl3 = (TextView) getActivity().findViewById(R.id.numberThreeLabel);
						nl3.setTextColor(Color.BLACK);
			    	} catch(Exception e) { }
					
		    		// Cleared before the animation starts, so later handlers already see step two
		    		// while lineTwo is still widening.
		    		inDetails = false;
		    		
					final View pl = getActivity().findViewById(R.id.lineTwo);
					Animation a = new Animation()
				    {
				        @Override
				        protected void applyTransformation(float interpolatedTime, Transformation t) {
				        	// Widens lineTwo's right margin from 0 to 51 dp over the 400 ms run.
				        	int dipHeight = (int) (51 * getActivity().getResources().getDisplayMetrics().density);
				        	View st = (View) getActivity().findViewById(R.id.lineTwo);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) st.getLayoutParams();
							params.rightMargin = ((int) (dipHeight * interpolatedTime));
							
							st.setLayoutParams(params);
				        }
				    };
				    a.setDuration(400);
					pl.startAnimation(a);
					
					TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
					setNameLabel.setVisibility(View.VISIBLE);
	    	        
					EditText nf = (EditText) getActivity().findViewById(R.id.nameField);
					nf.setVisibility(View.VISIBLE);
					nf.requestFocus();
					
					RelativeLayout tombl = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
					tombl.setClickable(true);
					tombl.startAnimation(inFromLeftAnimation());
					
					RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.messageChooserContainer);
					nombl.startAnimation(outToRightAnimation());
		    	}
		    }
		});
		
		// The name label acts as the next button for step two. Only a zero-length name is
		// rejected, so a name made only of spaces passes.
		setNameLabel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	EditText nf = (EditText) getActivity().findViewById(R.id.nameField);
		    	int textLength = nf.getText().toString().length();
		    	if (textLength == 0) {
		    		ContextThemeWrapper thewContext;

		    		// Holo themes exist only from Honeycomb (API 11), so older devices get the
		    		// plain light theme for the dialog.
		    		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    			thewContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
		    		} else {
		    			thewContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		    		}
		    		
		    		AlertDialog.Builder alert = new AlertDialog.Builder(thewContext);
	
		    		// The dialog only informs the user; Close dismisses it, and the return below
		    		// leaves the form on step two.
		    		alert.setCancelable(true);
		    		alert.setTitle("Please Add Your Name");
		    		alert.setMessage("You must enter a name before you can continue.");
	
		    		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
	
		    		alert.create().show();
		    		
		    		return;
		    	}
		    	
		    	// The name is saved before any view changes, so it is kept even if the user later
		    	// goes back.
		    	MainActivity.newPrayerName = nf.getText().toString();
		    	
		    	// Set before the animation, so a back press during the slide already treats the
		    	// form as being at step three.
		    	inDetails = true;
		    	
				final View pl = getActivity().findViewById(R.id.lineTwo);
				Animation a = new Animation()
			    {
			        @Override
			        protected void applyTransformation(float interpolatedTime, Transformation t) 
			        {
			        	int dipHeight = (int) (51 * getActivity().getResources().getDisplayMetrics().density);
			        	View st = (View) getActivity().findViewById(R.id.lineTwo);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) st.getLayoutParams();
						// Shrinks lineTwo's margin from 51 dp to 0; for example, at density 1.5
						// dipHeight is 76 (76.5 truncated), and at t = 0.5 the margin is 76 - 38 =
						// 38 px.
						params.rightMargin = dipHeight - ((int) (dipHeight * interpolatedTime));
						
						st.setLayoutParams(params);
						
						// The name label and field are hidden only on the final frame, so they
						// stay in place while the name container slides out; badge three is filled
						// at the same moment.
						if (interpolatedTime == 1) {
							TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
			    	        setNameLabel.setVisibility(View.GONE);
			    	        
			    	        EditText nf = (EditText) getActivity().findViewById(R.id.nameField);
			    	        nf.setVisibility(View.GONE);
			    	        
			    	        try {
			    	        	ImageView iv2 = (ImageView) getActivity().findViewById(R.id.numberThreeBackground);
							    iv2.setImageResource(R.drawable.filled_pw_circle);
					    		
								TextView nl3 = (TextView) getActivity().findViewById(R.id.numberThreeLabel);
								nl3.setTextColor(Color.WHITE);
			    	        } catch(Exception e) { }
						}
			        }
			    };
			    a.setDuration(400);
				pl.startAnimation(a);
				
				RelativeLayout tombl = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
				// View animations move only the drawing, not the touch area, so the container slid
				// off-screen is made unclickable to keep it from taking touches where it used to
				// be.
				tombl.setClickable(false);
				tombl.startAnimation(outToLeftAnimation());
				
				RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.messageChooserContainer);
				nombl.startAnimation(inFromRightAnimation());
				
				TextView setMessageLabel = (TextView) getActivity().findViewById(R.id.setMessageLabel);
				setMessageLabel.setVisibility(View.VISIBLE);
				
    	        EditText med = (EditText) getActivity().findViewById(R.id.messageField);
    	        med.setVisibility(View.VISIBLE);
    	        med.requestFocus();
    	        
    	        // The field is cleared only once per fragment instance, so returning to step three
    	        // keeps the earlier text.
    	        if (newMessage) {
    	        	newMessage = false;
    	        	
    	        	med.setText("");
    	        }
    	        
    	        // SHOW_IMPLICIT asks for the keyboard as a soft request, which the system may
    	        // decline.
    	        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(med, InputMethodManager.SHOW_IMPLICIT);
		    }
		});
		
		// The message label submits the prayer, and an empty message is refused with the same kind
		// of dialog used for the name.
		setMessageLabel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	EditText med = (EditText) getActivity().findViewById(R.id.messageField);
		    	int textLength = med.getText().toString().length();
		    	if (textLength == 0) {
		    		ContextThemeWrapper thewContext;

		    		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    			thewContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
		    		} else {
		    			thewContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		    		}
		    		AlertDialog.Builder alert = new AlertDialog.Builder(thewContext);

		    		alert.setCancelable(true);
		    		alert.setTitle("Please Add Prayer Details");
		    		alert.setMessage("You must enter prayer details before submitting a prayer.");

		    		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});

		    		alert.create().show();
		    		
		    		return;
		    	}
		    	
		    	MainActivity.newPrayerDetails = med.getText().toString();
		    	
		    	// The flags are put back to step one, but no views change here, so the screen
		    	// still shows step three until something else resets it.
		    	inDetails = false;
		    	inName = false;
		    	
		    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(med.getWindowToken(), 0);
		    	
		    	// postingNewPrayer is set before the broadcast goes out, so any receiver of
		    	// POST_NEW_PRAYER finds it already true along with the stored type, name and
		    	// details.
		    	MainActivity.postingNewPrayer = true;
		    	Intent intent = new Intent();
		    	intent.setAction("POST_NEW_PRAYER");
		    	getActivity().sendBroadcast(intent);
		    }
		});
		
	}
	
	/**
	 * Moves from step one to step two, and is called by both type buttons after they store the
	 * type. It shrinks lineOne, swaps the type container for the name container and focuses the
	 * name field with the keyboard shown.
	 */
	public void requestTypeChosen() {
		inName = true;
		
		final View pl = getActivity().findViewById(R.id.lineOne);
		Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) 
	        {
	        	int dipHeight = (int) (51 * getActivity().getResources().getDisplayMetrics().density);
	        	View vv = (View) getActivity().findViewById(R.id.lineOne);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vv.getLayoutParams();
				// Shrinks lineOne's margin from 51 dp to 0, and only on the last frame hides the
				// type buttons and fills badge two, so the buttons stay visible while they slide
				// away.
				params.rightMargin = dipHeight - ((int) (dipHeight * interpolatedTime));
				
				vv.setLayoutParams(params);
				
				if (interpolatedTime == 1) {
					ImageView rb = (ImageView) getActivity().findViewById(R.id.requestButton);
					rb.setVisibility(View.GONE);
					
					ImageView pb = (ImageView) getActivity().findViewById(R.id.praiseButton);
					pb.setVisibility(View.GONE);
					
					try {
						ImageView iv2 = (ImageView) getActivity().findViewById(R.id.numberTwoBackground);
	    				iv2.setImageResource(R.drawable.filled_pw_circle);
						
						TextView nl2 = (TextView) getActivity().findViewById(R.id.numberTwoLabel);
						nl2.setTextColor(Color.WHITE);
	    	       } catch(Exception e) { }
				}
	        }
	    };
	    a.setDuration(400);
		pl.startAnimation(a);
		
		RelativeLayout tombl = (RelativeLayout) getActivity().findViewById(R.id.typeChooserContainer);
		// The outgoing container stops taking clicks while the incoming one is made clickable,
		// because the animated views keep their original touch areas.
		tombl.setClickable(false);
		tombl.startAnimation(outToLeftAnimation());
		
		RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
		nombl.setClickable(true);
		nombl.startAnimation(inFromRightAnimation());
		
		TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
		setNameLabel.setVisibility(View.VISIBLE);
		
		EditText te = (EditText) getActivity().findViewById(R.id.nameField);
		te.setVisibility(View.VISIBLE);
		te.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(te, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Steps back one level, checking step three first and then step two. From step three it
	 * repeats the step-two number tap, from step two it repeats the step-one number tap, and at
	 * step one it passes the back action on to the series back button.
	 */
	public void backIntercepted() {
		if (inDetails) {
			try {
	    		ImageView iv2 = (ImageView) getActivity().findViewById(R.id.numberThreeBackground);
			    iv2.setImageResource(R.drawable.stroke_pw_circle);
	    		
				TextView nl3 = (TextView) getActivity().findViewById(R.id.numberThreeLabel);
				nl3.setTextColor(Color.BLACK);
	    	} catch(Exception e) { }
			
    		inDetails = false;
    		
			final View pl = getActivity().findViewById(R.id.lineTwo);
			Animation a = new Animation()
		    {
		        @Override
		        protected void applyTransformation(float interpolatedTime, Transformation t) {
		        	int dipHeight = (int) (51 * getActivity().getResources().getDisplayMetrics().density);
		        	View st = (View) getActivity().findViewById(R.id.lineTwo);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) st.getLayoutParams();
					params.rightMargin = ((int) (dipHeight * interpolatedTime));
					
					st.setLayoutParams(params);
		        }
		    };
		    a.setDuration(400);
			pl.startAnimation(a);
			
			TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
			setNameLabel.setVisibility(View.VISIBLE);
			
			EditText nf = (EditText) getActivity().findViewById(R.id.nameField);
			nf.setVisibility(View.VISIBLE);
			nf.requestFocus();
	        
	        RelativeLayout tombl = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
			tombl.setClickable(true);
			tombl.startAnimation(inFromLeftAnimation());
	        
			RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.messageChooserContainer);
			nombl.startAnimation(outToRightAnimation());
    	} else if (inName) {
    		inName = false;
			
    		try {
    			ImageView iv2 = (ImageView) getActivity().findViewById(R.id.numberTwoBackground);
			    iv2.setImageResource(R.drawable.stroke_pw_circle);
			    ImageView iv3 = (ImageView) getActivity().findViewById(R.id.numberThreeBackground);
			    iv3.setImageResource(R.drawable.stroke_pw_circle);
			    
	    		TextView nl2 = (TextView) getActivity().findViewById(R.id.numberTwoLabel);
				nl2.setTextColor(Color.BLACK);
				TextView nl3 = (TextView) getActivity().findViewById(R.id.numberThreeLabel);
				nl3.setTextColor(Color.BLACK);
	    	} catch(Exception e) { }
			
			final View pl = getActivity().findViewById(R.id.lineOne);
			Animation a = new Animation()
		    {
		        @Override
		        protected void applyTransformation(float interpolatedTime, Transformation t) {
		        	int dipHeight = (int) (51 * getActivity().getResources().getDisplayMetrics().density);
		        	View vv = (View) getActivity().findViewById(R.id.lineOne);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vv.getLayoutParams();
					params.rightMargin = ((int) (dipHeight * interpolatedTime));
					
					vv.setLayoutParams(params);
					
					if (inDetails) {
						View sss = getActivity().findViewById(R.id.lineTwo);
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sss.getLayoutParams();
						params2.rightMargin = params.rightMargin;
						
						sss.setLayoutParams(params2);
						
						if (interpolatedTime == 1) {
							inDetails = false;
						}
					}
		        }
		    };
		    a.setDuration(400);
			pl.startAnimation(a);
			
			ImageView rb = (ImageView) getActivity().findViewById(R.id.requestButton);
		    rb.setVisibility(View.VISIBLE);
		    
		    ImageView pb = (ImageView) getActivity().findViewById(R.id.praiseButton);
		    pb.setVisibility(View.VISIBLE);
		    
		    TextView setNameLabel = (TextView) getActivity().findViewById(R.id.setNameLabel);
			setNameLabel.setVisibility(View.VISIBLE);
	    	
			RelativeLayout tombl = (RelativeLayout) getActivity().findViewById(R.id.typeChooserContainer);
			tombl.setClickable(true);
			tombl.startAnimation(inFromLeftAnimation());
			
			RelativeLayout nombl = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
			nombl.startAnimation(outToRightAnimation());
			
			EditText te = (EditText) getActivity().findViewById(R.id.nameField);
			te.setVisibility(View.VISIBLE);
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(te.getWindowToken(), 0);
    	} else {
    		// At step one there is nothing left to undo, so the back press is handed on by
    		// clicking backToSeriesButton.
    		Button backButton = (Button) getActivity().findViewById(R.id.backToSeriesButton);
			backButton.performClick();
    	}
	}
	
	@Override
	public boolean onTouch(View vegr, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so other handlers still receive it.
		return false;
	}
	
	/**
	 * Slides a view from its own position to one full width to the left over 500 ms, and fillAfter
	 * keeps it drawn at the end position once the animation stops.
	 */
	private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
           Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
           -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
           Animation.RELATIVE_TO_SELF, 0.0f
        );
        outtoLeft.setDuration(500);
        outtoLeft.setFillEnabled(true);
        outtoLeft.setFillAfter(true);
        return outtoLeft;
   }
	
   /**
    * Slides a view in from one full width to the left back to its own position, holding the final
    * frame.
    */
   private Animation inFromLeftAnimation() {
        Animation infromLeft = new TranslateAnimation(
           Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,
           0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
           Animation.RELATIVE_TO_SELF, 0.0f
        );
        infromLeft.setDuration(500);
        infromLeft.setFillEnabled(true);
        infromLeft.setFillAfter(true);
        return infromLeft;
   }
   
   /**
    * Slides a view from its own position to one full width to the right; it is used on the
    * container being left when stepping back.
    */
   private Animation outToRightAnimation() {
        Animation outtoLeft = new TranslateAnimation(
           Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
           1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
           Animation.RELATIVE_TO_SELF, 0.0f
        );
        outtoLeft.setDuration(500);
        outtoLeft.setFillEnabled(true);
        outtoLeft.setFillAfter(true);
        return outtoLeft;
   }
	
   /**
    * Slides a view in from one full width to the right to its own position; it is used on the
    * container being shown when stepping forward.
    */
   private Animation inFromRightAnimation() {
        Animation infromLeft = new TranslateAnimation(
           Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF,
           0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
           Animation.RELATIVE_TO_SELF, 0.0f
        );
        infromLeft.setDuration(500);
        infromLeft.setFillEnabled(true);
        infromLeft.setFillAfter(true);
        return infromLeft;
   }
	
}
