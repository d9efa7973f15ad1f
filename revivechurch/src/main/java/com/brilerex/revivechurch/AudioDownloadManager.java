package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the chosen sermon's mp3 into the public Downloads folder as
 * "&lt;downloadingSermonDate with '_' for ' '&gt;revive.mp3", the name MediaSermonDetails and
 * MediaPlayerService look for. Progress (0-100) goes to downloadProgress with an UPDATE_DOWNLOAD
 * broadcast per step; once the file is in place DownloadSermonService saves the downloads index.
 */
public class AudioDownloadManager extends Service
{
	public static int downloadProgress = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Set before the task starts. Only onPostExecute clears it, whether the download succeeded
		// or failed.
		MainActivity.currentlyDownloadingSermon = true;
		downloadProgress = 0;
		// The thread pool means this download doesn't queue behind other AsyncTasks on the default
		// serial executor.
		new DownloadTask(MainActivity.downloadingSermonDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainActivity.chosenSermonAudio);
		return START_NOT_STICKY;
	}

	private class DownloadTask extends AsyncTask<String, Integer, Boolean>
	{
		/**
		 * Captured at start, so forget() removes the sermon this task began with, whatever
		 * MainActivity holds later.
		 */
		final String date;
		final File mp3;

		DownloadTask(String date)
		{
			this.date = date;
			mp3 = new File(DownloadedMediaSermonsFragment.localFile(date));
		}

		@Override
		protected Boolean doInBackground(String... audio)
		{
			// Written beside the mp3 and renamed when complete, so a partial file is never played.
			File part = new File(mp3.getPath() + ".part");
			try
			{
				mp3.getParentFile().mkdirs();
				HttpURLConnection connection = (HttpURLConnection) new URL(Variables.url(audio[0])).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// This is -1 when the server sends no length. Then no progress is published and
				// the size check below is skipped.
				long length = connection.getContentLength();
				long done = 0;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try
				{
					byte[] buffer = new byte[8192];
					for (int read; (read = in.read(buffer)) != -1; )
					{
						out.write(buffer, 0, read);
						done += read;
						if (length > 0)
						{
							// Scaled to 99 so that 100 comes only from onPostExecute. For example,
							// 5,000,000 of 10,000,000 bytes gives 49.
							publishProgress((int) (done * 99 / length));
						}
					}
				}
				finally
				{
					out.close();
					in.close();
				}
				// && binds tighter than ||, so the download fails if the body is short of a known
				// length or if the rename fails.
				if (length > 0 && done != length || !part.renameTo(mp3))
				{
					throw new IOException("Incomplete download");
				}
				return true;
			}
			catch (Exception e)
			{
				Log.v("Download", "Sermon download failed: " + e);
				part.delete();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			// Broadcasts only when the percentage changes, not on every 8 KB buffer.
			if (progress[0] != downloadProgress)
			{
				downloadProgress = progress[0];
				sendBroadcast(new Intent("UPDATE_DOWNLOAD"));
			}
		}

		@Override
		protected void onPostExecute(Boolean saved)
		{
			MainActivity.currentlyDownloadingSermon = false;
			if (saved)
			{
				startService(new Intent(AudioDownloadManager.this, DownloadSermonService.class));
			}
			else
			{
				// The details page then offers the download again instead of a delete.
				MainActivity.downloadingSermonDate = "";
				forget(date);
			}
			// Also 100 after a failure, so listeners see the download end either way.
			downloadProgress = 100;
			sendBroadcast(new Intent("UPDATE_DOWNLOAD"));
			stopSelf();
		}
	}

	/**
	 * Takes the failed sermon back out of the downloads index that MediaSermonDetails added it to.
	 */
	private static void forget(String date)
	{
		// Iterates over an array copy because keys are removed from the list inside the loop.
		for (String key : MainActivity.downloadSeriesKeys.toArray(new String[0]))
		{
			ArrayList<HashMap<String, String>> sermons = MainActivity.downloadSeriesBitmapArray.get(key);
			// Runs backwards so removing index i doesn't skip the entry after it.
			for (int i = sermons.size() - 1; i >= 0; i--)
			{
				if (sermons.get(i).get("date").equals(date))
				{
					sermons.remove(i);
				}
			}
			// An emptied series leaves both the map and the key list, which must stay in step.
			if (sermons.isEmpty())
			{
				MainActivity.downloadSeriesBitmapArray.remove(key);
				MainActivity.downloadSeriesKeys.remove(key);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
