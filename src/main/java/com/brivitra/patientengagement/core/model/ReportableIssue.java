/*
 * Builds a diagnostic report about a failed or notable web call, together with device, OS and app
 * details, and posts it as JSON to a fixed report address. Each constructor fills the fields from
 * a different source: the application component, a phonebook entry, a WebServiceFailedException
 * plus the current organization context, or explicit call details. The Parcelable methods carry
 * only a subset of the fields across process boundaries. Calling submit sends the report only when
 * an organization id is present, and it ignores the response.
 */
package com.brivitra.patientengagement.core.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.NetworkUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

public class ReportableIssue implements Parcelable {
    private Date timeStamp = new Date(); //!<- TimeStamp
    private String orgId = ""; //!<- OrgID - is the organization id (url id)
    private String brandName = ""; //!<- BrandName
    private String deviceModel = android.os.Build.MODEL; //!<- DeviceModel
    private String osVersion = ""; //!<- OSVersion
    private String appVersion = ""; //!<- AppVersion
    private String appId = ""; //!<- AppID
    private boolean isInternalBuild = false; //!<- IsInternalBuild
    private String url = ""; //!<- URL invoked
    private int httpStatusCode = -1; //!<- Status code
    private String httpStatus = ""; //!<- Status message
    /**
     * Stays WebUnknownError unless setErrorType receives a non-null type or the call-information
     * constructor sets CallInformationError.
     */
    private WebServiceExceptionType errorType = WebServiceExceptionType.WebUnknownError; //!<- The error type that was stored, this is of the type WebServiceExceptionType enum
    private String customDescription = ""; //!<- A custom message string to be used with a WebService exception provided by the Core library.
    private String method = ""; //!<- HTTP method
    private String connectionType = ""; //!<- type of connection
    /**
     * When this stays null, submit sends the stack trace of a fresh Exception instead.
     */
    private Throwable throwable = null;

    /**
     * Returns true if the provided connection is pointing to the ReportUrl, false otherwise
     * @param connection - the connection to inspect
     * @return - true if the provided connection is pointing to the ReportUrl, false otherwise
     */
    public static boolean isReportUrl(HttpURLConnection connection) {
        if (connection == null) {
            return false;
        } else {
            // Compares the full URL string, ignoring case, with the same address createWebService
            // posts to, so a query string or a trailing slash gives false.
            return connection.getURL().toString().equalsIgnoreCase("https://reports.example/web/Report");
        }
    }

    private WebService createWebService() {
        WebService<Object> webService = new WebService<>(true);
        webService.setUrl("https://reports.example/web/Report");
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        webService.setRequestProcessor(new JsonRequestProcessor());
        // The response is parsed as a plain Object; submit sets no listeners, so the parsed result
        // is never read.
        webService.setResponseProcessor(new MyChartJsonResponseProcessor<>(Object.class, null));
        return webService;
    }

    /**
     * Turns each frame into its toString text, with index 0 holding the innermost frame, as
     * Throwable reports it.
     */
    private ArrayList buildStackTrace(Throwable throwable) {
        ArrayList<String> stack = new ArrayList<>();
        StackTraceElement[] bla = throwable.getStackTrace();

        if (bla.length > 0) {
            for (StackTraceElement element : bla) {
                stack.add(element.toString());
            }
        }

        return stack;
    }

    //Private Setters
    private void captureConnectionInfo(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        // getResponseCode and getResponseMessage can throw; fields set before the failure stay.
        // For example, if getResponseCode throws, url is set, httpStatusCode stays -1 and
        // httpStatus stays "".
        try {
            url = String.valueOf(connection.getURL());
            httpStatusCode = connection.getResponseCode();
            httpStatus = connection.getResponseMessage();
        } catch (Exception e) {
            this.throwable = e;
        }
    }

    private void setConnectionType(Context context) {
        // A null context leaves connectionType unchanged, which is "" for a new instance.
        if (context == null) {
            return;
        }
        String _connectionType;
        // Any network type other than the three listed becomes the literal text "NULL", not a null
        // reference.
        int type = NetworkUtil.getNetworkType(context);

        switch (type) {
            case NetworkUtil.NETWORK_TYPE_WIFI:
                _connectionType = "WIFI";
                break;
            case NetworkUtil.NETWORK_TYPE_CELLULAR:
                _connectionType = "MOBILE";
                break;
            case NetworkUtil.NETWORK_TYPE_VPN:
                _connectionType = "VPN";
                break;
            default:
                _connectionType = "NULL";
        }
        connectionType = _connectionType;
    }

    private void setErrorType(WebServiceExceptionType errorType) {
        if (errorType != null) {
            this.errorType = errorType;
        }
    }

