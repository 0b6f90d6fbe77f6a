package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Represents an API for interacting with audit web-services.
 */
interface IAuditWebServiceAPI {

    /**
     * Gets the response class for a FeatureTrackingService command.
     */
    class FeatureTrackingServiceResponse {

    }

    /**
     * Gets the response class for an E1MLog service command.
     */
    class E1MLogServiceResponse {

    }

    /**
     * Gets a web-service for a given command.
     *
     * @param userContext The user context
     * @param arguments   Arguments to be put into the body of the command
     * @return The requested web-service
     */
    IWebService getAuditService(UserContext userContext, List arguments);

    /**
     * Gets a web-service for the provided web-server ID.
     *
     * @param userContext The user context
     * @param webServerId Which web-server ID to execute the command against
     * @param arguments   Arguments to be put into the body of the command
     * @return The requested web-service
     */
    IWebService getAuditServiceForId(UserContext userContext, int webServerId, List arguments);
}
