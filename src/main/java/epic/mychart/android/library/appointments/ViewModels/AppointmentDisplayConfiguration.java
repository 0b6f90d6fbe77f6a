/*
 * Picks one of six display layouts for an appointment and gives each layout three fixed-order
 * lists: detail sections, get-ready items and while-you-wait items.
 * displayConfigurationForAppointment chooses the constant from the appointment's flags. The caller
 * then asks that constant for the list it needs. Every call builds and returns a new ArrayList, so
 * a caller may change a returned list without affecting later calls.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

public enum AppointmentDisplayConfiguration
{
    /**
     * Default layout and the fullest one. It alone has the VISIT_MODE, ECHECKIN_BANNER,
     * USER_INITIATED_ARRIVAL, WAIT_LIST_OFFER, VIDEO_VISIT_QUEUE_TIME and WHILE_YOU_WAIT sections,
     * and only its get-ready list has HARDWARE_TEST.
     */
    REGULAR
    {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections()
        {
            // The double-brace form creates an anonymous ArrayList subclass and fills it in its
            // instance initializer; a new list is built on every call.
            List<FutureDetailsSectionType> orderedSections = new ArrayList<FutureDetailsSectionType>()
            {{
                // The position in this list is the order in which sections are returned;
                // CANCELLED_INDICATOR comes before HEADER here and in COMPOSITE.
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.VISIT_MODE);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.ECHECKIN_BANNER);
                add(FutureDetailsSectionType.USER_INITIATED_ARRIVAL);
                add(FutureDetailsSectionType.WAIT_LIST_OFFER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.VIDEO_VISIT_QUEUE_TIME);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.WHILE_YOU_WAIT);
                add(FutureDetailsSectionType.GET_READY);
            }};
            return orderedSections;
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems()
        {
            List<GetReadyItemType> orderedItems = new ArrayList<GetReadyItemType>()
            {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.HARDWARE_TEST);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
            return orderedItems;
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems()
        {
            // The only non-empty while-you-wait list; every other layout returns an empty one.
            List<WhileYouWaitItemType> orderedItems = new ArrayList<WhileYouWaitItemType>()
            {{
                add(WhileYouWaitItemType.CUSTOM_FEATURES);
            }};
            return orderedItems;
        }
    },
    /**
     * Chosen for hospital visits. It is the only layout with the INPATIENT section. It has no
     * CANCELLED_INDICATOR or TIME_AND_WAIT_LIST section, and its get-ready list omits
     * HARDWARE_TEST and HELLO_PATIENT.
     */
    INPATIENT
    {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections()
        {
            List<FutureDetailsSectionType> orderedSections = new ArrayList<FutureDetailsSectionType>()
            {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.INPATIENT);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.CASES);
                add(FutureDetailsSectionType.GET_READY);
            }};
            return orderedSections;
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems()
        {
            List<GetReadyItemType> orderedItems = new ArrayList<GetReadyItemType>()
            {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
            return orderedItems;
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems()
        {
            // Empty, but still a new mutable list, so callers get an empty list rather than null.
            List<WhileYouWaitItemType> orderedItems = new ArrayList<WhileYouWaitItemType>()
            {{
            }};
            return orderedItems;
        }
    },

    /**
     * Chosen ahead of every other check whenever the appointment has component appointments. It
     * alone adds COMPONENT_APPOINTMENTS, and it ends its get-ready list with
     * COMPOSITE_INSTRUCTIONS where the others that list instructions use PATIENT_INSTRUCTIONS.
     */
    COMPOSITE
    {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections()
        {
            List<FutureDetailsSectionType> orderedSections = new ArrayList<FutureDetailsSectionType>()
            {{
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
                add(FutureDetailsSectionType.COMPONENT_APPOINTMENTS);
                add(FutureDetailsSectionType.GET_READY);
            }};
            return orderedSections;
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems()
        {
            List<GetReadyItemType> orderedItems = new ArrayList<GetReadyItemType>()
            {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.CONFIRMATION);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.VISIT_GUIDE);
                add(GetReadyItemType.HELLO_PATIENT);
                add(GetReadyItemType.COMPOSITE_INSTRUCTIONS);
            }};
            return orderedItems;
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems()
        {
            List<WhileYouWaitItemType> orderedItems = new ArrayList<WhileYouWaitItemType>()
            {{
            }};
            return orderedItems;
        }
    },

    /**
     * Upcoming emergency visit that is not in progress. It has five sections and no GET_READY
     * section, which goes with its empty get-ready list.
     */
    EMERGENCY
    {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections()
        {
            List<FutureDetailsSectionType> orderedSections = new ArrayList<FutureDetailsSectionType>()
            {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.JUST_SCHEDULED_BANNER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
            return orderedSections;
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems()
        {
            List<GetReadyItemType> orderedItems = new ArrayList<GetReadyItemType>()
            {{
            }};
            return orderedItems;
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems()
        {
            List<WhileYouWaitItemType> orderedItems = new ArrayList<WhileYouWaitItemType>()
            {{
            }};
            return orderedItems;
        }
    },

    /**
     * Emergency visit in progress. GET_READY sits before PROVIDER_DEPARTMENT here, unlike the
     * other layouts, and there is no TIME_AND_WAIT_LIST section.
     */
    INPROGRESSEMERGENCY
    {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections()
        {
            List<FutureDetailsSectionType> orderedSections = new ArrayList<FutureDetailsSectionType>()
            {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.BARCODE);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
            return orderedSections;
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems()
        {
            List<GetReadyItemType> orderedItems = new ArrayList<GetReadyItemType>()
            {{
                add(GetReadyItemType.ECHECKIN);
                // QUESTIONNAIRES comes before COPAY only in this layout; every other layout that
                // has both lists COPAY first.
                add(GetReadyItemType.QUESTIONNAIRES);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.VISIT_GUIDE);
            }};
            return orderedItems;
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems()
        {
            List<WhileYouWaitItemType> orderedItems = new ArrayList<WhileYouWaitItemType>()
            {{
            }};
            return orderedItems;
        }
    },

    /**
     * Chosen when hasEVisit is true and no earlier check matched. GET_READY is second, ahead of
     * CANCELLED_INDICATOR and TIME_AND_WAIT_LIST, and there is no BARCODE section.
     */
    EVISIT
    {
        @Override
        public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections()
        {
            List<FutureDetailsSectionType> orderedSections = new ArrayList<FutureDetailsSectionType>()
            {{
                add(FutureDetailsSectionType.HEADER);
                add(FutureDetailsSectionType.GET_READY);
                add(FutureDetailsSectionType.CANCELLED_INDICATOR);
                add(FutureDetailsSectionType.TIME_AND_WAIT_LIST);
                add(FutureDetailsSectionType.PROVIDER_DEPARTMENT);
            }};
            return orderedSections;
        }

        @Override
        public List<GetReadyItemType> getOrderedGetReadyItems()
        {
            List<GetReadyItemType> orderedItems = new ArrayList<GetReadyItemType>()
            {{
                add(GetReadyItemType.ECHECKIN);
                add(GetReadyItemType.COPAY);
                add(GetReadyItemType.CUSTOM_FEATURES);
                add(GetReadyItemType.PATIENT_INSTRUCTIONS);
            }};
            return orderedItems;
        }

        @Override
        public List<WhileYouWaitItemType> getOrderedWhileYouWaitItems()
        {
            List<WhileYouWaitItemType> orderedItems = new ArrayList<WhileYouWaitItemType>()
            {{
            }};
            return orderedItems;
        }
    };

    /**
     * The checks run in a fixed order, so the first flag that matches wins: component
     * appointments, then isUpcomingED (split by isInProgress), then isHospitalVisit, then
     * hasEVisit, else REGULAR. For example, a hospital visit that also has an eVisit gets
     * INPATIENT, and an upcoming emergency visit with component appointments gets COMPOSITE. A
     * null appointment throws NullPointerException at the first check.
     */
    public static AppointmentDisplayConfiguration displayConfigurationForAppointment(Appointment appointment)
    {
        if(appointment.hasComponentAppointments())
            return COMPOSITE;

        if(appointment.isUpcomingED()){
            // isInProgress is consulted only for upcoming emergency visits; for other appointments
            // it does not affect the result.
            if(appointment.isInProgress())
            {
                return INPROGRESSEMERGENCY;
            }
            else
            {
                return EMERGENCY;
            }
        }

        if(appointment.isHospitalVisit())
        {
            return INPATIENT;
        }
        if(appointment.hasEVisit())
        {
            return EVISIT;
        }
        return REGULAR;
    }

    /**
     * Every constant overrides all three methods, so a new constant must supply all three lists.
     */
    public abstract List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections();

    public abstract List<GetReadyItemType> getOrderedGetReadyItems();

    public abstract List<WhileYouWaitItemType> getOrderedWhileYouWaitItems();
}
