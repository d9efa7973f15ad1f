package com.brilerex.revivechurch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The Facebook page feed: each post of FacebookService.jsonArrayFacebook with its poster, message
 * and, when MainActivity downloaded it (MainActivity.bitmapArray), its picture.
 */
public class FacebookFragment extends Fragment
{
	ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.facebook_fragment, container, false);
		list = (ListView) view.findViewById(R.id.facebookListView);
		// Drawn at once from the posts FacebookService already holds.
		gotFacebookFeed();
		return view;
	}

	// The view is gone: later refreshes must not draw into it
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		list = null;
	}

	public void gotFacebookFeed()
	{
		// A feed refresh can call this while the fragment has no view.
		if (list == null)
		{
			return;
		}
		// Copied into a list because ArrayAdapter takes a List, not a JSONArray.
		ArrayList<JSONObject> posts = new ArrayList<JSONObject>();
		for (int i = 0; i < FacebookService.jsonArrayFacebook.length(); i++)
		{
			posts.add(FacebookService.jsonArrayFacebook.optJSONObject(i));
		}
		list.setAdapter(new ArrayAdapter<JSONObject>(list.getContext(), R.layout.social_row, posts)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are recycled, so every field, including the picture's visibility, is set
				// each time.
				View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.social_row, parent, false);
				// The date shown is created_time cut at its "T", keeping only the date part of the
				// timestamp.
				JSONObject post = getItem(position);
				JSONObject from = post.optJSONObject("from");
				((TextView) row.findViewById(R.id.socialRowName)).setText(from == null ? "" : from.optString("name"));
				((TextView) row.findViewById(R.id.socialRowDate)).setText(post.optString("created_time").replaceFirst("T.*", ""));
				((TextView) row.findViewById(R.id.socialRowText)).setText(post.optString("message"));
				Bitmap picture = pictureOf(post);
				ImageView image = (ImageView) row.findViewById(R.id.socialRowPicture);
				image.setImageBitmap(picture);
				// A post without a found picture hides the image view.
				image.setVisibility(picture == null ? View.GONE : View.VISIBLE);
				return row;
			}
		});
	}

	/**
	 * The downloaded picture of a post. MainActivity downloads a larger size of it (its file name
	 * "_s." becomes "_n.", its path gains a size), so the file name finds it.
	 */
	static Bitmap pictureOf(JSONObject post)
	{
		// isNull is true both for a missing key and for a JSON null.
		if (post.isNull("picture"))
		{
			return null;
		}
		String url = post.optString("picture");
		String name = url.substring(url.lastIndexOf('/') + 1);
		for (int i = 0; i < MainActivity.bitmapArray.size(); i++)
		{
			String got = (String) MainActivity.bitmapArray.get(i)[0];
			String gotName = got.substring(got.lastIndexOf('/') + 1);
			// Only file names are compared. A post's "abc_s.jpg" also matches a downloaded
			// "abc_n.jpg".
			if (gotName.equals(name) || gotName.equals(name.replace("_s.", "_n.")))
			{
				return (Bitmap) MainActivity.bitmapArray.get(i)[1];
			}
		}
		return null;
	}
}
