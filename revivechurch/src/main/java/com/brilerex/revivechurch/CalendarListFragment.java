package com.brilerex.revivechurch;

import android.widget.RelativeLayout;

/**
 * The Events screen: CalendarFragment's rows (layout calendar_fragment), redrawn when
 * CalendarService sends CALENDAR_RETRIEVED.
 */
public class CalendarListFragment extends CalendarFragment
{
	/**
	 * Rebuilds the rows from CalendarService.calendarArray while this screen shows. A screen shown
	 * later builds them in onActivityCreated.
	 */
	public void gotTwitterFeed()
	{
		// A broadcast can call this while the screen has no view.
		if (getView() == null)
		{
			return;
		}
		((RelativeLayout) getView().findViewById(R.id.addToScrollActualMedia)).removeAllViews();
		// Runs only after the old rows are removed from addToScrollActualMedia.
		refreshCalendar();
	}
}
