/*
 * Runs one background pass over HashtagService's sticker addresses, downloading each image whose
 * flag is still "NO" and handing it to the UI thread, which stores it at the same index in
 * HashtagService.bitmaps. The task keeps the address list by reference but copies the flags, which
 * lets it drop results when HashtagService has swapped in a new list.
 */
package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the sticker images HashtagService lists and not yet loaded; each one replaces its
 * placeholder, is marked "YES" and announced with GOT_STICKER_IMAGE (int extra "index").
 */
public class HashtagImageService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		new DownloadStickersTask(HashtagService.images, HashtagService.loadedSticker).execute();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private class DownloadStickersTask extends AsyncTask<Void, Object, Void>
	{
		final List images;
		final List loaded;

		DownloadStickersTask(List images, List loaded)
		{
			this.images = images;
			// Copied so that flags changed during the pass don't alter which indices it visits.
			this.loaded = new ArrayList(loaded);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Bounded by both sizes so neither list is indexed past its end.
			for (int i = 0; i < images.size() && i < loaded.size(); i++)
			{
				if (loaded.get(i).equals("NO"))
				{
					try
					{
						InputStream in = new URL(Variables.url(images.get(i).toString())).openStream();
						Bitmap sticker = BitmapFactory.decodeStream(in);
						in.close();
						if (sticker != null)
						{
							// Undecodable or failed images are skipped and keep their "NO" flag
							// for a later pass.
							publishProgress(i, sticker);
						}
					}
					catch (Exception e)
					{
						Log.v("HashtagImageService", "Failed to get sticker " + i + ": " + e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... sticker)
		{
			int index = (Integer) sticker[0];
			// The stickers may have been reloaded in the meantime
			if (images == HashtagService.images)
			{
				HashtagService.bitmaps.set(index, sticker[1]);
				HashtagService.loadedSticker.set(index, "YES");
				sendBroadcast(new Intent("GOT_STICKER_IMAGE").putExtra("index", index));
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			stopSelf();
		}
	}
}
