/*
 * Defines a factory that builds the web service request for one push notification's details from a
 * user context.
 */
package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface PushNotificationRequestFactory
{
    IWebService createRequest(UserContext ctx, String pushNotificationID);
}
