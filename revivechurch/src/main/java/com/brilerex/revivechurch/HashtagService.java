package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class HashtagService extends Service
{
	// Signatures only: filled by the issue "revivechurch: sermon notes, live sermon, and the photo with stickers"

	public static List names = new ArrayList();
	public static List bitmaps = new ArrayList();
	public static List hashtags = new ArrayList();
	public static List loadedSticker = new ArrayList();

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