    /***
     * Basic ReportableIssue constructor.
     */
    public ReportableIssue() {
        // The app version reported is this fixed string, not read from the package.
        appVersion = "11.1.3";

        String versionStr = android.os.Build.VERSION.RELEASE;
        if (versionStr != null) {
            // Whitespace is replaced so the value is a single token; for example "13 Beta" becomes
            // "13_Beta".
            osVersion = versionStr.replaceAll("\\s", "_");
        }

        // When no application component is registered, appId stays "" and isInternalBuild stays
        // false.
        IApplicationComponentAPI applicationComponentAPI = (IApplicationComponentAPI)
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            appId = applicationComponentAPI.getAppId();
            isInternalBuild = applicationComponentAPI.isInitialized();
        }
    }

    public ReportableIssue(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {
        this(); //default constructor

        // A null entry returns before setConnectionType, so connectionType also stays "".
        if (org == null) {
            return;
        }
        url = org.getUrl();
        orgId = org.getOrgId();
        brandName = org.getMyChartBrandName();
        setConnectionType(context);
    }

    public ReportableIssue(IAuthenticationComponentAPI.IPhonebookEntry org, WebServiceFailedException ex, Context context) {
        this(ex);

        // Values captured from the exception and the organization context take priority, and the
        // entry only fills blanks. For example, an exception with no connection leaves url "", so
        // org.getUrl() is used.
        url = StringUtils.isBlank(url) ? org.getUrl() : url;
        orgId = StringUtils.isBlank(orgId) ? org.getOrgId() : orgId;
        brandName = StringUtils.isBlank(brandName) ? org.getMyChartBrandName() : brandName;
        setConnectionType(context);
    }

    /**
     * Every argument is stored as given, nulls included, and the error type is fixed to
     * CallInformationError.
     */
    public ReportableIssue(String url, String method, int status, String statusMsg, String orgId, Throwable throwable, String connectionType) {
        this();
        this.url = url;
        this.method = method;
        this.httpStatusCode = status;
        this.httpStatus = statusMsg;
        this.orgId = orgId;
        this.throwable = throwable;
        this.connectionType = connectionType;
        errorType = WebServiceExceptionType.CallInformationError;
    }

    public ReportableIssue(WebServiceFailedException ex) {
        this(); //default constructor

        // Any exception caught while reading the connection is overwritten just below by
        // ex.getCause(), so the report carries the exception's cause, which may be null.
        captureConnectionInfo(ex.getConnection());

        //set throwable
        throwable = ex.getCause();

        //set error type
        setErrorType(ex.getExceptionType());

        //set custom message string
        customDescription = ex.getDetailMessage();

        // orgId and brandName are only set when an organization is present; otherwise they stay ""
        // and submit sends nothing unless a caller fills them, as the phonebook-entry constructor
        // does.
        OrganizationContext orgCtx = ContextProvider.getInstance().getOrganizationContext();
        if (orgCtx != null && orgCtx.getOrganization() != null) {
            IPEOrganization org = orgCtx.getOrganization();
            orgId = org.getIdentifier();
            brandName = org.getMyChartBrandName();
        }
    }


    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }


    /***
     * REQUIRED Parcelable implementation
     */
    protected ReportableIssue(Parcel in) {
        // Reads must follow writeToParcel's order exactly. Method, errorType, customDescription,
        // isInternalBuild and throwable are not parcelled, so a restored instance holds their
        // initial defaults. This constructor does not call this(), so no component lookup happens.
        timeStamp = new Date(in.readLong());
        orgId = in.readString();
        brandName = in.readString();
        url = in.readString();
        httpStatusCode = in.readInt();
        httpStatus = in.readString();
        connectionType = in.readString();
        deviceModel = in.readString();
        osVersion = in.readString();
        appVersion = in.readString();
        appId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the timestamp as epoch milliseconds, followed by the strings and the status code
        // in the order the Parcel constructor reads them.
        dest.writeLong(timeStamp.getTime());
        dest.writeString(orgId);
        dest.writeString(brandName);
        dest.writeString(url);
        dest.writeInt(httpStatusCode);
        dest.writeString(httpStatus);
        dest.writeString(connectionType);
        dest.writeString(deviceModel);
        dest.writeString(osVersion);
        dest.writeString(appVersion);
        dest.writeString(appId);
    }

    public static final Creator<ReportableIssue> CREATOR = new Creator<ReportableIssue>() {
        @Override
        public ReportableIssue createFromParcel(Parcel in) {
            return new ReportableIssue(in);
        }

        @Override
        public ReportableIssue[] newArray(int size) {
            return new ReportableIssue[size];
        }
    };

    //PUBLIC method
    public String getOrgId() {
        return orgId;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getUrl() {
        return url;
    }

    //Submit web call
    public void submit() {
        // A blank organization id means nothing is sent.
        if (StringUtils.isBlank(getOrgId())) {
            return;
        }

        WebService webService = createWebService();
        // Each parameter is serialized by the JsonRequestProcessor set in createWebService.
        // DevicePlatform is always "Android".
        webService.putParameter("TimeStamp", timeStamp);
        webService.putParameter("IsInternalBuild", isInternalBuild);
        webService.putParameter("OrgID", orgId);
        webService.putParameter("OSVersion", osVersion);
        webService.putParameter("DeviceModel", deviceModel);
        webService.putParameter("DevicePlatform", "Android");
        webService.putParameter("AppVersion", appVersion);
        webService.putParameter("AppID", appId);
        webService.putParameter("HttpStatusCode", httpStatusCode);
        webService.putParameter("HttpStatus", httpStatus);
        webService.putParameter("URL", url);
        webService.putParameter("ErrorType", errorType);
        webService.putParameter("CustomDescription", customDescription);
        webService.putParameter("Method", method);
        webService.putParameter("ConnectionType", connectionType);

        // A blank message is sent as null. Without a throwable, the trace comes from an Exception
        // created here, so it shows the call path into submit.
        if (throwable != null) {
            webService.putParameter("StackTrace", buildStackTrace(throwable));
            webService.putParameter("Message", StringUtils.isBlank(throwable.getMessage()) ? null : throwable.getMessage());
        } else {
            webService.putParameter("StackTrace", buildStackTrace(new Exception()));
        }

        // Runs with no completion or error listener, so failures of the report itself are not
        // handled here.
        webService.run();
    }
}
