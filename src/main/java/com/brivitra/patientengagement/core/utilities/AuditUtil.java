/*
 * Builds audit-log entries and feature-usage metrics for the current session and posts them
 * through web services from GeneratedAuditWebServiceAPI. Both send paths fetch the application
 * component API from the default provider and quietly return when it or its user context is
 * missing. An audit entry records the user identifier and patient index when it is created,
 * collects name/value mnemonics through addMnemonic, and gets its action time only when
 * sendAuditEntries runs. The nested classes use Gson serialized names for their wire form, and the
 * enums map symbolic types to the numeric or string codes that are sent.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AuditUtil {

    /**
     * The entry constructor is private, so callers get entries only here; user and patient
     * identity are read from the session now, not when the entry is sent.
     */
    public static E1MAuditLogEntry createAuditLogEntry(E1MEntryType entryType) {
        return new E1MAuditLogEntry(entryType);
    }

    /**
     * Log a feature usage audit we saw fit to be logged.
     *
     * @param featureTrackingMetric The metric of the feature to report.
     */
    public static void logFeatureMetric(FeatureTrackingMetric featureTrackingMetric) {
        // A null data list is handed through unchanged to the service factory.
        logFeatureMetricWithData(featureTrackingMetric, null);
    }

    /**
     * Log feature usage with data.
     *
     * @param dataString     Extra data about the feature usage
     * @param featureMetric  The metric value we want to report.
     */
    public static void logFeatureMetricWithData(FeatureTrackingMetric featureMetric, List<String> dataString) {
        // Resolved on every call rather than cached, so a logout or user change between calls is
        // picked up.
        IApplicationComponentAPI applicationComponentAPI =
                (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // With no application API or user context, the metric is dropped without any error.
        if (applicationComponentAPI == null) {
            return;
        }

        UserContext userContext = applicationComponentAPI.getUserContext();
        if (userContext == null) {
            return;
        }

        IPEOrganization organization = userContext.getOrganization();
        // The metric is sent only when the organization exists and reports FEATURE_USAGE_LOGGING
        // as available; in every other case nothing happens.
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING)) {
            // The metric's numeric code is what is sent, e.g. SHOW_GLUCOSE_TRENDS sends 81146;
            // featureMetric must be non-null once the feature check passes, or getValue throws.
            WebService featureUsage = (WebService) GeneratedAuditWebServiceAPI.getInstance().getAuditServiceForId(
                    userContext, featureMetric.getValue(), dataString);
            featureUsage.run();
        }
    }

    /**
     * Send an E1M audit entry
     *
     * @param entry The audit log entry to post
     */
    public static void sendAuditEntry(final E1MAuditLogEntry entry) {
        // An immutable one-element list is enough because sendAuditEntries only iterates over it
        // and passes it on.
        List<E1MAuditLogEntry> interimEntry = Collections.singletonList(entry);
        sendAuditEntries(interimEntry);
    }

    /**
     * Send E1M audit entries
     *
     * @param entries List of entries to post
     */
    public static void sendAuditEntries(final List<E1MAuditLogEntry> entries)
    {
        IApplicationComponentAPI applicationComponentAPI =
                (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Both the API and its user context must be present; otherwise the entries are dropped and
        // keep their null action time.
        if (applicationComponentAPI == null || applicationComponentAPI.getUserContext() == null) {
            return;
        }

        // The list must be non-null; each entry gets its own new Date at send time, replacing any
        // earlier time, and an empty list still goes on to the service call.
        for (E1MAuditLogEntry entry : entries) {
            E1MAuditLogEntry.setActionDate(entry, new Date());
        }

        WebService webService = (WebService) GeneratedAuditWebServiceAPI.getInstance()
                .getAuditService(applicationComponentAPI.getUserContext(), entries);
        webService.run();
    }

    /**
     * The serialized form of one audit record; the fields are written only by the constructor,
     * addMnemonic and setActionDate.
     */
    public static class E1MAuditLogEntry {

        @SerializedName(value = "WprId")
        private String _wprId;
        @SerializedName(value = "PatientIndex")
        private String _patientIndex;
        @SerializedName(value = "IsSystemLevelEvent")
        private boolean _isSystemLevelEvent;
        @SerializedName(value = "ActionDateTime")
        private Date _actionDateTime;
        @SerializedName(value = "Mnemonics")
        private List<Mnemonic> _mnemonics;
        @SerializedName(value = "DefinitionDescriptor")
        private String _definitionDescriptor;

        /**
         * When no application API is available, the user, patient and system-level fields keep
         * their defaults (null, null, false), but mnemonics and the descriptor are still set.
         */
        private E1MAuditLogEntry(E1MEntryType entryType) {
            IApplicationComponentAPI applicationComponentAPI =
                    (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(
                            ComponentAPIKey.Application, IApplicationComponentAPI.class);

            if (applicationComponentAPI != null) {
                UserContext userContext = applicationComponentAPI.getUserContext();
                PatientContext patientContext = applicationComponentAPI.getPatientContext();

                // A missing user or patient context yields a null user or patient rather than an
                // exception.
                IPEPerson user = (userContext != null) ? userContext.getUser() : null;
                IPEPatient patient = (patientContext != null) ? patientContext.getPatient() : null;

                _wprId = (user != null) ? user.getIdentifier() : null;
                // The index is turned into a string by concatenation, e.g. 42 becomes "42";
                // patients that are not IPEPatientIndex leave it null.
                _patientIndex = (patient instanceof IPEPatientIndex) ? ((IPEPatientIndex) patient).getPatientIndex() + "" : null;
                _isSystemLevelEvent = false;
                // The time stays null until sendAuditEntries stamps it.
                _actionDateTime = null;
            }
            _mnemonics = new ArrayList<>();
            // A null entryType throws here, because getDescriptor reads the field directly.
            _definitionDescriptor = E1MEntryType.getDescriptor(entryType);
        }

        /**
         * A package-visible static bridge that lets the outer class stamp the time while the
         * instance setter stays private.
         */
        static void setActionDate(E1MAuditLogEntry entry, Date actionDate) {
            entry.setActionDateTime(actionDate);
        }

        private void setActionDateTime(Date actionDateTime) {
            _actionDateTime = actionDateTime;
        }

        /**
         * Appends in call order; repeated names are kept as separate mnemonics.
         */
        public void addMnemonic(String name, String value) {
            _mnemonics.add(new Mnemonic(name, value));
        }
    }

    /**
     * A serialized level/target/count record; the sub-level is a boxed Integer so it can be
     * absent.
     */
    public static class SummaryLevelTargetAndCount {
        @SerializedName(value = "SummaryLevel")
        private int _summaryLevel;
        @SerializedName(value = "SummaryLevelTarget")
        private String _summaryLevelTarget;
        @SerializedName(value = "Count")
        private int _count;
        @SerializedName(value = "SummarySubLevel")
        private Integer _summarySubLevel;
        @SerializedName(value = "SummarySubLevelTarget")
        private String _summarySubLevelTarget;

        /**
         * Leaves both sub-level fields null.
         */
        public SummaryLevelTargetAndCount(int summaryLevel, String summaryLevelTarget, int count) {
            this(summaryLevel, summaryLevelTarget, count, null, null);
        }

        public SummaryLevelTargetAndCount(int summaryLevel, String summaryLevelTarget, int count, Integer summarySubLevel, String summarySubLevelTarget) {
            this._summaryLevel = summaryLevel;
            this._summaryLevelTarget = summaryLevelTarget;
            this._count = count;
            this._summarySubLevel = summarySubLevel;
            this._summarySubLevelTarget = summarySubLevelTarget;
        }
    }

    /**
     * Wire codes for the command action: Get is 1 and Put is 2.
     */
    public enum CommandActionType {
        Get(1), Put(2);

        private int value;

        CommandActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One name/value pair inside an entry's Mnemonics list.
     */
    static class Mnemonic {
        @SerializedName(value = "Name")
        private String _name;
        @SerializedName(value = "Value")
        private String _value;

        /**
         * A no-argument constructor that leaves both fields null; the class itself builds pairs
         * only through the two-argument constructor.
         */
        private Mnemonic() {
        }

        Mnemonic(String name, String value) {
            _name = name;
            _value = value;
        }
    }

    /**
     * Each constant carries the string descriptor that is sent as DefinitionDescriptor.
     */
    public enum E1MEntryType {
        DOCUMENT_DETAILS_DOWNLOADED("WPAUD_DOC_GETDOC_DOWNLOAD"),
        DOCUMENT_DETAILS_VIEWED("WPAUD_DOC_GETDOC"),
        ACTIVITY_OPENED_IN_BROWSER("WPAUD_ACTIVITY_OPEN_IN_BROWSER");

        private String _descriptor;

        E1MEntryType(String descriptor) {
            _descriptor = descriptor;
        }

        /**
         * Reads the private field directly, so it throws on a null entryType instead of returning
         * null.
         */
        static String getDescriptor(E1MEntryType entryType) {
            return entryType._descriptor;
        }
    }


    /**
     * Numeric log-type codes, exposed through getValue; they are not contiguous (73 and 100 have
     * no constant, and the last values jump to 138, 145, 184 and 246), and DoNotLog uses -1.
     */
    public enum LogType {
        DoNotLog(-1),
        Other(0),
        Login(1),
        Medication(2),
        Allergies(3),
        LabResults(4),
        Immunizations(5),
        HealthMaintenance(6),
        HealthSnapshot(7),
        Histories(8),
        EncounterReview(9),
        Demographics(10),
        ProblemList(11),
        AppointmentReview(12),
        AccountInquiry(13),
        Messaging(14),
        ReferralReview(15),
        WalletCard(16),
        Insurance(17),
        AuditTrail(18),
        ChangePassword(19),
        Logout(20),
        PatientNotes(21),
        TermsandConditions(22),
        AccountPayment(23),
        AppointmentSchedule(24),
        AppointmentAutoschedule(25),
        AppointmentCancel(26),
        AppointmentConfirm(27),
        ClassesReview(28),
        ClassesSchedule(29),
        ReferralRequest(30),
        CustomerServiceRequest(31),
        MedicalAdviceRequest(32),
        MedicationRenewalRequest(33),
        HealthMaintenanceSchedule(34),
        AddressChangeRequest(35),
        ContextRelavancy(36),
        ProviderSearch(37),
        ProviderDetails(38),
        DrivingDirections(39),
        RecentPayments(40),
        LabTests(41),
        AccountDetails(42),
        BenefitDetails(43),
        AppointmentDetails(44),
        EncounterDetails(45),
        PHRAllergies(46),
        PHRHealthissues(47),
        PHRImmunizations(48),
        PHRInsurance(49),
        PHRMeds(50),
        PHRProviders(51),
        Claims(52),
        Eligibility(53),
        CCLIST(54),
        CCCSummary(55),
        CRMSummary(56),
        PatPrefs(57),
        ProfileReview(58),
        ProfileChange(59),
        GlucoList(60),
        GlucoMeter(61),
        PatientReport(62),
        Letters(63),
        PrefsUpdate(64),
        PasswordHint(65),
        IPAdmissions(66),
        ProxyAccess(67),
        SwitchContext(68),
        RevokeProxyAccess(69),
        ProxySignup(70),
        AccountSignup(71),
        AccountSignupForProxyUse(72),
        HBAccountDetails(74),
        HospitalAccountDetails(75),
        HospitalStatementDetails(76),
        ResultComponentGraphing(77),
        FlowsheetReportsList(78),
        FlowsheetReportDetail(79),
        CoverageView(80),
        PasswordResetQuesAns(81),
        HistoryQuestionnaire(82),
        PatientEnteredFlowsheet(83),
        PBStatementDetails(84),
        HealthPlanAccessControl(85),
        HealthPlanAddDep(86),
        HealthPlanTermDep(87),
        HealthPlanTermCvg(88),
        HealthPlanOpenEnrollApplication(89),
        HealthPlanRequest(90),
        HealthPlandetail(91),
        HealthPlanSelectPeriod(92),
        HealthPlanSelectApplication(93),
        HealthPlanChgAddr(94),
        HealthPlanChgPCP(95),
        HealthPlanMemDemog(96),
        ViewTicketList(97),
        AppointmentDirCancel(98),
        Questionnaire(99),
        ViewScan(101),
        ProxyEnter(102),
        ProxyExit(103),
        GetPCP(104),
        EVisitPayment(105),
        GrowthChart(106),
        CopayPayment(107),
        PatInitQuestionnaire(108),
        EVisit(109),
        CreditCardManagement(110),
        AlertsRetrievedByRemoteSystem(111),
        LoginFromRemoteSystem(112),
        RemoteCharts(113),
        SwitchToRemoteSite(114),
        DownloadCCD(115),
        CreateExternalLink(116),
        RemoveExternalLink(117),
        SendDocumentToRemoteSystem(118),
        UpdateInsurance(119),
        UpdateAllergies(120),
        UpdateMedications(121),
        UpdateProblems(122),
        SwitchLocale(138),
        StreamingStatusUpdate(145),
        ViewDocument(184),
        DeclineTermsAndConditions(246);

        private int value;

        LogType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Metric codes passed to logFeatureMetricWithData; UNKNOWN is -1 and the others are unrelated
     * fixed numbers.
     */
    public enum FeatureTrackingMetric
    {
        UNKNOWN(-1),
        MOBILE_PRINT(320127),
        MOBILE_GO_TO_SIGNUP(320266),
        MOBILE_GO_TO_LOGIN_PAGE(320267),
        MOBILE_JUMP_TO_ACCOUNT(320268),
        SHOW_GLUCOSE_TRENDS(81146),
        ;

        private int _value;

        FeatureTrackingMetric(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }
        /**
         * Scans the constants linearly and returns the first match, e.g. fromValue(320127) gives
         * MOBILE_PRINT and fromValue(-1) gives UNKNOWN.
         */
        public static FeatureTrackingMetric fromValue(int value)
        {
            for (FeatureTrackingMetric metric : FeatureTrackingMetric.values()) {
                if (metric.getValue() == value) {
                    return metric;
                }
            }
            // A code with no constant returns null, not UNKNOWN, so callers must check for null.
            return null;
        }
    }

}
