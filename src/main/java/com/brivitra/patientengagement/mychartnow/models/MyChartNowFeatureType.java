/*
 * Maps each MyChart Now feature, keyed in JSON by its Gson serialized name such as WB_MEDICATIONS,
 * to what is needed to show it: a display name, access checks for a patient and for an encounter,
 * the fragment to open, icons, alert types and a few layout flags. Most constants fetch their
 * feature's component API from the shared default ComponentAPIProvider on every call, and treat a
 * missing API as no access and no fragment. The base methods after the constants supply the
 * defaults: no access, no alerts, the missing icon, no fragment and new-workflow navigation. Each
 * constant overrides only what differs from those defaults. Two static helpers convert between a
 * constant and its serialized key by reading the SerializedName annotation through reflection.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IFriendsAndFamilyUpdatesComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Features that can be launched from MyChart Now, including multi-step workflows
 * and single page widgets.
 */
@SuppressWarnings("unused") //Values in this enum are used via reflection
public enum MyChartNowFeatureType {

    /**
     * Problems checks patient and encounter access through the problem list component. It is the
     * only constant whose isButtonPlus answers true, and it keeps the base missing icons.
     */
    @com.google.gson.annotations.SerializedName("WB_PROBLEMS")
    Problems {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_problems);
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patient) {
            // The API is looked up again on each call rather than cached. A null result means no
            // problem list component is available, and the check answers false instead of
            // dereferencing it.
            final IProblemListComponentAPI problemListComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }

            // Only ACCESS_ALLOWED grants the feature; any other ComponentAccessResult value denies
            // it.
            return problemListComponentAPI.getProblemListAccess(patient) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IProblemListComponentAPI problemListComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }

            // The encounter check asks a separate encounter-level access method, so the same
            // component can allow the patient view and deny the encounter view, or the other way
            // round.
            return problemListComponentAPI.getEncounterProblemListAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patientContext, final EncounterContext encounter, final Context context, final String instanceID) {
            // The patient context and its getPatient() result are dereferenced below without a
            // null test, so both must be present when this runs. A missing API gives the same null
            // as the base method.
            final IProblemListComponentAPI problemListComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return null;
            }

            // Here the patient's now context ID decides the fragment. The exact string "2" (the
            // emergency department) opens the emergency department's problem list, and any other
            // value, including null, opens the full list.
            if (Objects.equals(patientContext.getPatient().getNowContextId(), "2")) {
                return problemListComponentAPI.getProblemDetailFragment(encounter, instanceID);
            }

            return problemListComponentAPI.getProblemListFragment(encounter, instanceID);
        }

        @Override
        public boolean isButtonPlus() {
            // Problems is the only constant here that returns true; every other constant falls
            // back to the base false.
            return true;
        }
    },

    @com.google.gson.annotations.SerializedName("WB_MEDICATIONS")
    Medications {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_medications);
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patient) {

            // Bridging is checked first: when medications bridging is enabled this answers false
            // for the patient, even if medications access would be allowed. The bridging API is
            // used without a null test, so it must be registered whenever this check runs.
            final IMedicationsBridgingComponentAPI medicationsBridgingComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            if (medicationsBridgingComponentAPI.isMedicationsBridgeEnabled()) {
                return false;
            }

            final IMedicationsComponentAPI medicationsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }

            return medicationsComponentAPI.getMedicationsAccess(patient) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {

            // The encounter check does not consult the bridging API, so with bridging enabled the
            // feature can still be allowed for an encounter.
            final IMedicationsComponentAPI medicationsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }

            return medicationsComponentAPI.getEncounterMedicationsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patient, final EncounterContext encounter, final Context context, final String instanceID) {
            final IMedicationsComponentAPI medicationsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return null;
            }

            // Only the encounter and instance ID reach the medications fragment; the patient
            // argument is not passed on.
            return medicationsComponentAPI.getMedicationsFragment(encounter, instanceID);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_medications;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_medications_classic;
        }
    },

    /**
     * Schedule has no patient-level override, so the base method denies it for patients. It is a
     * widget and keeps the base missing icons.
     */
    @com.google.gson.annotations.SerializedName("WB_SCHEDULE")
    Schedule {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_schedule);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IHappeningSoonComponentAPI happeningSoonComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonComponentAPI == null) {
                return false;
            }

            // Access comes from the happening soon component, and only ACCESS_ALLOWED counts.
            return happeningSoonComponentAPI.getHappeningSoonAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patient, final EncounterContext encounter, final Context context, final String instanceID) {
            final IHappeningSoonComponentAPI happeningSoonComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonComponentAPI == null) {
                return null;
            }

            // Only the encounter is passed to the happening soon fragment; the instance ID is not.
            return happeningSoonComponentAPI.getHappeningSoonFragment(encounter);
        }

        @Override
        public boolean isWidget() {
            // Schedule, CareTeam and WorkflowStep are the constants that return true here; all
            // others use the base false.
            return true;
        }
    },

    /**
     * CareTeam is a widget whose name changes for proxy patients; it keeps the base missing icons.
     */
    @com.google.gson.annotations.SerializedName("WB_CARETEAM")
    CareTeam {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // If the patient is a proxy, show that this the proxy's care team
            if (patientContext != null && patientContext.isPatientProxy()) {
                // Starts empty so that a missing patient or an unmapped now context ID falls
                // through to the no-name proxy string.
                String proxieeName = "";
                // The nickname is read only when NowContextID.getValueFromString maps the
                // patient's now context ID to a value. A mapped ID with a nickname N fills the
                // proxy string's placeholder with N; an unmapped ID leaves the name empty.
                if (patientContext.getPatient() != null && NowContextID.getValueFromString(patientContext.getPatient().getNowContextId()) != null) {
                    proxieeName = patientContext.getPatient().getNickname();
                }

                // A nickname that StringUtils.isBlank rejects takes the no-name branch, so the
                // proxy wording is kept even when no name can be shown.
                if (!StringUtils.isBlank(proxieeName)) {
                    return context.getString(R.string.wp_now_activity_name_care_team_proxy, proxieeName);
                } else {
                    return context.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
                }
            }

            // Reached for a null patient context or a patient who is not a proxy.
            return context.getString(R.string.wp_now_activity_name_care_team);
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patient) {
            final ICareTeamComponentAPI careTeamComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {
                return false;
            }

            // Patient access uses checkCareTeamAccess; the encounter check below uses a separate
            // encounter method.
            return careTeamComponentAPI.checkCareTeamAccess(patient) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final ICareTeamComponentAPI careTeamComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {
                return false;
            }

            return careTeamComponentAPI.checkEncounterCareTeamAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patient, final EncounterContext encounter, final Context context, final String instanceID) {
            final ICareTeamComponentAPI careTeamComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {
                return null;
            }

            // The care team fragment is built from the encounter and instance ID only.
            return careTeamComponentAPI.getEncounterCareTeamFragment(encounter, instanceID);

        }

        @Override
        public boolean isWidget() {
            return true;
        }
    },

    /**
     * Results is the only constant with alert types, split into all its alerts and the subset tied
     * to an encounter.
     */
    @com.google.gson.annotations.SerializedName("WB_RESULTS")
    Results {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_results);
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patient) {
            final ITestResultsComponentAPI testResultsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }

            // Patient access is read from getTestResultsStatus, while the encounter check below
            // uses getTestResultsAccess; both must return ACCESS_ALLOWED to grant.
            return testResultsComponentAPI.getTestResultsStatus(patient) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final ITestResultsComponentAPI testResultsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }

            return testResultsComponentAPI.getTestResultsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patient, final EncounterContext encounter, final Context context, final String instanceID) {
            final ITestResultsComponentAPI testResultsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return null;
            }

            // Launch opens the encounter's test result detail fragment, not a patient-wide list.
            return testResultsComponentAPI.getEncounterTestResultDetailFragment(encounter, instanceID);
        }

        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes() {
            // Both new lab alert types, inpatient and outpatient, belong to this feature.
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
            return Arrays.asList(
                    IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB,
                    IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB
            );
        }

        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
            // Only the inpatient lab alert counts as encounter-specific; the outpatient one
            // appears only in getAlertTypes. Collections.singletonList is immutable.
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_testresults;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_testresults_classic;
        }

    },

    /**
     * Education checks patient and encounter access through the education component and opens the
     * encounter education fragment.
     */
    @com.google.gson.annotations.SerializedName("WB_EDUCATION")
    Education {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_education);
        }

        @Override
        public boolean hasSecurityForPatient(final PatientContext patient) {
            // The lookup is repeated in each method, so a component registered later is picked up
            // on the next call.
            final IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return false;
            }

            return educationComponentAPI.checkEducationAccess(patient) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return false;
            }

            return educationComponentAPI.checkEncounterEducationAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patient, final EncounterContext encounter, final Context context, final String instanceID) {
            final IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return null;
            }

            return educationComponentAPI.getEncounterEducationFragment(encounter, instanceID, false);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_education;
        }


        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_education_classic;
        }

    },

    /**
     * Questionnaires guards against a null context before asking the component.
     */
    @com.google.gson.annotations.SerializedName("WB_QUESTIONNAIRES")
    Questionnaires {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_questionnaires);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IQuestionnairesComponentAPI questComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            // Evaluation short-circuits left to right: a missing API or a null patient context
            // answers false, and the component is never asked about a null context.
            return questComponentAPI != null && patientContext != null && questComponentAPI.getQuestionnaireVisibility(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IQuestionnairesComponentAPI questComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            // Same order as the patient check; a null encounter answers false before the component
            // is consulted.
            return questComponentAPI != null && encounterContext != null && questComponentAPI.getEncounterQuestionnaireAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            IQuestionnairesComponentAPI questComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            if (questComponentAPI == null) {
                return null;
            }

            // The Android context is passed through to the questionnaire fragment along with the
            // encounter and instance ID.
            return questComponentAPI.getEncounterQuestionnaireFragment(encounterContext, context, instanceID);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_questionnaires;
        }


        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_questionnaires_classic;
        }

    },

    /**
     * ContinuingCare is never offered at patient level; only the encounter check can grant it.
     */
    @com.google.gson.annotations.SerializedName("WB_CONTINUINGCARE")
    ContinuingCare {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IContinuingCareComponentAPI ccComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);

            // A missing API or a null encounter answers false before checkEncounterAccess is
            // called.
            return ccComApi != null && encounterContext != null && ccComApi.checkEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            IContinuingCareComponentAPI ccComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);

            if (ccComApi == null) {
                return null;
            }

            return ccComApi.getContinuingCareFragment(encounterContext, context, instanceID);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_continuingcare;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_continuingcare_classic;
        }

    },

    /**
     * Messages is offered only per encounter and opens a web-based messaging fragment.
     */
    @com.google.gson.annotations.SerializedName("WB_MESSAGES")
    Messages {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_messages);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IMessagingComponentAPI messagingComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // Short-circuits on a missing API or null encounter, so only a present encounter is
            // sent to the component.
            return messagingComponentAPI != null && encounterContext != null &&
                    messagingComponentAPI.getEncounterMessagingAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            final IMessagingComponentAPI messagingComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (messagingComponentAPI == null) {
                return null;
            }

            return messagingComponentAPI.getEncounterMessagingWebFragment(encounterContext, context, instanceID);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_messages;
        }


        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_messages_classic;
        }

    },

    /**
     * Consents is keyed WB_CONSENTS but is named with the my-documents string and backed by the
     * MyDocuments component.
     */
    @com.google.gson.annotations.SerializedName("WB_CONSENTS")
    Consents {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_mydocuments);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IMyDocumentsComponentAPI docsComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            // getDocumentsAccess is called with a PatientContext here and with an EncounterContext
            // below; Java picks the overload from the argument's static type.
            return docsComApi != null && patientContext != null && docsComApi.getDocumentsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMyDocumentsComponentAPI docsComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            // A null encounter answers false before the encounter overload is called.
            return docsComApi != null && encounterContext != null && docsComApi.getDocumentsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            IMyDocumentsComponentAPI docsComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);

            if (docsComApi == null) {
                return null;
            }

            return docsComApi.getDocumentsFragment(encounterContext, context, instanceID, false);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_mydocuments;
        }


        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_mydocuments_classic;
        }

    },

    /**
     * Requests is offered only per encounter; its patient check always answers false.
     */
    @com.google.gson.annotations.SerializedName("WB_REQUESTS")
    Requests {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_requests);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IRequestsComponentAPI reqComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Requests, IRequestsComponentAPI.class);

            // A missing API or a null encounter answers false before getEncounterRequestsAccess is
            // called.
            return reqComApi != null && encounterContext != null && reqComApi.getEncounterRequestsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            IRequestsComponentAPI reqComApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Requests, IRequestsComponentAPI.class);

            if (reqComApi == null) {
                return null;
            }

            return reqComApi.getRequestsFragment(encounterContext, context, instanceID);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_requests;
        }


        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_requests_classic;
        }

    },

    /**
     * Custom opens through a deep link rather than a fragment; it does not override
     * getLaunchFragment, so the base null is returned there.
     */
    @com.google.gson.annotations.SerializedName("WB_CUSTOM_FDI")
    Custom {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_custom);
        }

        @Override
        public void launchDeepLinkActivity(Context context, IPEPerson person, String instanceID) {
            // With no deep link component registered, the launch does nothing and reports nothing.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

            if (deepLinkComponentAPI != null) {
                // The route carries one parameter and one option. For a person whose identifier is
                // X, routeDeepLink gets the map {WprId=X} and the set {SwitchPersonContext}. The
                // person must be non-null, since getIdentifier is called on it.
                Map<DeepLinkParam, String> deepLinkParamMap = new HashMap<>();
                deepLinkParamMap.put(DeepLinkParam.WprId, person.getIdentifier());
                Set<DeepLinkOption> deepLinkOptionSet = new HashSet<>();
                deepLinkOptionSet.add(DeepLinkOption.SwitchPersonContext);
                deepLinkComponentAPI.routeDeepLink(context, instanceID, deepLinkParamMap, deepLinkOptionSet);
            }
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            // Access is granted for every patient and every encounter, including null, without
            // consulting any component.
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            return true;
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_custom_fdi_classic;
        }
    },

    /**
     * ProxyAccess opens a MyChart web page directly instead of going through a component API.
     */
    @com.google.gson.annotations.SerializedName("WB_PROXY_ACCESS")
    ProxyAccess {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_proxy_access);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            // Access depends only on an encounter being present; no component is consulted.
            return encounterContext != null;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            // The web arguments are built here, so this launch returns a fragment even when no
            // component is registered. The patient context fills both context arguments, and a new
            // PEOrganizationInfo is supplied.
            MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "friendsandfamilyaccess",
                    null, new PEOrganizationInfo());
            // The page title reuses getDefaultName, so it matches the proxy access name, and the
            // CLOSE button style is requested.
            return MyChartWebViewFragment.newInstance(args, null, getDefaultName(context, patientContext), MyChartWebViewFragment.ButtonStyle.CLOSE);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_proxyaccess;
        }
    },

    /**
     * OnboardingVideo shows an embedded video dialog and is the only constant that navigates as an
     * alert.
     */
    @com.google.gson.annotations.SerializedName("WB_ONBOARDINGVIDEO")
    OnboardingVideo {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_onboarding_video_generic);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            // The component API is used without a null test, so MyChartNow must be registered
            // before this check. The entry is available exactly when the URL passed to the video
            // fragment is not blank.
            final IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            // The same URL is read again at launch, so access and launch stay consistent only
            // while the component returns the same URL.
            String videoUrl = myChartNowComponentAPI.getVideoUrl();
            return !StringUtils.isBlank(videoUrl);
        }

        @Override
        public NavigationType getNavigationType() {
            // Every other constant uses the base NEW_WORKFLOW.
            return NavigationType.ALERT;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            // The patient context is dereferenced below without a null test, so it must be
            // non-null when this runs.
            final IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

            if (myChartNowComponentAPI != null) {
                // Tracking is skipped when the patient is missing or its now context ID does not
                // map to a NowContextID; the video still opens in those cases.
                if (patientContext.getPatient() != null) {
                    NowContextID nowContextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
                    if(nowContextID != null) {
                        // The tracking key comes from the mapped NowContextID. A close is recorded
                        // before an open for that same key on every launch.
                        String videoKey = nowContextID.getOnboardingVideoKey();
                        VideoResponseViewModel.trackVideoClosed(videoKey);
                        VideoResponseViewModel.trackVideoOpened(videoKey);
                    }
                }

                // The video fragment gets the URL current at launch, not the value seen by the
                // earlier access check.
                DialogFragment videoFragment = EmbeddedVideoFragment.newInstance(myChartNowComponentAPI.getVideoUrl());
                // STYLE_NO_TITLE with theme 0 removes the dialog's title bar and keeps the default
                // dialog theme.
                videoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // The MyChart Now view is shown for the encounter, tagged with this constant's
                // serialized key, before the dialog fragment is handed back to the caller.
                myChartNowComponentAPI.showMyChartNowForEncounter(context, encounterContext, "WB_ONBOARDINGVIDEO");

                return videoFragment;
            }
            // Without the MyChart Now API, no tracking happens and no fragment is returned.
            return null;
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_moviecamera;
        }


        @Override
        public int getClassicIcon() {
            // Gives the same missing icon as the base method, while getIcon above supplies a real
            // one.
            return R.drawable.wp_now_icon_missing;
        }

    },

    /**
     * AfterVisitSummary is offered only per encounter and uses the visits component.
     */
    @com.google.gson.annotations.SerializedName("WB_AVS")
    AfterVisitSummary {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_avs);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IVisitsComponentAPI visitsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return false;
            }

            // Uses getEncounterAccess; Notes asks the same visits component through
            // checkEncounterAccess, so the two features can differ for one encounter.
            return visitsComponentAPI.getEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            IVisitsComponentAPI visitsComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return null;
            }

            // Opens the visit fragment with a header, passing a fixed false flag along with the
            // encounter and instance ID.
            return visitsComponentAPI.getVisitFragmentWithHeader(encounterContext, false, instanceID);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_paperstack;
        }

    },

    /**
     * WorkflowStep is a widget with no patient-level override, so patients are denied by the base
     * method.
     */
    @com.google.gson.annotations.SerializedName("WB_WORKFLOW_STEP")
    WorkflowStep {
        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IWorkflowStepComponentAPI workflowStepComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
            if (workflowStepComponentAPI == null) {
                return false;
            }

            return workflowStepComponentAPI.checkWorkflowStepAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patient, final EncounterContext encounter, final Context context, final String instanceID) {
            final IWorkflowStepComponentAPI workflowStepComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
            if (workflowStepComponentAPI == null) {
                return null;
            }

            // Only the encounter is passed to the workflow step fragment; the instance ID is not.
            return workflowStepComponentAPI.getWorkflowStepFragment(encounter);
        }

        @Override
        public boolean isWidget() {
            return true;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_workflow_step);
        }
    },

    /**
     * Checklist is offered only per encounter and opens with a close button.
     */
    @com.google.gson.annotations.SerializedName("WB_CHECKLIST")
    Checklist {
        @Override
        public boolean hasSecurityForPatient(final PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounter) {
            final IChecklistComponentAPI checklistComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);

            // The encounter is passed to checkAccess as given, including null; only a missing API
            // short-circuits to false.
            return checklistComponentAPI != null && checklistComponentAPI.checkAccess(encounter) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patientContext, final EncounterContext encounter, final Context context, final String instanceId) {

            final IChecklistComponentAPI checklistComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);
            if (checklistComponentAPI == null) {
                return null;
            }

            // The CLOSE button style is requested, as in ProxyAccess and FriendsAndFamilyUpdates.
            return checklistComponentAPI.getChecklistFragment(encounter, instanceId, MyChartWebViewFragment.ButtonStyle.CLOSE);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_checklist);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_checklist;
        }
    },

    /**
     * Notes shares the visits component with AfterVisitSummary but opens the plain encounter
     * fragment. It relies on the base patient check, which denies.
     */
    @com.google.gson.annotations.SerializedName("WB_NOTES")
    Notes {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_notes);
        }

        @Override
        public Fragment getLaunchFragment(final PatientContext patientContext, final EncounterContext encounterContext, final Context context, final String instanceID) {
            final IVisitsComponentAPI visitsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return null;
            }

            // A missing visits API gives null, the same as the base launch.
            return visitsComponentAPI.getEncounterFragment(encounterContext, instanceID);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IVisitsComponentAPI visitsComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return false;
            }

            return visitsComponentAPI.checkEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_notes;
        }

    },

    /**
     * FriendsAndFamilyUpdates is offered only per encounter and opens with a close button.
     */
    @com.google.gson.annotations.SerializedName("WB_UPDATES")
    FriendsAndFamilyUpdates {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_friendsandfamilyupdates);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            final IFriendsAndFamilyUpdatesComponentAPI friendsAndFamilyUpdatesAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.FriendsAndFamilyUpdates, IFriendsAndFamilyUpdatesComponentAPI.class);
            if (friendsAndFamilyUpdatesAPI == null) {
                return false;
            }

            return friendsAndFamilyUpdatesAPI.checkFriendsAndFamilyAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String instanceID) {
            final IFriendsAndFamilyUpdatesComponentAPI friendsAndFamilyUpdatesAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.FriendsAndFamilyUpdates, IFriendsAndFamilyUpdatesComponentAPI.class);
            if (friendsAndFamilyUpdatesAPI == null) {
                return null;
            }

            // The fragment gets the encounter, instance ID and CLOSE button style.
            return friendsAndFamilyUpdatesAPI.getFriendsAndFamilyFragment(encounterContext, instanceID, MyChartWebViewFragment.ButtonStyle.CLOSE);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_updates;
        }


    };

    /**
     * Returns the alert types associated with this feature.
     *
     * @return the alert types associated with this feature, or null if there are none.
     */
    public List<IPEAlert.PEAlertType> getAlertTypes() {
        // The base returns null rather than an empty list, so callers must handle null; only
        // Results overrides this.
        return null;
    }

    /**
     * Returns the encounter-specific alert types associated with this feature.
     *
     * @return the encounter-specific alert types, or null if there are none.
     */
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
        // Null unless overridden; only Results supplies encounter-specific alerts.
        return null;
    }

    /**
     * Returns the icon for this enum value
     *
     * @return the icon for this enum value
     */
    public int getIcon() {
        // Problems, Schedule, CareTeam and WorkflowStep fall back to this missing icon.
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * Returns the classic icon for this enum value
     *
     * @return the classic icon for this enum value
     */
    public int getClassicIcon() {
        // Constants without a classic override, such as ProxyAccess, Checklist and Notes, fall
        // back to this missing icon.
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * Returns the default workflow name for this enum value
     *
     * @return the default workflow name for this enum value
     */
    public String getDefaultName(Context context, PatientContext patientContext) {
        // A constant that does not override this gets a null name.
        return null;
    }

    /**
     * Returns whether workflow has security access for this enum value
     *
     * @return whether workflow has security access for this enum value
     */
    public boolean hasSecurityForPatient(PatientContext patientContext) {
        // Denies patient access unless overridden; Schedule, WorkflowStep, Notes and
        // FriendsAndFamilyUpdates rely on this default.
        return false;
    }

    /**
     * Returns whether workflow has security access for this enum value
     *
     * @return whether workflow has security access for this enum value
     */
    public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
        // Denies by default as well; every constant shown overrides the encounter check.
        return false;
    }

    /**
     * Returns whether this feature should be launched using a plus in the button title
     *
     * @return whether this feature should be launched using a plus in the button title.
     */
    public boolean isButtonPlus() {
        // Only Problems overrides this to true.
        return false;
    }

    /**
     * Launches this feature through a deep link
     *
     * @param context - the context
     * @param person  - the person
     */
    public void launchDeepLinkActivity(Context context, IPEPerson person, String instanceID) {
    }

    /**
     * Marks single-page widgets; only Schedule, CareTeam and WorkflowStep return true.
     */
    public boolean isWidget() {
        return false;
    }

    /**
     * Constructs a views fragment for the given MyChartNow enum constant.
     *
     * @param patient    - the patientContext
     * @param encounter  - the encounterContext
     * @param context    - the context
     * @param instanceID - the instance ID
     * @return the fragment to launch, or null if there is none
     */
    public Fragment getLaunchFragment(PatientContext patient, EncounterContext encounter, Context context, String instanceID) {
        // Custom relies on this null and launches through launchDeepLinkActivity instead.
        return null;
    }

    public NavigationType getNavigationType() {
        // Every constant except OnboardingVideo, which uses ALERT, opens as a new workflow.
        return NavigationType.NEW_WORKFLOW;
    }

    /**
     * Returns the name of the feature type specified in the annotation under this name value
     *
     * @return the annotation name value
     */
    public static String getFeatureActivityDescriptor(MyChartNowFeatureType activity) {
        // Starts null so that a missing field falls through to the null return.
        SerializedName annotation = null;
        try {
            // Each enum constant is a public static field named after the constant, so
            // getField(name()) finds it. The fully qualified Gson annotation on each constant is
            // the same type as the imported SerializedName, so for Medications this reads
            // "WB_MEDICATIONS". The argument must be non-null, because name() is called on it.
            annotation = MyChartNowFeatureType.class.getField(activity.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e) { // nothing to do if the field/value isn't found, just return null
        }
        if (annotation != null) {
            return annotation.value();
        } else {
            return null;
        }
    }

    /**
     * Returns the MyChartNowFeatureType enum value that corresponds to a particular string by looking at the
     * annotation associated with each value.
     *
     * @param activity The value of the annotation parameter e.g. "WB_MEDICATIONS"
     * @return the enum value that has an annotation value matching activity. Returns null if there is no match.
     */
    public static MyChartNowFeatureType enumFromActivity(String activity) {
        // Blank input returns null before any reflection is done.
        if (StringUtils.isBlank(activity)) {
            return null;
        }

        MyChartNowFeatureType myChartNowFeatureType;
        // A linear scan in declaration order reads each constant's annotation by reflection, and
        // the first case-insensitive match wins. For example, "wb_results" fails on Problems,
        // Medications, Schedule and CareTeam, then matches Results, the fifth constant.
        for (MyChartNowFeatureType value : MyChartNowFeatureType.values()) {
            String valueString = getFeatureActivityDescriptor(value);
            // A constant without an annotation yields null here and is skipped rather than
            // compared.
            if (valueString != null && valueString.equalsIgnoreCase(activity)) {
                myChartNowFeatureType = value;
                return myChartNowFeatureType;
            }
        }
        // Reached when no serialized key matches, for example for an unknown key.
        return null;
    }
}
