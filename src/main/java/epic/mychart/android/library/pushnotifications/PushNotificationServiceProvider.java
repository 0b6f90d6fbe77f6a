/*
 * Lazily supplies one PushNotificationRequestFactory held statically for the process. The default
 * implementation builds a JSON request to the push notification details endpoint. It adds
 * authorization and headers from the user context, but only for the parts of that context that are
 * present.
 */
package epic.mychart.android.library.pushnotifications;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class PushNotificationServiceProvider
{
    /**
     * Stays null until the first getFactory call creates the default implementation; later calls
     * return the same instance.
     */
    private static PushNotificationRequestFactory factory;
    public static PushNotificationRequestFactory getFactory()
    {
        if (factory == null)
        {
            factory = new DefaultPushNotificationService();
        }
        return factory;
    }

    private static class DefaultPushNotificationService implements PushNotificationRequestFactory
    {
        @Override
        public IWebService createRequest(UserContext ctx, String pushNotificationId)
        {

            IWebService request = new WebService<GetPushNotificationDetailsResponse>(false);

            Uri.Builder endpointUri = new Uri.Builder();
            // Uses the user's Interconnect URL when a context with a user exists; otherwise url is
            // null here.
            String url = ctx != null && StringUtils.isNullOrEmpty(null) && ctx.getUser() != null ? ctx.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
            // A null or empty URL from the user falls back to the UrlProvider's Interconnect URL.
            url = StringUtils.isNullOrEmpty(url) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : url;
            // "_2019" is appended directly to the base URL before the details path. For a base URL
            // "X", the path becomes "X_2019/pushnotification/pushnotificationDetails".
            endpointUri.encodedPath(url + "_2019");
            endpointUri.appendEncodedPath("pushnotification/pushnotificationDetails");
            request.setUrl(endpointUri.build().toString());

            request.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization is sent only with a user, in the form "MyChart " followed by the
            // user's MyChart token.
            if (ctx != null && ctx.getUser() != null)
            {
                request.setAuthorization(String.format("MyChart %s", ctx.getUser().getToken(TokenType.MyChart)));
            }

            // Each header depends on its own object being non-null. With a null context, the
            // request carries only the URL, user agent, processors and ID parameter.
            if (ctx != null)
            {
                if (ctx.getUser() != null)
                {
                    request.addHeader("X-Epic-Locale", ctx.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", ctx.getUser().getDeviceID());
                }



                if (ctx.getOrganization() != null)
                {
                    request.addHeader("X-Epic-WebsiteName",
                            ctx.getOrganization().getWebsiteName());
                }
            }

            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON response is parsed into GetPushNotificationDetailsResponse, with the
            // context passed to the processor.
            request.setResponseProcessor(WebProcessorProvider.<GetPushNotificationDetailsResponse>createResponseProcessor(ResponseFormat.JSON, GetPushNotificationDetailsResponse.class, ctx));

            request.putParameter("PushNotificationID", pushNotificationId);

            return request;
        }
    }
}
