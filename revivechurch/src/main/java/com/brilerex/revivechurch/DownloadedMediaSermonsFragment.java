/*
 * Lists the sermons of one downloaded series, looked up in MainActivity.downloadSeriesBitmapArray
 * by MainActivity.chosenSeries, which must be set before this view is created. Each row points at
 * the local mp3 path that localFile derives from the sermon's date. A tap copies that sermon's
 * fields into MainActivity's chosen-sermon statics before the broadcast, so the receiver reads
 * them from there.
 */
package com.brilerex.revivechurch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloaded sermons of MainActivity.chosenSeries, as MediaArrayAdapter rows with the sermon
 * last opened highlighted. A tap chooses the sermon and sends SERMON_DETAILS.
 */
public class DownloadedMediaSermonsFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.downloaded_media_sermons_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((TextView) getView().findViewById(R.id.seriesName)).setText(MainActivity.chosenSeries);

		// The click handler reads this same list by position, so row i and sermons.get(i) stay in
		// step.
		final ArrayList<HashMap<String, String>> sermons = MainActivity.downloadSeriesBitmapArray.get(MainActivity.chosenSeries);
		MediaDetails[] rows = new MediaDetails[sermons.size()];
		// Stays -1, meaning no highlighted row, when the last opened sermon is not in this series.
		int selected = -1;
		for (int i = 0; i < rows.length; i++)
		{
			HashMap<String, String> sermon = sermons.get(i);
			rows[i] = new MediaDetails(R.drawable.audio_play_button_white, sermon.get("title"), sermon.get("speaker"),
				sermon.get("date"), "", localFile(sermon.get("date")));
			// A row is highlighted only when both its date and its title equal the last opened
			// sermon's.
			if (sermon.get("date").equals(MainActivity.chosenSermonDate) && sermon.get("title").equals(MainActivity.chosenSermonTitle))
			{
				selected = i;
			}
		}
		MediaArrayAdapter adapter = new MediaArrayAdapter(getActivity(), R.layout.media_row, rows);
		adapter.setSelectedPosition(selected);

		ListView list = (ListView) getView().findViewById(R.id.downloadedSermonsList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, String> sermon = sermons.get(position);
				MainActivity.chosenSermonTitle = sermon.get("title");
				MainActivity.chosenSermonVideo = sermon.get("video");
				MainActivity.chosenSermonNotes = sermon.get("notes");
				// The downloaded file is this sermon's audio; the same file loaded again resumes.
				String audio = localFile(sermon.get("date"));
				// Must be computed before chosenSermonAudio is overwritten, because it compares
				// the previous audio with the new one.
				MainActivity.sameSong = MainActivity.chosenSermonAudio.equals(audio);
				MainActivity.chosenSermonAudio = audio;
				MainActivity.chosenSermonDate = sermon.get("date");
				MainActivity.chosenSeriesDescription = sermon.get("description");
				MainActivity.chosenSermonSpeaker = sermon.get("speaker");

				Intent intent = new Intent();
				intent.setAction("SERMON_DETAILS");
				getActivity().sendBroadcast(intent);
			}
		});
	}

	/**
	 * Where AudioDownloadManager saved the sermon of this date.
	 */
	static String localFile(String date)
	{
		// Spaces become underscores, so a date "May 4" gives "May_4revive.mp3" in the public
		// Downloads directory; AudioDownloadManager writes to this same path, so both sides depend
		// on this one rule.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
			date.replace(" ", "_") + "revive.mp3").getAbsolutePath();
	}

	/**
	 * Clicks this layout's back button. Throws (NullPointerException) when this fragment is not
	 * showing, which MainActivity.onBackPressed counts as "not handled".
	 */
	public void backIntercepted()
	{
		getView().findViewById(R.id.backToSeriesButton).performClick();
	}
}
