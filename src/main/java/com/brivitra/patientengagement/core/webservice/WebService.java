/*
 * Configures one HTTP request and receives its outcome. Callers chain setters for the URL,
 * headers, parameters, processors and listeners, then call run. run hands the parameters to the
 * request processor and starts a WebServiceTask with this object as its descriptor. On the
 * background thread the task reads the URL, query string, headers and body from here and calls
 * parseResponse, which records community link data from the response headers before delegating to
 * the response processor. The task then calls onSuccess or onFailed, which forward to whichever
 * listener is set; set the request processor before run, because the query string and body calls
 * use it without a null check.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WebService<T> implements IWebService<T>, IWebServiceTaskDescriptor<T> {
    // Response header key whose first value holds the community link list, with entries joined by
    // COMMUNITY_LINK_LINK_SEPARATOR.
    private final String COMMUNITY_LINK_STATUS = "COMMUNITY_LINK_STATUS";
    // Link status value that counts as linked; getUnlinkedOrganizations keeps every entry whose
    // status differs from it.
    private final int LINK_STATUS = 1;
    private final String COMMUNITY_LINK_LINK_SEPARATOR = "~";
    // Entry in the community link list that is not an organization, so parseResponse skips it.
    private final String COMMUNITY_LINK_HEADER = "X-Epic-H2G-CommunityLinkHeader";
    private final boolean useSharedExecutor;
    // Collected by putParameter and handed to the request processor only when run calls
    // applyRequestParameters.
    private final HashMap parameters;
    // Extra headers from addHeader, copied last in getHeaders so they replace the computed
    // defaults stored under the same key.
    private final HashMap headers;
    private String authorizationHeader;
    private String userAgent;
    private String url;
    private OnWebServiceCompleteListener completeListener;
    private OnWebServiceErrorListener errorListener;
    private IWebRequestProcessor requestProcessor;
    private IWebResponseProcessor responseProcessor;
    // Created on first use by getExecutor and shared by every instance built with
    // useSharedExecutor set to true.
    private static ThreadPoolExecutor sharedExecutor;
    private boolean hasDxrLink;
    // Rebuilt on each parseResponse call; it stays null until the first response has been parsed.
    private List communityLinks;

    public WebService() {
        this(false);
    }

    // With useSharedExecutor true, run queues the task on the static pool from getExecutor instead
    // of AsyncTask's default executor.
    public WebService(boolean useSharedExecutor) {
        this.useSharedExecutor = useSharedExecutor;
        parameters = new HashMap<>();
        headers = new HashMap<>();
    }

    public static Executor getExecutor() {
        if (sharedExecutor == null) {
            ThreadPoolExecutor defaultExecutor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Ten core and ten maximum threads with an unbounded queue, so at most ten requests
            // run at once and later ones wait; the idle keep-alive time is copied from AsyncTask's
            // pool.
            sharedExecutor = new ThreadPoolExecutor(10, 10,
                    defaultExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS),
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return sharedExecutor;
    }

    private void setHasDxrLink(boolean hasDxrLink) {
        this.hasDxrLink = hasDxrLink;
    }

    @Override
    public boolean hasBody() {
        // Delegates with no null check, so a request processor must be set before the task calls
        // this.
        return requestProcessor.hasBody();
    }

    @Override
    public long getContentLength() {
        // WebServiceTask passes the request body length to setFixedLengthStreamingMode, so it
        // must match the bytes writeBody writes exactly.
        return requestProcessor.getContentLength();
    }

    @Override
    public String getQueryString() {
        return requestProcessor.getQueryString();
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public void writeBody(OutputStream stream) throws WebServiceFailedException {
        requestProcessor.writeBody(stream);
    }

    @Override
    public HashMap getHeaders() {
        HashMap headers = new HashMap<>();
        if (requestProcessor != null) {
            String contentTypeValue = requestProcessor.getMimeType();
            if (!StringUtils.isBlank(contentTypeValue)) {
                headers.put("Content-type", contentTypeValue);
            }
        }

        String acceptValue = (responseProcessor != null) ? responseProcessor.getMimeType() : "";
        if (StringUtils.isBlank(acceptValue)) {
            acceptValue = "*/*";
        }
        headers.put("Accept", acceptValue);

        if (authorizationHeader != null) {
            headers.put("Authorization", authorizationHeader);
        }

        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }

        // Copied last so addHeader values win; keys match only on exact spelling, so a differently
        // cased name adds a second entry instead of replacing the first.
        Set<String> keys = this.headers.keySet();
        for (String key : keys) {
            headers.put(key, this.headers.get(key));
        }

        return headers;
    }

    @Override
    public IWebService<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public IWebService<T> setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public void onFailed(WebServiceFailedException exception) {
        // Called from the task's onPostExecute; with no error listener set, the failure is
        // dropped.
        if (errorListener != null) {
            errorListener.onWebServiceError(exception);
        }
    }

    @Override
    public IWebService<T> putParameter(String pKey, Object pValue) {
        parameters.put(pKey, pValue);
        return this;
    }

    @Override
    public IWebService<T> setAuthorization(String value) {
        this.authorizationHeader = value;
        return this;
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        this.completeListener = completeListener;
        return this;
    }

    @Override
    public IWebService<T> setResponseProcessor(IWebResponseProcessor processor) {
        this.responseProcessor = processor;
        return this;
    }

    @Override
    public IWebService<T> setRequestProcessor(IWebRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
        return this;
    }

    @Override
    public IWebService<T> addHeader(String key, String value) {
        // Blank keys and null values are ignored without notice; a repeated key replaces the
        // earlier value.
        if (!StringUtils.isBlank(key) && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    @Override
    public Object parseResponse(InputStream stream, Map headers) throws IOException, WebServiceFailedException {
        // Reset on every call, before the feature check, so a response parsed without the feature
        // leaves an empty list.
        communityLinks = new ArrayList<>();
        ContextProvider contextProvider = ContextProvider.getInstance();
        OrganizationContext orgContext = contextProvider.getOrganizationContext();
        // Uses the organization from the current context, falling back to the restricted-access
        // organization from the authentication API when there is none.
        IPEOrganization organization = (orgContext != null) ? orgContext.getOrganization() : null;
        if (organization == null) {
            IAuthenticationComponentAPI authAPI = (IAuthenticationComponentAPI) ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            if (authAPI != null) {
                organization = authAPI.getCurrentRestrictedAccessOrganization();
            }
        }

        // Link data is read only when the organization supports HAPPY_TOGETHER; otherwise
        // hasDxrLink keeps whatever an earlier response set.
        if (organization != null && organization.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER)) {
            List statusList = (List) headers.get(COMMUNITY_LINK_STATUS);
            if (statusList != null && statusList.size() > 0) {
                // Only the first header value is used: two organization strings and the skip entry
                // joined by '~' split into three pieces and add two PEOrganizationInfo entries.
                String[] orgInfoStrings = ((String) statusList.get(0)).split(COMMUNITY_LINK_LINK_SEPARATOR);
                for (String orgInfoString : orgInfoStrings) {
                    // Filter out the headers before parsing
                    if (!orgInfoString.equals(COMMUNITY_LINK_HEADER)) {
                        communityLinks.add(new PEOrganizationInfo(orgInfoString));
                    }
                }
            }
            List hasDxrLinkList = (List) headers.get("COMMUNITY_HAS_DXR_LINK");
            // True only when the first value equals "true" ignoring case, so "TRUE" gives true,
            // while "yes", an empty value or a missing header give false.
            boolean hasDxrLink = (hasDxrLinkList != null) && (hasDxrLinkList.size() > 0) && !StringUtils.isBlank((CharSequence) hasDxrLinkList.get(0))
                    && ((String) hasDxrLinkList.get(0)).equalsIgnoreCase("true");
            setHasDxrLink(hasDxrLink);
        }

        // Requires a response processor; its result becomes the task's value, and the task turns a
        // null result into a parsing failure.
        return responseProcessor.getResponse(stream, headers);
    }

    @Override
    public void onSuccess(Object value) {
        // A successful value is dropped when no complete listener is set.
        if (completeListener != null) {
            completeListener.onWebServiceComplete(value);
        }
    }

    @Override
    public void run() {
        // The parameters must reach the processor before the task starts, because the task reads
        // the query string and body from it on the background thread.
        applyRequestParameters();

        WebServiceTask task = new WebServiceTask();
        if (useSharedExecutor) {
            task.executeOnExecutor(getExecutor(), new IWebServiceTaskDescriptor[]{this});
        } else {
            task.execute(new IWebServiceTaskDescriptor[]{this});
        }
    }

    /**
     * A getter method for all the organizations that the user is not linked to from the current organization context.
     *
     * @return List of unlinked organizations from the current organization context.
     */
    public List getUnlinkedOrganizations() {
        // Depends on communityLinks from parseResponse, so call it only after a response has
        // arrived; it returns a new list on each call.
        List unlinkedOrgs = new ArrayList<>();
        for (Object orgObj : communityLinks) {
            PEOrganizationInfo organization = (PEOrganizationInfo) orgObj;
            if (organization.getLinkStatus() != LINK_STATUS) {
                unlinkedOrgs.add(organization);
            }
        }
        return unlinkedOrgs;
    }

    /**
     * @return Whether the response reported a DXR link for the community the current organization is in
     */
    public boolean isDxrLinked() {
        return hasDxrLink;
    }

    // Called by run; being protected, subclasses can override it to change what reaches the
    // request processor.
    protected void applyRequestParameters() {
        if (requestProcessor != null && parameters != null) {
            requestProcessor.setParameters(parameters);
        }
    }
}
