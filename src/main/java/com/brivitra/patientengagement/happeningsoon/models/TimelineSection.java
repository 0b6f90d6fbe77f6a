package com.brivitra.patientengagement.happeningsoon.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

import java.util.ArrayList;

/**
 * A titled group of timeline events; isPast marks a group of events that have already
 * happened.
 */
public class TimelineSection<T extends ITimelineEvent> implements Parcelable {

    private ArrayList<T> events;
    private Boolean isPast;
    private String title;

    public TimelineSection(ArrayList<T> events, String title, Boolean isPast) {
        this.events = events;
        this.title = title;
        this.isPast = isPast;
    }

    public static final Creator<TimelineSection> CREATOR = new Creator<TimelineSection>() {
        @Override
        public TimelineSection createFromParcel(Parcel in) {
            return new TimelineSection(in);
        }

        @Override
        public TimelineSection[] newArray(int size) {
            return new TimelineSection[size];
        }
    };

    public ArrayList<T> getEvents() {
        return this.events;
    }
    public Boolean getIsPast() {
        return this.isPast;
    }
    public String getTitle() {
        return this.title;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: events, then title, then
     * the past flag.
     */
    private TimelineSection(Parcel in) {
        events = new ArrayList<>();
        in.readList(this.events, ITimelineEvent.class.getClassLoader());
        title = in.readString();
        // A null isPast cannot round-trip, because writeToParcel unboxes it and would throw.
        isPast = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every element must itself be parcelable, since writeList writes each event as a
        // Parcelable.
        dest.writeList(this.events);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.isPast ? 1 : 0));
    }
}
