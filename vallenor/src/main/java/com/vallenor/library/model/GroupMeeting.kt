package com.vallenor.library.model

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class GroupMeeting(
        val day: String, //mon,tue,wed,...
        val time: String, //HH:mm 24hrs format
        val frequency: String //not_specified, weekly, monthly, biWeekly
) {

    companion object {
        val weekDays = mapOf(
                "mon" to R.string.peoplegroups_details_meeting_day_mon,
                "tue" to R.string.peoplegroups_details_meeting_day_tue,
                "wed" to R.string.peoplegroups_details_meeting_day_wed,
                "thu" to R.string.peoplegroups_details_meeting_day_thu,
                "fri" to R.string.peoplegroups_details_meeting_day_fri,
                "sat" to R.string.peoplegroups_details_meeting_day_sat,
                "sun" to R.string.peoplegroups_details_meeting_day_sun)
        val frequency = mapOf(
                "not_specified" to R.string.peoplegroups_details_meeting_frequency_notspecified,
                "weekly" to R.string.peoplegroups_details_meeting_frequency_weekly,
                "biWeekly" to R.string.peoplegroups_details_meeting_frequency_biWeekly,
                "monthly" to R.string.peoplegroups_details_meeting_frequency_monthly)

        val parser: SimpleDateFormat get() = SimpleDateFormat("HH:mm", Locale.getDefault())
    }


    /**
     * Parsed once per instance with a new "HH:mm" parser (a shared one mixes up the times of
     * threads that use it at once); an empty or malformed time
     * yields null.
     */
    val timeAsDate: Date? = parser.parse(time, ParsePosition(0))

    override fun toString(): String {
        val context = LibApplication.getInstance()
        val df = android.text.format.DateFormat.getTimeFormat(context)
        // Unknown day codes fall back to the raw string instead of failing.
        val day = weekDays[day]?.let { context.getString(it) } ?: day
        // Formatted in the device's 12/24-hour preference; a time that did not parse is left out.
        val time = timeAsDate?.let { df.format(it) }
        // Qualified with Companion because the local val shadows the map name.
        val frequency = Companion.frequency[frequency]?.let { context.getString(it) } ?: frequency
        return if (time == null) "$day - $frequency" else "$day, $time - $frequency"
    }
}
