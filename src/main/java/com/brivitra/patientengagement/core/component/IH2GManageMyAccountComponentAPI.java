package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for interacting with the Manage My Account component.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     * Determines if manage my account is enabled.
     *
     * @return True, if manage my account is enabled.
     */
    boolean isManageAccountEnabled();

    /**
     * Opens the account settings.
     *
     * @param context        The Context
     */
    void openAccountSettings(Context context);

    /**
     * Retrieves the boolean value on if user has other Linked accounts.
     *
     */
    boolean hasLinkedAccount();

    /**
     * Builds the intent for the given community update.
     *
     * @param patientContext     The Patient Context
     * @param context            The Context
     * @param communityUpdateContext Name of the deeplink associated with each feature and update.
     */
    public Intent getCommunityUpdateIntent(PatientContext patientContext, Context context, CommunityUpdateContext communityUpdateContext);

    /**
     * Maps each community update to the deep link feature it opens. MANAGEMYACCOUNT goes to the
     * linked-accounts feature, not to a general account page. Adding a constant needs a matching
     * DeepLinkFeatureIdentifier.
     */
    public enum CommunityUpdateContext {
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS),
        TESTRESULT(DeepLinkFeatureIdentifier.TEST_RESULTS),
        MEDICATION(DeepLinkFeatureIdentifier.MEDICATIONS),
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED);

        /**
         * Set once by the constructor and never reassigned here, so every constant keeps the
         * identifier it was declared with.
         */
        private DeepLinkFeatureIdentifier communityUpdateContextURL;

        private CommunityUpdateContext(DeepLinkFeatureIdentifier value){
            communityUpdateContextURL = value;
        }

        /**
         * Never returns null, because every constant passes an identifier to the constructor.
         */
        public DeepLinkFeatureIdentifier getValue(){
            return communityUpdateContextURL;
        }
    }

    /**
     * Navigates to the given URL.
     *
     * @param url  The URL to open.
     */
    public void navigateToUrl(String url);
}
