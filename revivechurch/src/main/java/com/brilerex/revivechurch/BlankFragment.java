/*
 * Returns a plain View made from the inflater's context, with no layout inflated and no state, as
 * a placeholder screen.
 */
package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty fragment with an empty view.
 */
public class BlankFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return new View(inflater.getContext());
	}
}
