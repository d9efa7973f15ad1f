package com.brilerex.revivechurch;

/**
 * Tweet-row adapter. PrayerFragment borrows its static scrolling flag as its
 * swipe-versus-scroll guard.
 */
public class TwitterArrayAdapter
{
	// Signatures only: filled by the issue "revivechurch: Twitter, Facebook, photos and Vimeo sections"

	public static boolean scrolling = false;
}
