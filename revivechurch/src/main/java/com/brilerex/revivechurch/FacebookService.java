package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the church's Facebook page feed (Graph API; the posts are its "data" array, each with
 * "from"."name" and, for a photo post, "picture") into jsonArrayFacebook, then sends
 * FACEBOOK_RETRIEVED. A failed fetch keeps the posts it had and sends nothing.
 */
public class FacebookService extends Service
{
	/**
	 * Starts empty, so the feed shows no rows before the first fetch.
	 */
	public static JSONArray jsonArrayFacebook = new JSONArray();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			Variables.url("https://graph.facebook.com/revivechurch/feed"));
		return START_NOT_STICKY;
	}

	/** The JSON object a Graph API address answers with, or null when it fails. */
	static JSONObject readGraph(String address)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			// Any status other than 200 is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.v("Facebook", "Refused: " + conn.getResponseCode() + " " + address);
				return null;
			}
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				// Line breaks are put back between lines. JSON ignores them between tokens.
				body.append(line).append('\n');
			}
			reader.close();
			// A body that isn't a JSON object throws here and ends in the catch as null.
			return new JSONObject(body.toString());
		}
		catch (Exception e)
		{
			Log.v("Facebook", "Failed: " + e);
			return null;
		}
	}

	private class DoBackgroundTask extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		protected JSONObject doInBackground(String... urls)
		{
			return readGraph(urls[0]);
		}

		@Override
		protected void onPostExecute(JSONObject feed)
		{
			// A reply without a "data" array counts as a failure: the old posts stay and nothing
			// is broadcast.
			if (feed != null && feed.optJSONArray("data") != null)
			{
				jsonArrayFacebook = feed.optJSONArray("data");
				sendBroadcast(new Intent("FACEBOOK_RETRIEVED"));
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
