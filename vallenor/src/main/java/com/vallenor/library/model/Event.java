/*
 * Holds one feed event's schedule and place on top of the inherited entry fields, and carries it
 * across a Parcel. The Parcel constructor and writeToParcel must stay in step: both handle the
 * parent's fields first, then the two dates, the display text, the three flags as single bytes,
 * and the two strings. Dates go through readDate and writeDate, which write a null date as
 * Long.MIN_VALUE. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.vallenor.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * An event of the church's events feed: a feed entry with a start, an end and a place.
 */
public class Event extends RecentEntry {

    private Date start;
    private Date end;
    private String displayDate;
    private boolean allDay;
    private boolean multiDay;
    private boolean homeLocation;
    private String registrationUrl;
    private String address;

    public Event(Church church) {
        super(church);
    }

    /**
     * super(parcel) must consume the parent's fields first. Reading any field here out of the
     * written order would shift every later value into the wrong field.
     */
    protected Event(Parcel parcel) {
        super(parcel);
        start = readDate(parcel);
        end = readDate(parcel);
        displayDate = parcel.readString();
        // Each flag is one byte, and any nonzero byte reads as true.
        allDay = parcel.readByte() != 0;
        multiDay = parcel.readByte() != 0;
        homeLocation = parcel.readByte() != 0;
        registrationUrl = parcel.readString();
        address = parcel.readString();
    }

    @Override
    public String getAreaType() {
        // Every Event reports the fixed area type "event", whatever its data.
        return "event";
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * The feed's own short text for the date, when it gives one.
     */
    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean isMultiDay() {
        return multiDay;
    }

    public void setMultiDay(boolean multiDay) {
        this.multiDay = multiDay;
    }

    /**
     * True when the event takes place at the church itself.
     */
    public boolean isHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(boolean homeLocation) {
        this.homeLocation = homeLocation;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The fields follow the parent's, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeDate(dest, start);
        writeDate(dest, end);
        dest.writeString(displayDate);
        dest.writeByte((byte) (allDay ? 1 : 0));
        dest.writeByte((byte) (multiDay ? 1 : 0));
        dest.writeByte((byte) (homeLocation ? 1 : 0));
        dest.writeString(registrationUrl);
        dest.writeString(address);
    }

    /**
     * Only the Long.MIN_VALUE sentinel gives null. Any other value, 0 included, becomes a Date
     * that many milliseconds after the epoch.
     */
    private static Date readDate(Parcel parcel) {
        long time = parcel.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    /**
     * A null date is written as Long.MIN_VALUE, which readDate turns back into null.
     */
    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date != null ? date.getTime() : Long.MIN_VALUE);
    }

    /**
     * Android looks up this public static field to unparcel Events. newArray returns an array of
     * the given size with every slot null.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel parcel) {
            return new Event(parcel);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
