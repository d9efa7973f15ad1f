package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifeGroupsFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: events calendar, giving, small groups, info actions, reconnect and refresh"

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.life_groups_fragment, container, false);
	}

	public void changeImages()
	{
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
