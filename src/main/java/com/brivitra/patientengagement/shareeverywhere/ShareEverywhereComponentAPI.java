/*
 * Exposes the share feature to a component host through two methods. One decides whether the
 * current patient context may use the feature. The other builds the screen for it. Both read only
 * the PatientContext they are given and keep no state between calls.
 */
package com.brivitra.patientengagement.shareeverywhere;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

/**
 * ShareEverywhereComponentAPI will return a fragment with which the user can get share tokens.
 */
public class ShareEverywhereComponentAPI implements IShareEverywhereComponentAPI {

    /**
     * Gets the ShareEverywhereFragment.
     * @param patientContext PatientContext for the current patient.
     * @return A ShareEverywhereFragment, or null if there is no patient.
     */
    @Override
    public Fragment getShareFragment(PatientContext patientContext) {
        // Only the patient is checked here. Unlike getShareAccess, this does not require an
        // organization, so a context without one still gets a fragment.
        if (patientContext == null || patientContext.getPatient() == null) {
            return null;
        }
        return ShareEverywhereFragment.getInstance(patientContext);
    }

    @Override
    public ComponentAccessResult getShareAccess(PatientContext patientContext) {
        ComponentAccessResult result;
        // The checks run in a fixed order and the first match wins. A missing context, patient or
        // organization gives NOT_AUTHENTICATED before any security or feature check runs. For
        // example, a proxy with no organization gets NOT_AUTHENTICATED, not MISSING_SECURITY.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            result = ComponentAccessResult.NOT_AUTHENTICATED;
        }else if (patientContext.isPatientProxy() && patientContext.getPatient().hasSecurityPoint("DENYSHAREEVERYWHERE")) {
            result = ComponentAccessResult.MISSING_SECURITY;
        }else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.SHARE_EVERYWHERE)) {
            result = ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            result = ComponentAccessResult.ACCESS_ALLOWED;
        }
        return result;
    }

}
