package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioDownloadManager extends Service
{
	// Signatures only: filled by the issue "revivechurch: sermons, audio player, downloads and share"

	public static int downloadProgress = 0;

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
