package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DownloadedMediaSermonsFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: sermons, audio player, downloads and share"

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.downloaded_media_sermons_fragment, container, false);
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
