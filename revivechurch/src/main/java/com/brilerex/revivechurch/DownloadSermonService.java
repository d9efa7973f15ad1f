package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Saves the downloads index (MainActivity.downloadSeriesBitmapArray and downloadSeriesKeys) as
 * JSON into prefs "painesvillePrefs", where MainActivity.onCreate reads it back with the same Gson
 * settings. Started whenever the index changes.
 */
public class DownloadSermonService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// These options must match the reader in MainActivity.onCreate, or the saved index won't
		// read back.
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
		SharedPreferences.Editor editor = getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
		editor.putString("downloadSeriesBitmapArray", gson.toJson(MainActivity.downloadSeriesBitmapArray));
		editor.putString("downloadSeriesKeys", gson.toJson(MainActivity.downloadSeriesKeys));
		// commit writes synchronously, so the index is stored before the service stops.
		editor.commit();
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
