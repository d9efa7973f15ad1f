package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds this week's sermon notes in the Bible App: the first event link on the church's page is the
 * notes link, and the event page holds the sermon's title and its points. Sends
 * SERMON_NOTES_NEW_RETRIEVED, or CHOOSE_SERMON when the notes can't be read (MainActivity then
 * starts SermonService).
 */
public class NewYouVersionService extends Service
{
	public static boolean foundLink = false;
	public static boolean findingLink = false;
	public static String newYouVersionLinkToUse = "";

	// The notes shown by the notes list and the live sermon: the title and one entry per point
	// (SermonService fills them too)
	public static String notesTitle = "";
	public static ArrayList<String> notes = new ArrayList<String>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// SermonFragment reads findingLink to decide whether to show its loading wheel.
		foundLink = false;
		findingLink = true;
		new FindNotesTask().execute();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private class FindNotesTask extends AsyncTask<Void, Void, Boolean>
	{
		String link;
		String title = "";
		ArrayList<String> points = new ArrayList<String>();

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// Only the first event link on the organization page is used.
				Matcher event = Pattern.compile("https://www\\.bible\\.com/events/\\d+")
						.matcher(read("https://www.bible.com/organizations/revive-church"));
				if (!event.find())
				{
					return false;
				}
				link = event.group();
				String page = read(link);
				// The title comes from the first h1. Without one it stays "".
				Matcher heading = Pattern.compile("<h1[^>]*>(.*?)</h1>", Pattern.DOTALL).matcher(page);
				if (heading.find())
				{
					title = text(heading.group(1));
				}
				Matcher point = Pattern.compile("<p[^>]*>(.*?)</p>", Pattern.DOTALL).matcher(page);
				while (point.find())
				{
					// Paragraphs with no text once the HTML is stripped are skipped.
					if (text(point.group(1)).length() > 0)
					{
						points.add(text(point.group(1)));
					}
				}
				// A page with no points counts as a failure and leads to CHOOSE_SERMON, even
				// though the link was found.
				return points.size() > 0;
			}
			catch (IOException e)
			{
				Log.v("NewYouVersion", "Failed to get the notes: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean gotNotes)
		{
			findingLink = false;
			// The link is kept even when the notes fail, because SermonService uses it.
			if (link != null)
			{
				foundLink = true;
				newYouVersionLinkToUse = link;
			}
			if (gotNotes)
			{
				notesTitle = title;
				// The list is replaced, not changed in place.
				notes = points;
				sendBroadcast(new Intent("SERMON_NOTES_NEW_RETRIEVED"));
			}
			else
			{
				sendBroadcast(new Intent("CHOOSE_SERMON"));
			}
			stopSelf();
		}
	}

	static String text(String html)
	{
		return Html.fromHtml(html).toString().trim();
	}

	/** The body of a GET of address (through Variables.url); FileNotFoundException when it isn't there. */
	static String read(String address) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(Variables.url(address)).openConnection();
		// Connect and read each time out after 5 seconds.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			body.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the server names.
		return body.toString("UTF-8");
	}
}
