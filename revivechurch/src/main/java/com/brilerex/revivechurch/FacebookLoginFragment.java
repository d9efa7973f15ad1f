package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Facebook login screen. Facebook's sign-in is not rebuilt: the login button signs in at once,
 * then shows what the user came for: the album when the Photo tab sent them (photosShowing), else
 * the page feed. Its buttons back to Twitter are hidden while hideTwitterButton is set.
 */
public class FacebookLoginFragment extends Fragment
{
	public static boolean hideTwitterButton = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.facebook_login_fragment, container, false);
		// Read once when the view is built, so a later change shows only on the next view.
		view.findViewById(R.id.facebookTwitterButtons).setVisibility(hideTwitterButton ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.facebookLoginButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity main = (MainActivity) getActivity();
				// No real sign-in happens. The flags are set directly.
				main.variables.loggedIntoFacebook = true;
				main.variables.loggingIntoFacebook = false;
				// Replaces the login screen without adding it to the back stack.
				main.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
					.replace(R.id.replaceThisSilly, MainActivity.photosShowing ? MainActivity.photoFragment : MainActivity.facebookFragment)
					.commit();
			}
		});
		return view;
	}
}
