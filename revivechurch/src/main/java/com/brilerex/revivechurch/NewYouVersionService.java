package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NewYouVersionService extends Service
{
	// Signatures only: filled by the issue "revivechurch: sermon notes, live sermon, and the photo with stickers"

	public static boolean foundLink = false;
	public static boolean findingLink = false;
	public static String newYouVersionLinkToUse = "";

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
