/*
 * Declares the menus endpoint. The annotations mark the UserContext as request context and the
 * other arguments as named parameters. GeneratedMenuWebServiceAPI implements it.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.annotation.Context;
import com.brivitra.patientengagement.core.webservice.annotation.Parameter;
import com.brivitra.patientengagement.core.webservice.annotation.WebRequest;

import java.util.List;

public interface IMenuWebServiceAPI {

    /**
     * Returns an unsent IWebService; the caller runs it to get a GetMenusResponse.
     */
    @WebRequest
    IWebService<GetMenusResponse> getMenus(
            @Context UserContext context,
            @Parameter int totalShortcutButtons,
            @Parameter List<String> supportedApplications,
            @Parameter boolean isDynamicPatientAccessListActive);

}
