/*
 * Picks the first two-factor screen from the user's delivery methods. It shows onboarding when
 * there are none, a delivery selection screen when there is a choice or SMS consent must be
 * collected, and otherwise the authentication screen for the single method. It also swaps between
 * the two login workflows so that the workflow matches whether a selection step is shown.
 */
package com.brivitra.patientengagement.authentication.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorAuthenticationFragment;
import com.brivitra.patientengagement.authentication.fragments.DeliverySelectionFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;

public class TwoFactorFragmentFactory {

    public static Fragment createFragment(@NonNull UserContext userContext, @NonNull TwoFactorWorkflow workflow, @Nullable TwoFactorInformation info) {
        // A null info, a null list or an empty list all lead to onboarding, and info may be passed
        // on as null.
        if (info == null || info.getUserDeliveryMethods() == null || info.getUserDeliveryMethods().size() == 0) {
            return TwoFactorOnboardingFragment.newInstance(userContext, workflow, info);
        } else {
            boolean hasConsent = info.getConsentStrings() != null && info.getConsentStrings().shouldShowConsent();
            // Example: methods [SMS] with consent shown go to delivery selection even though only
            // one method exists. [SMS] without consent, or [Email] with consent, go straight to
            // authentication.
            boolean shouldUseDeliverySelectionFragmentForSMSConsentCollection = info.getUserDeliveryMethods().contains(TwoFactorDeliveryMethod.SMS) && hasConsent;
            if (info.getUserDeliveryMethods().size() > 1 || shouldUseDeliverySelectionFragmentForSMSConsentCollection) {
                // Workflows other than the two login ones, such as post-login workflows, pass
                // through unchanged in both branches.
                if(workflow == TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION){
                    workflow = TwoFactorWorkflow.LOGIN;
                }
                return DeliverySelectionFragment.newInstance(userContext, workflow, info);
            } else {
                if(workflow == TwoFactorWorkflow.LOGIN){
                    workflow = TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION;
                }
                // The list has exactly one entry here, so get(0) is the only method.
                return TwoFactorAuthenticationFragment.newInstance(userContext, info.getUserDeliveryMethods().get(0), workflow, info);
            }
        }
    }
}
