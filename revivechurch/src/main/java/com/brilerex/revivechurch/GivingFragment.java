package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Giving screen: two buttons whose onClick handlers live in MainActivity
 * (viewGivingPagePressed opens the giving website, textToGivePressed opens an SMS).
 */
public class GivingFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		// Android resolves the layout's onClick names on the hosting activity, so MainActivity
		// must keep those public methods.
		return inflater.inflate(R.layout.giving_fragment, container, false);
	}
}
