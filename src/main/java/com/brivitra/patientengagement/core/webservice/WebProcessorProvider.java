package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.BedsideJsonResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.DataResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * Support class for Generated WebServices to create WebProcessors.
 */
public final class WebProcessorProvider {

    /**
     * Gets a Request Processor for a given format.
     * @param requestFormat The request format.
     * @return The request processor.
     */
    public static IWebRequestProcessor getRequestProcessor(RequestFormat requestFormat) {
        // Returns null for any format not handled here; callers must expect that.
        IWebRequestProcessor ret = null;
        switch (requestFormat) {
            case JSON:
                ret = new JsonRequestProcessor();
                break;
            case Get:
                ret = new GetRequestProcessor();
                break;
            default:
                ret = null;
        }
        return ret;
    }

    /**
     * Gets a Response Processor for the given format, without a user context.
     * @return The Response Processor.
     */
    public static IWebResponseProcessor getResponseProcessor(ResponseFormat responseFormat, Class responseClass) {
        // Delegates with a null user context.
        return WebProcessorProvider.createResponseProcessor(responseFormat, responseClass, null);
    }

    /**
     * Gets a Response Processor for the given format.
     * @return The Response Processor.
     */
    public static IWebResponseProcessor createResponseProcessor(ResponseFormat responseFormat, Class responseClass, UserContext userContext) {
        // Only the JSON and Data processors receive the user context; unknown formats yield null.
        IWebResponseProcessor ret;
        switch (responseFormat) {
            case JSON:
                ret = new MyChartJsonResponseProcessor(responseClass, userContext);
                break;
            case JSONWrappedBedside:
                ret = new BedsideJsonResponseProcessor(responseClass);
                break;
            case Data:
                ret = new DataResponseProcessor(userContext);
                break;
            default:
                ret = null;
        }
        return ret;
    }


}
