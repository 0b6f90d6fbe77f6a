/*
 * Decides whether the current patient may use questionnaire features, and builds the web view
 * fragments and argument objects that open questionnaire pages. Each access check reads the
 * organization and patient from the given context and returns NOT_AUTHENTICATED if either is
 * missing. Otherwise it checks security points, then the MOBILE_OPTIMIZED_WEB feature. Each
 * fragment builder combines web args that name a page, a title taken from the organization's
 * custom string or a resource fallback, a button style chosen by an organization feature, and a
 * fragment manager. The detail fragment uses the answer manager, which broadcasts completion. The
 * encounter fragment stores its encounter context on the manager.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;

public class QuestionnairesComponentAPI implements IQuestionnairesComponentAPI {

    /**
     * Security is checked before the server feature, so a patient who lacks both gets
     * MISSING_SECURITY rather than MISSING_SERVER_UPDATE.
     */
    private ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext, String securityPointString) {
        IPEOrganization organization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        if (organization != null && patient != null) {
            if (!patient.hasSecurityPoint(securityPointString)) {
                return ComponentAccessResult.MISSING_SECURITY;
            } else if (!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            } else {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
        } else {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    /**
     * Two rule sets. With requiresPrimaryEncounter true, access holds unless the patient has the
     * deny point, and when NEW_BDSD_QNR_SECURITY is available GENERALQUESTIONNAIRE is also
     * required. For example, a patient with no deny point and no GENERALQUESTIONNAIRE gets
     * MISSING_SECURITY when that feature is on, but goes on to the server check when it is off.
     * With requiresPrimaryEncounter false, either GENERALQUESTIONNAIRE or HISTORYQUESTIONNAIRE is
     * enough.
     */
    private ComponentAccessResult checkEncounterQuestionnaireAccess(PatientContext encounterContext, boolean requiresPrimaryEncounter) {
        IPEOrganization organization = encounterContext.getOrganization();
        IPEPatient patient = encounterContext.getPatient();

        if (organization != null && patient != null) {
            if (requiresPrimaryEncounter) {
                boolean hasGeneralQuestionnaireSecurity = !patient.hasSecurityPoint("DENYBEDSIDEGENERALQUESTIONNAIRES");
                if (organization.isFeatureAvailable(SupportedFeature.NEW_BDSD_QNR_SECURITY)) {
                    hasGeneralQuestionnaireSecurity =
                            hasGeneralQuestionnaireSecurity && patient.hasSecurityPoint("GENERALQUESTIONNAIRE");
                }
                if (!hasGeneralQuestionnaireSecurity) {
                    return ComponentAccessResult.MISSING_SECURITY;
                }
            } else {
                if (!(patient.hasSecurityPoint("GENERALQUESTIONNAIRE") ||
                        patient.hasSecurityPoint("HISTORYQUESTIONNAIRE"))) {
                    return ComponentAccessResult.MISSING_SECURITY;
                }
            }
            // The server feature is checked only after a security rule has passed, whichever
            // branch ran.
            if (!organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    /**
     * Helper function for determining which ButtonStyle to use for the current Patient.
     *
     * @param userContext The current User Context
     * @return The ButtonStyle for the web view
     */
    private MyChartWebViewFragment.ButtonStyle getButtonStyle(UserContext userContext) {
        // With no organization there is no feature to test, so the older FINISH_LATER style is
        // used.
        if (userContext.getOrganization() == null) {
            return MyChartWebViewFragment.ButtonStyle.FINISH_LATER;
        }

        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.DECLUTTERED_QNR_NAVIGATION_BUTTONS)
                ? MyChartWebViewFragment.ButtonStyle.CLOSE
                : MyChartWebViewFragment.ButtonStyle.FINISH_LATER;
    }

    /**
     * Helper function for getting the title to use for the Questionnaires UI.
     *
     * @param context The current Context
     * @return The correct string to use for the title in the current Activity/Context
     */
    private String getTitle(@NonNull Context context) {
        // Starting from an empty string lets one blank check cover two cases: no organization
        // context, and an organization whose custom string is blank. Both fall back to the
        // resource title.
        String title = "";
        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            title = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.QUESTIONNAIRES);
        }

        if (StringUtils.isBlank(title)) {
            title = context.getResources().getString(R.string.wp_questionnaires_activity_title);
        }

        return title;
    }

    /**
     * Helper function for building the args object to pass to the WebBrowserActivity's web view
     *
     * @param patientContext    The current patient context
     * @param parameters        The parameters to pass to the page
     * @param mcwPageName       The name of the MyChartWeb Page to load
     * @return The built MyChartWebArgs object
     */
    private MyChartWebArgs buildWebArgs(PatientContext patientContext, ArrayList<Parameter> parameters, String mcwPageName) {
        // The same patient context fills both leading constructor arguments, and the page name and
        // parameters are passed as given.
        return new MyChartWebArgs(patientContext, patientContext, mcwPageName, parameters);
    }

    @Override
    public MyChartWebArgs getQuestionnaireArgs(PatientContext patientContext, ArrayList<Parameter> parameters) {
        // This targets the single-questionnaire page, while getQuestionnaireListArgs below targets
        // the list page. Both share the same builder.
        return buildWebArgs(patientContext, parameters, "historyquestionnaire");
    }

    @Override
    public MyChartWebArgs getQuestionnaireListArgs(PatientContext patientContext, ArrayList<Parameter> parameters) {
        return buildWebArgs(patientContext, parameters, "questionnaire");
    }

    @Override
    public ComponentAccessResult getQuestionnaireStatus(PatientContext patientContext) {
        // Status is gated on HISTORYQUESTIONNAIRE, while getQuestionnaireAccess uses
        // GENERALQUESTIONNAIRE.
        return checkQuestionnaireAccess(patientContext, "HISTORYQUESTIONNAIRE");
    }

    @Override
    public Fragment getQuestionnairesFragment(PatientContext patientContext, Context viewContext) {

        String title = getTitle(viewContext);
        QuestionnairesWebViewFragmentManager fragmentManager = new QuestionnairesWebViewFragmentManager();

        // No parameters are passed, and no encounter context is set on this manager, so its
        // tutorial and MyChartNow steps never run for this fragment.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "Questionnaires", null);

        return MyChartWebViewFragment.newInstance(webArgs, fragmentManager, title, getButtonStyle(patientContext));
    }

    @Override
    public ComponentAccessResult getQuestionnaireAccess(PatientContext patientContext, String questionnaireType) {
        // This exact type value returns ACCESS_ALLOWED before any check runs, including the
        // organization and patient presence check.
        if (StringUtils.equalsNullSafe(questionnaireType, "20")) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return checkQuestionnaireAccess(patientContext, "GENERALQUESTIONNAIRE");
    }

    @Override
    public ComponentAccessResult getQuestionnaireVisibility(PatientContext patientContext) {
        // Visibility uses the non-primary rule, so either questionnaire security point is enough.
        return checkEncounterQuestionnaireAccess(patientContext, false);
    }

    @Override
    public Fragment getQuestionnaireDetailFragment(@NonNull PatientContext patientContext,
                                                   @NonNull Context context,
                                                   @NonNull String epicHttpEndpoint) {
        // The endpoint is sent as the "epichttp" parameter to the "handleepichttp" page. The
        // answer manager then reloads web views and broadcasts completion when the fragment
        // resumes.
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("epichttp", epicHttpEndpoint));
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext,
                patientContext,
                "handleepichttp",
                parameters);
        String title = getTitle(context);
        QuestionnairesAnswerWebViewFragmentManager fragmentManager =
                new QuestionnairesAnswerWebViewFragmentManager();
        return MyChartWebViewFragment.newInstance(
                webArgs,
                fragmentManager,
                title,
                getButtonStyle(patientContext),
                true);
    }

    @Override
    public ComponentAccessResult getEncounterQuestionnaireAccess(EncounterContext encounterContext) {
        // Encounter access uses the stricter primary-encounter rule, including the deny point and
        // the optional GENERALQUESTIONNAIRE requirement.
        return checkEncounterQuestionnaireAccess(encounterContext, true);
    }

    @Override
    public Fragment getEncounterQuestionnaireFragment(@NonNull EncounterContext encounterContext, @NonNull Context viewContext, String title) {
        IPEEncounter pEEncounter = encounterContext.getEncounter();
        // Callers must handle a null fragment when the context has no encounter.
        if (pEEncounter == null) {
            return null;
        }
        ArrayList<Parameter> parameters = new ArrayList<>();
        // Parameter names are lowercased before sending, giving "nowencountercsn" and
        // "nowencounteruci". The encounter's identifier goes under the first and its contact
        // serial number under the second.
        parameters.add(new Parameter("NowEncounterCSN".toLowerCase(), pEEncounter.getIdentifier()));
        parameters.add(new Parameter("NowEncounterUCI".toLowerCase(), pEEncounter.getContactSerialNumber()));

        MyChartWebArgs webArgs = new MyChartWebArgs(
                encounterContext,
                encounterContext,
                encounterContext,
                "Questionnaires",
                parameters);

        QuestionnairesWebViewFragmentManager questionnairesWebViewFragmentManager =
                new QuestionnairesWebViewFragmentManager();
        // The context is stored before the fragment is created, so the manager's onStart and
        // onPageFinished can find it in saved state. That is what turns on the tutorial and the
        // MyChartNow title lookup.
        questionnairesWebViewFragmentManager.setEncounterContext(encounterContext);
        return MyChartWebViewFragment.newInstance(
                webArgs,
                questionnairesWebViewFragmentManager,
                title,
                getButtonStyle(encounterContext));
    }

}
