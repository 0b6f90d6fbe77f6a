/*
 * Holds one patient visit as a mutable model that parseXml fills from a service XML response and
 * that moves between Android components as a Parcel. writeToParcel and the Parcel constructor must
 * read and write the same values in the same order, with 42 flags packed into one boolean array.
 * Several getters are lazy: the primary provider, primary department, time zone and organization
 * list are worked out on first use and then stored in their fields. When componentAppointments is
 * non-empty, the visit acts as a panel: display name, check-in status, additional actions and the
 * type title are drawn from the components rather than from the visit's own fields.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Two appointments are equal by organization ID, then CSN, then appointment key, as worked through
 * in equals; hashCode is constant so it can never disagree with that match.
 */
public class Appointment implements IParcelable {
    /**
     * Components of a panel visit; they are filled from either the detailed or the plain component
     * tag, and the later tag replaces the earlier list. Non-empty is what hasComponentAppointments
     * tests.
     */
    private final List<Appointment> componentAppointments = new ArrayList<>(0);
    private String appointmentKey;
    private String csn;
    private Date dateTime;
    /**
     * Final, so it is built once, either empty in the no-arg constructor or from the Parcel;
     * parseVisitType then fills this same object in place.
     */
    private final Category category;
    private String locationName;
    /**
     * May stay null after parsing; getPrimaryProvider can fill it later from the first entry of
     * providers.
     */
    private Provider primaryProvider;
    /**
     * May stay null after parsing; getPrimaryDepartment can fill it later from the primary
     * provider's department.
     */
    private Department primaryDepartment;
    /**
     * The "providers" tag leaves at least one entry here, adding an empty Provider when the parsed
     * list is empty.
     */
    private final ArrayList<Provider> providers = new ArrayList<>(1);
    private final ArrayList<HistoryQuestionnaire> historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList<Questionnaire> questionnaires = new ArrayList<>(0);
    private final ArrayList<String> feedbackQuestionnaireLinks = new ArrayList<>(0);
    private final ArrayList<ECheckInStep> eCheckInSteps = new ArrayList<>(0);
    private AppointmentConfirmStatus confirmStatus;
    private String patientInstruction;
    private String htmlPatientInstructions;
    private String surgeryTimeOfDay;
    /**
     * Together with isTimeTbd, a true value stops shouldShowArrivalTime from returning true.
     */
    private boolean isTimeNull;
    private Copay copay;
    private String timeZoneId;
    private boolean cancelRequestAllowed;
    private boolean cancelDirectAllowed;
    private boolean cancelRequestSent;
    private boolean isSurgery;
    private boolean isClinicalInformationAvailable;
    private boolean isTelemedicine;
    private boolean canJoinVideoVisit;
    private boolean isTimeTbd;
    private boolean canAddToWaitlist;
    private boolean hasPdfSnapshot;
    private boolean canDisplayDuration;
    private boolean isOnWaitList;
    private boolean areAdditionalStepsRequired;
    private boolean canReschedule;
    private WaitListEntry waitListEntry;
    private boolean isReadyForCheckIn;
    /**
     * Starts as Unknown; getCheckInStatus returns this value only when there are no component
     * appointments.
     */
    private ECheckInStatus eCheckInStatus = ECheckInStatus.Unknown;
    private boolean hasPvg;
    private boolean isInHomeVisit;
    private boolean isOnDemand;
    private Date arrivalDateTime;
    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;
    private Date queueJoinTime;
    private boolean isNotViewed;
    private boolean isCanceled;
    private boolean isNoShow;
    private boolean isLeftWithoutSeen;
    /**
     * Stays null until a barcode tag is parsed. After a Parcel round trip a null barcode comes
     * back as a zero-length array instead, because writeToParcel writes an empty array for null.
     */
    private byte[] barcode = null;
    private int durationMinutes;
    private String earlyArrivalReason;
    private String barcodeKey;
    private boolean isDxrAppointment;
    private boolean isClinicalNoteAvailable;
    private boolean hasEVisit;
    private boolean showOnlyArrivalTime;
    private boolean canInviteVideoVisitGuests;
    private final ArrayList<String> videoVisitInvitedGuests = new ArrayList<>();
    /**
     * Starts as UNDEFINED; isReadyToJoin is true only for NONE, so an appointment that never
     * received a reason reports that it cannot join.
     */
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    private boolean isUserInitiatedArrivalAllowed;
    /**
     * The no-arg constructor sets -1; a vendorid tag whose text is not a number sets 0 instead.
     */
    private int vendorId;
    private String fdiId;
    private String waitingRoomFdiId;
    private String hardwareTestFdiId;
    private int earlyStartDuration;
    private boolean hasNotificationBeenSent;
    private Date dischargeDate;
    /**
     * Single organization record that isExternalOrganization and equals read directly; it is also
     * the seed for organizationInfoList when that list is empty.
     */
    private OrganizationInfo organizationInfo = new OrganizationInfo();
    /**
     * Stays empty until an orginfolist tag or the first getOrganizationInfoList call, which adds
     * organizationInfo as the only entry.
     */
    private List<OrganizationInfo> organizationInfoList = new ArrayList<>();
    private String referenceId;
    private boolean isHovPreadmission;
    /**
     * Unknown makes isSurgery fall back to the parsed isSurgery flag; any other category decides
     * it.
     */
    private VisitCategory visitCategory = VisitCategory.Unknown;
    private boolean shouldHideVisitTime;
    private boolean isInfinite;
    private boolean isInProgress;
    private boolean isNotesOnly;
    private boolean isResidentialMed;
    private boolean hasMoAvs = false;
    private boolean hasMoPvd;
    private boolean isUnverifiedOnDemandVideoVisit;
    private AvsType avsType = AvsType.Unknown;
    /**
     * Can become null, because VisitMode.valueOf returns null for an unmatched number and the
     * telehealthmode tag passes its result straight to setVisitMode.
     */
    private VisitMode visitMode = VisitMode.Unknown;
    /**
     * Never replaced by parseXml; the location tag parses into this same object. Its time zone ID
     * takes first priority in getTimeZone.
     */
    private AppointmentLocation location = new AppointmentLocation();
    private boolean hasExternalApptDetailsSecurity;
    private boolean hasExternalVisitSummarySecurity;
    private boolean hasExternalAdmissionsSecurity;
    private EVisit eVisit;
    private String patientNextStepInstructions;
    /**
     * Not written to the Parcel, so a restored appointment always reports DEFAULT and hasArrived
     * is false.
     */
    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;
    /**
     * Arrival additional actions wrapped as contextual features.
     */
    private List<CustomFeature> contextualFeatureDetails = new ArrayList<>();

    /**
     * Determines the mechanism by which a self arrival is completed.
     */
    private int selfArrivalMechanism;

    /**
     * Neither parsed nor computed here; it is set only through setJustScheduledDetails and carried
     * through the Parcel.
     */
    private JustScheduledDetails justScheduledDetails;

    /**
     * Value from the procedurecount tag; zero or less makes getProcedureCount count procedures
     * across surgicalCases instead. Not written to the Parcel.
     */
    private int procedureCount;
    /**
     * Set either by the primaryprocedurename tag or as a side effect of getProcedureCount;
     * getTypeDisplay shows it when exactly one procedure is counted.
     */
    private String surgicalProcedureName;
    private int numberOfAvailableAppointments;

    /**
     * Cache filled by the first getTimeZone call and never cleared, so later changes to timeZoneId
     * or location do not affect it. Not parceled, so it is worked out again after a restore.
     */
    private TimeZone timeZone;

    /**
     * The appointment's own actions; getAdditionalActions merges these with every component's. Not
     * written to the Parcel.
     */
    private final ArrayList<String> additionalActions = new ArrayList<>();
    /**
     * Always replaced through setArrivalAdditionalActions during parsing, so that
     * contextualFeatureDetails holds one wrapped entry for each item here.
     */
    private List<FeatureDetails> arrivalAdditionalActions = new ArrayList<>();

    /**
     * Replaced by reference when a cases tag is parsed; getSurgicalCases and
     * getPatientInstructionText both guard against a null list.
     */
    private List<SurgicalCase> surgicalCases = new ArrayList<>();
    private String appointmentName;
    private String ticketId;
    private String encryptedLvvid;

