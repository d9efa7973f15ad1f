/*
 * Runs a two-step form for replying to a prayer wall entry. The user first enters a name, then
 * reply details, and the reply is added to the selected PrayerWall and announced by broadcast.
 * onActivityCreated attaches three click listeners to views found through the host activity. The
 * name label advances to the details step, the step-one marker goes back to the name step, and a
 * click on the fragment's root view submits; backIntercepted also goes back to the name step. The
 * static inDetails flag records which step is showing and decides what back does. Each step change
 * slides the two chooser containers sideways, animates lineOne's right margin between 0 and 51 dp,
 * and switches the number-three marker between stroked and filled styles.
 */
package com.brilerex.revivechurch;

import android.annotation.SuppressLint;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The item-click, media-completion and touch handlers required by the interfaces do nothing here;
 * all form behaviour lives in the listeners set up in onActivityCreated. The lint suppression
 * covers the SimpleDateFormat built without an explicit locale when a reply is dated.
 */
@SuppressLint("SimpleDateFormat")
public class BuildingPrayerReplyFragment extends Fragment implements OnItemClickListener,
        MediaPlayer.OnCompletionListener, OnTouchListener {
	
	public OnTouchListener gestureListener;
	public static boolean scrolling;
	/**
	 * Set true on each onActivityCreated and cleared on the first advance to the details step. The
	 * message field is therefore emptied only once per setup, and text typed before going back is
	 * kept.
	 */
	public static boolean newMessage;
	/**
	 * True while the details step is showing. It is static, so every instance shares it and it
	 * outlives a single fragment. It is reset to false whenever the name step is shown again or a
	 * reply is submitted.
	 */
	public static boolean inDetails = false;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	
	float scrollPosition = 0;
	float oldScroll = 0;
	
	/**
	 * Root view from onCreateView; onActivityCreated attaches the submit listener to it, so
	 * inflation must have happened first.
	 */
	View view;
	
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		view = layoutInflater.inflate(R.layout.building_prayer_reply_fragment,container,false);
		
		return view;
	}
	
	/**
	 * Every view other than the root is looked up through getActivity(), so these ids must be
	 * reachable in the activity's hierarchy once it is created.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		getActivity();
		inDetails = false;
		
		//set up for name capture also
		
		newMessage = true;
		
		//TEXT LABEL STUFF SET UP
		(getActivity().findViewById(R.id.setMessageLabel)).setVisibility(View.GONE);
		// The name field gets focus and a keyboard request at once; SHOW_IMPLICIT is only an
		// implicit request, which the system may decline.
		EditText nameField = (EditText) (getActivity().findViewById(R.id.nameField));
		nameField.requestFocus();
		nameField.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
		RelativeLayout stepOneNumber = (RelativeLayout)getActivity().findViewById(R.id.stepOneNumber);
		// Acts only while the details step is showing. It undoes the advance made by the name
		// label's listener, like backIntercepted does, but it also raises the keyboard.
		stepOneNumber.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
                 if(inDetails){
                 	inDetails = false;
         	        // The try swallows any failure while restyling the step marker, such as a
         	        // missing view or a failed cast, so the rest of the transition still runs.
         	        try{
         	        	(getActivity().findViewById(R.id.setMessageLabel)).setVisibility(View.GONE);
         	        	((ImageView)getActivity().findViewById(R.id.numberThreeBackground)).setImageResource(R.drawable.stroke_pw_circle);
         	    		((TextView)getActivity().findViewById(R.id.numberThreeLabel)).setTextColor(Color.parseColor("#000000"));
         	    	}
         	    	catch(Exception e){}
         	        
         	    	final View line = getActivity().findViewById(R.id.lineOne);
         			
         			
         			  // Grows lineOne's right margin from 0 to 51 dp over 400 ms, the reverse of
         			  // the advance animation. With density 2.0 the target is 102 px, and at
         			  // interpolatedTime 0.5 the margin is (int)(0.5*102) = 51 px. The line and
         			  // its params are looked up again on every frame.
         			  Animation a = new Animation()
         			  {
         			      @Override
         			      protected void applyTransformation(float interpolatedTime, Transformation t) {
         			    	  final float scale = getActivity().getResources().getDisplayMetrics().density;
         			    	  View line = getActivity().findViewById(R.id.lineOne);
         					   	RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) line.getLayoutParams();
         						int oldMargin = 51;
         						
         						int newRightMargin = (int)(oldMargin*scale);
         						newRightMargin = (int) (interpolatedTime * newRightMargin);
         			            vl.rightMargin = newRightMargin;
         			            line.setLayoutParams(vl);
         			      }
         			  };
         			  a.setDuration(400); // in ms
         			 line.startAnimation(a);
         	        
         	        
         	        ((TextView)getActivity().findViewById(R.id.setNameLabel)).setVisibility(View.VISIBLE);
         	        ((RelativeLayout)getActivity().findViewById(R.id.nameChooserContainer)).startAnimation(inFromLeftAnimation());
         	        ((RelativeLayout)getActivity().findViewById(R.id.messageChooserContainer)).startAnimation(outToRightAnimation());
         	        // Refocuses the name field and asks for the keyboard so the name can be edited
         	        // again.
         	        EditText messageField = (EditText) (getActivity().findViewById(R.id.nameField));
         	        messageField.setVisibility(View.VISIBLE);
         			messageField.requestFocus();
         			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         			imm.showSoftInput(messageField, InputMethodManager.SHOW_IMPLICIT);
                 	
                 }

         }

		});
		
		
		TextView setNameLabel = (TextView) (getActivity().findViewById(R.id.setNameLabel));
		
		// Advances from the name step to the details step, but only after checking that a name was
		// entered.
		setNameLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	//go to message part
            	 EditText nameField = (EditText) (getActivity().findViewById(R.id.nameField));
            	 //make sure a name was entered
            	  if(nameField.getText().toString().length()==0){
          			
          			// An empty name shows a dismissible dialog and returns before any state
          			// changes. The dialog is themed Holo Light on Honeycomb and later, and the
          			// older Light theme below that.
          			Context context;
          			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          					context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
          					}
          					else{
          						context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
          					}
          			AlertDialog.Builder builder = new AlertDialog.Builder(context);

          			  
          			builder.setCancelable(true);
          			builder.setTitle("Please Add Your Name");
          			builder.setMessage("You must enter a name before you can continue.");
          			builder.setNegativeButton("Close",
          			new DialogInterface.OnClickListener() {
          			public void onClick(DialogInterface dialog, int which) {
          			dialog.dismiss();
          			}
          			});

          			  AlertDialog alert11 = builder.create();
          			  alert11.show();
          			  return;
          		}

            	  // The name is stored in MainActivity before the step changes, because the submit
            	  // listener later reads it from there.
            	  MainActivity.newPrayerReplyName = nameField.getText().toString();
            	  
            	  //now animation to move on:
            	  inDetails = true;
            	  final View line = getActivity().findViewById(R.id.lineOne);
        			
        			
            	  // Shrinks lineOne's right margin from 51 dp to 0 over 400 ms. With density 2.0
            	  // the start is 102 px. At interpolatedTime 0.25 the margin is 102 - (int)25.5 =
            	  // 77 px, and at 1 it is 0.
            	  Animation a = new Animation()
            	  {
            	      @Override
            	      protected void applyTransformation(float interpolatedTime, Transformation t) {
            		  	final float scale = getActivity().getResources().getDisplayMetrics().density;
            		   	View line = getActivity().findViewById(R.id.lineOne);
            		   	RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) line.getLayoutParams();
            			int oldMargin = 51;
            			
            			int newRightMargin = (int)(oldMargin*scale);
            			newRightMargin = newRightMargin - ((int) (interpolatedTime * newRightMargin));
            	    	
            			
            			
            			vl.rightMargin = newRightMargin;
            			
            			line.setLayoutParams(vl);
            	    	  
            	      
            	    	  // End-of-step work runs only on the frame where interpolatedTime equals
            	    	  // 1: the name label and field are hidden, and the step-three marker is
            	    	  // filled with white text.
            	    	  if(interpolatedTime==1){
            	    		  
            	    		  //hide name form now
            	    		  TextView SetNameLabel = (TextView) (getActivity().findViewById(R.id.setNameLabel));
            	    		  SetNameLabel.setVisibility(View.GONE);
            	    		  
            	    		  EditText nameField = (EditText) (getActivity().findViewById(R.id.nameField));
                          	  nameField.setVisibility(View.GONE);
                          	  
                          	
                          	try{
        					((ImageView)getActivity().findViewById(R.id.numberThreeBackground)).setImageResource(R.drawable.filled_pw_circle);
        	    			((TextView)getActivity().findViewById(R.id.numberThreeLabel)).setTextColor(Color.parseColor("#FFFFFF"));
        					}
        					catch(Exception e){}

            	    	  }
            	    	  
            	      }
            	  };
            	  a.setDuration(400); // in ms
            	  line.startAnimation(a);
            	  
            	  
            	  RelativeLayout namelabel = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
            	  	// The name container stops taking clicks while it is off screen;
            	  	// backIntercepted makes it clickable again.
            	  	namelabel.setClickable(false);
            	  RelativeLayout container = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
            	  container.startAnimation(outToLeftAnimation());
            	  RelativeLayout details = (RelativeLayout) getActivity().findViewById(R.id.messageChooserContainer);
            	  details.startAnimation(inFromRightAnimation());
            	  	//show keyboard
            	  
            	  final EditText messageField = (EditText) (getActivity().findViewById(R.id.messageField));
            	  messageField.requestFocus();
            	  // Clears the message field only on the first advance after setup; later returns
            	  // to this step keep the text already typed.
            	  if(newMessage){
            		  
            		    
            		    newMessage = false;
            			
            			messageField.setText("");
            		}
            	  
            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.showSoftInput(messageField, InputMethodManager.SHOW_IMPLICIT);
            	
            	//now show message label
            	 ((TextView)getActivity().findViewById(R.id.setMessageLabel)).setVisibility(View.VISIBLE);
            }

		});
		
		// A click anywhere on the fragment's root view submits. It validates the details, hides
		// the keyboard, appends the reply to the active PrayerWall entry and broadcasts
		// POST_NEW_PRAYER_REPLY.
		view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	final EditText messageField = (EditText) (getActivity().findViewById(R.id.messageField));
            	//check the message has value
            	
            	if(messageField.getText().toString().length()==0){
          			
          			// Empty details get the same dismissible, version-themed dialog as an empty
          			// name, and nothing is saved or broadcast.
          			Context context;
          			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          					context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
          					}
          					else{
          						context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
          					}
          			AlertDialog.Builder builder = new AlertDialog.Builder(context);

          			  
          			builder.setCancelable(true);
          			builder.setTitle("Please Add Reply Details");
          			builder.setMessage("You must enter reply details before submitting a reply.");
          			builder.setNegativeButton("Close",
          			new DialogInterface.OnClickListener() {
          			public void onClick(DialogInterface dialog, int which) {
          			dialog.dismiss();
          			}
          			});

          			  AlertDialog alert11 = builder.create();
          			  alert11.show();
          			  return;
          		}
            	
            	// inDetails is cleared before saving, so a later back press goes to the series
            	// instead of the name step.
            	MainActivity.newPrayerReplyDetails = messageField.getText().toString();
            	inDetails = false;
            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);

            	
            	//SAVE IT TO RESULTS AND THROW TO PRAYERWALL
            	
            	try{
        	    	// A reply becomes one entry in each of five parallel lists on the PrayerWall
        	    	// at activePrayerRow: details, name, creator ID, warning ID and date. Each
        	    	// list gains exactly one entry per reply, so the lists stay index-aligned as
        	    	// long as they were aligned before.
        	    	PrayerWall wall = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
        	    	
        	    	// A non-null, non-empty list is appended to in place and then set back. A null
        	    	// or empty list is replaced by a new list holding just this reply. The four
        	    	// blocks below repeat this pattern.
        	    	if((wall.getRepliesDetails()!=null)&&(wall.getRepliesDetails().size()>0)){
        	    		List<String> updatedReplies = wall.getRepliesDetails();
        	    		updatedReplies.add(MainActivity.newPrayerReplyDetails);
        	    		wall.setRepliesDetails(updatedReplies);
        	    	}
        	    	else{
        	    		List<String> updatedReplies = new ArrayList<String>();
        	    		updatedReplies.add((MainActivity.newPrayerReplyDetails));
        	    		wall.setRepliesDetails(updatedReplies);
        	    	}
        	    	
        	    	if((wall.getRepliesName()!=null)&&(wall.getRepliesName().size()>0)){
        	    		List<String> updatedReplies = wall.getRepliesName();
        	    		updatedReplies.add(MainActivity.newPrayerReplyName);
        	    		wall.setRepliesName(updatedReplies);
        	    	}
        	    	else{
        	    		List<String> updatedReplies = new ArrayList<String>();
        	    		updatedReplies.add((MainActivity.newPrayerReplyName));
        	    		wall.setRepliesName(updatedReplies);
        	    	}
        	    	
        	    	
        	    	if((wall.getRepliesCreatorID()!=null)&&(wall.getRepliesCreatorID().size()>0)){
        	    		List<String> updatedReplies = wall.getRepliesCreatorID();
        	    		// The creator ID recorded is MainActivity.devicePrayerID.
        	    		updatedReplies.add(MainActivity.devicePrayerID);
        	    		wall.setRepliesCreatorID(updatedReplies);
        	    	}
        	    	else{
        	    		List<String> updatedReplies = new ArrayList<String>();
        	    		updatedReplies.add((MainActivity.devicePrayerID));
        	    		wall.setRepliesCreatorID(updatedReplies);
        	    	}
        	    	
        	    	
        	    	if((wall.getRepliesWarningID()!=null)&&(wall.getRepliesWarningID().size()>0)){
        	    		List<String> updatedReplies = wall.getRepliesWarningID();
        	    		// Each new reply is stored with the warning value "None".
        	    		updatedReplies.add("None");
        	    		wall.setRepliesWarningID(updatedReplies);
        	    	}
        	    	else{
        	    		List<String> updatedReplies = new ArrayList<String>();
        	    		updatedReplies.add(("None"));
        	    		wall.setRepliesWarningID(updatedReplies);
        	    	}
        	    	
        	    	
        	    	// Used only if date formatting throws. Otherwise the date is a short month
        	    	// name and two-digit day in the default locale, so a reply on 5 March in an
        	    	// English locale is stored as "Mar 05".
        	    	String date = "Dec 31";

        			try {
        				SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        				String currentdate = df.format(new Date());

        				date = currentdate;
        			} catch (Exception e) {

        				e.printStackTrace();
        			}
        			
        			
        			if((wall.getRepliesDate()!=null)&&(wall.getRepliesDate().size()>0)){
        	    		List<String> updatedReplies = wall.getRepliesDate();
        	    		updatedReplies.add((date));
        	    		wall.setRepliesDate(updatedReplies);
        	    	}
        	    	else{
        	    		List<String> updatedReplies = new ArrayList<String>();
        	    		updatedReplies.add((date));
        	    		wall.setRepliesDate(updatedReplies);
        	    	}
        	    	

        	    	
        		}
        		catch(Exception r){
        			
        		}
       		  	// Any exception while saving is swallowed by the empty catch above, so this
       		  	// broadcast is sent whether or not the reply was stored. The intent carries only
       		  	// the action and no extras.
       		  	Intent intent = new Intent();
				intent.setAction("POST_NEW_PRAYER_REPLY");
				getActivity().sendBroadcast(intent);
            }

		});

	}
	
	/**
	 * Handles a back press forwarded to the fragment. In the details step it returns to the name
	 * step with the same margin animation and slides as the step-one marker, but it does not
	 * request the keyboard.
	 */
	public void backIntercepted(){
		
		if(inDetails){
			try{
			((ImageView)getActivity().findViewById(R.id.numberThreeBackground)).setImageResource(R.drawable.stroke_pw_circle);
			((TextView)getActivity().findViewById(R.id.numberThreeLabel)).setTextColor(Color.parseColor("#000000"));
			}
			catch(Exception e){}
			
			inDetails = false;
			final View line = getActivity().findViewById(R.id.lineOne);
			
			
			  // Same 0 to 51 dp margin growth as the step-one marker's listener; with density 2.0
			  // it ends at 102 px.
			  Animation a = new Animation()
			  {
			      @Override
			      protected void applyTransformation(float interpolatedTime, Transformation t) {
			    	final float scale = getActivity().getResources().getDisplayMetrics().density;
			    	View line = getActivity().findViewById(R.id.lineOne);
			    	RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) line.getLayoutParams();
					int oldMargin = 51;
					
					int newRightMargin = (int)(oldMargin*scale);
					newRightMargin = (int) (interpolatedTime * newRightMargin);
		            vl.rightMargin = newRightMargin;
		            line.setLayoutParams(vl);
			            
			      }
			  };
			  a.setDuration(400); // in ms
			 line.startAnimation(a);

			  
			  
			  ((TextView)getActivity().findViewById(R.id.setNameLabel)).setVisibility(View.VISIBLE);
			  EditText nameField = (EditText) (getActivity().findViewById(R.id.nameField));
        	  nameField.setVisibility(View.VISIBLE);
		    	  nameField.requestFocus();
        		   RelativeLayout nameContainer = (RelativeLayout) getActivity().findViewById(R.id.nameChooserContainer);
           	  	// Restores the clickability removed when the name step was left.
           	  	nameContainer.setClickable(true);
           	 	nameContainer.startAnimation(inFromLeftAnimation());
			         RelativeLayout details = (RelativeLayout) getActivity().findViewById(R.id.messageChooserContainer);
			          details.startAnimation(outToRightAnimation());
				
		}
		else{
		
		// Outside the details step, back is passed on by clicking backToSeriesButton in code, so
		// that button's own listener decides what happens next.
		Button backToSeriesButton = (Button) (getActivity()).findViewById(R.id.backToSeriesButton); 
		backToSeriesButton.performClick();
	}
	}
	
	/**
	 * Slides a view from its place to one full parent width left over 500 ms. Fill-after keeps it
	 * drawn at the end position, but only the drawing moves, not its layout bounds. The four
	 * helpers differ only in their start and end X offsets, given as fractions of the parent
	 * width.
	 */
	private Animation outToLeftAnimation() {
	    Animation outtoLeft = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
	    -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f);
	    outtoLeft.setDuration(500);
	    outtoLeft.setFillEnabled(true);
    outtoLeft.setFillAfter(true);
	    return outtoLeft;
	    }

	    /**
	     * Starts one parent width to the left and ends at the view's normal position.
	     */
	    private Animation inFromLeftAnimation() {
	    Animation inFromLeft = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
	    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f);
	    inFromLeft.setDuration(500);
	    inFromLeft.setFillEnabled(true);
    	inFromLeft.setFillAfter(true);
	    return inFromLeft;
	    }

	    /**
	     * Starts at the view's normal position and ends one parent width to the right.
	     */
	    private Animation outToRightAnimation() {
	    Animation outtoRight = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
	    1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f);
	    outtoRight.setDuration(500);
	    outtoRight.setFillEnabled(true);
    outtoRight.setFillAfter(true);
	    return outtoRight;
	    }

	    /**
	     * Starts one parent width to the right and ends at the view's normal position.
	     */
	    private Animation inFromRightAnimation() {
	    Animation inFromRight = new TranslateAnimation(
	    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
	    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
	    Animation.RELATIVE_TO_PARENT, 0.0f);
	    inFromRight.setDuration(500);
	    inFromRight.setFillEnabled(true);
    inFromRight.setFillAfter(true);
	    return inFromRight;
	    }

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
	}

	/**
	 * Returning false leaves the touch unconsumed, so other handlers still receive it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		
	}

}
