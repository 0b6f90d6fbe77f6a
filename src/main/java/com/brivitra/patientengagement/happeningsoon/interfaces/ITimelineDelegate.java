package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;

import java.util.ArrayList;

/**
 * Interface for the Happening Soon delegate which provided the data.
 */
public interface ITimelineDelegate extends Parcelable {
    Boolean canOpenEvent(ITimelineEvent event);
    void bindEventToHost(ITimelineEvent event, IComponentHost host);
    /**
     * Loads the events and runs onSuccess once they are ready, onFailure otherwise; the context is
     * used to build the sections.
     */
    void loadEvents(Runnable onSuccess, Runnable onFailure, Context context);
    ArrayList<TimelineSection> getEvents();
}
