package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Plan B for the notes: asks the Bible App's events API whether the event behind the notes link is
 * live, and takes its outline. Sends SERMON_RETRIEVED (and SERMON_NOTES_NEW_RETRIEVED, which the notes
 * list redraws on), NO_SERMON_TO_RETRIEVED (no link, an unknown event or one that is over) or
 * FAILED_TO_RETRIEVE_SERMON.
 */
public class SermonService extends Service
{
	public static boolean retrievingSermon = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		retrievingSermon = true;
		// Uses the link NewYouVersionService found. It is "" if none was found.
		new GetSermonTask().execute(NewYouVersionService.newYouVersionLinkToUse);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private class GetSermonTask extends AsyncTask<String, Void, String>
	{
		String title;
		ArrayList<String> points = new ArrayList<String>();

		@Override
		protected String doInBackground(String... link)
		{
			// The id is the text after the last '/': ".../events/12345" gives "12345", and an
			// empty link gives "".
			String id = link[0].substring(link[0].lastIndexOf('/') + 1);
			try
			{
				JSONObject event = new JSONObject(NewYouVersionService.read("https://events.youversion.com/v1/events/" + id));
				// A missing "live" counts as false.
				if (!event.optBoolean("live"))
				{
					return "NO_SERMON_TO_RETRIEVED";
				}
				title = event.getString("title");
				JSONArray outline = event.getJSONArray("outline");
				for (int i = 0; i < outline.length(); i++)
				{
					points.add(outline.getString(i));
				}
				return "SERMON_RETRIEVED";
			}
			catch (FileNotFoundException e)
			{
				return "NO_SERMON_TO_RETRIEVED";
			}
			catch (Exception e)
			{
				Log.v("SermonService", "Failed to get the sermon: " + e);
				return "FAILED_TO_RETRIEVE_SERMON";
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			retrievingSermon = false;
			// On success the notes are replaced and both SERMON_NOTES_NEW_RETRIEVED and
			// SERMON_RETRIEVED are sent.
			if (result.equals("SERMON_RETRIEVED"))
			{
				NewYouVersionService.notesTitle = title;
				NewYouVersionService.notes = points;
				NewYouVersionService.foundLink = true;
				MainActivity.noSermonAvailable = false;
				sendBroadcast(new Intent("SERMON_NOTES_NEW_RETRIEVED"));
			}
			else if (result.equals("NO_SERMON_TO_RETRIEVED"))
			{
				// FAILED_TO_RETRIEVE_SERMON leaves noSermonAvailable as it was.
				MainActivity.noSermonAvailable = true;
			}
			sendBroadcast(new Intent(result));
			stopSelf();
		}
	}
}
