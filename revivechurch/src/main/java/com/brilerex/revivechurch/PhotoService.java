package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class PhotoService extends Service
{
	// Signatures only: filled by the issue "revivechurch: Twitter, Facebook, photos and Vimeo sections"

	public static List links = new ArrayList();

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
