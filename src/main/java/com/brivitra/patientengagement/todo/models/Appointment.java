/*
 * Holds one scheduled visit, read from JSON through Gson field names and passed between Android
 * components as a Parcelable. An appointment may be a panel holding component appointments. For a
 * panel, check-in status, active CSN and display name come from the components, and the first
 * provider falls back to them. Arrival date and time zone are worked out on first access and kept
 * in instance fields, so later changes to their sources are not seen. The Parcel constructor and
 * writeToParcel must handle fields in the same order, including the nested component list.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class Appointment implements Matchable, Parcelable {

    /**
     * Android finds this static field by name to rebuild instances from a Parcel. It is also the
     * creator used at 140 to rebuild nested component appointments.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    @com.google.gson.annotations.SerializedName("CSN")
    private String _csn;
    @com.google.gson.annotations.SerializedName("VisitType")
    private VisitType _visitType = new VisitType();
    @com.google.gson.annotations.SerializedName("Providers")
    private final ArrayList<Provider> _providers = new ArrayList<>(1);
    @com.google.gson.annotations.SerializedName("orgInfo")
    private OrganizationInfo _orgInfo = new OrganizationInfo();
    @com.google.gson.annotations.SerializedName("PrimaryDepartment")
    private AppointmentDepartment _department = new AppointmentDepartment();
    @com.google.gson.annotations.SerializedName("SurgeryTimeOfDay")
    private String _surgeryTimeOfDay;
    @com.google.gson.annotations.SerializedName("IsSurgery")
    private boolean _surgery;
    @com.google.gson.annotations.SerializedName("IsTelemedicine")
    private boolean _telemedicine;
    @com.google.gson.annotations.SerializedName("IsTimeTBD")
    private boolean _timeTbd;
    @com.google.gson.annotations.SerializedName("IsOnDemand")
    private boolean _onDemandVideoVisit;
    @com.google.gson.annotations.SerializedName("AreAdditionalStepsRequired")
    private boolean _additionalStepsRequired;
    @com.google.gson.annotations.SerializedName("DateTime")
    private Date _date;

    /**
     * Holds the parsed form of _arrivalDateIso, filled on demand by getArrivalDate or set directly
     * through setArrivalDate.
     */
    private Date arrivalDate;

    @com.google.gson.annotations.SerializedName("ShowOnlyArrivalTime")
    private boolean _showOnlyArrivalTime;
    @com.google.gson.annotations.SerializedName("ArrivalDateTime")
    private String _arrivalDateIso;
    @com.google.gson.annotations.SerializedName("ECheckInStatus")
    private int _eCheckInStatus;
    @com.google.gson.annotations.SerializedName("BarcodeKey")
    private String _barcodeKey;
    @com.google.gson.annotations.SerializedName("EVisit")
    private EVisit _eVisit;

    @com.google.gson.annotations.SerializedName("PrimaryProvider")
    private Provider _primaryProvider;

    @com.google.gson.annotations.SerializedName("ComponentAppointments")
    private ArrayList<Appointment> _componentAppointments = new ArrayList<>();

    private TimeZoneInfo timeZoneInfo = ToDoUtils.getDefaultTimeZoneInfo();
    /**
     * Set by the first getTimeZone call and never cleared, so a setTimeZoneInfo call after that
     * point no longer changes what getTimeZone returns.
     */
    private TimeZone cachedTimeZone;
    /**
     * Gson skips transient fields and the parcel code never writes this one; only
     * getComponentAppointments fills it.
     */
    private transient Appointment parentAppointment;


    /**
     * Reads must follow the exact order of writeToParcel: one read out of place shifts every value
     * after it.
     */
    public Appointment(Parcel in) {
        _csn = in.readString();
        _surgeryTimeOfDay = in.readString();
        // The six slots mirror the order of the boolean array written at 407.
        boolean[] bools = new boolean[6];
        in.readBooleanArray(bools);
        _surgery = bools[0];
        _telemedicine = bools[1];
        _timeTbd = bools[2];
        _onDemandVideoVisit = bools[3];
        _additionalStepsRequired = bools[4];
        _showOnlyArrivalTime = bools[5];
        long[] dateVals = new long[2];
        in.readLongArray(dateVals);
        // writeToParcel stores -1 for a missing date, and the greater-than-zero test turns that
        // back into null. For example, a null arrival date is written as -1 and read back as null.
        _date = dateVals[0] > 0 ? new Date(dateVals[0]) : null;
        arrivalDate = dateVals[1] > 0 ? new Date(dateVals[1]) : null;
        _arrivalDateIso = in.readString();
        _eCheckInStatus = in.readInt();
        _barcodeKey = in.readString();
        _eVisit = in.readParcelable(EVisit.class.getClassLoader());

        _primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        // visit type and department follow the primary provider
        _visitType = in.readParcelable(VisitType.class.getClassLoader());
        _department = in.readParcelable(AppointmentDepartment.class.getClassLoader());
        // readTypedList adds to the list that already exists in the final field, which starts
        // empty here.
        in.readTypedList(_providers, Provider.CREATOR);
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());

        // A fresh list is built so the result holds only the components read from this parcel.
        _componentAppointments = new ArrayList<>();
        in.readTypedList(_componentAppointments, Appointment.CREATOR);
    }

    /**
     * Sorts a copy, earliest date first, so the stored component order stays unchanged for callers
     * of getComponentAppointments.
     */
    private ArrayList sortedComponentAppointments() {
        ArrayList<Appointment> sorted = new ArrayList<Appointment>(_componentAppointments);

            Collections.sort(sorted, new Comparator<Appointment>() {
                public int compareByDate(Appointment o1, Appointment o2) {
                    return o1.getDate().compareTo(o2.getDate());
                }
                @Override
                public int compare(Appointment o1, Appointment o2) {
                    return compareByDate(o1, o2);
                }
        });
        return sorted;
    }

    /**
     * Keeps only NOT_STARTED, IN_PROGRESS, NOT_YET_AVAILABLE and COMPLETED. For example,
     * components [COMPLETED, NOT_OFFERED, NOT_NEEDED] give [COMPLETED], so getCheckInStatus
     * ignores the other two.
     */
    private ArrayList collectComponentStatuses() {
        ArrayList<ECheckInStatus> statuses = new ArrayList<ECheckInStatus>();
        for (Appointment component : _componentAppointments) {
            ECheckInStatus status = component.getCheckInStatus();
            switch (status) {
                case NOT_STARTED:
                    // fall-through
                case IN_PROGRESS:
                    // fall-through
                case NOT_YET_AVAILABLE:
                    // fall-through
                case COMPLETED:
                    statuses.add(component.getCheckInStatus());
                    break;
                default:
                    break;
            }
        }
        return statuses;
    }

    /**
     * Gson may use this constructor when it builds an instance from JSON; it ensures visit type,
     * department and components are not null before any JSON values are set.
     */
    public Appointment() {
        _visitType = new VisitType();
        _department = new AppointmentDepartment();
        _componentAppointments = new ArrayList<>();
    }

    /**
     * Calling this may trigger the on-demand parse in getArrivalDate, so the flag alone is not
     * enough: the ISO string must also parse.
     */
    public boolean shouldShowOnlyArrivalTime() {
        return _showOnlyArrivalTime && getArrivalDate() != null;
    }

    @Override
    public boolean matches(Matchable appointment) {
        return false;
    }

    public boolean isSurgery() {
        return _surgery;
    }
    public boolean isTelemedicine() { return _telemedicine; }
    public boolean isTimeTbd() { return _timeTbd; }
    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    /**
     * Parses _arrivalDateIso once through the component API registered under
     * ComponentAPIKey.MyChartRef and caches the result. If that API is not registered, or parsing
     * yields null, this returns null and tries again on the next call.
     */
    public Date getArrivalDate() {
        if (arrivalDate == null && !StringUtils.isBlank(_arrivalDateIso)) {
            IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (api != null) {
                setArrivalDate(api.parseServerDate(_arrivalDateIso));
            }
        }
        return arrivalDate;
    }

    public void setTimeZoneInfo(TimeZoneInfo zoneInfo) {
        timeZoneInfo = zoneInfo;
    }

    /**
     * Returns the live list, not a copy, so callers' changes alter this appointment. Each component
     * learns this appointment as its parent.
     */
    public ArrayList getComponentAppointments() {
        for (Appointment component : _componentAppointments) {
            component.parentAppointment = this;
        }
        return _componentAppointments;
    }

    /**
     * The panel this appointment is a component of, once the panel has handed out its components.
     */
    public Appointment getParentAppointment() {
        return parentAppointment;
    }

    /**
     * A panel shows the distinct names of its components' providers, joined by commas.
     */
    public String getPanelDisplayName() {
        // A LinkedHashSet drops repeated names but keeps the order in which names were first seen.
        // For example, providers A, B, A give "A, B"; with no named providers the method returns
        // null rather than an empty string.
        java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
        for (Appointment component : _componentAppointments) {
            Provider provider = component.getFirstProvider();
            if (provider != null && !StringUtils.isBlank(provider.getName())) {
                names.add(provider.getName());
            }
        }
        return names.isEmpty() ? null : ToDoUtils.StringJoinUtils.joinWithSeparator(names, ", ");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getComponentCount() {
        return _componentAppointments.size();
    }

    public String getCsn() {
        return _csn;
    }

    /**
     * With no components, this is the appointment's own CSN. Otherwise it returns the
     * earliest-dated component that is NOT_STARTED or IN_PROGRESS, or null when every component is
     * finished or not applicable.
     */
    public String getActiveCsn() {
        if (getComponentCount() == 0) {
            return getCsn();
        }
        else {
            // if any of our components are active (IN_PROGRESS or NOT_STARTED), return that.
            ArrayList<Appointment> ordered = sortedComponentAppointments();
            for (Appointment component : ordered) {
                switch (component.getCheckInStatus()) {
                    case NOT_STARTED:
                        // fall-through
                    case IN_PROGRESS:
                        return component.getCsn();
                    default:
                        break;
                }
            }

            return null;
        }
    }

    public Date getDate() {
        return _date;
    }


    /**
     * With no components, the stored integer code is mapped through ECheckInStatus.valueOf, so an
     * unknown code gives UNKNOWN. A panel's status is instead built from its components' statuses.
     */
    public ECheckInStatus getCheckInStatus() {
        if (getComponentCount() == 0) {
            return ECheckInStatus.valueOf(_eCheckInStatus);
        }
        else {
            boolean allCompleted = true;
            boolean someStarted = false;
            boolean someNotYetStarted = false;


            // if we have ANY IN_PROGRESS => IN_PROGRESS
            // if we have at least one NOT_STARTED or NA => NOT_STARTED
            // if we have ALL COMPLETED => COMPLETED

            ArrayList<ECheckInStatus> componentStatuses = collectComponentStatuses();

            // The panel has components here, but none of them has one of the four tracked
            // statuses, for example when all are NOT_OFFERED.
            if (componentStatuses.size() == 0) {
                return ECheckInStatus.NOT_YET_AVAILABLE;
            }

            for (ECheckInStatus status : componentStatuses) {
                switch (status) {
                    case NOT_STARTED:
                        // fall-through
                    case NOT_YET_AVAILABLE:
                        someNotYetStarted = true;
                        allCompleted = false;
                        break;
                    case IN_PROGRESS:
                        someStarted = true;
                        allCompleted = false;
                        break;
                    case COMPLETED:
                        break;
                    default:
                        allCompleted = false;
                        break;
                }
            }

            // IN_PROGRESS is checked before NOT_STARTED, so [NOT_STARTED, IN_PROGRESS, COMPLETED]
            // gives IN_PROGRESS, while [NOT_YET_AVAILABLE, COMPLETED] gives NOT_STARTED.
            if (allCompleted) {
                return ECheckInStatus.COMPLETED;
            }
            else if (someStarted) {
                return ECheckInStatus.IN_PROGRESS;
            }
            else if (someNotYetStarted) {
                return ECheckInStatus.NOT_STARTED;
            }
            else {
                return ECheckInStatus.UNKNOWN;
            }
        }
    }

    public EVisit getEVisit() {
        return _eVisit;
    }

    /**
     * Checks the department zone first, then the primary provider's department zone, then
     * timeZoneInfo, then the device default; blank strings are skipped. Whichever source is chosen
     * on the first call is cached from then on.
     */
    public TimeZone getTimeZone() {
        if (cachedTimeZone == null) {
            if (!StringUtils.isBlank(_department.getTimeZone())) {
                cachedTimeZone = TimeZone.getTimeZone(_department.getTimeZone());
            } else if (getPrimaryProvider() != null && getPrimaryProvider().getDepartment() != null && !StringUtils.isBlank(getPrimaryProvider().getDepartment().getTimezone())) {
                cachedTimeZone = TimeZone.getTimeZone(getPrimaryProvider().getDepartment().getTimezone());
            } else if (timeZoneInfo.getTimeZone() != null) {
                cachedTimeZone = timeZoneInfo.getTimeZone();
            } else {
                cachedTimeZone = TimeZone.getDefault();
            }
        }
        return cachedTimeZone;
    }

    /**
     * Returns an empty string instead of null, so callers can display the result directly.
     */
    public String getDepartmentName() {
        if (_department != null && _department.getName() != null) {
            return _department.getName();
        }
        return "";
    }

    public OrganizationInfo getOrganizationInfo() {
        return _orgInfo;
    }

    public Provider getPrimaryProvider() {
        return _primaryProvider;
    }
    /**
     * Uses this appointment's own first provider when it has one. Otherwise it asks the first
     * component, which follows the same rule, so nested panels are searched down their first
     * components.
     */
    public Provider getFirstProvider() {
        if(_providers != null && _providers.size() > 0) {
            return _providers.get(0);
        }
        else if (this.getComponentCount() > 0 && this._componentAppointments.get(0) != null && this._componentAppointments.get(0).getFirstProvider() != null) {
            return this._componentAppointments.get(0).getFirstProvider();
        }

        return null;
    }
    /**
     * Reads timeZoneInfo directly, bypassing both the department fallbacks and the cached value
     * used by getTimeZone.
     */
    public TimeZone getTimeZoneFromInfo() {
        return this.timeZoneInfo.getTimeZone();
    }

    /**
     * When the visit type or its name is missing, this replaces the field with a new VisitType and
     * returns that object's name, so later calls see the replacement.
     */
    public String getVisitTypeName() {
        if (_visitType != null && _visitType.getName() != null) {
            return _visitType.getName();
        }
        _visitType = new VisitType();
        return _visitType.getName();
    }

    public boolean hasEVisit() {
        return _eVisit != null;
    }

    /**
     * Calling getArrivalDate here may parse and cache the ISO string first. Both the parsed millis
     * and the raw string are written, so the receiver has the date without parsing it again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_csn);
        dest.writeString(_surgeryTimeOfDay);
        dest.writeBooleanArray(new boolean[] {_surgery, _telemedicine, _timeTbd, _onDemandVideoVisit, _additionalStepsRequired, _showOnlyArrivalTime});
        dest.writeLongArray(new long[] {_date == null ? -1 : _date.getTime(), getArrivalDate() == null ? -1 : getArrivalDate().getTime()});
        dest.writeString(_arrivalDateIso);
        dest.writeInt(_eCheckInStatus);
        dest.writeString(_barcodeKey);
        dest.writeParcelable(_eVisit, flags);
        dest.writeParcelable(_primaryProvider, flags);
        dest.writeParcelable(_visitType, flags);
        dest.writeParcelable(_department, flags);
        dest.writeTypedList(_providers);
        dest.writeParcelable(_orgInfo, flags);
        dest.writeTypedList(_componentAppointments);
    }

    public boolean isOnDemandVideoVisit() {
        return _onDemandVideoVisit;
    }

    /**
     * Named forms of the integer check-in codes stored in _eCheckInStatus.
     */
    public enum ECheckInStatus {
        UNKNOWN(-1),
        NOT_OFFERED(1),
        NOT_YET_AVAILABLE(2),
        NOT_STARTED(3),
        IN_PROGRESS(4),
        COMPLETED(5),
        NOT_NEEDED(6);

        private int value;

        /**
         * This overloads the built-in valueOf(String). Any code not listed, such as 0 or 7, maps
         * to UNKNOWN.
         */
        public static ECheckInStatus valueOf(int value)
        {

            for (ECheckInStatus e : values())
            {
                if (e.getValue() == value)
                {
                    return e;
                }
            }

            return UNKNOWN;
        }

        private ECheckInStatus(int val)
        {
            value = val;
        }

        public int getValue()
        {
            return value;
        }
    }
}
