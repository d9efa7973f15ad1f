/*
 * Parses the sticker sheet's list feed into three parallel lists of names, hashtags and image
 * addresses, one entry per feed entry. On the UI thread it then replaces the shared static lists
 * together and resets bitmaps and loadedSticker to the same length, filled with a placeholder and
 * "NO". HashtagImageService reads images and loadedSticker by index, so it only sees new stickers
 * after this load has replaced them.
 */
package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the photo stickers from the church's sticker sheet (a Google Sheets list feed): per sticker
 * its name, its hashtag and its image address. Until HashtagImageService has downloaded an image,
 * the sticker shows a placeholder and is marked "NO" in loadedSticker.
 */
public class HashtagService extends Service
{
	public static List names = new ArrayList();
	public static List bitmaps = new ArrayList();
	public static List hashtags = new ArrayList();
	public static List loadedSticker = new ArrayList();
	// The addresses of the sticker images, for HashtagImageService
	public static List images = new ArrayList();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		new LoadStickersTask().execute();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private class LoadStickersTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Filled on the worker thread and published only in onPostExecute, so readers on the UI
		 * thread never see a half-built list.
		 */
		List<String> newNames = new ArrayList<String>();
		List<String> newHashtags = new ArrayList<String>();
		List<String> newImages = new ArrayList<String>();

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new StringReader(NewYouVersionService.read(
						"https://spreadsheets.google.com/feeds/list/YOUR_STICKERS_SPREADSHEET_ID/default/public/full")));
				// Reset after each entry so a field missing from one entry is stored as "" instead
				// of the previous entry's value.
				String name = "", hashtag = "", image = "";
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				{
					if (event == XmlPullParser.START_TAG && parser.getName().equals("gsx:name"))
					{
						name = parser.nextText();
					}
					else if (event == XmlPullParser.START_TAG && parser.getName().equals("gsx:hashtag"))
					{
						hashtag = parser.nextText();
					}
					else if (event == XmlPullParser.START_TAG && parser.getName().equals("gsx:image"))
					{
						image = parser.nextText();
					}
					else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry"))
					{
						newNames.add(name);
						newHashtags.add(hashtag);
						newImages.add(image);
						name = hashtag = image = "";
					}
				}
			}
			catch (Exception e)
			{
				Log.v("HashtagService", "Failed to get the stickers: " + e);
				// Clearing names marks the whole load as failed, even if some entries parsed, so
				// onPostExecute keeps the old lists.
				newNames.clear();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A failed load keeps the stickers there are
			if (newNames.size() > 0)
			{
				// Every slot shares this one placeholder bitmap until its own image arrives.
				Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.revive_placeholder);
				names = newNames;
				hashtags = newHashtags;
				images = newImages;
				// Fresh lists sized to the new sticker count; assigning a new images list above is
				// what makes a running HashtagImageService pass drop its results.
				bitmaps = new ArrayList();
				loadedSticker = new ArrayList();
				for (int i = 0; i < newNames.size(); i++)
				{
					bitmaps.add(placeholder);
					loadedSticker.add("NO");
				}
			}
			stopSelf();
		}
	}
}
