package com.brilerex.revivechurch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Tweet rows of the Twitter feed (SocialFragment): name, date and text of each of
 * TwitterService.tweets. PrayerFragment borrows its static scrolling flag as its
 * swipe-versus-scroll guard.
 */
public class TwitterArrayAdapter extends ArrayAdapter<HashMap<String, String>>
{
	/**
	 * Static, so one flag is shared by every adapter instance and by PrayerFragment.
	 */
	public static boolean scrolling = false;

	public TwitterArrayAdapter(Context context, List<HashMap<String, String>> tweets)
	{
		super(context, R.layout.social_row, tweets);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused. Every field is set below, so nothing of the tweet it showed
		// before remains.
		View row = convertView != null ? convertView
			: LayoutInflater.from(getContext()).inflate(R.layout.social_row, parent, false);
		HashMap<String, String> tweet = getItem(position);
		((TextView) row.findViewById(R.id.socialRowName)).setText(tweet.get("name") + "  " + tweet.get("screenName"));
		((TextView) row.findViewById(R.id.socialRowDate)).setText(tweet.get("date"));
		((TextView) row.findViewById(R.id.socialRowText)).setText(tweet.get("text"));
		// social_row is shared with VimeoFragment, which shows its picture. Tweets have none, so
		// it is hidden on every row, recycled ones included.
		row.findViewById(R.id.socialRowPicture).setVisibility(View.GONE);
		return row;
	}
}
