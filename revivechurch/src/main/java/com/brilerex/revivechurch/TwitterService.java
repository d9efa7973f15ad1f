/*
 * Fetches the timeline once per start command on a pool thread, signing the request with OAuth,
 * parsing the JSON array into one map per tweet and, only on success, replacing the static list
 * and broadcasting. onStartCommand hands the address to DoBackgroundTask. doInBackground returns
 * null for every refusal or exception, so onPostExecute, back on the main thread, decides between
 * publishing and leaving tweets alone, and then stops the service in both cases.
 */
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the church's Twitter timeline, signed with the app's consumer key and the user's access
 * token (MainActivity.twitterKey/Secret and twitterUserKey/Secret), into tweets (maps with "name",
 * "screenName", "date" and "text"), then sends TWITTER_RETRIEVED. A refused or failed fetch keeps
 * the tweets it had and sends nothing.
 */
public class TwitterService extends Service
{
	/**
	 * Reassigned to a fresh list on each success and never edited in place here, so a copy taken
	 * earlier (SocialFragment copies it into its adapter) is not changed underneath its holder.
	 */
	public static ArrayList<HashMap<String, String>> tweets = new ArrayList<HashMap<String, String>>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Variables.url lets the tests send this address to a local server; THREAD_POOL_EXECUTOR
		// lets the fetch run beside other AsyncTasks instead of queuing behind them on the default
		// serial executor.
		new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			Variables.url("https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=revivechurch&count=20"));
		// Not sticky: if the process dies mid-fetch the system does not restart the service, and
		// the next start fetches again.
		return START_NOT_STICKY;
	}

	private class DoBackgroundTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>
	{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... urls)
		{
			try
			{
				OAuthConsumer consumer = new DefaultOAuthConsumer(MainActivity.twitterKey, MainActivity.twitterSecret);
				// The token must be set before sign(conn), and signing must come before the
				// response code is read, because that read sends the request and headers cannot be
				// added afterwards.
				consumer.setTokenWithSecret(MainActivity.twitterUserKey, MainActivity.twitterUserSecret);
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				consumer.sign(conn);
				// Any status but 200, such as a rejected token, returns null, so onPostExecute
				// keeps the tweets already shown.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					Log.v("Twitter", "Timeline refused: " + conn.getResponseCode());
					return null;
				}
				StringBuilder body = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					body.append(line).append('\n');
				}
				reader.close();

				// One missing field or unparsable date anywhere in the array throws and drops the
				// whole batch, not just that tweet.
				JSONArray timeline = new JSONArray(body.toString());
				// Locale.US makes the English day and month names parse and print the same on any
				// device locale; rows show only a three-letter month and a two-digit day.
				SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
				SimpleDateFormat shownDate = new SimpleDateFormat("MMM dd", Locale.US);
				ArrayList<HashMap<String, String>> got = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < timeline.length(); i++)
				{
					JSONObject tweet = timeline.getJSONObject(i);
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("name", tweet.getJSONObject("user").getString("name"));
					// The "@" is added here, so TwitterArrayAdapter shows "name  @handle" with two
					// spaces between them.
					row.put("screenName", "@" + tweet.getJSONObject("user").getString("screen_name"));
					row.put("date", shownDate.format(twitterDate.parse(tweet.getString("created_at"))));
					row.put("text", tweet.getString("text"));
					got.add(row);
				}
				return got;
			}
			catch (Exception e)
			{
				Log.v("Twitter", "Timeline failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> got)
		{
			// Runs on the main thread, so the list swap and the broadcast reach receivers in that
			// order.
			if (got != null)
			{
				tweets = got;
				sendBroadcast(new Intent("TWITTER_RETRIEVED"));
			}
			stopSelf();
		}
	}

	/**
	 * The service is only ever started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
