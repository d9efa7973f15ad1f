package com.brilerex.revivechurch;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The downloads folder: the downloaded series (MainActivity.downloadSeriesKeys, newest first) as
 * tiles with the artwork saved for each. A tap chooses the series and sends
 * CHOSE_DOWNLOADED_SERIES.
 */
public class DownloadedMediaFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.downloaded_media_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		LinearLayout grid = (LinearLayout) getView().findViewById(R.id.seriesGrid);
		((View) grid.getParent()).setOnTouchListener(new MediaFragment.Swipe());
		LinearLayout row = null;
		for (int i = 0; i < MainActivity.downloadSeriesKeys.size(); i++)
		{
			// Two tiles per row, with an even index starting a new row. Five series give rows of
			// 2, 2 and 1.
			if (i % 2 == 0)
			{
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			// Final copies for the click listener, which runs long after the loop.
			final int index = i;
			final String key = MainActivity.downloadSeriesKeys.get(i);
			// Uses the "bitmap" path of the series' first sermon, so every indexed series needs at
			// least one sermon.
			final String artwork = MainActivity.downloadSeriesBitmapArray.get(key).get(0).get("bitmap");
			row.addView(MediaFragment.tile(getActivity(), BitmapFactory.decodeFile(artwork), key, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MainActivity.chosenSeries = key;
					MainActivity.chosenSeriesInt = index;
					MainActivity.inDownloaded = true;
					// The artwork is decoded from its file again on each tap.
					MainActivity.currentSeriesBitmap = BitmapFactory.decodeFile(artwork);
					Intent intent = new Intent();
					intent.setAction("CHOSE_DOWNLOADED_SERIES");
					getActivity().sendBroadcast(intent);
				}
			}));
		}
		// An odd count leaves one tile in the last row. The weighted empty View fills the second
		// slot.
		if (MainActivity.downloadSeriesKeys.size() % 2 == 1)
		{
			row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 1, 1));
		}
	}

	/**
	 * Clicks this layout's back button. Throws (NullPointerException) when this fragment is not
	 * showing, which MainActivity.onBackPressed counts as "not handled".
	 */
	public void backIntercepted()
	{
		getView().findViewById(R.id.backToSeriesButton).performClick();
	}
}