    /**
     * Restores an appointment from a parcel.
     */
    public Appointment(Parcel source) {
        // Each read consumes the next value written by writeToParcel, so this sequence must match
        // that method step for step; one read too many or too few shifts every later field.
        source.readTypedList(componentAppointments, Appointment.CREATOR);
        appointmentKey = source.readString();
        csn = source.readString();
        // The class loader is passed so the Parcel can create the right Parcelable type for the
        // nested object.
        category = source.readParcelable(Category.class.getClassLoader());
        locationName = source.readString();
        primaryProvider = source.readParcelable(Provider.class.getClassLoader());
        primaryDepartment = source.readParcelable(Department.class.getClassLoader());
        source.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        source.readTypedList(questionnaires, Questionnaire.CREATOR);
        source.readStringList(feedbackQuestionnaireLinks);
        source.readTypedList(eCheckInSteps, ECheckInStep.CREATOR);
        try {
            // writeToParcel writes the enum's name, or an empty string for null; valueOf throws
            // IllegalArgumentException for the empty string, and catching it turns that back into
            // null.
            confirmStatus = AppointmentConfirmStatus.valueOf(source.readString());
        } catch (IllegalArgumentException ignored) {
            confirmStatus = null;
        }
        patientInstruction = source.readString();
        htmlPatientInstructions = source.readString();
        surgeryTimeOfDay = source.readString();
        // To store a condensed set of boolean values
        boolean[] bools = new boolean[42];
        // Fills the array in place, so it has to be created at its full length beforehand.
        source.readBooleanArray(bools);
        isTimeNull = bools[0];
        cancelRequestAllowed = bools[1];
        cancelDirectAllowed = bools[2];
        cancelRequestSent = bools[3];
        isSurgery = bools[4];
        // bools[5] is unused.
        isClinicalInformationAvailable = bools[6];
        isTelemedicine = bools[7];
        canJoinVideoVisit = bools[8];
        isTimeTbd = bools[9];
        canAddToWaitlist = bools[10];
        hasPdfSnapshot = bools[11];
        canDisplayDuration = bools[12];
        isOnWaitList = bools[13];
        areAdditionalStepsRequired = bools[14];
        canReschedule = bools[15];
        isReadyForCheckIn = bools[16];
        hasPvg = bools[17];
        isInHomeVisit = bools[18];
        isOnDemand = bools[19];
        isNotViewed = bools[20];
        isCanceled = bools[21];
        isNoShow = bools[22];
        isLeftWithoutSeen = bools[23];
        hasMoAvs = bools[24];
        isDxrAppointment = bools[25];
        isClinicalNoteAvailable = bools[26];
        hasEVisit = bools[27];
        showOnlyArrivalTime = bools[28];
        isUserInitiatedArrivalAllowed = bools[29];
        hasNotificationBeenSent = bools[30];
        isHovPreadmission = bools[31];
        shouldHideVisitTime = bools[32];
        isInfinite = bools[33];
        isInProgress = bools[34];
        isNotesOnly = bools[35];
        isResidentialMed = bools[36];
        hasMoPvd = bools[37];
        isUnverifiedOnDemandVideoVisit = bools[38];
        hasExternalApptDetailsSecurity = bools[39];
        hasExternalVisitSummarySecurity = bools[40];
        hasExternalAdmissionsSecurity = bools[41];
        // writeToParcel stores -1 for a null date, and only positive values are turned back into a
        // Date. A date at or before the epoch (0 or less milliseconds) therefore also comes back
        // as null.
        long dateVal = source.readLong();
        if (dateVal > 0) {
            dateTime = new Date(dateVal);
        }
        dateVal = source.readLong();
        if (dateVal > 0) {
            dischargeDate = new Date(dateVal);
        }
        // copay, waitListEntry and the other nested objects come back as null when null was
        // written.
        copay = source.readParcelable(Copay.class.getClassLoader());
        timeZoneId = source.readString();
        source.readTypedList(providers, Provider.CREATOR);
        waitListEntry = source.readParcelable(WaitListEntry.class.getClassLoader());
        // The stored int is matched against ECheckInStatus values; a number with no match becomes
        // Unknown.
        eCheckInStatus = ECheckInStatus.valueOf(source.readInt());
        dateVal = source.readLong();
        if (dateVal > 0) {
            arrivalDateTime = new Date(dateVal);
        }

        dateVal = source.readLong();
        if (dateVal > 0) {
            arrivalWindowStart = new Date(dateVal);
        }

        dateVal = source.readLong();
        if (dateVal > 0) {
            arrivalWindowEnd = new Date(dateVal);
        }

        dateVal = source.readLong();
        if (dateVal > 0) {
            queueJoinTime = new Date(dateVal);
        }

        // The length is written first so a byte array of exactly that size can be made before
        // readByteArray fills it. A zero length yields an empty array, not null.
        int barLength = source.readInt();
        barcode = new byte[barLength];
        source.readByteArray(barcode);
        durationMinutes = source.readInt();
        earlyArrivalReason = source.readString();
        barcodeKey = source.readString();
        // Any int with no matching reason becomes UNDEFINED.
        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(source.readInt());
        vendorId = source.readInt();
        fdiId = source.readString();
        waitingRoomFdiId = source.readString();
        hardwareTestFdiId = source.readString();
        earlyStartDuration = source.readInt();
        // Can read back null if null was written; isExternalOrganization and
        // getOrganizationInfoList both handle a null value.
        organizationInfo = source.readParcelable(OrganizationInfo.class.getClassLoader());
        source.readTypedList(organizationInfoList, OrganizationInfo.CREATOR);
        referenceId = source.readString();
        // writeToParcel always writes a known mode value, so this lookup finds a match for data
        // that it wrote.
        visitMode = VisitMode.valueOf(source.readInt());
        visitCategory = VisitCategory.valueOf(source.readInt());
        location = source.readParcelable(AppointmentLocation.class.getClassLoader());
        avsType = AvsType.valueOf(source.readInt());
        eVisit = source.readParcelable(EVisit.class.getClassLoader());
        patientNextStepInstructions = source.readString();
        // Reads the list directly rather than through setArrivalAdditionalActions, so
        // contextualFeatureDetails is not rebuilt and stays empty on a restored appointment.
        source.readTypedList(arrivalAdditionalActions, FeatureDetails.CREATOR);
        selfArrivalMechanism = source.readInt();
        justScheduledDetails = source.readParcelable(JustScheduledDetails.class.getClassLoader());
        numberOfAvailableAppointments = source.readInt();
        appointmentName = source.readString();
        ticketId = source.readString();
        encryptedLvvid = source.readString();
    }

    /**
     * Constructor for model
     */
    public Appointment() {
        // Only this constructor gives category an empty value; the final field must be set in each
        // constructor.
        this.category = new Category();
        // -1 marks that no vendor ID has been parsed.
        this.vendorId = -1;
    }

    private void setHtmlPatientInstructions(String htmlPatientInstructions) {
        this.htmlPatientInstructions = htmlPatientInstructions;
    }

    /**
     * Returns the display name of the first component appointment that has one,
     * or else the primary department's or the primary provider's.
     */
    public String getDisplayName() {
        // A panel visit takes its name only from components: the first component whose own
        // getDisplayName is not blank wins, and if none has one the result is null even when the
        // visit has a department or provider.
        if (hasComponentAppointments()) {
            for (Appointment componentAppointment : getComponentAppointments()) {
                if (componentAppointment.hasDisplayName()) {
                    // hasDisplayName calls getDisplayName, so the name of a matching component is
                    // worked out twice, and nested components are searched the same way.
                    return componentAppointment.getDisplayName();
                }
            }
        } else {
            Department department = getPrimaryDepartment();
            Provider provider = getPrimaryProvider();
            // The department's value taken here is its contact phone; only when that is blank or
            // the department is missing does the provider's name get used, and null is returned
            // when neither has text.
            if (department != null && !StringUtils.isBlank(department.getContactPhone())) {
                return department.getContactPhone();
            } else if (provider != null && !StringUtils.isBlank(provider.getName())) {
                return provider.getName();
            } else {
                return null;
            }
        }
        return null;
    }

    public boolean isNotesOnly(){
        return this.isNotesOnly;
    }

    public void setUserInitiatedArrivalAllowed(boolean allowed) {
        isUserInitiatedArrivalAllowed = allowed;
    }

