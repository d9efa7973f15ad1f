package com.brilerex.revivechurch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The videos of MainActivity.vimeoArray, entries {video URL, thumbnail Bitmap or null, title}, as
 * MainActivity.seriesBitmapArray holds series. A row opens its video.
 */
public class VimeoFragment extends Fragment
{
	/**
	 * These are null between onDestroyView and the next onCreateView, so every method checks list
	 * before touching a view.
	 */
	ListView list;
	View spinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.vimeo_fragment, container, false);
		list = (ListView) view.findViewById(R.id.vimeoListView);
		spinner = view.findViewById(R.id.loadingVimeoSpinner);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id)
			{
				Object[] video = (Object[]) parent.getItemAtPosition(position);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(video[0]))));
			}
		});
		refreshVideos();
		return view;
	}

	// The view is gone: later refreshes must not draw into it
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		list = null;
		spinner = null;
	}

	public void refreshVideos()
	{
		if (list == null)
		{
			return;
		}
		// The spinner shows only while vimeoArray is empty.
		spinner.setVisibility(MainActivity.vimeoArray.isEmpty() ? View.VISIBLE : View.GONE);
		// The list is copied but its Object[] entries are shared. A thumbnail stored later into an
		// entry shows after changeImages(), while new or removed videos need refreshVideos().
		list.setAdapter(new ArrayAdapter<Object[]>(list.getContext(), R.layout.social_row,
			new ArrayList<Object[]>(MainActivity.vimeoArray))
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.social_row, parent, false);
				Object[] video = getItem(position);
				((TextView) row.findViewById(R.id.socialRowName)).setText(String.valueOf(video[2]));
				ImageView image = (ImageView) row.findViewById(R.id.socialRowPicture);
				image.setImageBitmap((Bitmap) video[1]);
				// Visibility is set both ways because rows are recycled. A null thumbnail hides
				// the picture.
				image.setVisibility(video[1] == null ? View.GONE : View.VISIBLE);
				return row;
			}
		});
	}

	/** Shows the thumbnails that arrived since the list was built. */
	public void changeImages()
	{
		if (list != null && list.getAdapter() != null)
		{
			((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
		}
	}

	/** Empties the list and shows the spinner until the videos are fetched again. */
	public void blankVideos()
	{
		if (list != null)
		{
			// With no adapter the list is empty; refreshVideos() sets a new one.
			list.setAdapter(null);
			spinner.setVisibility(View.VISIBLE);
		}
	}
}
