/*
 * Builds the group list in code from LifeGroupService's parallel lists, all read at the same index
 * i, and switches between that list and a single details panel in one layout. showGroup fills the
 * panel and copies the group's sign-up address, phone, e-mail and coordinates into MainActivity's
 * selected-map statics. MainActivity.showingLifeGroupView records which panel is showing, and
 * backIntercepted and changeImages both consult it; changeImages can run later to swap in new
 * pictures.
 */
package com.brilerex.revivechurch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The small groups screen: one row per group in LifeGroupService's lists (picture, name, time,
 * place). A tap shows that group's details and makes it the one the sign-up, call and e-mail
 * buttons (MainActivity.mapMapButtonPressed, mapCallButtonPressed, mapWebsiteButtonPressed) use.
 */
public class LifeGroupsFragment extends Fragment
{
	/**
	 * Index of the group in the details panel, read by changeImages; meaningful only while
	 * showingLifeGroupView is true.
	 */
	int chosenGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.life_groups_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A new view starts on the list, so the flag is cleared to match it.
		MainActivity.showingLifeGroupView = false;
		// Sizes below are dp turned into pixels: at density 2.0, the 10dp padding is 20px and the
		// picture is 140px square.
		float scale = getResources().getDisplayMetrics().density;
		LinearLayout rows = (LinearLayout) getView().findViewById(R.id.lifeGroupRows);

		for (int i = 0; i < LifeGroupService.names.size(); i++)
		{
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), 0);
			// The tag carries the index to the click handler, which cannot capture the changing
			// loop variable.
			row.setTag(i);

			ImageView picture = new ImageView(getActivity());
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// changeImages later redraws this from the same index.
			picture.setImageBitmap((Bitmap) LifeGroupService.images.get(i));
			row.addView(picture, new LinearLayout.LayoutParams((int) (70 * scale), (int) (70 * scale)));

			LinearLayout texts = new LinearLayout(getActivity());
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding((int) (10 * scale), 0, 0, 0);
			texts.addView(text(LifeGroupService.names.get(i).toString(), 18, Color.BLACK));
			texts.addView(text(LifeGroupService.times.get(i).toString(), 14, Color.DKGRAY));
			texts.addView(text(LifeGroupService.locations.get(i).toString(), 14, Color.DKGRAY));
			row.addView(texts);

			row.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					showGroup((Integer) v.getTag());
				}
			});
			rows.addView(row);
		}
	}

	private TextView text(String value, int size, int color)
	{
		TextView text = new TextView(getActivity());
		text.setText(value);
		// Sizes are in dp, not sp, so they ignore the user's font scale setting.
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		text.setTextColor(color);
		text.setTypeface(MainActivity.openSans);
		return text;
	}

	/** Shows group i's details and sets it as the selected group of the map buttons. */
	void showGroup(int i)
	{
		chosenGroup = i;
		// toString is called on each entry, so every list must hold a non-null value at index i.
		MainActivity.selectedMapWebsiteUrl = LifeGroupService.signupURLs.get(i).toString();
		MainActivity.selectedMapCallNumber = LifeGroupService.phoneNumbers.get(i).toString();
		MainActivity.selectedMapEmailAddress = LifeGroupService.emailAddresses.get(i).toString();
		MainActivity.selectedMapMapLat = LifeGroupService.latitudes.get(i).toString();
		MainActivity.selectedMapMapLong = LifeGroupService.longitudes.get(i).toString();
		MainActivity.showingLifeGroupView = true;

		View view = getView();
		((ImageView) view.findViewById(R.id.lifeGroupPicture)).setImageBitmap((Bitmap) LifeGroupService.images.get(i));
		((TextView) view.findViewById(R.id.lifeGroupName)).setText(LifeGroupService.names.get(i).toString());
		((TextView) view.findViewById(R.id.lifeGroupTime)).setText(LifeGroupService.times.get(i).toString());
		((TextView) view.findViewById(R.id.lifeGroupLocation)).setText(LifeGroupService.locations.get(i).toString());
		// List and details swap visibility; backIntercepted swaps them back.
		view.findViewById(R.id.lifeGroupList).setVisibility(View.GONE);
		view.findViewById(R.id.lifeGroupDetails).setVisibility(View.VISIBLE);
	}

	/** Puts the downloaded pictures in place of the placeholders. */
	public void changeImages()
	{
		View view = getView();
		if (view == null)
		{
			return;
		}
		LinearLayout rows = (LinearLayout) view.findViewById(R.id.lifeGroupRows);
		// Relies on row i matching LifeGroupService index i and on the picture being each row's
		// first child, as onActivityCreated built them.
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			((ImageView) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).setImageBitmap((Bitmap) LifeGroupService.images.get(i));
		}
		// The details picture is refreshed only while details show, since chosenGroup is stale
		// otherwise.
		if (MainActivity.showingLifeGroupView)
		{
			((ImageView) view.findViewById(R.id.lifeGroupPicture)).setImageBitmap((Bitmap) LifeGroupService.images.get(chosenGroup));
		}
	}

	/**
	 * Back from a group's details shows the list again; back from the list clicks the back
	 * button (home). Throws (NullPointerException) when this fragment is not showing, which
	 * MainActivity.onBackPressed counts as "not handled".
	 */
	public void backIntercepted()
	{
		View view = getView();
		// Details are closed only when both the flag and the panel's visibility say they show;
		// otherwise back acts as the list's back button.
		if (MainActivity.showingLifeGroupView && view.findViewById(R.id.lifeGroupDetails).getVisibility() == View.VISIBLE)
		{
			MainActivity.showingLifeGroupView = false;
			view.findViewById(R.id.lifeGroupDetails).setVisibility(View.GONE);
			view.findViewById(R.id.lifeGroupList).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.backToSeriesButton).performClick();
		}
	}
}
