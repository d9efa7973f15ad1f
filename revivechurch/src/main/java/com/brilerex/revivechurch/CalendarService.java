package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads the church calendar, a Google Sheets "list" feed with one entry per event (gsx:title,
 * gsx:start, gsx:end as "M/d/yyyy H:mm:ss", gsx:details, and optional gsx:extra with
 * gsx:extraname), into calendarArray in the keys CalendarFragment reads. Then sets gotCalendar and
 * sends CALENDAR_RETRIEVED. A failed download keeps the events loaded before.
 */
public class CalendarService extends Service
{
	/**
	 * Replaced as a whole in onPostExecute on the main thread.
	 */
	public static ArrayList<HashMap<String, String>> calendarArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Stays true after the first successful load, so later failed loads still rebroadcast the old
	 * events.
	 */
	public static boolean gotCalendar = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
			Variables.url("https://spreadsheets.google.com/feeds/list/YOUR_CALENDAR_SPREADSHEET_ID/default/public/full"));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private class DoBackgroundTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>
	{
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... urls)
		{
			ArrayList<HashMap<String, String>> events = new ArrayList<HashMap<String, String>>();
			try
			{
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Allows 5 s to connect and 5 s per read. A slow server fails into the catch,
				// which keeps the old events.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// With namespaces off, getName returns the prefixed tag, such as "gsx:title",
				// which the "gsx:" test below relies on.
				factory.setNamespaceAware(false);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(urlConnection.getInputStream(), "UTF-8");

				HashMap<String, String> cells = null;
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next())
				{
					// Each entry starts a fresh cell map. gsx tags outside an entry find cells
					// null and are skipped.
					if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("entry"))
					{
						cells = new HashMap<String, String>();
					}
					else if (eventType == XmlPullParser.START_TAG && cells != null && xpp.getName().startsWith("gsx:"))
					{
						// "gsx:start" is stored as "start". nextText reads the element's text and
						// moves on to its end tag.
						cells.put(xpp.getName().substring(4), xpp.nextText().trim());
					}
					else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("entry"))
					{
						HashMap<String, String> event = toEvent(cells);
						if (event != null)
						{
							events.add(event);
						}
						// Reset so tags between entries can't land in the previous event.
						cells = null;
					}
				}
			}
			catch (Exception e)
			{
				Log.v("Failed", "Failed to get Calendar: " + e);
				// Returning null rather than an empty list tells onPostExecute to keep the old
				// events.
				return null;
			}
			return events;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> events)
		{
			if (events != null)
			{
				calendarArray = events;
				gotCalendar = true;
			}
			// Also after a failure, so a calendar blanked for the refresh shows its events again.
			if (gotCalendar)
			{
				sendBroadcast(new Intent("CALENDAR_RETRIEVED"));
			}
			stopSelf();
		}
	}

	/**
	 * One row of CalendarFragment, or null when the entry has no title or its times don't parse.
	 * start and endForCal use the default locale, as CalendarFragment parses them with it.
	 */
	private static HashMap<String, String> toEvent(HashMap<String, String> cells)
	{
		// Sheet times are read in the US locale whatever the device language. A missing start or
		// end cell throws, and the entry is dropped.
		SimpleDateFormat sheet = new SimpleDateFormat("M/d/yyyy H:mm:ss", Locale.US);
		// Uses the device locale, producing for example "Sun, Mar 05, 2017 14:30", in the form
		// CalendarFragment parses.
		SimpleDateFormat forCal = new SimpleDateFormat("EEE, MMM dd, yyyy HH:mm");
		String title = cells.get("title");
		Date start, end;
		try
		{
			start = sheet.parse(cells.get("start"));
			end = sheet.parse(cells.get("end"));
		}
		catch (Exception e)
		{
			return null;
		}
		if (title == null || title.length() == 0)
		{
			return null;
		}
		HashMap<String, String> event = new HashMap<String, String>();
		event.put("title", title);
		event.put("details", cells.containsKey("details") ? cells.get("details") : "");
		// Display fields use the US locale. For example, a start of 14:30:00 gives Time "2:30 PM".
		event.put("DayOfWeek", new SimpleDateFormat("EEE", Locale.US).format(start));
		event.put("month", new SimpleDateFormat("MMM", Locale.US).format(start));
		event.put("day", new SimpleDateFormat("d", Locale.US).format(start));
		event.put("Time", new SimpleDateFormat("h:mm a", Locale.US).format(start));
		event.put("end", new SimpleDateFormat("h:mm a", Locale.US).format(end));
		event.put("start", forCal.format(start));
		event.put("endForCal", forCal.format(end));
		String extra = cells.get("extra");
		String extraName = cells.get("extraname");
		// Needs both the extra and its name; one without the other is left out.
		if (extra != null && extra.length() > 0 && extraName != null && extraName.length() > 0)
		{
			event.put("extra", extra);
			event.put("extraName", extraName);
		}
		return event;
	}
}
