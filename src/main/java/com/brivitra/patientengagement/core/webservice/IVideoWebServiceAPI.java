/*
 * Declares three video calls that each return a built but unsent request for a platform and video
 * name in the given user context.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;

public interface IVideoWebServiceAPI {

    IWebService getVideoLink(UserContext userContext, String video_platform, String video_name);

    IWebService setVideoHandled(UserContext userContext, String video_platform, String video_name);

    IWebService logVideoView(UserContext userContext, String video_platform, String video_name);
}
