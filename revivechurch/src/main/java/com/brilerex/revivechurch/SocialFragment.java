package com.brilerex.revivechurch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/** The Twitter feed: TwitterService.tweets listed with TwitterArrayAdapter. */
public class SocialFragment extends Fragment
{
	TwitterArrayAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.social_fragment, container, false);
		// The adapter gets a copy, so clear() and addAll() below change only that copy. If it held
		// TwitterService.tweets itself, clear() would empty the list before addAll() read it.
		adapter = new TwitterArrayAdapter(getActivity(), new ArrayList<HashMap<String, String>>(TwitterService.tweets));
		((ListView) view.findViewById(R.id.twitterListView)).setAdapter(adapter);
		// A login saved by an earlier run is fetched here: nothing else fetches it at start
		if (MainActivity.hasLoggedIntoTwitter && TwitterService.tweets.isEmpty())
		{
			getActivity().startService(new Intent(getActivity(), TwitterService.class));
		}
		return view;
	}

	// The view is gone: later refreshes must not draw into it
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		adapter = null;
	}

	/**
	 * Replaces the rows with the current tweets. It does nothing while the fragment has no view.
	 */
	public void gotTwitterFeed()
	{
		if (adapter != null)
		{
			adapter.clear();
			adapter.addAll(TwitterService.tweets);
		}
	}
}
