/*
 * Supplies the inpatient schedule to the timeline widget. It loads a three-day window of events
 * for the encounter, keeps them as timeline sections, decides which events can be opened, and
 * opens a matching details fragment on the host. Because the widget fragment stores it in its
 * arguments, it is Parcelable: it writes the encounter context and then the section list, and
 * reads them back in the same order. The events list is null until a load succeeds or a parcel
 * supplies it.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebServiceProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.AppointmentDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.MedAdminDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.TaskDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.fragments.UserEventDetailsFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InpatientTimelineDelegate implements ITimelineDelegate, Parcelable {

    private EncounterContext encounterContext;
    /**
     * Raw list of TimelineSection objects, replaced as a whole on each successful load and null
     * before that.
     */
    private ArrayList events;

    public InpatientTimelineDelegate(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one without the other
     * corrupts the restored object.
     */
    private InpatientTimelineDelegate(Parcel parcel) {
        encounterContext = parcel.readParcelable(EncounterContext.class.getClassLoader());

        events = new ArrayList();
        parcel.readTypedList(events, TimelineSection.CREATOR);
    }

    /**
     * Maps each event type to its details fragment. Appointments, surgeries and HOV appointments
     * share one fragment, and any other type throws. The adapter sets up clicks only after
     * canOpenEvent returns true.
     */
    private Fragment createPopupFragment(InpatientEvent event) {
        switch (event.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT:
                return AppointmentDetailsFragment.newInstance(encounterContext, event);
            case USER_EVENT:
                return UserEventDetailsFragment.newInstance(encounterContext, event);
            case NURSING_TASK:
                return TaskDetailsFragment.newInstance(encounterContext, event);
            case MEDICATION_ADMINISTRATION:
                return MedAdminDetailsFragment.newInstance(encounterContext, event);
            default:
                throw new IllegalStateException("Unable to create popup for schedule event with no type");
        }
    }

    @Override
    public Boolean canOpenEvent(ITimelineEvent event) {
        if (event == null) {
            return false;
        }

        // Any non-null event is taken to be an InpatientEvent, and the cast fails for anything
        // else.
        InpatientEvent scheduleEvent = (InpatientEvent) event;
        switch (scheduleEvent.getType()) {
            case APPOINTMENT:
            case SURGERY:
            case HOV_APPOINTMENT:
                return true;
            case USER_EVENT:
                return true;
            case NURSING_TASK:
                return true;
            case MEDICATION_ADMINISTRATION:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void bindEventToHost(ITimelineEvent event, IComponentHost host) {
        InpatientEvent scheduleEvent = (InpatientEvent) event;

        // A null event does nothing. Without a host, the fragment is still built but never shown.
        if (scheduleEvent != null) {
            Fragment fragment = createPopupFragment(scheduleEvent);
            if (host != null) {
                host.pushFragment(fragment, NavigationType.INFORMATION_POPOVER);
            }
        }
    }

    @Override
    public void loadEvents(final Runnable success, final Runnable failure, final Context context) {
        // The window runs from the start of the previous day to the start of the day after
        // tomorrow: for day D, it asks for D-1 at midnight up to D+2 at midnight.
        Date now = DateUtil.getStartOfDay(new Date());
        Calendar start = Calendar.getInstance();
        start.setTime(now);
        start.add(Calendar.DAY_OF_MONTH, -1);
        Date startDate = start.getTime();

        Calendar end = Calendar.getInstance();
        end.setTime(now);
        end.add(Calendar.DAY_OF_MONTH, 2);
        Date endDate = end.getTime();

        // Without an encounter, no request is made and neither callback runs, so the widget stays
        // on its loading indicator.
        if (encounterContext.getEncounter() != null) {
            String encounterId = encounterContext.getEncounter().getIdentifier();
            String contactId = encounterContext.getEncounter().getContactId();
            HappeningSoonWebServiceProvider.getService().getSchedule(encounterContext, encounterId, contactId, startDate, endDate).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientScheduleResponse>() {
                @Override
                public void onWebServiceComplete(GetInpatientScheduleResponse response) {
                    // A reply without a schedule counts as failure. A usable one is turned into
                    // sections with the given context before success runs, so getEvents already
                    // returns the new list inside that callback.
                    if (response != null && response.getSchedule() != null) {
                        events = response.getSchedule().buildSections(context);
                        success.run();
                    }
                    else {
                        failure.run();
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // Service errors take the same failure path as a reply without a schedule.
                    failure.run();
                }
            }).run();
        }
    }

    @Override
    public ArrayList getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(encounterContext, flags);
        dest.writeTypedList(events);
    }

    /**
     * Required by Parcelable, and rebuilds instances through the private parcel constructor.
     */
    public static final Creator<InpatientTimelineDelegate> CREATOR = new Creator<InpatientTimelineDelegate>() {
        @Override
        public InpatientTimelineDelegate createFromParcel(Parcel source) {
            return new InpatientTimelineDelegate(source);
        }

        @Override
        public InpatientTimelineDelegate[] newArray(int size) {
            return new InpatientTimelineDelegate[size];
        }
    };
}
