package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the links of the church's Facebook album photos (Graph API: the "source" of each photo in
 * its "data" array) into links, then sends PHOTO_RETRIEVED. A failed fetch keeps the links it had
 * and sends nothing.
 */
public class PhotoService extends Service
{
	public static List links = new ArrayList();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The thread pool executor keeps this fetch from queuing behind other AsyncTasks on the
		// serial executor.
		new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			Variables.url("https://graph.facebook.com/YOUR_FACEBOOK_ALBUM_ID/photos"));
		return START_NOT_STICKY;
	}

	private class DoBackgroundTask extends AsyncTask<String, Void, List>
	{
		@Override
		protected List doInBackground(String... urls)
		{
			JSONObject album = FacebookService.readGraph(urls[0]);
			JSONArray photos = album == null ? null : album.optJSONArray("data");
			// No album or no "data" array returns null, so the old links stay and nothing is sent.
			if (photos == null)
			{
				return null;
			}
			List got = new ArrayList();
			for (int i = 0; i < photos.length(); i++)
			{
				JSONObject photo = photos.optJSONObject(i);
				// Photos without a "source" are skipped.
				if (photo != null && photo.optString("source").length() > 0)
				{
					got.add(photo.optString("source"));
				}
			}
			return got;
		}

		@Override
		protected void onPostExecute(List got)
		{
			if (got != null)
			{
				// The whole list is replaced on the main thread.
				links = got;
				sendBroadcast(new Intent("PHOTO_RETRIEVED"));
			}
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
