/*
 * Builds a grid of the album photos that have finished downloading. refreshPhotos copies every
 * non-null bitmap at index 1 of each MainActivity.bitmapPhotoArray entry into a new adapter. It
 * runs once when the view is created and can be called again later to pick up newer downloads.
 */
package com.brilerex.revivechurch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/** The church's album as a grid: the pictures of MainActivity.bitmapPhotoArray that downloaded. */
public class PhotoFragment extends Fragment
{
	GridView grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_fragment, container, false);
		grid = (GridView) view.findViewById(R.id.photoGridView);
		refreshPhotos();
		return view;
	}

	// The view is gone: later refreshes must not draw into it
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		grid = null;
	}

	public void refreshPhotos()
	{
		// A call before onCreateView has set the grid does nothing.
		if (grid == null)
		{
			return;
		}
		ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
		for (int i = 0; i < MainActivity.bitmapPhotoArray.size(); i++)
		{
			// Entries without a bitmap are skipped, so grid positions can differ from array
			// indices.
			if (MainActivity.bitmapPhotoArray.get(i)[1] != null)
			{
				photos.add((Bitmap) MainActivity.bitmapPhotoArray.get(i)[1]);
			}
		}
		// The cell height is 100dp, so a density of 2 gives 200 pixels.
		final int side = (int) (100 * getResources().getDisplayMetrics().density);
		// The layout resource is 0 because getView builds each cell itself.
		grid.setAdapter(new ArrayAdapter<Bitmap>(grid.getContext(), 0, photos)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled cell has its layout params, scale type and bitmap set again.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(getItem(position));
				return image;
			}
		});
	}
}
