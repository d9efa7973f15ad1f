package com.brilerex.revivechurch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class SermonNotesListFragment extends Fragment
{
	// Signatures only: filled by the issue "revivechurch: sermon notes, live sermon, and the photo with stickers"

	public static HashMap<String, String> notesMap = new HashMap<String, String>();
	public static boolean takingNote = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.sermon_notes_list_fragment, container, false);
	}

	public void gotTwitterFeed()
	{
	}

	public void clickedRow()
	{
	}

	public void emailNotes()
	{
	}

	public void saveNotesToFile()
	{
	}

	public void gotNotesPermission()
	{
	}

	public void backIntercepted()
	{
		takingNote = false;
	}
}
