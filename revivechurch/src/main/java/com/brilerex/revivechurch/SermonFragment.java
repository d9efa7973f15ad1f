package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SermonFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: sermon notes, live sermon, and the photo with stickers"

	public static boolean takingNote = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.sermon_fragment, container, false);
	}

	public void backIntercepted()
	{
		takingNote = false;
	}

	public void blankSermon()
	{
	}

	public void hideLoadingWheel()
	{
	}

	public void refreshingAfterElapsedTime()
	{
	}
}
