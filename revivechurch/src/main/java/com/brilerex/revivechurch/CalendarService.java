package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarService extends Service
{
	// Signatures only: filled by the issue "revivechurch: events calendar, giving, small groups, info actions, reconnect and refresh"

	public static ArrayList<HashMap<String, String>> calendarArray = new ArrayList<HashMap<String, String>>();
	public static boolean gotCalendar = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
