package com.brilerex.revivechurch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * The Media tab: a two-column grid of the podcast's series, built from
 * MainActivity.seriesBitmapArray entries {image url, Bitmap, series name} that PodcastService
 * fills. A tile tap chooses the series and sends CHOSE_SERIES.
 */
public class MediaFragment extends Fragment
{
	public boolean fragmentHidden;

	LinearLayout grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.media_fragment, container, false);
		grid = (LinearLayout) view.findViewById(R.id.seriesGrid);
		((View) grid.getParent()).setOnTouchListener(new Swipe());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		refreshPlayer();
	}

	/**
	 * Rebuilds the grid after RSS_RETRIEVED: the tiles, or a message when the feed failed, or the
	 * spinner while it is still loading.
	 */
	public void refreshPlayer()
	{
		// Broadcasts can call this before the view exists or after it is gone, so there is nothing
		// to draw into then.
		if (getView() == null)
		{
			return;
		}
		grid.removeAllViews();
		List<Object[]> series = MainActivity.seriesBitmapArray;
		// An empty list means the feed either failed, which shows a message, or has not arrived
		// yet, which shows the spinner.
		if (series.isEmpty())
		{
			if (MainActivity.failedToGetPodcasts)
			{
				TextView message = new TextView(getActivity());
				message.setText("Sermons could not be loaded. Please check your connection.");
				message.setGravity(Gravity.CENTER);
				message.setPadding(0, dp(30), 0, 0);
				grid.addView(message);
			}
			else
			{
				blankList();
			}
			return;
		}
		LinearLayout row = null;
		for (int i = 0; i < series.size(); i++)
		{
			// A new row starts at every even index, so row is set on the first pass and is never
			// null below.
			if (i % 2 == 0)
			{
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			// The tap reads seriesBitmapArray at tap time, so the entry at this index must still
			// be the one this tile shows.
			final int index = i;
			row.addView(tile(getActivity(), (Bitmap) series.get(i)[1], (String) series.get(i)[2], new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Object[] chosen = MainActivity.seriesBitmapArray.get(index);
					MainActivity.chosenSeries = (String) chosen[2];
					MainActivity.chosenSeriesInt = index;
					MainActivity.currentSeriesBitmap = (Bitmap) chosen[1];
					MainActivity.inDownloaded = false;
					Intent intent = new Intent();
					intent.setAction("CHOSE_SERIES");
					getActivity().sendBroadcast(intent);
				}
			}));
		}
		// With an odd count the last row has one tile. A spacer of weight 1 keeps that tile at
		// half width; for 5 series the third row holds one tile and the spacer.
		if (series.size() % 2 == 1)
		{
			row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 1, 1));
		}
	}

	/**
	 * Puts each series' downloaded image (GOT_NEW_RSS_IMAGE) into its tile.
	 */
	public void changeImages()
	{
		if (getView() == null)
		{
			return;
		}
		for (int i = 0; i < MainActivity.seriesBitmapArray.size(); i++)
		{
			// Tiles are found by their tag, the series name. Two series with the same name both
			// reach the first tile with that name.
			View tile = grid.findViewWithTag(MainActivity.seriesBitmapArray.get(i)[2]);
			if (tile != null)
			{
				((ImageView) ((ViewGroup) tile).getChildAt(0)).setImageBitmap((Bitmap) MainActivity.seriesBitmapArray.get(i)[1]);
			}
		}
	}

	/**
	 * Empties the grid and shows the spinner until the feed is fetched again.
	 */
	public void blankList()
	{
		if (getView() == null)
		{
			return;
		}
		grid.removeAllViews();
		ProgressBar spinner = new ProgressBar(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = dp(30);
		grid.addView(spinner, params);
	}

	/**
	 * Called as an activity goes (MainActivity.onDestroy). The sermon audio belongs to
	 * MediaPlayerService and plays on under its notification (removing the task stops it), so
	 * what goes here are the grid's views, which hold this fragment's activity once it finishes.
	 * A second launcher instance that finishes at once leaves the running one's grid alone.
	 */
	public void destroyMediaPlayer()
	{
		// The grid is cleared only when the activity is finishing or gone, so the grid of a
		// running instance stays.
		if (grid != null && (getActivity() == null || getActivity().isFinishing()))
		{
			grid.removeAllViews();
		}
	}

	/**
	 * The "Now playing" button: back to the player once a sermon has been played.
	 */
	public void playPressed()
	{
		// Does nothing until mediaPlayerIteration is above 0.
		if (MainActivity.mediaPlayerIteration > 0)
		{
			((MainActivity) getActivity()).showMediaPlayer(null);
		}
	}

	/**
	 * A series tile, tagged with its name: the image (16:9) over the name. The downloads screen
	 * uses the same tiles.
	 */
	static View tile(Context context, Bitmap image, String name, View.OnClickListener onClick)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Half the screen minus 12dp for the tile's two 6dp side margins. At 1080px and density 3
		// this is 540 - 36 = 504px, and the image is 504 * 1080 / 1920 = 283px high.
		int width = context.getResources().getDisplayMetrics().widthPixels / 2 - (int) (12 * scale);

		LinearLayout tile = new LinearLayout(context);
		tile.setOrientation(LinearLayout.VERTICAL);
		tile.setTag(name);
		tile.setClickable(true);
		tile.setOnClickListener(onClick);
		// Tiles get their own Swipe because a tile takes its touches. It returns false except
		// after a swipe, so taps still reach the click listener.
		tile.setOnTouchListener(new Swipe());
		// Width 0 with weight 1 makes the two tiles of a row share its width equally.
		LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		int margin = (int) (6 * scale);
		tileParams.setMargins(margin, margin, margin, margin);
		tile.setLayoutParams(tileParams);

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(Color.LTGRAY);
		imageView.setImageBitmap(image);
		tile.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 1080 / 1920));

		TextView title = new TextView(context);
		title.setText(name);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTypeface(MainActivity.openSans);
		tile.addView(title);
		return tile;
	}

	/**
	 * Horizontal swipes over the grid (its scroll view or a tile) switch tabs like the other
	 * screens': wider than 120dp sends SWIPED_LEFT (right to left) or SWIPED_RIGHT. Anything else
	 * is left to the view (scrolling, a tile's tap).
	 */
	static class Swipe implements View.OnTouchListener
	{
		private float downX;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// downX is kept per listener, and each tile has its own listener.
				downX = event.getX();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				float deltaX = downX - event.getX();
				// 120dp in pixels, rounded. At densityDpi 480 this is 120 * 480 / 160 + 0.5 =
				// 360.5, which becomes 360.
				int min = (int) (120.0f * v.getResources().getDisplayMetrics().densityDpi / 160.0f + 0.5);
				if (Math.abs(deltaX) > min)
				{
					Intent intent = new Intent();
					intent.setAction(deltaX > 0 ? "SWIPED_LEFT" : "SWIPED_RIGHT");
					v.getContext().sendBroadcast(intent);
					// Consuming the UP of a swipe keeps the tile's click from firing.
					return true;
				}
			}
			return false;
		}
	}

	private int dp(int value)
	{
		// Truncates: 30dp at density 1.5 is 45px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
