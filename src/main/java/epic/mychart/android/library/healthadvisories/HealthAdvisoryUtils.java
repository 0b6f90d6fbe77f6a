package epic.mychart.android.library.healthadvisories;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

/**
 * Utility helper methods for Health Maintenance
 */
public class HealthAdvisoryUtils
{
    static HealthAdvisoryActions determineAdvisoryActions(final HealthAdvisory advisory)
    {
        HealthAdvisoryActions action = HealthAdvisoryActions.NO_ACTION_AVAILABLE;
        // The action is offered only if the account toggle, the server feature and the advisory's
        // own flags all allow it, no update is pending, and the advisory needs attention.
        if (isMarkCompleteEnabled() && isMarkCompleteFeatureAvailable() &&
                advisory.getUpdateInfo().getCanMarkAsComplete() &&
                !advisory.getUpdateInfo().isUpdatePending() && advisory.needsAttention())
        {
            action = HealthAdvisoryActions.MARK_COMPLETE_AVAILABLE;
        }

        return action;
    }

    /**
     * Returns true if the required feature for Mark Complete is available, otherwise false
     */
    static boolean isMarkCompleteFeatureAvailable()
    {
        // This is a server-side feature flag, which is separate from the account toggle checked in
        // isMarkCompleteEnabled.
        return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE);
    }

    /**
     * Returns true if the toggle for Mark Complete Enabled is set to true, otherwise false
     */
    static boolean isMarkCompleteEnabled()
    {
        // This is the account-level toggle, which is separate from the server feature checked in
        // isMarkCompleteFeatureAvailable.
        return Session.isCurrentAccount("HMMARKASCOMPLETE");
    }

    /**
     * Enum to keep track of which health advisory actions are available
     */
    /* package */ enum HealthAdvisoryActions
    {
        MARK_COMPLETE_AVAILABLE,
        NO_ACTION_AVAILABLE
    }
}
