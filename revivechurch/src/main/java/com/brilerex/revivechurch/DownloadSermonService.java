package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadSermonService extends Service
{
	// Signatures only: filled by the issue "revivechurch: sermons, audio player, downloads and share"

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
