package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FacebookLoginFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: Twitter, Facebook, photos and Vimeo sections"

	public static boolean hideTwitterButton = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.facebook_login_fragment, container, false);
	}
}
