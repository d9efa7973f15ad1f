/*
 * Shows the Twitter login screen by inflating its layout; the fragment keeps no state and sets up
 * no handlers of its own.
 */
package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TwitterLoginFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.twitter_login_fragment, container, false);
	}
}