    /**
     * A getter with a side effect: when no primary provider was parsed and the session lacks the
     * panel appointment feature, the first entry of providers is stored as the primary provider
     * and returned on later calls too.
     */
    public Provider getPrimaryProvider() {
        if (primaryProvider == null && !SessionState.hasFeatures2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS) && providers.size() > 0) {
            primaryProvider = providers.get(0);
        }
        return primaryProvider;
    }

    public boolean isOnDemand() {
        return this.isOnDemand;
    }

    public void setVisitCategory(VisitCategory visitCategory) {
        this.visitCategory = visitCategory;
    }

    /**
     * A positive server count wins. Otherwise the procedures across all surgical cases are summed;
     * the sum is not stored, so each call counts again.
     */
    public int getProcedureCount() {
        if(procedureCount > 0 )
            return procedureCount;
        else if (!getSurgicalCases().isEmpty())
        {
            // A local count that hides the field of the same name; the field keeps its parsed
            // value.
            int procedureCount = 0;
            for(SurgicalCase next : surgicalCases)
            {
                List<SurgicalProcedure> procedures = next.getProcedures();
                if(procedures != null) {
                    procedureCount += procedures.size();
                    // The name is taken when the running total first equals 1. Cases with 1
                    // procedure "X" then 2 procedures give the name "X" and a count of 3; a first
                    // case with 2 procedures skips past 1 and leaves the name unchanged.
                    if (procedureCount == 1) {
                        surgicalProcedureName = procedures.get(0).getName();
                    }
                }

            }
            return procedureCount;
        } else{
            return 0;
        }
    }

    public boolean isOnWaitList() {
        return isOnWaitList;
    }

    public void setVisitMode(VisitMode visitMode) {
        this.visitMode = visitMode;
    }

    public TelemedicineCannotJoinReason getCannotJoinReason() {
        return cannotJoinReason;
    }

    public List<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public boolean hasPvg() {
        return hasPvg;
    }

    /**
     * Under the expected service namespace the element is parsed as a structured category; under
     * any other namespace only its text is kept as the category name.
     */
    void parseVisitType(XmlPullParser xpp) throws IOException, XmlPullParserException {
        // getNamespace is compared without regard to case against the URN that XmlUtil builds for
        // the service namespace.
        if(xpp.getNamespace().equalsIgnoreCase(XmlUtil.getNamespaceUrn(CustomAsyncTask.Namespace.MyChart_2014_Service))) {
            category.parseXml(xpp, "VisitType");
        } else {
            // Contingency if the installation overrides the VisitType namespace
            category.setName(xpp.nextText());
        }
    }

    public Date getQueueJoinTime() {
        return queueJoinTime;
    }

    public boolean isResidentialMed() {
        return isResidentialMed;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry) {
        this.waitListEntry = waitListEntry;
    }

    /**
     * Returns 100 when either the provider or the department is missing, so a visit with a
     * department but no provider still gets 100 rather than the department's radius.
     */
    public int getDepartmentRadius() {
        // getPrimaryProvider runs first and may fill the provider, which getPrimaryDepartment can
        // then use to fill the department.
        if (getPrimaryProvider() == null || getPrimaryDepartment() == null) {
            return 100;
        }

        return getPrimaryDepartment().getRadius();
    }

    public boolean shouldShowArrivalTime() {
        // The arrival time replaces the visit time only when the server asked for it, an arrival
        // time was parsed, and the time is neither TBD nor null. Here the raw isTimeTbd field is
        // read, not the isTimeTbd() method.
        return showOnlyArrivalTime && (arrivalDateTime != null) && !isTimeTbd && !isTimeNull;
    }

    public boolean shouldHideVisitTime() {
        return this.shouldHideVisitTime;
    }

    /**
     * Needed because parsing a cases tag assigns whatever list the parser returns; this getter
     * replaces null with an empty list and keeps it.
     */
    public List<SurgicalCase> getSurgicalCases() {
        if (surgicalCases == null) {
            surgicalCases = new ArrayList<>();
        }
        return surgicalCases;
    }

    public String getReferenceId() {
        return referenceId;
    }

    /**
     * Returns a value indicating whether or not the appointment is an upcoming surgery.
     * @return the parsed surgery flag if the {@link #visitCategory} is {@link VisitCategory#Unknown};
     * {@code true} if the category is {@link VisitCategory#UpcomingSurgery}; {@code false}, otherwise.
     */
    public boolean isSurgery() {
        // With category Unknown and a parsed flag of true the result is true; with category
        // UpcomingAdmission it is false whatever the flag says.
        return (visitCategory == VisitCategory.Unknown) ? this.isSurgery : visitCategory == VisitCategory.UpcomingSurgery;
    }

    public int getSelfArrivalMechanism() {
        return selfArrivalMechanism;
    }

    public boolean isTelemedicine() {
        return this.isTelemedicine;
    }

    public List<Appointment> getComponentAppointments() {
        return componentAppointments;
    }

    public String getSurgeryTimeOfDay() {
        return surgeryTimeOfDay;
    }

    public boolean hasSurgeryTimeOfDay() {
        return !StringUtils.isBlank(surgeryTimeOfDay);
    }

    public AppointmentConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    public String getTicketId() {
        return this.ticketId;
    }

    public boolean isTimeNull() {
        return this.isTimeNull;
    }

    public Copay getCopay() {
        return copay;
    }

    /**
     * Looks for the first available source in this order: the location's zone ID, the
     * appointment's own zone ID, the department's zone, then the device default. The first result
     * is stored and returned on every later call.
     */
    public TimeZone getTimeZone() {
        // Cache the timezone after we figure it out
        if (timeZone == null) {
            if (!StringValidator.isEmpty(this.location.getTimeZoneId())) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a
                // misspelled ID yields GMT rather than falling through to the next source.
                timeZone = TimeZone.getTimeZone(this.location.getTimeZoneId());
            } else if (!StringValidator.isEmpty(timeZoneId)) {
                timeZone = TimeZone.getTimeZone(timeZoneId);
            } else if (this.getPrimaryDepartment() != null && this.getPrimaryDepartment().getTimeZone() != null) {
                timeZone = this.getPrimaryDepartment().getTimeZone();
            } else {
                timeZone = TimeZone.getDefault();
            }
        }

        return timeZone;
    }

    // A specified surgery time of day overrides the TBD flag
    public boolean isTimeTbd() {
        // For example, isTimeTbd true with surgeryTimeOfDay "AM" gives false, while isTimeTbd true
        // with an empty or null surgeryTimeOfDay gives true.
        return this.isTimeTbd && (this.surgeryTimeOfDay == null || this.surgeryTimeOfDay.isEmpty());
    }

    public ArrayList<String> getVideoVisitInvitedGuests() {
        return videoVisitInvitedGuests;
    }

    public boolean isUnverifiedOnDemandVideoVisit() {
        return isUnverifiedOnDemandVideoVisit;
    }

    public String getCsn() {
        return csn;
    }

    public VisitCategory getVisitCategory() {
        return this.visitCategory;
    }

    public boolean isUpcomingED() {
        return visitCategory == VisitCategory.UpcomingED;
    }

    public VisitMode getVisitMode() {
        return this.visitMode;
    }

    /**
     * Can the user manually trigger the self arrival flow.
     */
    public boolean isUserInitiatedArrivalAllowed() {
        return isUserInitiatedArrivalAllowed;
    }

    public String getAppointmentKey() {
        return appointmentKey;
    }

    /**
     * When several flags are set, the checks run in a fixed order: no-show wins over canceled, and
     * canceled wins over left without seen. null means no status label applies.
     */
    public DisplayText getStatusDisplay() {
        if (isNoShow()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_noshow);
        }
        if (isCanceled()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_canceled);
        }
        if (isLeftWithoutSeen()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_leftwithoutseen);
        }
        return null;
    }

    /**
     * Copies the given items into the owned list rather than keeping the caller's list, then
     * rebuilds contextualFeatureDetails in the same order so the two lists always match.
     */
    public void setArrivalAdditionalActions(List<FeatureDetails> additionalActions) {
        arrivalAdditionalActions.clear();
        arrivalAdditionalActions.addAll(additionalActions);
        // Wrap each arrival action as a contextual feature
        contextualFeatureDetails.clear();
        for (FeatureDetails contextualAction : getArrivalAdditionalActions()) {
            // Each wrapper is then marked as a contextual feature type, which the earlier of the
            // two lists does not carry.
            CustomFeature customFeature = CustomFeature.fromFeatureDetails(contextualAction, true);
            customFeature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
            contextualFeatureDetails.add(customFeature);
        }
    }

    public DisplayText getHospitalVisitDisplay() {
        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
    }
    
    public void setAvsType(AvsType type) {
        avsType = type;
    }
    
    /**
     * Resolves getTypeDisplay against the Context, so the result depends on the device's string
     * resources.
     */
    public String getTypeDisplayName(Context context) {
        return getTypeDisplay().resolve(context);
    }

    public void setCancelDirectAllowed(boolean canCancelDirect) {
        this.cancelDirectAllowed = canCancelDirect;
    }

    /**
     * Chooses the title text by visit category. Admission and residential stays get fixed labels;
     * an upcoming admission is named by its procedures; other visits use the category name, the
     * eVisit reason, or the names of their components.
     */
    public DisplayText getTypeDisplay() {
        switch (getVisitCategory()) {
            case UpcomingAdmission:
                if (isResidentialMed()) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
                }
                // getProcedureCount may also set surgicalProcedureName as it counts, so it must
                // run before case 1 reads that name.
                switch (getProcedureCount()) {
                    case 0:
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                    case 1:
                        // With exactly one procedure but no name for it, the generic
                        // hospital-visit label is used.
                        if (StringUtils.isBlank(surgicalProcedureName)) {
                            return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                        }
                        return new DisplayText.LiteralText(this.surgicalProcedureName);
                    default:
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_procedures);
                }
            case PastAdmission:
                if (isResidentialMed()) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
                }
                return getHospitalVisitDisplay();
            case UpcomingLD:
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_delivery);
            default: // For non-inpatient appointments
                // A blank visit type name sends the title to the components; without components
                // the default visit name is used.
                if (StringUtils.isBlank(category.getName())) {
                    final int count = getComponentAppointments().size();
                    if (hasComponentAppointments()) {
                        if (count > 0) {
                            // A single component's own title is used as it is, and this can
                            // recurse into that component's components.
                            if (count == 1) return this.getComponentAppointments().get(0).getTypeDisplay();
                            return new DisplayText.CompositeText(
                                    new DisplayText.CompositeText.CompositeTextPart () {
                                        @Override
                                        public String getText(Context context) {
                                            // count is fixed when this text is built, while the
                                            // component names are read only when it is resolved
                                            // against a Context.
                                            String firstDescription = getComponentAppointments().get(0).getTypeDisplayName(context);
                                            if (count == 2) {
                                                return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments, firstDescription, getComponentAppointments().get(1).getTypeDisplayName(context));
                                            }
                                            // count > 2
                                            return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments, firstDescription, Integer.toString(count-1));
                                        }
                                    }
                            );
                        }
                    }
                    return new DisplayText.ResourceText(R.string.wp_appointment_visit_default_name);
                } else {
                    // The eVisit reason is read now and held by the text part; it is only
                    // formatted into the string resource later, with the configured eVisit title.
                    if (hasEVisit()) {
                        final String reason = this.getEVisit().getReasonForVisit();
                        return new DisplayText.CompositeText(
                                new DisplayText.CompositeText.CompositeTextPart() {
                                    @Override
                                    public String getText(Context context) {
                                        return context.getString(R.string.wp_evisit_visit_type_display,
                                                CustomStrings.resolveString(context, CustomStrings.StringType.EVISIT_TITLE),
                                                reason);
                                    }
                                }
                        );
                    }
                    return new DisplayText.LiteralText(category.getName());
                }
        }
    }

    public void setCancelRequestAllowed(boolean canCancel) {
        cancelRequestAllowed = canCancel;
    }

    /**
     * Returns dateTime itself unless a surgery time of day is set and contains "am" or "pm" in any
     * case; then the hour is forced in the appointment's zone and minutes and seconds are kept.
     */
    public Date getAdjustedDateTime() {
        if (hasSurgeryTimeOfDay()) {
            Calendar calendar = Calendar.getInstance(getTimeZoneForAppointment());
            calendar.setTime(dateTime);
            // "am" is checked first, so a text containing both markers is treated as morning. For
            // example 14:30 with "PM" becomes 12:30, and 09:15 with "AM" becomes 00:15. Any other
            // text leaves dateTime unchanged.
            if (surgeryTimeOfDay.toLowerCase().contains("am")) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                return calendar.getTime();
            } else if (surgeryTimeOfDay.toLowerCase().contains("pm")) {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                return calendar.getTime();
            }
        }
        return dateTime;
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    /**
     * Gives an empty string instead of a blank or null ID; getFdiId and getHardwareTestFdiId
     * follow the same rule.
     */
    public String getWaitingRoomFdiId() {
        if(!hasWaitingRoomFdiId()){
            return "";
        }
        return waitingRoomFdiId;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    /**
     * Unlike getTimeZone, this ignores the location's zone and stores nothing, so each call works
     * it out again. With no department it falls back to the device's default zone.
     */
    public TimeZone getDisplayTimeZone() {
        // Use the timezone specified in the appointment, if there is one
        if (StringValidator.isEmpty(timeZoneId)) {
            // Otherwise, use the department timezone, or the local default time zone without a department
            return primaryDepartment == null ? TimeZone.getDefault() : primaryDepartment.getTimeZone();
        } else {
            return TimeZone.getTimeZone(timeZoneId);
        }
    }

    public boolean hasExternalAdmissionsSecurity() {
        return hasExternalAdmissionsSecurity;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public Date getDischargeDate() {
        return dischargeDate;
    }

    public boolean hasExternalApptDetailsSecurity() {
        return hasExternalApptDetailsSecurity;
    }

    public void setAppointmentKey(String appointmentKey) {
        this.appointmentKey = appointmentKey;
    }

    /**
     * Boxes the primitive field, so the result is never null; 0 also covers a duration that could
     * not be parsed.
     */
    public Integer getDurationMinutes() {
        return this.durationMinutes;
    }

    public boolean hasExternalVisitSummarySecurity() {
        return hasExternalVisitSummarySecurity;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean hasFdiId() {
        return !StringUtils.isBlank(fdiId);
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * A visit without components returns its own status. A panel visit combines the statuses of
     * the components that AppointmentDisplayManager counts as eligible for eCheck-in, and returns
     * Unknown when none are eligible.
     */
    public ECheckInStatus getCheckInStatus() {
        if (!hasComponentAppointments()) {
            return eCheckInStatus;
        }

        List<Appointment> echeckInCompatibleAppointments = ListUtil.filterList(getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
            @Override
            public boolean apply(Appointment input) {
                return AppointmentDisplayManager.isEcheckInEligible(input);
            }
        });

        if (echeckInCompatibleAppointments == null || echeckInCompatibleAppointments.size() == 0) {
            return ECheckInStatus.Unknown;
        }

        boolean containsInProgress = false;
        boolean containsNotStarted = false;
        boolean allCompleted = true;
        for (Appointment component : echeckInCompatibleAppointments) {
            // Each component is asked through this same method, so a component that has its own
            // components contributes their combined status.
            switch (component.getCheckInStatus()) {
                case NotStarted:
                    containsNotStarted = true;
                    allCompleted = false;
                    break;
                case InProgress:
                    containsInProgress = true;
                    allCompleted = false;
                    break;
                case Completed:
                    break;
                // Any status other than the three named ones counts as not completed but adds no
                // flag, so it can lead to Unknown.
                default:
                    allCompleted = false;
                    break;
            }
        }

        // Completed needs every eligible component completed; otherwise InProgress wins over
        // NotStarted. For example Completed, NotStarted and InProgress give InProgress; Completed
        // and NotOffered give Unknown.
        if (allCompleted) {
            return ECheckInStatus.Completed;
        } else if (containsInProgress) {
            return ECheckInStatus.InProgress;
        } else if (containsNotStarted) {
            return ECheckInStatus.NotStarted;
        } else {
            return ECheckInStatus.Unknown;
        }
    }

    public boolean hasHardwareTestFdiId() {
        return !StringUtils.isBlank(hardwareTestFdiId);
    }

    public void setDischargeDate(Date dischargeDate) {
        this.dischargeDate = dischargeDate;
    }

    public boolean hasMoAvs() {
        return hasMoAvs;
    }

    public void setHasExternalAdmissionsSecurity(boolean hasExternalAdmissionsSecurity) {
        this.hasExternalAdmissionsSecurity = hasExternalAdmissionsSecurity;
    }

    public boolean areAdditionalStepsRequired() {
        return this.areAdditionalStepsRequired;
    }

    public boolean hasMoPvd() {
        return hasMoPvd;
    }

    public void setHasExternalApptDetailsSecurity(boolean hasExternalApptDetailsSecurity) {
        this.hasExternalApptDetailsSecurity = hasExternalApptDetailsSecurity;
    }

    public boolean canInviteVideoVisitGuests() {
        return canInviteVideoVisitGuests;
    }

    public List<ECheckInStep> getECheckInSteps() {
        return this.eCheckInSteps;
    }

    /**
     * True only from two components upward; hasComponentAppointments is true from one.
     */
    public boolean hasMultipleComponentAppointments() {
        return getComponentAppointments().size() > 1;
    }

    public void setHasExternalVisitSummarySecurity(boolean hasExternalVisitSummarySecurity) {
        this.hasExternalVisitSummarySecurity = hasExternalVisitSummarySecurity;
    }

    public boolean canJoinVideoVisit() {
        return canJoinVideoVisit;
    }

    public EVisit getEVisit() {
        return eVisit;
    }

    public void setHasPdfSnapshot(boolean hasPdfSnapshot) {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }

    public void setReadyForCheckIn(boolean isReadyForCheckIn) {
        this.isReadyForCheckIn = isReadyForCheckIn;
    }

    public boolean canReschedule() {
        return this.canReschedule;
    }

    public String getEarlyArrivalReason() {
        return this.earlyArrivalReason;
    }

    /**
     * A display name made only of whitespace counts as missing.
     */
    public boolean hasDisplayName() {
        return !StringUtils.isBlank(getDisplayName());
    }

    public void setHasNotificationBeenSent(boolean hasBeenSent) {
        hasNotificationBeenSent = hasBeenSent;
    }

    public String getEncryptedLvvid() {
        return encryptedLvvid;
    }

    public int getEarlyStartDuration() {
        return earlyStartDuration;
    }

    public boolean hasWaitingRoomFdiId() {
        return !StringUtils.isBlank(waitingRoomFdiId);
    }

    /**
     * A panel visit returns a new list: its own actions, then each component's actions (gathered
     * the same way), with duplicates removed. A visit without components returns its own live
     * list, so changes made by the caller change the appointment.
     */
    public List<String> getAdditionalActions() {
        if (hasComponentAppointments()) {
            List<String> allActions = new ArrayList<>(additionalActions);
            // Grab all additional actions
            for (Appointment appointment : getComponentAppointments()) {
                allActions.addAll(appointment.getAdditionalActions());
            }

            // Remove duplicates
            return ListUtil.removeDuplicates(allActions, new ListUtil.IDuplicateDetector<String>() {
                @Override
                public boolean isDuplicate(String value, String otherValue)
                {
                    return isSameString(value, otherValue);
                }
                
                public boolean isSameString(String str1, String str2)
                {
                    return str1.equals(str2);
                }
            });

        } else {
            return this.additionalActions;
        }
    }

    public String getFdiId() {
        return hasFdiId() ? this.fdiId : "";
    }

    public int getNumberOfAvailableAppointments() {
        return numberOfAvailableAppointments;
    }

    public boolean canAddToWaitlist() {
        return this.canAddToWaitlist;
    }
    public void setCancelRequestSent(boolean requestSent){
        this.cancelRequestSent = requestSent;
    }

    public String getAppointmentName() {
        return appointmentName;
    }

    /**
     * Returns the primary department's arrival-disabled flag.
     * @return {@code true} if there is no primary department
     */
    public boolean isAppointmentArrivalDisabled() {
        // getPrimaryDepartment may fill the department from the provider on this first call.
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isAppointmentArrivalDisabled();
    }

    public void setClinicalInformationAvailable(boolean isClinicalInformationAvailable) {
        this.isClinicalInformationAvailable = isClinicalInformationAvailable;
    }

    public List<FeatureDetails> getArrivalAdditionalActions() {
        return arrivalAdditionalActions;
    }

    /**
     * Returns the primary department's beacon arrival exclusion flag.
     * @return {@code true} if there is no primary department
     */
    public boolean isBeaconsAppointmentArrivalExcluded() {
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isBeaconsAppointmentArrivalExcluded();
    }

    public void setClinicalNoteAvailable(boolean isClinicalNoteAvailable) {
        this.isClinicalNoteAvailable = isClinicalNoteAvailable;
    }

    /**
     * Without a provider or a department the result is latitude 0, longitude 0 rather than null.
     */
    public LatLng getLatLng() {
        if (getPrimaryProvider() == null || getPrimaryDepartment() == null) {
            return new LatLng(0, 0);
        }
        return getPrimaryDepartment().getLatLng();
    }

    public boolean canCancelDirect() {
        // An appointment from an external organization skips the account check; otherwise the
        // session must pass the SessionState check for this key. Either way the parsed
        // cancelDirectAllowed flag has the final say.
        if ((!isExternalOrganization() && !SessionState.isCurrentAccount("APPTDIRCANCEL"))) {
            return false;
        }

        return cancelDirectAllowed;
    }

    public void setNotesOnly(boolean isNotesOnly) {
        this.isNotesOnly = isNotesOnly;
    }

    public List<String> getFeedbackQuestionnaireLinks() {
        return feedbackQuestionnaireLinks;
    }

    public boolean canCancel() {
        // Works the same way as canCancelDirect, but uses its own key and the cancelRequestAllowed
        // flag.
        if ((!isExternalOrganization() && !SessionState.isCurrentAccount("APPTCANCEL"))) {
            return false;
        }

        return cancelRequestAllowed;
    }

    public void setOnWaitList(boolean isOnWaitList) {
        this.isOnWaitList = isOnWaitList;
    }

    public List<CustomFeature> getContextualFeatureDetails() {
        return contextualFeatureDetails;
    }

    public boolean isCancelRequestSent(){
        return cancelRequestSent;
    }

    public void setSurgery(boolean isSurgery) {
        this.isSurgery = isSurgery;
    }

    /**
     * Video-type and in-home visits use the device's default zone; every other visit uses
     * getTimeZone, with the default zone only as a last resort.
     */
    public TimeZone getTimeZoneForAppointment() {
        if (isTelemedicineOrHomeVisit()) {
            return TimeZone.getDefault();
        }

        TimeZone tz = this.getTimeZone();
        return tz != null ? tz : TimeZone.getDefault();
    }

    public boolean isCanceled() {
        return this.isCanceled;
    }

    public void setTimeNull(boolean isTimeNull) {
        this.isTimeNull = isTimeNull;
    }

    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    public boolean isClinicalInformationAvailable() {
        return isClinicalInformationAvailable;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    public String getHardwareTestFdiId() {
        return hasHardwareTestFdiId() ? this.hardwareTestFdiId : "";
    }

    public boolean isClinicalNoteAvailable() {
        return isClinicalNoteAvailable;
    }

    public void setLeftWithoutSeen(boolean leftWithoutSeen) {
        this.isLeftWithoutSeen = leftWithoutSeen;
    }

    /**
     * Decides whether getDisplayName, getCheckInStatus, getAdditionalActions and getTypeDisplay
     * use the components or the appointment's own fields.
     */
    public boolean hasComponentAppointments() {
        return componentAppointments.size() > 0;
    }

    public void setHasMoAvs(boolean hasMoAvs) {
        this.hasMoAvs = hasMoAvs;
    }

    public boolean hasNotificationBeenSent() {
        return hasNotificationBeenSent;
    }

    public ArrivalStatus getArrivalStatus(){
        return  this.arrivalStatus;
    }


    public List<HistoryQuestionnaire> getHistoryQuestionnaires() {
        return historyQuestionnaires;
    }

    public boolean isDxrAppointment() {
        return isDxrAppointment;
    }

    public void setNoShow(boolean noShow) {
        this.isNoShow = noShow;
    }

    public Date getArrivalWindowEnd() {
        return arrivalWindowEnd;
    }

    public String getHtmlPatientInstructions() {
        return htmlPatientInstructions;
    }

    public boolean hasEVisit() {
        return hasEVisit;
    }

    public void setNotViewed(boolean isNotViewed) {
        this.isNotViewed = isNotViewed;
    }


    public boolean isInfinite() {
        return this.isInfinite;
    }

    /**
     * Reads only the single organizationInfo field, not organizationInfoList, and is false when
     * that field is null.
     */
    public boolean isExternalOrganization(){
        return this.organizationInfo != null && this.organizationInfo.isExternal();
    }
    /**
     * Copies the given items into the owned list; the caller's list is not kept.
     */
    public void setOrganizationInfoList(List<OrganizationInfo> orgInfoList){
        this.organizationInfoList.clear();
        this.organizationInfoList.addAll(orgInfoList);
    }

    public Date getArrivalWindowStart() {
        return arrivalWindowStart;
    }

    public JustScheduledDetails getJustScheduledDetails() {
        return justScheduledDetails;
    }

    /**
     * Returns the primary department's geolocation arrival exclusion flag.
     * @return {@code true} if there is no primary department
     */
    public boolean isGeolocationAppointmentArrivalExcluded() {
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isGeolocationAppointmentArrivalExcluded();
    }

    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public AvsType getAvsType() {
        return avsType;
    }

    public AppointmentLocation getLocation() {
        return location;
    }

    public boolean isHovPreadmission() {
        return this.isHovPreadmission;
    }

    public void setPatientInstruction(String patientInstruction) {
        this.patientInstruction = patientInstruction;
    }

    /**
     * The decode options ask for the RGB_565 pixel format, with no dithering and no density
     * scaling. BitmapFactory returns null when the bytes are not a decodable image, which includes
     * the zero-length array a restored appointment can hold.
     */
    public Bitmap getBarcodeBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        if (barcode == null) return null;
        return BitmapFactory.decodeByteArray(barcode, 0, barcode.length, options);
    }

    public boolean isTelemedicineOrHomeVisit() {
        // Reads the raw in-home flag, and is what getTimeZoneForAppointment uses to choose the
        // device zone.
        return isTelemedicine() || isInHomeVisit;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions) {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public String getBarcodeKey() {
        return this.barcodeKey;
    }

    /**
     * When the list is empty, adds organizationInfo to it, first creating an empty one if that
     * field is null. After this call the list therefore has at least one entry.
     */
    public List<OrganizationInfo> getOrganizationInfoList() {
        if (organizationInfoList.size() == 0) {
            if (organizationInfo == null) {
                organizationInfo = new OrganizationInfo();
            }
            organizationInfoList.add(organizationInfo);
        }
        return organizationInfoList;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    public void setPrimaryProvider(Provider primaryProvider) {
        this.primaryProvider = primaryProvider;
    }

    public Boolean getCanDisplayDuration() {
        return this.canDisplayDuration;
    }

    public OrganizationInfo getPrimaryOrganizationInfo() {
        // Because getOrganizationInfoList is called first, the list is not empty by the time it is
        // checked here, and its first entry is returned.
        return getOrganizationInfoList().size() > 0 ? organizationInfoList.get(0) : new OrganizationInfo();
    }

    public boolean isHospitalVisit() {
        // These are the three categories that getTypeDisplay gives hospital-style titles.
        return visitCategory == VisitCategory.UpcomingAdmission
                || visitCategory == VisitCategory.UpcomingLD
                || visitCategory == VisitCategory.PastAdmission;
    }

    public void setReferenceId(String referenceId){
        this.referenceId =referenceId;
    }



    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Another appointment is compared by organization first, then by CSN, then by appointment
        // key; any other type is never equal.
        if (obj instanceof Appointment) {
            Appointment a = (Appointment) obj;
            String aCsn = a.getCsn();
            String aKey = a.getAppointmentKey();

            String aOrgId = null;
            // The other side's organization comes from getPrimaryOrganizationInfo, which can add
            // an entry to its organization list as a side effect.
            if (a.getPrimaryOrganizationInfo() != null) {
                aOrgId = a.getPrimaryOrganizationInfo().getOrganizationID();
            }

            // If both organization IDs are known and differ, the appointments are not equal.
            if (this.organizationInfo != null && this.organizationInfo.getOrganizationID() != null && !StringUtils.isBlank(this.organizationInfo.getOrganizationID()) && !StringUtils.isBlank(aOrgId)) {
                if (!this.organizationInfo.getOrganizationID().equals(aOrgId)) {
                    return false;
                }
            }

            // Compare CSNs first, then appointment keys.
            if (aCsn != null && this.csn != null) {
                return aCsn.equals(this.csn);
            }

            // Reached when at least one CSN is null. For example CSN "1" against a null CSN, with
            // both keys "K", gives equal.
            if (aKey != null && this.appointmentKey != null) {
                return aKey.equals(this.appointmentKey);
            }

            // Just default to whether both keys are null
            return aKey == null && this.appointmentKey == null;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Always returns 31 (31 times 1). Appointments equal by CSN alone or by key alone would
        // otherwise risk different hashes; the cost is that all appointments fall into one bucket
        // of a hash-based collection.
        final int prime = 31;
        int result = 1;
        // equals may match on the CSN or the appointment key alone, so neither contributes to the hash.
        result = prime * result;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor. Fields that are not
        // written, such as additionalActions, surgicalCases, procedureCount, arrivalStatus,
        // videoVisitInvitedGuests and canInviteVideoVisitGuests, come back at their defaults.
        dest.writeTypedList(componentAppointments);
        dest.writeString(appointmentKey);
        dest.writeString(csn);
        dest.writeParcelable(category, flags);
        dest.writeString(locationName);

        dest.writeParcelable(primaryProvider, flags);
        dest.writeParcelable(primaryDepartment, flags);
        dest.writeTypedList(historyQuestionnaires);
        dest.writeTypedList(questionnaires);
        dest.writeStringList(feedbackQuestionnaireLinks);
        dest.writeTypedList(eCheckInSteps);
        // An empty string stands for null; the reader maps it back to null by catching the failed
        // enum lookup.
        dest.writeString(confirmStatus == null ? "" : confirmStatus.name());
        dest.writeString(patientInstruction);
        dest.writeString(htmlPatientInstructions);
        dest.writeString(surgeryTimeOfDay);
        // Packs the flags into one array; the size and each index must match the reader.
        boolean[] bools = new boolean[42];
        bools[0] = isTimeNull;
        bools[1] = cancelRequestAllowed;
        bools[2] = cancelDirectAllowed;
        bools[3] = cancelRequestSent;
        bools[4] = isSurgery;
        // The slot is still written so that every later index stays where the reader expects it.
        bools[5] = false; // unused slot
        bools[6] = isClinicalInformationAvailable;
        bools[7] = isTelemedicine;
        bools[8] = canJoinVideoVisit;
        bools[9] = isTimeTbd;
        bools[10] = canAddToWaitlist;
        bools[11] = hasPdfSnapshot;
        bools[12] = canDisplayDuration;
        bools[13] = isOnWaitList;
        bools[14] = areAdditionalStepsRequired;
        bools[15] = canReschedule;
        bools[16] = isReadyForCheckIn;
        bools[17] = hasPvg;
        bools[18] = isInHomeVisit;
        bools[19] = isOnDemand;
        bools[20] = isNotViewed;
        bools[21] = isCanceled;
        bools[22] = isNoShow;
        bools[23] = isLeftWithoutSeen;
        bools[24] = hasMoAvs;
        bools[25] = isDxrAppointment;
        bools[26] = isClinicalNoteAvailable;
        bools[27] = hasEVisit;
        bools[28] = showOnlyArrivalTime;
        bools[29] = isUserInitiatedArrivalAllowed;
        bools[30] = hasNotificationBeenSent;
        bools[31] = isHovPreadmission;
        bools[32] = shouldHideVisitTime;
        bools[33] = isInfinite;
        bools[34] = isInProgress;
        bools[35] = isNotesOnly;
        bools[36] = isResidentialMed;
        bools[37] = hasMoPvd;
        bools[38] = isUnverifiedOnDemandVideoVisit;
        bools[39] = hasExternalApptDetailsSecurity;
        bools[40] = hasExternalVisitSummarySecurity;
        bools[41] = hasExternalAdmissionsSecurity;
        dest.writeBooleanArray(bools);
        // -1 stands for a null date; the reader turns back into a Date only values above zero.
        dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
        dest.writeLong(dischargeDate == null ? -1 : dischargeDate.getTime());
        dest.writeParcelable(copay, flags);
        dest.writeString(timeZoneId);
        dest.writeTypedList(providers);
        dest.writeParcelable(waitListEntry, flags);
        dest.writeInt(eCheckInStatus.getValue());
        dest.writeLong(arrivalDateTime == null ? -1 : arrivalDateTime.getTime());
        dest.writeLong(arrivalWindowStart == null ? -1 : arrivalWindowStart.getTime());
        dest.writeLong(arrivalWindowEnd == null ? -1 : arrivalWindowEnd.getTime());
        dest.writeLong(queueJoinTime == null ? -1 : queueJoinTime.getTime());
        // The length goes first so the reader can make an array of the right size before filling
        // it.
        dest.writeInt(barcode == null ? 0 : barcode.length);
        dest.writeByteArray(barcode == null ? new byte[0] : barcode);
        dest.writeInt(durationMinutes);
        dest.writeString(earlyArrivalReason);
        dest.writeString(barcodeKey);
        dest.writeInt(cannotJoinReason.getValue());
        dest.writeInt(vendorId);
        dest.writeString(fdiId);
        dest.writeString(waitingRoomFdiId);
        dest.writeString(hardwareTestFdiId);
        dest.writeInt(earlyStartDuration);
        dest.writeParcelable(organizationInfo, flags);
        dest.writeTypedList(organizationInfoList);
        dest.writeString(referenceId);
        // visitMode can be null after parsing an unmatched mode number, so Unknown's value is
        // written in its place.
        dest.writeInt(visitMode != null ? visitMode.getValue() : VisitMode.Unknown.getValue());
        dest.writeInt(visitCategory.getValue());
        dest.writeParcelable(location, flags);
        dest.writeInt(avsType.getValue());
        dest.writeParcelable(eVisit, flags);
        dest.writeString(patientNextStepInstructions);
        dest.writeTypedList(arrivalAdditionalActions);
        dest.writeInt(selfArrivalMechanism);
        dest.writeParcelable(justScheduledDetails, flags);
        dest.writeInt(numberOfAvailableAppointments);
        dest.writeString(appointmentName);
        dest.writeString(ticketId);
        dest.writeString(encryptedLvvid);
    }

    /**
     * Also used by the Parcel constructor to read the nested componentAppointments list, so
     * components come back as full Appointment objects.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /**
     * Gets the patient instructions as a readable String
     */
    public String getPatientInstructionText() {
        // Return surgical case instructions, if we have any
        if (visitCategory == VisitCategory.UpcomingAdmission) {
            if (surgicalCases != null && surgicalCases.size() > 0) {
                List<String> casePis = new ArrayList<>();
                for (SurgicalCase surgicalCase : surgicalCases) {
                    String plainCasePis = surgicalCase.getPlainPatientInstructions();
                    if (!StringValidator.isEmpty(plainCasePis)) {
                        casePis.add(plainCasePis);
                    }
                }

                // Cases whose plain instructions are empty are skipped, and the rest are joined by
                // newlines: "A", "" and "B" give "A\nB". If every case is empty the result is an
                // empty string, not the appointment's own instruction.
                return TextUtils.join("\n", casePis);
            }
        }

        // Return the overall appointment PI if we don't have any surgical cases
        return this.patientInstruction;
    }

    public boolean isLeftWithoutSeen() {
        return this.isLeftWithoutSeen;
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism) {
        this.selfArrivalMechanism = selfArrivalMechanism;
    }

    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public boolean isNoShow() {
        return this.isNoShow;
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime) {
        this.showOnlyArrivalTime = showOnlyArrivalTime;
    }

    /**
     * Parse the appointment object from starting node provided
     *
     * @param xpp            The parser
     * @param startingNodeId The starting Node to begin parsing the object from
     */
    @Override
    public void parseXml(XmlPullParser xpp, String startingNodeId) throws
            IOException, XmlPullParserException {
        // Walks events until XmlUtil reports the parser has left the starting element; each case
        // reads its own text or children, so the next xpp.next() continues after that element.
        for (int current = xpp.next();
             XmlUtil.isInElement(xpp, current, startingNodeId);
             current = xpp.next()) {
            // Only start tags are handled; text and end events are passed over by the loop.
            if (current == XmlPullParser.START_TAG) {
                // Save the tag name since we check against it for specific parsing
                String tagName = StringValidator.cleanString(XmlUtil.getLocalName(xpp));
                // The case labels are all lower-case, so a tag matches only once its name has been
                // cleaned into that form.
                switch (tagName) {
                    // Both component tags clear and refill the same list, so whichever appears
                    // last in the document wins.
                    case "detailedcomponentappointments": {
                        componentAppointments.clear();
                        componentAppointments.addAll(XmlUtil.parseResultFromParser(xpp, "DetailedAppointment", "DetailedComponentAppointments", Appointment.class).getItems());
                        break;
                    }
                    case "componentappointments": {
                        componentAppointments.clear();
                        componentAppointments.addAll(XmlUtil.parseResultFromParser(xpp, "Appointment", "ComponentAppointments", Appointment.class).getItems());
                        break;
                    }
                    case "visittype":
                        parseVisitType(xpp);
                        break;
                    // "date" is parsed as a date only, and "datetime" as ISO 8601; both call
                    // setDateTime, so the later tag in the document decides the value.
                    case "date": {
                        setDateTime(DateUtil.parseDateOnly(xpp.nextText()));
                        break;
                    }
                    case "csn":
                        setCsn(xpp.nextText());
                        break;
                    case "dat":
                        setAppointmentKey(xpp.nextText());
                        break;
                    case "primarydepartment": {
                        Department department= new Department();
                        department.parseXml(xpp, "PrimaryDepartment");
                        primaryDepartment = department;
                        break;
                    }
                    case "historyquestionnaires": {
                        historyQuestionnaires.clear();
                        historyQuestionnaires.addAll(XmlUtil.parseResultFromParser(xpp, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getItems());
                        break;
                    }
                    case "questionnaires": {
                        questionnaires.clear();
                        questionnaires.addAll((XmlUtil.parseResultFromParser(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getItems()));
                        break;
                    }
                    case "echeckinsteps": {
                        eCheckInSteps.clear();
                        eCheckInSteps.addAll((XmlUtil.parseResultFromParser(xpp, "ECheckInStep", "ECheckInSteps", ECheckInStep.class).getItems()));
                        break;
                    }
                    case "feedbackquestionnairelinks":
                        feedbackQuestionnaireLinks.clear();
                        XmlUtil.readStringList(xpp, current, feedbackQuestionnaireLinks, "FeedbackQuestionnaireLinks");
                        break;
                    // A single provider tag becomes both the primary provider and the only entry
                    // of providers.
                    case "provider":
                        Provider provider = new Provider(true);
                        provider.parseXml(xpp, "provider");
                        setPrimaryProvider(provider);
                        // Also set the providers.
                        providers.clear();
                        providers.add(provider);
                        break;
                    // An empty providers element still leaves one empty Provider in the list, so
                    // getPrimaryProvider's fallback always has a first entry to take.
                    case "providers":
                        providers.clear();
                        providers.addAll((XmlUtil.parseResultFromParser(xpp, "provider", "providers", Provider.class).getItems()));
                        if (this.providers.size() == 0) {
                            Provider p = new Provider(true);
                            providers.add(p);
                        }
                        break;
                    // Sets only the primary provider; providers is left as it is.
                    case "primaryprovider":
                        provider = new Provider(true);
                        provider.parseXml(xpp, "PrimaryProvider");
                        setPrimaryProvider(provider);
                        break;
                    case "confirmstatus":
                        // getEnum returns null for text other than empty or "0" to "3", so
                        // confirmStatus can be null after parsing.
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(xpp.nextText()));
                        break;
                    case "patientinstruction": {
                        //Patient instruction may contain <br> HTML and parser is set to auto remove carriage returns which removes encoded <br> unintentionally
                        String rawPi = StringValidator.removeCarriageReturns(xpp.nextText());
                        setPatientInstruction(rawPi);
                        break;
                    }
                    case "htmlpatientinstructions":
                        setHtmlPatientInstructions(xpp.nextText());
                        break;
                    case "surgerytimeofday":
                        setSurgeryTimeOfDay(xpp.nextText());
                        break;
                    case "istimenull":
                        setTimeNull(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "copay":
                        // A nil copay element leaves any earlier copay in place rather than
                        // clearing it.
                        if (!XmlUtil.isNilElement(xpp)) {
                            Copay copay = new Copay();
                            copay.parseXml(xpp, "copay");
                            this.copay = copay;
                        }
                        break;
                    // Once getTimeZone has stored a zone, changing this ID has no effect on it.
                    case "depttimezone":
                        setTimeZoneId(xpp.nextText());
                        break;
                    case "cancelrequestallowed":
                        setCancelRequestAllowed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "canceldirectallowed":
                        setCancelDirectAllowed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "cancelrequestsent":
                        setCancelRequestSent(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "issurgery":
                        setSurgery(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isclinicalinformationavailable":
                        setClinicalInformationAvailable(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "istelemedicine":
                        this.isTelemedicine = Boolean.valueOf(xpp.nextText());
                        break;
                    case "canjoinvideovisit":
                        this.canJoinVideoVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    // Both tag names fill the same field; a non-numeric value gives 0 instead of
                    // ending the parse.
                    case "duration":
                    case "durationminutes":
                        try {
                            this.durationMinutes = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException ignored) {
                            this.durationMinutes = 0;
                        }
                        break;
                    case "istimetbd":
                        this.isTimeTbd = Boolean.valueOf(xpp.nextText());
                        break;
                    case "canaddtowaitlist":
                        this.canAddToWaitlist = Boolean.valueOf(xpp.nextText());
                        break;
                    case "haspdfsnapshot":
                        setHasPdfSnapshot(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "candisplayduration":
                        this.canDisplayDuration = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isonwaitlist":
                        this.isOnWaitList = Boolean.valueOf(xpp.nextText());
                        break;
                    case "areadditionalstepsrequired":
                        this.areAdditionalStepsRequired = Boolean.valueOf(xpp.nextText());
                        break;
                    case "canreschedule":
                        this.canReschedule = Boolean.valueOf(xpp.nextText());
                        break;
                    case "waitlistentry":
                        if (!XmlUtil.isNilElement(xpp)) {
                            WaitListEntry waitListEntry = new WaitListEntry();
                            waitListEntry.parseXml(xpp, "WaitListEntry");
                            setWaitListEntry(waitListEntry);
                        }
                        break;
                    case "echeckinstatus":
                        // The text is read as an int; non-numeric text gives Unknown, and a number
                        // with no matching status also gives Unknown.
                        try {
                            eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(xpp.nextText()).intValue());
                        } catch (NumberFormatException e) {
                            eCheckInStatus = ECheckInStatus.Unknown;
                        }
                        break;
                    case "ishovpreadmission":
                        this.isHovPreadmission = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isinprogress":
                        this.isInProgress = Boolean.valueOf(xpp.nextText());
                        break;
                    case "haspvg":
                        this.hasPvg = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isresidentialmed":
                        this.isResidentialMed = Boolean.valueOf(xpp.nextText());
                        break;
                    case "visitcategory":
                        // Unmatched numbers map to Unknown, which makes isSurgery use the parsed
                        // flag.
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "isinhomevisit":
                        this.isInHomeVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isondemand":
                        this.isOnDemand = Boolean.valueOf(xpp.nextText());
                        break;
                    case "datetime":
                        setDateTime(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "arrivaldatetime":
                        arrivalDateTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalstatus":
                        // Non-numeric text and unmatched numbers both give DEFAULT, so hasArrived
                        // stays false.
                        try {
                            arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(xpp.nextText()));
                        } catch(NumberFormatException exn) {
                            arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;
                    case "arrivalwindowstartdatetime":
                        arrivalWindowStart = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "arrivalwindowenddatetime":
                        arrivalWindowEnd = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "queuejointimeiso":
                        queueJoinTime = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "isnotviewed":
                        setNotViewed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "iscanceled":
                        setCanceled(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isnoshow":
                        setNoShow(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "leftwithoutseen":
                        setLeftWithoutSeen(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isuserinitiatedarrivalallowed":
                        setUserInitiatedArrivalAllowed(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "isdxrappointment":
                        this.isDxrAppointment = Boolean.valueOf(xpp.nextText());
                        break;
                    // The converted bytes are later handed to BitmapFactory in getBarcodeBitmap.
                    case "barcode":
                        barcode = TextViewUtil.toBytes(xpp.nextText());
                        break;
                    case "earlyarrivalreason":
                        // HTML markup is stripped from the text before it is stored.
                        earlyArrivalReason = StringUtils.stripHtml(xpp.nextText());
                        break;
                    case "barcodekey":
                        this.barcodeKey = xpp.nextText();
                        break;
                    case "isclinicalnoteavailable":
                        setClinicalNoteAvailable(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "videovisitinvitedguests":
                        videoVisitInvitedGuests.clear();
                        // The list is cleared first so the guest names from this element replace
                        // any earlier ones.
                        XmlUtil.readStringList(xpp, current, videoVisitInvitedGuests, "VideoVisitInvitedGuests");
                        break;
                    case "caninvitevideovisitguests":
                        canInviteVideoVisitGuests = Boolean.valueOf(xpp.nextText());
                        break;
                    case "cannotjoinreason":
                        // The number is matched to a reason, and a number with no match gives
                        // UNDEFINED.
                        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(Integer.valueOf(xpp.nextText()).intValue());
                        break;
                    case "isunverifiedondemandvideovisit":
                        isUnverifiedOnDemandVideoVisit = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasnotificationbeensent":
                        setHasNotificationBeenSent(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "vendorid":
                        // Unreadable text gives 0, which differs from the -1 that the no-arg
                        // constructor sets.
                        try {
                            this.vendorId = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException ignored) {
                            this.vendorId = 0;
                        }
                        break;
                    case "dischargedateiso":
                        setDischargeDate(DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    case "evisit":
                        // hasEVisit is only ever set to true here, and only for a non-nil element;
                        // a nil element leaves both fields as they were.
                        if (!XmlUtil.isNilElement(xpp)) {
                            hasEVisit = true;
                            eVisit = EVisitParser.parse(xpp, "evisit");
                        }
                        break;
                    case "orginfolist":
                        // The parsed organizations are copied through the setter, so the owned
                        // list object is kept.
                        this.setOrganizationInfoList(XmlUtil.parseResultFromParser(xpp, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getItems());
                        break;
                    case "orginfo":
                        // Parses into the existing organizationInfo object in place; the setter
                        // then stores that same object again.
                        this.organizationInfo.parseXml(xpp, "orgInfo");
                        setOrganizationInfo(organizationInfo);
                        break;
                    case "referenceid":
                        setReferenceId(xpp.nextText());
                        break;
                    case "waitingroomfdiid":
                        waitingRoomFdiId = xpp.nextText();
                        break;
                    case "fdiid":
                        this.fdiId = xpp.nextText();
                        break;
                    case "hardwaretestfdiid":
                        this.hardwareTestFdiId = xpp.nextText();
                        break;
                    case "avstype":
                        setAvsType(AvsType.valueOf(Integer.parseInt(xpp.nextText())));
                        break;
                    case "hasmoavs":
                        setHasMoAvs(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "hasmopvd":
                        hasMoPvd = Boolean.valueOf(xpp.nextText());
                        break;
                    case "shouldhidevisittime":
                        shouldHideVisitTime = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasexternalapptdetailssecurity":
                        hasExternalApptDetailsSecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasexternalvisitsummarysecurity":
                        hasExternalVisitSummarySecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "hasexternaladmissionssecurity":
                        hasExternalAdmissionsSecurity = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isinfinite":
                        this.isInfinite = Boolean.valueOf(xpp.nextText());
                        break;
                    case "isnotesonly":
                        setNotesOnly(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "showonlyarrivaltime":
                        setShowOnlyArrivalTime(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "telehealthmode":
                        // VisitMode.valueOf returns null for an unmatched number, and that null is
                        // stored as the mode.
                        setVisitMode(VisitMode.valueOf(Integer.valueOf(xpp.nextText()).intValue()));
                        break;
                    case "procedurecount":
                        // A positive value here makes getProcedureCount return it without counting
                        // the surgical cases.
                        this.procedureCount = Integer.valueOf(xpp.nextText());
                        break;
                    case "cases":
                        // Replaces the list reference with the parser's result rather than copying
                        // into an existing list.
                        surgicalCases = XmlUtil.parseResultFromParser(xpp, "SurgicalCase", "Cases" , SurgicalCase.class).getItems();
                        break;
                    case "primaryprocedurename":
                        surgicalProcedureName = xpp.nextText();
                        break;
                    case "appointmentname":
                        appointmentName = xpp.nextText();
                        break;
                    case "encryptedlvvid":
                        this.encryptedLvvid = String.valueOf(xpp.nextText());
                        break;
                    case "earlystartduration":
                        try {
                            this.earlyStartDuration = Integer.valueOf(xpp.nextText());
                        } catch (NumberFormatException ignored) {
                            this.earlyStartDuration = 0;
                        }
                        break;
                    case "arrivaladditionalactions":
                        // Goes through the setter so that contextualFeatureDetails is rebuilt from
                        // the newly parsed actions.
                        setArrivalAdditionalActions(XmlUtil.parseResultFromParser(xpp, "CustomFeature", "ArrivalAdditionalActions", FeatureDetails.class).getItems());
                        break;
                    case "additionalactions":
                        additionalActions.clear();
                        XmlUtil.readStringList(xpp, current, additionalActions, "AdditionalActions");
                        break;
                    case "selfarrivalmechanism": {
                        setSelfArrivalMechanism(Integer.valueOf(xpp.nextText()));
                        break;
                    }
                    case "patientnextstepinstructions": {
                        setPatientNextStepInstructions(xpp.nextText());
                        break;
                    }
                    // Fills the existing location object in place.
                    case "location":
                        location.parseXml(xpp, "location");
                        break;
                    case "ticketid": {
                        ticketId = xpp.nextText();
                        break;
                    }
                    case "numberofavailableappointments":
                        this.numberOfAvailableAppointments = Integer.valueOf(xpp.nextText());
                        break;
                    // Unrecognised tags are ignored, and the loop carries on with the next event,
                    // which can be a child of that tag.
                    default:
                        break;
                }
            }
        }
    }

    public Department getPrimaryDepartment() {
        // A getter with a side effect: when no department was parsed and the session lacks the
        // panel appointment feature, the primary provider's department is stored and kept for
        // later calls.
        if (primaryDepartment == null && !SessionState.hasFeatures2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            Provider provider = getPrimaryProvider();
            primaryDepartment = provider == null ? null : provider.getDepartment();
        }
        return primaryDepartment;
    }

    public boolean isNotViewed() {
        return this.isNotViewed;
    }

    /**
     * The appointment's date and time as the server sent it.
     */
    public Date getDate() {
        return dateTime;
    }

    public boolean isVideoVisit() {
        return visitMode == VisitMode.Video;
    }

    public boolean isPhoneAppointment() {
        return visitMode == VisitMode.Telephone;
    }

    public boolean isMyChartMessage() {
        return visitMode == VisitMode.EVisit;
    }

    public boolean showsArrivalTimeOnly() {
        return showOnlyArrivalTime;
    }

    /**
     * True once the patient has signed in or checked in for the appointment.
     */
    public boolean hasArrived() {
        // Any status other than DEFAULT, such as SIGNEDIN or CHECKEDIN, counts as arrived; a null
        // status does not.
        return arrivalStatus != null && arrivalStatus != ArrivalStatus.DEFAULT;
    }

    /**
     * True when nothing keeps the patient from joining the video visit.
     */
    public boolean isReadyToJoin() {
        // UNDEFINED and every blocking reason give false.
        return cannotJoinReason == TelemedicineCannotJoinReason.NONE;
    }

    public boolean canQuickCheckIn() {
        return isReadyForCheckIn;
    }

    /**
     * The time is confirmed unless it is still to be determined or only a time of day is known.
     */
    public boolean isConfirmedTime() {
        // isTimeTbd false with surgeryTimeOfDay "PM" gives false, and so does isTimeTbd true with
        // no time of day; only a visit that is neither TBD nor given a time of day has a confirmed
        // time.
        return !isTimeTbd && !hasSurgeryTimeOfDay();
    }

    /**
     * The primary department's address, or null without a department.
     */
    public String getAddress() {
        Department department = getPrimaryDepartment();
        return department == null ? null : department.getDisplayAddress();
    }

    /**
     * The procedure name taken from the surgical cases when the procedure count is worked out, or
     * the one the server sent.
     */
    public String getSurgicalProcedureName() {
        return surgicalProcedureName;
    }

    public void setSurgeryTimeOfDay(String surgeryTimeOfDay) {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    /**
     * The numbers passed to the constants are not stored; getEnum maps text to constants, and the
     * Parcel code uses the constant names.
     */
    public enum AppointmentConfirmStatus {
        Unknown(0),
        Confirmed(1),
        NotConfirmed(2),
        Removed(3);

        AppointmentConfirmStatus(int val) {
        }

        /**
         * Empty text and "0" both give Unknown, and "1", "2" and "3" give Confirmed, NotConfirmed
         * and Removed.
         */
        public static AppointmentConfirmStatus getEnum(String value) {
            if (StringValidator.isEmpty(value) || value.equals("0")) {
                return Unknown;
            }

            if (value.equals("1")) {
                return Confirmed;
            }

            if (value.equals("2")) {
                return NotConfirmed;
            }

            if (value.equals("3")) {
                return Removed;
            }

            // Any other text, such as "4" or "yes", gives null rather than Unknown.
            return null;
        }
    }

    public enum ArrivalStatus {
        DEFAULT(0),//To set appointment to default state
        SIGNEDIN(1),//To show that patient has been signed in
        CHECKEDIN(2);//To show that patient has been checked in

        private int _value;
        ArrivalStatus(int Value) {
            _value = Value;
        }
        public int getValue() {
            return _value;
        }
        /**
         * A number with no match, such as 7, gives DEFAULT.
         */
        public static ArrivalStatus valueOf(int value) {
            for (ArrivalStatus type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    public enum AvsType {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        private int _value;
        AvsType(int Value) {
            _value = Value;
        }
        public int getValue() {
            return _value;
        }
        /**
         * A number with no match gives Unknown.
         */
        public static AvsType valueOf(int value) {
            for (AvsType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    public enum VisitCategory{
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        private int _value;

        VisitCategory(int val){
            _value = val;
        }

        public int getValue(){
            return _value;
        }

        /**
         * Matches the server's numeric category, and gives Unknown for a number with no match,
         * such as 10.
         */
        public static VisitCategory valueOf(int value){
            for(VisitCategory visitCategory: values()){
                if (visitCategory.getValue() == value){
                    return visitCategory;
                }
            }
            return Unknown;
        }
        }

    /**
     * Unknown is -1 and there is no constant for 0, so a server value of 0 is read as Unknown as
     * well.
     */
    public enum ECheckInStatus {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        ECheckInStatus(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Used both for the server's number and for the int written to the Parcel; a number with
         * no match gives Unknown.
         */
        public static ECheckInStatus valueOf(int value) {
            for (ECheckInStatus status : values()) {
                if (status.getValue() == value) return status;
            }
            return Unknown;
        }
    }

    public enum TelemedicineCannotJoinReason {
        NONE(0),
        OUTSIDE_WINDOW(1),
        ECHECK_IN_INCOMPLETE(2),
        CONFERENCE_FULL(3),
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        UNDEFINED(-1);
        private int value;

        TelemedicineCannotJoinReason(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Text that is not a number, such as "abc", gives UNDEFINED; "3" gives CONFERENCE_FULL
         * through the int overload.
         */
        public static TelemedicineCannotJoinReason getEnum(String value) {
            try{
                return getEnum(Integer.valueOf(value).intValue());
            }catch (NumberFormatException ignored){}
            return UNDEFINED;
        }

        /**
         * A number with no match, such as 9, gives UNDEFINED.
         */
        public static TelemedicineCannotJoinReason getEnum(int value) {
            for (TelemedicineCannotJoinReason reason : TelemedicineCannotJoinReason.values()) {
                if (reason.value == value) {
                    return reason;
                }
            }
            return UNDEFINED;
        }
    }

    public enum VisitMode {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        private int _value;

        VisitMode(int Value) {
            _value = Value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Unlike the other lookups in this class, a number with no match gives null rather than
         * Unknown, so the stored mode and every caller must handle null.
         */
        public static VisitMode valueOf(int value) {
            for (VisitMode type : values()) {
                if(type.getValue() == value){
                    return type;
                }
            }

            return null;
        }

    }
}
