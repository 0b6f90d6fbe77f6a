/*
 * Decides whether a patient or encounter context may use education, and builds the screen that
 * shows it. The access checks return a ComponentAccessResult by testing, in a fixed order, that a
 * patient and organization are present, that the patient holds the needed security points, and
 * that the organization has the needed feature flags. The fragment builders return a MyChart web
 * view fragment when isBedsideEducationAvailable approves the context, and an
 * EducationTitlesFragment otherwise. Web view fragments receive a MyChartWebArgs that names the
 * server page plus its Parameter entries; createEducationFragment also stores the context itself
 * in the fragment arguments.
 */
package com.brivitra.patientengagement.education;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;
import java.util.List;

public class EducationComponentAPI implements IEducationComponentAPI {

    public EducationComponentAPI() {}

    /**
     * Shared by checkEncounterEducationAccess (isInpatient true) and checkEducationAccess (false).
     * The context must be non-null, since it is dereferenced at once. The checks run login, then
     * security, then the EDUCATION feature, so a user who fails several gets the earliest result.
     */
    private ComponentAccessResult checkAccess(PatientContext patientContext, boolean isInpatient) {
        IPEPatient patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();

        // User not logged in
        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // User not allowed to access education
        // Without the inpatient feature, an encounter is denied only by the deny security point.
        boolean isMissingSecurity;
        // Example: an encounter at an organization without MO_EDUCATION_IP passes this step
        // whether or not the patient has EDUCATIONLIST, and fails only when DENYBEDSIDEEDUCATION
        // is present; every other case requires EDUCATIONLIST.
        if (isInpatient && !organization.isFeatureAvailable(SupportedFeature.MO_EDUCATION_IP)) {
            isMissingSecurity = patient.hasSecurityPoint("DENYBEDSIDEEDUCATION");
        } else {
            isMissingSecurity = !patient.hasSecurityPoint("EDUCATIONLIST");
        }

        if (isMissingSecurity) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // Feature disabled on server
        if (!organization.isFeatureAvailable(SupportedFeature.EDUCATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Runs the same three checks as checkAccess, but it is null-safe and tests the server feature
     * before security. For example, a patient without EDUCATIONLIST at an organization lacking
     * EDUCATION gets MISSING_SERVER_UPDATE here, but MISSING_SECURITY from checkEducationAccess.
     */
    @Override
    public ComponentAccessResult checkPatientEducationAccess(PatientContext patientContext) {
        if (patientContext == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // User not logged in
        IPEPatient patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();
        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Feature disabled on server
        if (!organization.isFeatureAvailable(SupportedFeature.EDUCATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        // User not granted access to education
        if (!patient.hasSecurityPoint("EDUCATIONLIST")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult checkEncounterEducationAccess(EncounterContext encounterContext) {
        return checkAccess(encounterContext, true);
    }

    /**
     * Shows the bedside web view with a close button when isBedsideEducationAvailable approves the
     * context; otherwise it falls back to the titles list, which is the only path that uses
     * educationTitleId.
     */
    @Override
    public Fragment getPatientEducationFragment(PatientContext patientContext, String educationTitleId) {
        if (isBedsideEducationAvailable(patientContext)) {
            return createEducationFragment(patientContext, MyChartWebViewFragment.ButtonStyle.CLOSE);
        }
        else {
            return EducationTitlesFragment.newPatientInstance(patientContext, educationTitleId);
        }
    }

    /**
     * Builds arguments for a web view of the "educationtableofcontents" page with a titleId
     * parameter. The context is passed as both context arguments of MyChartWebArgs, and the button
     * style is stored as its int value.
     */
    @Override
    public Bundle buildEducationArgs(PatientContext context, String titleId) {
        ArrayList parameters = new ArrayList<>();
        parameters.add(new Parameter("titleId", titleId));

        MyChartWebArgs args = new MyChartWebArgs(context, context, "educationtableofcontents", parameters);
        Bundle b = new Bundle();
        b.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args);
        b.putString("MyChartWebViewFragment.KEY_TITLE", "Education");
        b.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());

        return b;
    }

    /**
     * Build an Education Fragment to be shown in the Encounter Drawer.
     * @param encounterContext The current {@link EncounterContext}
     * @param educationTitleId Title passed to the titles fragment when bedside education is not available.
     * @param hideCloseButton Uses no button instead of the close button in the education web fragment.
     * @return An instance of the {@link MyChartWebViewFragment} when bedside education is
     * available, otherwise the education titles fragment.
     */
    @Override
    public Fragment getEncounterEducationFragment(EncounterContext encounterContext, String educationTitleId, Boolean hideCloseButton) {
        if (isBedsideEducationAvailable(encounterContext)) {
            // hideCloseButton is unboxed on this path, so it must be non-null whenever bedside
            // education is available; true selects ButtonStyle.NONE and false selects CLOSE.
            return createEducationFragment(encounterContext, hideCloseButton ? MyChartWebViewFragment.ButtonStyle.NONE : MyChartWebViewFragment.ButtonStyle.CLOSE);
        }
        else {
            return EducationTitlesFragment.newEncounterInstance(encounterContext, educationTitleId);
        }
    }

    /**
     * An EncounterContext qualifies only if the organization has MO_EDUCATION_IP and the patient
     * has BEDSIDEMOEDUCATION. Any other context needs just MO_EDUCATION, with no patient check. A
     * null context or organization gives false.
     */
    private boolean isBedsideEducationAvailable(PatientContext pc) {
        if (pc == null) {
            return false;
        }
        IPEOrganization org = pc.getOrganization();
        if (org == null) {
            return false;
        }
        if (pc instanceof EncounterContext) {
            IPEPatient patient = pc.getPatient();
            if (patient == null) {
                return false;
            }
            // The non-short-circuit & calls both checks every time; the result is the same as with
            // &&.
            return org.isFeatureAvailable(SupportedFeature.MO_EDUCATION_IP) &
                    patient.hasSecurityPoint("BEDSIDEMOEDUCATION");
        }
        else {
            return org.isFeatureAvailable(SupportedFeature.MO_EDUCATION);
        }
    }

    @Override
    public ComponentAccessResult checkEducationAccess(PatientContext patientContext) {
        return checkAccess(patientContext, false);
    }

    /**
     * Returns null unless checkAuthenticated passes. iedID, ltkID and ltkInstant are always sent,
     * even when null, while iedKey is added only when the organization has EMMI_EDUCATION. The
     * manager receives the title, the ltk values and shouldLaunchMedAdvice for the
     * "patienteducation" page.
     */
    @Override
    public MyChartWebViewFragment getEducationWebFragment(PatientContext pc, String iedId, String ltkId, String ltkInstant, String title, boolean shouldLaunchMedAdvice, MyChartWebViewFragment.ButtonStyle closeButtonStyle, String iedKey) {
        ComponentAccessResult authResult = checkAuthenticated(pc);
        if(authResult != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("iedID", iedId));
        parameters.add(new Parameter("ltkID", ltkId));
        parameters.add(new Parameter("ltkInstant", ltkInstant));

        if (pc != null) {
            IPEOrganization org = pc.getOrganization();
            if(org != null && org.isFeatureAvailable(SupportedFeature.EMMI_EDUCATION)) {
                parameters.add(new Parameter("iedKey", iedKey));
            }

            EducationWebViewFragmentManager manager = new EducationWebViewFragmentManager(shouldLaunchMedAdvice, title, pc, ltkId, ltkInstant);
            MyChartWebArgs args = new MyChartWebArgs(pc, pc, "patienteducation", parameters);
            return MyChartWebViewFragment.newInstance(args, manager, title, closeButtonStyle);
        }

        return null;
    }

    /**
     * Builds the "education" web view fragment with no title and a fresh PEOrganizationInfo; a
     * null buttonStyle falls back to CLOSE.
     */
    public MyChartWebViewFragment createEducationFragment(PatientContext context, MyChartWebViewFragment.ButtonStyle buttonStyle) {
        EducationWebViewFragmentManager manager = new EducationWebViewFragmentManager(context);

        List<Parameter> params = new ArrayList<Parameter>();
        MyChartWebArgs args;
        if (context instanceof EncounterContext) {
            EncounterContext encounterContext = (EncounterContext) context;
            IPEEncounter currentEncounter = encounterContext.getEncounter();
            // Without a current encounter, the page opens with no encounter parameters. Otherwise
            // the encounter identifier is sent twice, as NowEncounterCSN and as visitFilter,
            // alongside its UCI.
            if (currentEncounter != null) {
                params.add(new Parameter("NowEncounterCSN", currentEncounter.getIdentifier()));
                params.add(new Parameter("NowEncounterUCI", currentEncounter.getUci()));
                params.add(new Parameter("visitFilter", currentEncounter.getIdentifier()));
            }

            // The encounter context fills all three context arguments of this MyChartWebArgs
            // constructor.
            args = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "education", params, new PEOrganizationInfo());
        }
        else {
            args = new MyChartWebArgs(context, context, "education", params, new PEOrganizationInfo());
        }

        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(args, manager, (String)null, buttonStyle == null ? MyChartWebViewFragment.ButtonStyle.CLOSE : buttonStyle);

        // The context is stored under the key that matches its type, KEY_ENCOUNTER_CONTEXT or
        // KEY_PATIENT_CONTEXT. If newInstance set no arguments bundle, a new one is created and
        // attached, so the context is saved in both cases.
        Bundle fragmentArgs = webViewFragment.getArguments();
        if (fragmentArgs != null) {
            if ((context instanceof EncounterContext)) {
                fragmentArgs.putParcelable("KEY_ENCOUNTER_CONTEXT", context);
            } else {
                fragmentArgs.putParcelable("KEY_PATIENT_CONTEXT", context);
            }
        } else {
            fragmentArgs = new Bundle();
            if ((context instanceof EncounterContext)) {
                fragmentArgs.putParcelable("KEY_ENCOUNTER_CONTEXT", context);
            } else {
                fragmentArgs.putParcelable("KEY_PATIENT_CONTEXT", context);
            }

            webViewFragment.setArguments(fragmentArgs);
        }

        return webViewFragment;
    }

    /**
     * Null-safe: a null context, patient or organization gives NOT_AUTHENTICATED. No security
     * point or feature flag is checked.
     */
    public ComponentAccessResult checkAuthenticated(PatientContext patientContext) {
        IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;
        IPEOrganization organization = patientContext != null ? patientContext.getOrganization() : null;

        // User not logged in
        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
