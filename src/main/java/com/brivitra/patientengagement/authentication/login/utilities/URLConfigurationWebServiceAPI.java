/*
 * Loads login configuration over the web in two ways. loadConfigFile fetches an XML configuration
 * file with a GET request and parses it through the inner ConfigurationFileProcessor.
 * loadConfigFileFromIC sends a JSON request to a getLoginInformation endpoint and decodes a
 * GetLoginInformationResponse. Both public methods obtain the lazily created shared instance,
 * build a WebService through a package-private factory method, attach completion and error
 * listeners, and only then call run. A null result from either service is treated as a failure:
 * the XML path reports onFailure, and the JSON path raises a ResponseParsingError through the
 * caller's error listener.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.util.Xml;

import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class acts as an API for any interactions with the URL configuration file. Using this API,
 * you can asynchronously load the configuration XML file.
 */
public class URLConfigurationWebServiceAPI {
    /**
     * Shared instance, created on first use by getApi; both public static methods go through it.
     */
    private static URLConfigurationWebServiceAPI _instance;
    /**
     * Lazily creates the instance on the first call and reuses it afterwards; the class has no
     * instance fields, so the instance only gives access to the factory methods getConfigFile and
     * getConfigFileFromIC.
     */
    private static URLConfigurationWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new URLConfigurationWebServiceAPI();
        }

        return _instance;
    }

    /**
     * Initiates an asynchronous web service API call to load the configuration file. The listener interface is used
     * to listen for completion or failure.
     * @param installationUrl The URL to the configuration file for this application.
     */
    public static void loadConfigFile(String installationUrl, final ILoadingListener listener) {
        URLConfigurationWebServiceAPI api = getApi();
        WebService<LoginConfigurationFile> configFileService = api.getConfigFile(installationUrl);
        // The listener is dereferenced without a null check in both callbacks, so callers must
        // pass a non-null one.
        configFileService.setCompleteListener(new OnWebServiceCompleteListener<LoginConfigurationFile>() {
            @Override
            public void onWebServiceComplete(LoginConfigurationFile configFile) {
                // The processor returns null when the XML cannot be parsed or read, so a null here
                // means a failed load rather than an empty configuration.
                if (null == configFile) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(configFile);
                }
            }
        });

        // Service errors are collapsed into the same argument-less onFailure as parse failures, so
        // the listener cannot tell the causes apart.
        configFileService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                listener.onFailure();
            }
        });

        // Runs only after both listeners are set, so completion and error are routed to the
        // caller's listener.
        configFileService.run();
    }

    public static void loadConfigFileFromIC(String epicHostName, String websiteName,
            final OnWebServiceCompleteListener<GetLoginInformationResponse> onComplete,
            final OnWebServiceErrorListener onError) {
        URLConfigurationWebServiceAPI api = getApi();
        WebService<GetLoginInformationResponse> loginInformationService =
                api.getConfigFileFromIC(epicHostName);
        loginInformationService.setCompleteListener(new OnWebServiceCompleteListener<GetLoginInformationResponse>() {
            @Override
            public void onWebServiceComplete(GetLoginInformationResponse response) {
                // A null decoded response is turned into a ResponseParsingError, tagged with the
                // anonymous listener's class name, so the caller receives it as an error rather
                // than as a completion.
                if (null == response) {
                    onError.onWebServiceError(new WebServiceFailedException(
                            WebServiceExceptionType.ResponseParsingError, getClass().getName()));
                } else {
                    onComplete.onWebServiceComplete(response);
                }
            }
        });

        loginInformationService.setErrorListener(new OnWebServiceErrorListener() {

            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Service errors are forwarded unchanged to the caller's error listener.
                onError.onWebServiceError(e);
            }
        });

        // The website name header is added only when a non-blank name is given.
        if (!StringUtils.isBlank(websiteName)) {
            loginInformationService.addHeader("X-Epic-WebsiteName", websiteName);
        }

        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getDefaultInstance().getApi(
                        ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getDefaultInstance()
                        .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Both component APIs must be registered. If either is missing, the request is still sent,
        // but without the SupportedApplications parameter and the X-Epic-Locale header.
        if (myChartRefComponentAPI != null && applicationComponentAPI != null) {
            loginInformationService.putParameter("SupportedApplications", myChartRefComponentAPI.getOrgList());
            loginInformationService.addHeader("X-Epic-Locale", applicationComponentAPI.getPreferredLocale().getCommandCode());
        }

        loginInformationService.run();
    }

    /**
     * Package-private constructor; code outside the package has no way to obtain an instance,
     * because getApi is private.
     */
    URLConfigurationWebServiceAPI(){}

    @SuppressWarnings("ConstantConditions")
    WebService<LoginConfigurationFile> getConfigFile(String installationUrl) {
        WebService<LoginConfigurationFile> configFileService = new WebService<>(true);
        configFileService.setUrl(installationUrl);
        configFileService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        configFileService.setRequestProcessor(new GetRequestProcessor());
        configFileService.setResponseProcessor(new ConfigurationFileProcessor());

        return configFileService;
    }

    WebService<GetLoginInformationResponse> getConfigFileFromIC(String epicHostName) {
        WebService<GetLoginInformationResponse> loginInformationService =
                new WebService<>(true);
        // The path suffix is concatenated directly onto the host value with no separator added, so
        // the caller's string must already end with whatever separator the endpoint needs.
        loginInformationService.setUrl(epicHostName + "_2021/getLoginInformation");
        loginInformationService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        loginInformationService.setRequestProcessor(new JsonRequestProcessor());

        // Decodes the JSON body into GetLoginInformationResponse.
        loginInformationService.setResponseProcessor(new MyChartJsonResponseProcessor<>(
                GetLoginInformationResponse.class, null));

        return loginInformationService;
    }

    /**
     * Inner, non-static parser that turns the response stream into a LoginConfigurationFile. It
     * returns null instead of throwing when the XML is malformed or unreadable.
     */
    class ConfigurationFileProcessor implements IWebResponseProcessor<LoginConfigurationFile> {

        @Override
        public LoginConfigurationFile getResponse(InputStream responseStream, Map<String, List<String>> headers) throws WebServiceFailedException {
            LoginConfigurationFile configFile = null;
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Namespace processing is off, so element names are reported as written, prefixes
                // included.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the stream itself.
                parser.setInput(responseStream, null);
                // Skips the prolog and whitespace up to the first start tag, so parseXML receives
                // the parser positioned on the root element.
                parser.nextTag();

                configFile = new LoginConfigurationFile();
                configFile.parseXML(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A parse failure becomes null, which loadConfigFile reports as onFailure.
                configFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                configFile = null;
            } finally {
                // The stream is closed on every path, including after a failed parse; a failure to
                // close is only logged.
                try {
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return configFile;
        }

        @Override
        public String getMimeType() {
            // No MIME type is declared for this processor.
            return null;
        }

        public void setResponseType(Class<LoginConfigurationFile> tClass) {

        }
    }

    /**
     * The callback interface for the completion of a configuration file load.
     */
    public interface ILoadingListener {
        /**
         * The callback method that is called when the configuration file has been successfully loaded.
         * @param configFile The link provider for the loaded configuration file.
         */
        void onSuccess(LoginConfigurationFile configFile);
        /**
         * The callback method that is called when the configuration file fails to load.
         */
        void onFailure();
    }

}
