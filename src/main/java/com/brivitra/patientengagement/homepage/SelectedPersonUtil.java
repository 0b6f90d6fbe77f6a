package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This class provides convenience methods for getting and setting the selected person.  The selected person is the identifier stored in the MyChartRef component.
 */
public final class SelectedPersonUtil {

    private SelectedPersonUtil() {
    }

    /**
     * Gets the selected IPEPerson in the provided UserContext.  This person is the identifier stored in the MyChartRef component.  Will return null if the IPEPerson in the MyChartRef component is not in the UserContext, or if the user is restricted to proxy subject access.
     * @param userContext The UserContext
     * @return The selected IPEPerson in the provided UserContext, if present.  Null otherwise.
     */
    public static IPEPerson getSelectedPerson(UserContext userContext) {
        IPEPerson ret = null;
        // Users restricted to proxy subject access never get a stored selection.
        if (userContext.getUser() == null || userContext.getUser().isRestrictedToProxySubjectAccess()) {
            return ret;
        }

        IMyChartRefComponentAPI mCRefAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (mCRefAPI != null) {
            // getUser() is non-null here, guaranteed by the check above.
            String selectedPersonIdentifier = mCRefAPI.formatOrgName(userContext.getUser().getIdentifier(), true);

            // no IPEPerson in the MyChartRef component
            if (StringUtils.isBlank(selectedPersonIdentifier)) {
                return ret;
            }

            // find the person from the user's list with a matching identifer
            for (IPEPerson person : userContext.getPersonList()) {
                // Matching is by exact identifier. If no person matches, the result is null, even
                // when an identifier was stored.
                if (person.getIdentifier().equals(selectedPersonIdentifier)) {
                    ret = person;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Sets the provided IPEPerson as the selected IPEPerson in the running session for the provided user context.  This person is the identifier stored in the MyChartRef component.
     * @param userContext The UserContext
     * @param person The IPEPerson
     */
    public static void setSelectedPerson(UserContext userContext, IPEPerson person) {
        IMyChartRefComponentAPI mCRefAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (mCRefAPI != null) {
            // Stored per user identifier. Nothing is saved when the MyChartRef component is not
            // registered.
            mCRefAPI.saveOrgPreference(userContext.getUser().getIdentifier(), person.getIdentifier());
        }
    }
}
