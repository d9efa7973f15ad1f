/*
 * Turns each PrayerWall in a list into a freshly inflated row showing its day, name, details, type
 * icon and counts, and marks the praying, warning or reply button as "on" when the device's id
 * (MainActivity.devicePrayerID) appears in the matching list. Taps are not handled here. Each
 * button or row listener writes the row position, and for buttons an action name, into static
 * fields of MainActivity and then sends a broadcast named by an action string, so a receiver
 * elsewhere reads those fields. The statics must therefore be set before the broadcast goes out.
 * Showing the last row also broadcasts a request for more prayers.
 */
package com.brilerex.revivechurch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PrayerArrayAdapter extends ArrayAdapter<PrayerWall> implements AdapterView.OnItemClickListener, View.OnClickListener  {
	Context context;
	int layoutResourceId;
	ArrayList<PrayerWall> data = null;
	public static boolean scrolling = false;
	String screenSizeLocal = "Unknown";

	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	
	public PrayerArrayAdapter(Context context, int layoutResourceId, ArrayList<PrayerWall> data) {
			super(context, layoutResourceId, data);
			this.context = context;
			this.layoutResourceId = layoutResourceId;
			this.data = data;
		}
		 
		public View getView(final int position, View convertView, ViewGroup parent) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		    // Converts density-independent distances to pixels: densityDpi / 160 is the scale, and
		    // + 0.5 rounds before the int cast. For example, at 320 dpi the minimum distance is
		    // 120 * 2 + 0.5 = 240.5, which becomes 240. All three values are recomputed on every
		    // call.
		    REL_SWIPE_MIN_DISTANCE = (int)(120.0f * metrics.densityDpi / 160.0f + 0.5);
		    REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * metrics.densityDpi / 160.0f + 0.5);
		    REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * metrics.densityDpi / 160.0f + 0.5);
			
			View row = convertView;
			TwitterHolder holder = null;

			// Reaching the last row asks for the next page of prayers
			if (position == data.size() - 1) {
					Intent load = new Intent();
					load.setAction("LOAD_MORE_PRAYERS");
					getContext().sendBroadcast(load);
			}
			
			
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// A new row is inflated on every call, so convertView is never reused, and each row
			// gets its own holder and a fresh set of listeners.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new TwitterHolder();
			holder.imgIcon = (ImageView)row.findViewById(R.id.symbol);
			holder.details = (TextView)row.findViewById(R.id.details);
			holder.date = (TextView)row.findViewById(R.id.date);
			holder.typeName = (TextView)row.findViewById(R.id.typename);
			holder.name = (TextView)row.findViewById(R.id.name);
			holder.prayingLabel = (TextView)row.findViewById(R.id.prayingCount);
			holder.replyingLabel = (TextView)row.findViewById(R.id.replyingCount);
			
			holder.prayingButton = (ImageButton) row.findViewById(R.id.prayingButton);
			holder.warningButton = (ImageButton) row.findViewById(R.id.warningButton);
			holder.replyingButton = (ImageButton) row.findViewById(R.id.replyingButton);
			
			holder.clearPrayingButton = (ImageView) row.findViewById(R.id.clearPrayingButton);
			holder.clearReplyingButton = (ImageView) row.findViewById(R.id.clearReplyingButton);
			holder.clearWarningButton = (ImageView) row.findViewById(R.id.clearWarningButton);
			
			row.setTag(holder);
			
			try {
				// Masking screenLayout keeps only the size bits. XLARGE and any unrecognised size
				// both map to "large". If this block throws, screenSizeLocal keeps whatever value
				// it held before.
				int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				screenSizeLocal = "large";
				switch (screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					Log.v("LARGE SCREEN", "We have a large screen");
					screenSizeLocal = "large";
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					Log.v("NORMAL SCREEN", "We have a normal screen");
					screenSizeLocal = "normal";
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					Log.v("SMALL SCREEN", "We have a small screen");
					screenSizeLocal = "small";
					break;
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					Log.v("XLARGE SCREEN", "We have a XLARGE screen");
					screenSizeLocal = "large";
					break;
				default:
					screenSizeLocal = "large";
					break;
				}
			} catch (Exception dos) {}
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			float density = dm.density;
			// position must be a valid index into data, the list that getView reads and that
			// reload replaces.
			PrayerWall prayerWall = data.get(position);
			Log.v("Test", "Adapter is: " + prayerWall.getName() + " with Details: " + prayerWall.getDetails());
			// Any exception thrown while binding is swallowed, for example a null PrayerType or a
			// null RepliesCreatorID. Every step after the failing one is then skipped, including
			// the listener setup.
			try {
			holder.date.setText(prayerWall.getPrayerDay());
			holder.name.setText(prayerWall.getName());
			holder.details.setText(prayerWall.getDetails());
			// The comparison is exact and case-sensitive, so any other type, such as "praise", is
			// shown as REQUEST.
			if (prayerWall.getPrayerType().equals("Praise")) {
				holder.imgIcon.setImageResource(R.drawable.praise_prayerwall_icon); 
				holder.typeName.setText("PRAISE");
			} else {
				holder.imgIcon.setImageResource(R.drawable.prayer_prayerwall_icon); 
				holder.typeName.setText("REQUEST");
			}
			// The label shows the list size followed by a colon, so three ids give "3:". A null
			// list and an empty list both hide the label.
			if (prayerWall.getPrayingIDArray() != null && prayerWall.getPrayingIDArray().size() > 0) {
				holder.prayingLabel.setVisibility(View.VISIBLE);
				holder.prayingLabel.setText(String.valueOf(prayerWall.getPrayingIDArray().size()) + ":");
				Log.v("Checking", "Checking our Praying Count: " + prayerWall.getPrayingIDArray().size());
				// Because the row is freshly inflated, the default background stays in place
				// whenever the device id is absent.
				if (prayerWall.getPrayingIDArray().contains(MainActivity.devicePrayerID)) {
					holder.prayingButton.setBackgroundResource(R.drawable.praying_on_prayer_action);
				}
			} else {
				holder.prayingLabel.setVisibility(View.INVISIBLE);
			}

			// Warnings get only the highlight and no count label.
			if (prayerWall.getWarningIDArray() != null && prayerWall.getWarningIDArray().size() > 0) {
				if (prayerWall.getWarningIDArray().contains(MainActivity.devicePrayerID)) {
					holder.warningButton.setBackgroundResource(R.drawable.warning_on_prayer_action);
				}
			}
			
			// The reply count comes from RepliesDate's size, but the highlight checks
			// RepliesCreatorID. That second list must therefore be non-null whenever RepliesDate
			// has entries.
			if (prayerWall.getRepliesDate() != null && prayerWall.getRepliesDate().size() > 0) {
				holder.replyingLabel.setVisibility(View.VISIBLE);
				holder.replyingLabel.setText(String.valueOf(prayerWall.getRepliesDate().size()) + ":");
				if (prayerWall.getRepliesCreatorID().contains(MainActivity.devicePrayerID)) {
					holder.replyingButton.setBackgroundResource(R.drawable.respond_on_prayer_action);
				}
			} else {
				holder.replyingLabel.setVisibility(View.INVISIBLE);
			}
			
				// position is final, so each listener keeps the index of the row it was created
				// for.
				holder.prayingButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						Log.v("Clicked", "Clicked On Click For Prayer Number: " + (position+1));
						MainActivity.activePrayerRow = position;
						MainActivity.activePrayerAction = "Praying";
						Intent hitRow = new Intent();
						hitRow.setAction("PRAYER_WALL_BUTTON_PRESSED");
						getContext().sendBroadcast(hitRow);
				    }
				});
				
				// The clear button does exactly what the praying button does.
				holder.clearPrayingButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						Log.v("Clicked", "Clicked On Click For Prayer Number: " + (position+1));
						MainActivity.activePrayerRow = position;
						MainActivity.activePrayerAction = "Praying";
						Intent hitRow = new Intent();
						hitRow.setAction("PRAYER_WALL_BUTTON_PRESSED");
						getContext().sendBroadcast(hitRow);
				    }
				});
				
				holder.warningButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						Log.v("Clicked", "Clicked On Click For Prayer Number: " + (position+1));
						MainActivity.activePrayerRow = position;
						MainActivity.activePrayerAction = "Warning";
						Intent hitRow = new Intent();
						hitRow.setAction("PRAYER_WALL_BUTTON_PRESSED");
						getContext().sendBroadcast(hitRow);
				    }
				});
			

				holder.clearWarningButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						Log.v("Clicked", "Clicked On Click For Prayer Number: " + (position+1));
						MainActivity.activePrayerRow = position;
						MainActivity.activePrayerAction = "Warning";
						Intent hitRow = new Intent();
						hitRow.setAction("PRAYER_WALL_BUTTON_PRESSED");
						getContext().sendBroadcast(hitRow);
				    }
				});
			

				// Both reply buttons set the action to "Warning", as the warning buttons do, but
				// they broadcast POST_NEW_REPLY.
				holder.replyingButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						Log.v("Clicked", "Clicked On Click For Prayer Number: " + (position+1));
						MainActivity.activePrayerRow = position;
						MainActivity.activePrayerAction = "Warning";
						Intent hitRow = new Intent();
						hitRow.setAction("POST_NEW_REPLY");
						getContext().sendBroadcast(hitRow);
				    }
				});
			

				holder.clearReplyingButton.setOnClickListener(new View.OnClickListener() {
					@Override
				    public void onClick(View v) {
						Log.v("Clicked", "Clicked On Click For Prayer Number: " + (position+1));
						MainActivity.activePrayerRow = position;
						MainActivity.activePrayerAction = "Warning";
						Intent hitRow = new Intent();
						hitRow.setAction("POST_NEW_REPLY");
						getContext().sendBroadcast(hitRow);
				    }
				});
			

				
			} catch (Exception asas) {}
			
			// The row id carries the position, offset by 500
			int prayerID = 500 + position;
			row.setId(prayerID);
			
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The position is recovered from the view id rather than captured. For
					// example, row 3 gets id 503, and 503 - 500 gives back 3.
					MainActivity.activePrayerRow = v.getId() - 500;
					Intent hitRow = new Intent();
					hitRow.setAction("CLICKED_PRAYER_ROW");
					getContext().sendBroadcast(hitRow);
				}
		    });
			
			return row;
		}
		
		/**
		 * Holds the looked-up child views of one row. It is stored as the row's tag, but getView
		 * never reads it back.
		 */
		static class TwitterHolder {
			TextView typeName;
			ImageView imgIcon;
			TextView date;
			TextView name;
			TextView details;
			
			ImageView clearPrayingButton;
			ImageView clearReplyingButton;
			ImageView clearWarningButton;
			
			TextView replyingLabel;
			TextView prayingLabel;
			
			ImageButton prayingButton;
			ImageButton warningButton;
			ImageButton replyingButton;
		}
		
		/**
		 * Narrows the half-open range [start, end) past leading and trailing whitespace. For "  ab
		 * " with start 0 and end 5, start moves to 2 and end to 4, giving "ab". An all-whitespace
		 * range collapses to an empty sequence. The caller must keep 0 <= start <= end <= length.
		 */
		public static CharSequence trim(CharSequence s, int start, int end) {
		    while (start < end && Character.isWhitespace(s.charAt(start))) {
		        start++;
		    }

		    while (end > start && Character.isWhitespace(s.charAt(end - 1))) {
		        end--;
		    }

		    return s.subSequence(start, end);
		}
		
		public void hideNoteIcon(int positionOfItem) {
		}
		
		public void showNoteIcon(int positionOfItem) {
		}
		
		/**
		 * Replaces only the list that getView reads from.
		 */
		public void reload(ArrayList<PrayerWall> dataTemp) {
			this.data = dataTemp;
		}
		@Override
		public void onItemClick(AdapterView<?> parentView, View itemView, int position,
				long id) {
					// Forwards an item click to the item's parent, which must be a View or the
					// cast fails.
					View view = (View) itemView.getParent();
					view.performClick();
			
		}

		@Override
		public void onClick(View v) {
			// The tag must be an Integer or null, otherwise the cast throws ClassCastException.
			Log.v("Got this", "Here are the Prayer details: " + (Integer) v.getTag());
		}
	
}
