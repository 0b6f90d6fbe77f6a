/*
 * Lists the sections of the appointment list in declaration order and ties each section to the
 * view-model class that supplies it. orderedSections and index both take position from declaration
 * order. Moving a constant therefore changes the index of every section after it.
 */
package epic.mychart.android.library.appointments.ViewModels;

import java.util.Arrays;
import java.util.List;

public enum AppointmentListSectionType {
    JUST_SCHEDULED_BANNER()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return JustScheduledViewModel.class;
        }
    },
    PVG()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return VisitGuideViewModel3.class;
        }
    },
    APPOINTMENT_REQUESTS()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return AppointmentRequestsViewModel.class;
        }
    },
    OFFERS()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return WaitListOffersViewModel.class;
        }
    },
    INPROGRESS()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return InProgressAppointmentsViewModel.class;
        }
    },
    UPCOMING()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return UpcomingAppointmentsViewModel.class;
        }
    },
    FUTURE()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return FutureAppointmentsViewModel.class;
        }
    },
    PAST()
    {
        @Override
        public Class<? extends AppointmentListViewModelBase> getViewModelClass()
        {
            return PastAppointmentsViewModel.class;
        }
    };

    /**
     * Built from values(), so the list follows declaration order. Arrays.asList gives a fixed-size
     * list, and add or remove on it throw UnsupportedOperationException.
     */
    public static List<AppointmentListSectionType> orderedSections()
    {
        return Arrays.asList(values());
    }

    public abstract Class<? extends AppointmentListViewModelBase> getViewModelClass();

    /**
     * Position of this constant in orderedSections, which equals its ordinal; for example
     * JUST_SCHEDULED_BANNER is 0 and PAST is 7.
     */
    public final int index()
    {
        return orderedSections().indexOf(AppointmentListSectionType.this);
    }
}
