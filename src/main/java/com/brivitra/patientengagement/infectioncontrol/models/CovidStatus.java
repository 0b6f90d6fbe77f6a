/*
 * Aggregates a patient's COVID picture as returned by the server and read by Gson: screening
 * outcome and history, testing status with supporting results, vaccination details with
 * administered doses, health card and wallet data, PDF state, and organization info. getWebService
 * builds the request that returns it. Most members expose the parsed fields, while a few derive
 * answers by scanning the administered vaccines or by substituting defaults for missing enums.
 * Date fields stay as ISO text and are parsed on each getter call. Query, PDF and
 * unlinked-organization data can be replaced after parsing through setters.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceLocator;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CovidStatus implements Serializable{

    /**
     * May be null when the server omits it; unlike the non-scored status, it has no fallback
     * getter.
     */
    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _screeningStatus;

    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;

    @SerializedName("ResourceLinks")
    private List<CovidResourceLink> _resourceLinks;

    @SerializedName("SupportingTestResults")
    private List<CovidTestResult> _supportingTestResults;

    @SerializedName("TestResultHealthCardBanner")
    private HealthCardUnavailableBannerType _testResultHealthCardBannerType;
    @SerializedName("TestingStatus")
    private CovidTestingStatus _testingStatus;
    @SerializedName("VaccinationHealthCardBanner")
    private HealthCardUnavailableBannerType _vaccinationHealthCardBannerType;
    /**
     * Integer counts such as this one stay 0 when the server omits them.
     */
    @SerializedName("VaccineDosesAdministered")
    private int _vaccineDosesAdministered;
    @SerializedName("VaccinePdfInfo")
    private CovidPdfInfo _vaccinePdfInfo;
    @SerializedName("VaccineQuestionnaireEpicHttp")
    private String _vaccineQuestionnaireEpichttp;
    @SerializedName("VaccineStatus")
    private CovidVaccineStatus _vaccineStatus;
    @SerializedName("VaccineStatusOrganizationInfo")
    private PEOrganizationInfo _vaccineStatusOrganizationInfo;
    /**
     * Each organization here is a QueryAndSyncOrganizationInfo; hasVaccineSyncDisabledOrgs is a
     * separate server flag, not derived from this list.
     */
    @SerializedName("VaccineSyncEnabledOrganizations")
    private List<QueryAndSyncOrganizationInfo> _vaccineSyncEnabledOrgs;
    @SerializedName("HasMoreResults")
    private boolean _hasMoreResults;

    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;
    @SerializedName("ScreeningAnswerHoursAgo")
    private int _screeningAnswerHoursAgo;
    @SerializedName("ScreeningAnswerDateISO")
    private String _screeningAnswerDateISO;
    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo _queryAndSyncInfo;
    /**
     * Earlier screenings, each a CovidPreviousScreening; the list may be null when absent.
     */
    @SerializedName("PreviousScreeningSubmissions")
    private List<CovidPreviousScreening> _previousScreeningSubmissions;
    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;
    /**
     * Read only through getNonScoredScreeningStatus, which never returns null.
     */
    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredScreeningStatus;
    @SerializedName("NextVaccineDueDate")
    private String _nextVaccineDueDateServer;
    @SerializedName("LastDoseReceivedDate")
    private String _lastDoseReceivedDateServer;
    @SerializedName("TestResultHealthCardAvailable")
    private boolean _testResultHealthCardAvailable;
    @SerializedName("ShowVaccineGreenLight")
    private boolean _showVaccineGreenLight;
    @SerializedName("HealthWalletLink")
    private CovidResourceLink _healthWalletLink;
    @SerializedName("EmergencyPhoneNumber")
    private String _emergencyPhoneNumber;

    @SerializedName("PatientDisplayName")
    private String _patientDisplayName;
    @SerializedName("PatientDOB")
    private String _patientDOBServer;
    @SerializedName("VaccineDosesRequired")
    private int _vaccineDosesRequired;
    @SerializedName("NextVaccineIsBooster")
    private boolean _nextVaccineIsBooster;
    /**
     * The list that hasReconciledVaccine, hasUnreconciledVaccine and countWalletReconciledVaccines
     * scan; it may be null when the server omits it.
     */
    @SerializedName("AdministeredVaccines")
    private List<CovidAdministeredVaccine> _administeredVaccines;
    @SerializedName("ShouldDeemphasizeMostRecentResult")
    private boolean _shouldDeEmphasizeMostRecentResult;
    @SerializedName("DaysToEmphasizeMostRecentResult")
    private int _daysToEmphasizeMostRecentResult;
    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;
    @SerializedName("CanDownloadPDF")
    private boolean _canDownloadPDF;
    @SerializedName("CanReconcileDirectly")
    private boolean _canReconcileDirectly;
    @SerializedName("HasPendingPatientUpdate")
    private boolean _hasPendingPatientUpdate;
    @SerializedName("HasVaccineSyncDisabledOrganizations")
    private boolean _hasVaccineSyncDisabledOrgs;

    /**
     * Whether any administered vaccine can be reconciled.
     */
    public boolean hasReconciledVaccine(){
        // A null or empty list answers false; otherwise the scan stops at the first vaccine whose
        // canBeReconciled is true.
        if (_administeredVaccines == null || _administeredVaccines.isEmpty()){
            return false;
        }

        for (CovidAdministeredVaccine vaccine: _administeredVaccines){
            if (vaccine.canBeReconciled()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first vaccine whose isReconciled is false; for example, one reconciled
     * dose followed by one unreconciled dose answers true at the second. A null or empty list
     * answers false.
     */
    public boolean hasUnreconciledVaccine(){
        if (_administeredVaccines == null || _administeredVaccines.isEmpty()){
            return false;
        }

        for (CovidAdministeredVaccine vaccine: _administeredVaccines){
            if (!vaccine.isReconciled()){
                return true;
            }
        }
        return false;
    }

    public boolean hasVaccineSyncDisabledOrgs() {
        return _hasVaccineSyncDisabledOrgs;
    }

    /**
     * Static, so a caller can build the request before any status exists; the platform text
     * "Android" and both flags are fixed, and the locator's result is cast to WebService.
     */
    public static WebService getWebService(PatientContext patientContext){
        return (WebService) InfectionControlWebServiceLocator.getInstance()
                .getCovidStatus(patientContext, "Android", true, true);
    }
    public CovidQuestionnaireScreenStatus getScreeningStatus() {
        return _screeningStatus;
    }

    public String getScreeningStatusDescription() {
        return _screeningStatusDescription;
    }

    public List<CovidResourceLink> getResourceLinks() {
        return _resourceLinks;
    }

    public List<CovidTestResult> getSupportingTestResults() {
        return _supportingTestResults;
    }

    /**
     * A missing banner type reads as NoBanner, so callers never get null; the vaccination banner
     * getter below does the same.
     */
    public HealthCardUnavailableBannerType getTestResultHealthCardBannerType() {
        return _testResultHealthCardBannerType != null ? _testResultHealthCardBannerType : HealthCardUnavailableBannerType.NoBanner;
    }

    public CovidTestingStatus getTestingStatus() {
        return _testingStatus;
    }

    public HealthCardUnavailableBannerType getVaccinationHealthCardBannerType() {
        return _vaccinationHealthCardBannerType != null ? _vaccinationHealthCardBannerType : HealthCardUnavailableBannerType.NoBanner;
    }

    public int getVaccineDosesAdministered() {
        return _vaccineDosesAdministered;
    }

    public CovidPdfInfo getVaccinePdfInfo() {
        return _vaccinePdfInfo;
    }

    public String getVaccineQuestionnaireEpicHttp() {
        return _vaccineQuestionnaireEpichttp;
    }

    public CovidVaccineStatus getVaccineStatus() {
        return _vaccineStatus;
    }

    /**
     * Lets callers check for vaccine data before calling getVaccineStatus, which can return null.
     */
    public boolean hasVaccineStatus() {
        return _vaccineStatus != null;
    }

    public PEOrganizationInfo getVaccineStatusOrganizationInfo() {
        return _vaccineStatusOrganizationInfo;
    }

    public List<QueryAndSyncOrganizationInfo> getVaccineSyncEnabledOrgs() {
        return _vaccineSyncEnabledOrgs;
    }

    public boolean hasMoreResults() {
        return _hasMoreResults;
    }

    public boolean hasScreeningEpicHttp() {
        return !StringUtils.isBlank(getScreeningEpicHttp());
    }

    public String getScreeningEpicHttp() {
        return _screeningEpichttp;
    }

    public int getScreeningAnswerHoursAgo() {
        return _screeningAnswerHoursAgo;
    }

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return _queryAndSyncInfo;
    }

    /**
     * These setters, with setVaccinePdfInfo and setUnlinkedOrganizations, let callers replace data
     * after parsing, changing this object in place.
     */
    public void setQueryAndSyncInfo(QueryAndSyncInfo info) {
        _queryAndSyncInfo = info;
    }

    public QueryInfo getQueryInfo() {
        return _queryInfo;
    }

    public void setQueryInfo(QueryInfo info) {
        _queryInfo = info;
    }

    public List<CovidPreviousScreening> getPreviousScreeningSubmissions() {
        return _previousScreeningSubmissions;
    }

    /**
     * The organization that these results come from.
     */
    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    /**
     * The name of the organization, or an empty string when none is set.
     */
    public String getOrganizationName() {
        // Only a null organization info is checked here; the name from a present one is passed
        // through unchanged.
        return (_organizationInfo == null) ? "" : _organizationInfo.getOrganizationName();
    }

    public int getDaysToEmphasizeMostRecentResult() {
        return _daysToEmphasizeMostRecentResult;
    }

    public boolean shouldDeEmphasizeMostRecentResult() {
        return _shouldDeEmphasizeMostRecentResult;
    }

    public String getEmergencyPhoneNumber() {
        return _emergencyPhoneNumber;
    }

    public boolean showVaccineGreenLight() {
        return _showVaccineGreenLight;
    }

    public CovidResourceLink getHealthWalletLink() {
        return _healthWalletLink;
    }

    public boolean isTestResultHealthCardAvailable() {
        return _testResultHealthCardAvailable;
    }

    public List<CovidAdministeredVaccine> getAdministeredVaccines() {
        return _administeredVaccines;
    }

    public String getPatientDisplayName() {
        return _patientDisplayName;
    }

    /**
     * Parses the stored ISO text with parseIsoDate on each call; the next-due and last-dose
     * getters below work the same way.
     */
    public Date getPatientDob() {
        return DateUtil.parseIsoDate(_patientDOBServer);
    }

    public void setVaccinePdfInfo(CovidPdfInfo info) {
        _vaccinePdfInfo = info;
    }

    /**
     * Returns the list held in extraVaccines, the same field setUnlinkedOrganizations writes; the
     * raw List type leaves the element type unchecked.
     */
    public List getUnlinkedOrganizations() {
        return extraVaccines;
    }

    private List extraVaccines;

    public boolean isNextVaccineBooster() {
        return _nextVaccineIsBooster;
    }

    public Date getNextVaccineDueDate() {
        return DateUtil.parseIsoDate(_nextVaccineDueDateServer);
    }

    public Date getLastDoseReceivedDate() {
        return DateUtil.parseIsoDate(_lastDoseReceivedDateServer);
    }

    public boolean isVaccinationHealthCardAvailable() {
        return _vaccinationHealthCardAvailable;
    }

    public boolean hasPendingPatientUpdate() {
        return _hasPendingPatientUpdate;
    }

    /**
     * Declared beside its getter; Gson matches by key, so field position does not matter.
     */
    @SerializedName("VaccinationHealthCardAvailable")
    private boolean _vaccinationHealthCardAvailable;

    /**
     * Counts vaccines that are both wallet-supported and reconciled by iterating the list
     * directly, so the vaccine list must be set before this call. Example: (wallet, reconciled),
     * (wallet, not reconciled) and (no wallet, reconciled) give 1.
     */
    public int countWalletReconciledVaccines() {
        int i = 0;
        for (CovidAdministeredVaccine vaccine: _administeredVaccines) {
            if (vaccine.isHealthWalletSupported() && vaccine.isReconciled()) {
                i++;
            }
        }

        return i;
    }

    public void setUnlinkedOrganizations(List unlinkedOrganizations) {
        this.extraVaccines = unlinkedOrganizations;
    }

    public boolean canDownloadPdf() {
        return _canDownloadPDF;
    }

    public boolean canReconcileDirectly() {
        return _canReconcileDirectly;
    }

    @NonNull
    public CovidQuestionnaireScreenStatusNoScore getNonScoredScreeningStatus() {
        return _nonScoredScreeningStatus != null ? _nonScoredScreeningStatus : CovidQuestionnaireScreenStatusNoScore.ScreenedError;
    }
}
