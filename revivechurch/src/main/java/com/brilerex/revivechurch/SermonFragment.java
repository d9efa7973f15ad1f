package com.brilerex.revivechurch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The live sermon: its title and points (NewYouVersionService.notes), each with the note taken for
 * it in SermonNotesListFragment.notesMap; a tap on a point opens the note editor. The loading wheel
 * turns while the notes are being fetched; Refresh fetches them again.
 */
public class SermonFragment extends Fragment
{
	public static boolean takingNote = false;

	// The notes came, or their fetch ended without them
	private BroadcastReceiver gotSermon = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// All four actions end the fetch. The notes are redrawn from whatever
			// NewYouVersionService now holds.
			hideLoadingWheel();
			showSermon();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.sermon_fragment, container, false);
		view.findViewById(R.id.sermonRefresh).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getActivity().startService(new Intent(getActivity(), NewYouVersionService.class));
				refreshingAfterElapsedTime();
			}
		});
		view.findViewById(R.id.noteDone).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				backIntercepted();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A new view starts with the editor closed.
		takingNote = false;
		showSermon();
		// If a fetch is already running when the view is made, the wheel shows until its broadcast
		// arrives.
		if (NewYouVersionService.findingLink || SermonService.retrievingSermon)
		{
			refreshingAfterElapsedTime();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The receiver is registered in onResume and unregistered in onPause, so each registration
		// is undone once.
		IntentFilter filter = new IntentFilter("SERMON_NOTES_NEW_RETRIEVED");
		filter.addAction("SERMON_RETRIEVED");
		filter.addAction("NO_SERMON_TO_RETRIEVED");
		filter.addAction("FAILED_TO_RETRIEVE_SERMON");
		getActivity().registerReceiver(gotSermon, filter);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(gotSermon);
	}

	private void showSermon()
	{
		if (getView() == null)
		{
			return;
		}
		// The list is rebuilt from scratch each time.
		blankSermon();
		LinearLayout points = (LinearLayout) getView().findViewById(R.id.sermonPoints);
		TextView title = new TextView(getActivity());
		title.setText(NewYouVersionService.notesTitle);
		// The title is 4 larger than the points.
		title.setTextSize(SermonNotesListFragment.textSize() + 4);
		points.addView(title);
		for (final String point : NewYouVersionService.notes)
		{
			View row = SermonNotesListFragment.pointRow(getActivity(), point);
			row.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					takingNote = true;
					// The editor is keyed by the point's text, not its position.
					SermonNotesListFragment.openEditor(getView(), point);
				}
			});
			points.addView(row);
		}
	}

	// Closes the note editor, keeping the note
	public void backIntercepted()
	{
		// The note is saved before the redraw, so the row shows it.
		SermonNotesListFragment.saveEditor(getView());
		takingNote = false;
		showSermon();
	}

	public void blankSermon()
	{
		if (getView() != null)
		{
			((LinearLayout) getView().findViewById(R.id.sermonPoints)).removeAllViews();
		}
	}

	public void hideLoadingWheel()
	{
		if (getView() != null)
		{
			getView().findViewById(R.id.sermonLoadingWheel).setVisibility(View.GONE);
		}
	}

	// Shows the loading wheel until the notes come (or their fetch fails)
	public void refreshingAfterElapsedTime()
	{
		// This only shows the wheel; the caller starts the fetch.
		if (getView() != null)
		{
			getView().findViewById(R.id.sermonLoadingWheel).setVisibility(View.VISIBLE);
		}
	}
}
