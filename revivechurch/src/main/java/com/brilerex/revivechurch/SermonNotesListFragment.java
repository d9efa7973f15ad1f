package com.brilerex.revivechurch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * This week's sermon notes (NewYouVersionService.notes), one row per point with the note taken for
 * it, in a text size that follows MainActivity.zoomLevel. A row tap opens the note editor. The notes
 * are kept in notesMap (point to note), which MainActivity reads from prefs "mosaicCincyNotes" in
 * onCreate when it is empty, and saves there.
 */
public class SermonNotesListFragment extends Fragment
{
	/**
	 * Notes are keyed by the point's text. Points with identical text share one note, and a point
	 * whose wording changes loses its note.
	 */
	public static HashMap<String, String> notesMap = new HashMap<String, String>();
	public static boolean takingNote = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.sermon_notes_list_fragment, container, false);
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
		takingNote = false;
		gotTwitterFeed();
	}

	// Redraws the notes, at the current zoom
	public void gotTwitterFeed()
	{
		if (getView() == null)
		{
			return;
		}
		LinearLayout list = (LinearLayout) getView().findViewById(R.id.notesList);
		// Child 0 is the title view from the layout and is kept. The list must hold at least that
		// child.
		list.removeViews(1, list.getChildCount() - 1);
		TextView title = (TextView) list.getChildAt(0);
		title.setText(NewYouVersionService.notesTitle);
		title.setTextSize(textSize() + 4);
		for (int i = 0; i < NewYouVersionService.notes.size(); i++)
		{
			final int cell = i;
			View row = pointRow(getActivity(), NewYouVersionService.notes.get(i));
			row.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The cell index and view are left for MainActivity, which answers
					// CLICKED_SERMON_ROW. clickedRow then reads the point at that index.
					MainActivity.selectedSermonNotesCell = cell;
					MainActivity.selectedNotesView = v;
					getActivity().sendBroadcast(new Intent("CLICKED_SERMON_ROW"));
				}
			});
			list.addView(row);
		}
	}

	public void clickedRow()
	{
		takingNote = true;
		openEditor(getView(), NewYouVersionService.notes.get(MainActivity.selectedSermonNotesCell));
	}

	public void emailNotes()
	{
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_SUBJECT, "Sermon Notes: " + NewYouVersionService.notesTitle);
		email.putExtra(Intent.EXTRA_TEXT, notesText());
		startActivity(Intent.createChooser(email, "Email your notes"));
	}

	// Saving needs the storage permission: without it MainActivity asks (request code 2) and the
	// grant comes back to gotNotesPermission
	public void saveNotesToFile()
	{
		// Runtime permission applies only from API 23; earlier versions grant it at install.
		if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(),
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			getActivity().sendBroadcast(new Intent("NOTES_PERMISSION"));
		}
		else
		{
			gotNotesPermission();
		}
	}

	// Writes the notes to Download/Sermon Notes <title>.txt
	public void gotNotesPermission()
	{
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		folder.mkdirs();
		// Only letters, digits and spaces of the title are kept. "Faith: Part 2!" gives "Sermon
		// Notes Faith Part 2.txt". The same title overwrites the earlier file.
		File file = new File(folder, "Sermon Notes " + NewYouVersionService.notesTitle.replaceAll("[^A-Za-z0-9 ]", "") + ".txt");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			out.write(notesText().getBytes("UTF-8"));
			out.close();
			Toast.makeText(getActivity(), "Notes saved to " + file.getPath(), Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			Toast.makeText(getActivity(), "The notes could not be saved", Toast.LENGTH_LONG).show();
		}
	}

	// Closes the note editor, keeping the note
	public void backIntercepted()
	{
		saveEditor(getView());
		takingNote = false;
		gotTwitterFeed();
	}

	// The title, then each point with its note
	static String notesText()
	{
		// Format: title, blank line, then per point its text, a "Notes: " line if it has a note,
		// and a blank line.
		StringBuilder text = new StringBuilder(NewYouVersionService.notesTitle).append("\n\n");
		for (String point : NewYouVersionService.notes)
		{
			text.append(point).append('\n');
			if (notesMap.containsKey(point))
			{
				text.append("Notes: ").append(notesMap.get(point)).append('\n');
			}
			text.append('\n');
		}
		return text.toString();
	}

	static float textSize()
	{
		// zoomLevel must parse as an integer. Zoom 0 gives 16, 2 gives 20, -1 gives 14, and -4 or
		// below gives the floor of 8.
		return Math.max(8, 16 + 2 * Integer.parseInt(MainActivity.zoomLevel));
	}

	// A row with the point and, below it, the note taken for it
	static View pointRow(Context context, String point)
	{
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		// This padding is in pixels, not dp.
		row.setPadding(0, 12, 0, 12);
		row.setClickable(true);
		TextView pointView = new TextView(context);
		pointView.setText(point);
		pointView.setTextColor(Color.parseColor("#212121"));
		pointView.setTextSize(textSize());
		row.addView(pointView);
		if (notesMap.containsKey(point))
		{
			TextView noteView = new TextView(context);
			noteView.setText(notesMap.get(point));
			noteView.setTextColor(Color.parseColor("#0D47A1"));
			noteView.setTypeface(null, Typeface.ITALIC);
			// The note is 2 smaller than its point.
			noteView.setTextSize(textSize() - 2);
			row.addView(noteView);
		}
		return row;
	}

	static void openEditor(View screen, String point)
	{
		((TextView) screen.findViewById(R.id.notePoint)).setText(point);
		((EditText) screen.findViewById(R.id.noteText)).setText(notesMap.containsKey(point) ? notesMap.get(point) : "");
		screen.findViewById(R.id.noteEditor).setVisibility(View.VISIBLE);
	}

	// An empty note removes the point's note
	static void saveEditor(View screen)
	{
		// The point is read back from the editor's label, so this relies on openEditor having set
		// it on the same screen.
		String point = ((TextView) screen.findViewById(R.id.notePoint)).getText().toString();
		// The note is trimmed, so a note of only spaces removes the point's note.
		String note = ((EditText) screen.findViewById(R.id.noteText)).getText().toString().trim();
		if (note.length() > 0)
		{
			notesMap.put(point, note);
		}
		else
		{
			notesMap.remove(point);
		}
		screen.findViewById(R.id.noteEditor).setVisibility(View.GONE);
	}
}
