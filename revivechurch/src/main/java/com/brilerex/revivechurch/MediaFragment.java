package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MediaFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: sermons, audio player, downloads and share"

	public boolean fragmentHidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.media_fragment, container, false);
	}

	public void refreshPlayer()
	{
	}

	public void changeImages()
	{
	}

	public void blankList()
	{
	}

	public void destroyMediaPlayer()
	{
	}

	public void playPressed()
	{
	}
}
