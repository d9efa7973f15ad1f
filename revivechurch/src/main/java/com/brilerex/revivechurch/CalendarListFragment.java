package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CalendarListFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: events calendar, giving, small groups, info actions, reconnect and refresh"

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.calendar_list_fragment, container, false);
	}

	public void gotTwitterFeed()
	{
	}
}
