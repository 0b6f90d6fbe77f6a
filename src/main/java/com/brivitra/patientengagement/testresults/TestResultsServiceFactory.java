/*
 * Lazily creates one shared TestResultsRequestBuilder, whose default implementation builds an
 * IWebService for a test result endpoint in each of three methods. Each method picks a base URL by
 * falling back from the most specific context object toward the user and finally the app-wide
 * UrlProvider. It then appends a path containing the patient index and sets the user agent,
 * authorization, and the locale, device and website headers. The two list requests use the JSON
 * request format and add paging and display parameters, while createTestListRequest uses the GET
 * format and adds none. The service is only configured here; nothing in these methods sends it.
 */
package com.brivitra.patientengagement.testresults;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

public class TestResultsServiceFactory {
    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static TestResultsRequestBuilder instance;

    public static TestResultsRequestBuilder getInstance() {
        // The first call builds the default builder, and later calls return the same object.
        if (instance == null) {
            instance = new DefaultTestResultsRequestBuilder();
        }
        return instance;
    }

    /**
     * The three methods share the same URL and header steps and differ only in path, request
     * format and parameters.
     */
    private static class DefaultTestResultsRequestBuilder implements TestResultsRequestBuilder{

        @Override
        public IWebService createPatientListRequest(@NonNull PatientContext patientContext, @NonNull IncrementalLoadingTracker[] nextLabMaps, boolean showExternalBannerBool, boolean loadCachedH2GData) {
            IWebService testListService = new WebService<TestResultListResponse>(false);

            Uri.Builder urlBuilder = new Uri.Builder();
            // The base URL falls back from patient to user to the global provider; a blank value
            // at any step moves on to the next source.
            String baseUrlString = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrlString = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrlString)) {
                    if (patientContext.getUser() != null) {
                        baseUrlString = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            baseUrlString = (StringUtils.isBlank(baseUrlString)) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrlString;
            // Appends the suffix to the base string itself rather than as a new path segment; for
            // example, a base of /svc becomes /svc_2017.
            baseUrlString += "_2017";
            // encodedPath takes the base as given, so characters already escaped in it are not
            // escaped again.
            urlBuilder.encodedPath(baseUrlString);
            // Try using PatientIndex first.
            String urlSuffix = "{PatientIndex}/TestResults/List";
            // The placeholder is replaced only for patients implementing IPEPatientIndex, and
            // otherwise stays as written; for example, index 7 gives 7/TestResults/List.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlSuffix = urlSuffix.replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "");
            }
            // appendEncodedPath adds the suffix as further path segments after the base.
            urlBuilder.appendEncodedPath(urlSuffix);
            String url = urlBuilder.build().toString();
            testListService.setUrl(url);
            String userAgent = UserAgentProvider.getInstance().getUserAgent();
            testListService.setUserAgent(userAgent);

            if (patientContext != null && patientContext.getUser() != null) {
                // The authorization value is the fixed scheme word, a space, and the user's token
                // of the matching type.
                String authHeader = "MyChart " + patientContext.getUser().getToken(TokenType.MyChart);
                testListService.setAuthorization(authHeader);
            }
            // Without a user, the locale and device headers are left off, just as authorization is
            // above.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    testListService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    testListService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    testListService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            // JSON request format, paired with the body parameters put below;
            // createTestListRequest uses the GET format instead.
            testListService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // Responses are parsed into TestResultListResponse, and the same context is handed to
            // the processor.
            testListService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, patientContext));

            // The parameter names are fixed strings, and renaming one changes the request the
            // server receives.
            testListService.putParameter("nextLabMaps", nextLabMaps);
            testListService.putParameter("showExternal", showExternalBannerBool);
            testListService.putParameter("loadCachedH2GData", loadCachedH2GData);

            return testListService;
        }

        @Override
        public IWebService createTestListRequest(@NonNull PatientContext patientContext) {
            IWebService testListService = new WebService<TestResultListResponse>(false);

            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrlString = null;
            // Uses the same patient, then user, then global base URL fallback as
            // createPatientListRequest, but adds no suffix to the base.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrlString = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrlString)) {
                    if (patientContext.getUser() != null) {
                        baseUrlString = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            baseUrlString = (StringUtils.isBlank(baseUrlString)) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrlString;
            urlBuilder.encodedPath(baseUrlString + "");

            // Try using PatientIndex first.
            String urlSuffix = "{PatientIndex}/testList/";
            // Same placeholder scheme as the patient list, with a different path that ends in a
            // slash.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                final IPEPatientIndex ipePatIndex = (IPEPatientIndex)patientContext.getPatient();
                urlSuffix = urlSuffix.replace("{PatientIndex}", ipePatIndex.getPatientIndex()+"");
            }
            urlBuilder.appendEncodedPath(urlSuffix);

            String url = urlBuilder.build().toString();
            testListService.setUrl(url);
            String userAgent = UserAgentProvider.getInstance().getUserAgent();
            testListService.setUserAgent(userAgent);

            if (patientContext != null && patientContext.getUser() != null) {
                String authHeader = "MyChart " + patientContext.getUser().getToken(TokenType.MyChart);
                testListService.setAuthorization(authHeader);
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    testListService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    testListService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    testListService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            // GET format; this request carries no parameters.
            testListService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));

            testListService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, patientContext));

            return testListService;
        }

        @NonNull
        @Override
        public IWebService createEncounterListRequest(@NonNull EncounterContext encounterContext, @NonNull IncrementalLoadingTracker[] nextLabMaps, boolean showExternalBannerBool, @Nullable String encounterCSN, @Nullable String encounterUCI, boolean loadCachedH2GData) {
            IWebService encounterTestListService = new WebService<TestResultListResponse>(false);

            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrlString = null;
            // Encounter requests try the encounter's URL first, then the patient's, then the
            // user's, before the global default.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrlString = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrlString)) {
                    if (encounterContext.getPatient() != null) {
                        baseUrlString = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
                if (StringUtils.isBlank(baseUrlString)) {
                    if (encounterContext.getUser() != null) {
                        baseUrlString = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            baseUrlString = (StringUtils.isBlank(baseUrlString)) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrlString;
            baseUrlString += "_2017";
            urlBuilder.encodedPath(baseUrlString);
            // Try using PatientIndex first.
            String urlSuffix = "{PatientIndex}/TestResults/List";
            // The path uses the encounter's patient index, so it matches the patient list path
            // apart from the chosen base.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                urlSuffix = urlSuffix.replace("{PatientIndex}", ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "");
            }
            urlBuilder.appendEncodedPath(urlSuffix);
            String url = urlBuilder.build().toString();
            encounterTestListService.setUrl(url);
            String userAgent = UserAgentProvider.getInstance().getUserAgent();
            encounterTestListService.setUserAgent(userAgent);

            // Use the patient's MyChart token
            IPEPatient patient = encounterContext.getPatient();
            // The patient's own token is preferred, and the user's token is used only when the
            // patient's is blank.
            String serializedToken = patient.getToken(TokenType.MyChart);
            if (StringUtils.isBlank(serializedToken)) {
                // If the serialized token is blank, try grabbing the MyChart token for the currently logged in user.
                if(encounterContext.getUser() != null) {
                    serializedToken = encounterContext.getUser().getToken(TokenType.MyChart);
                }
            }

            String authHeader = "MyChart " + serializedToken;
            // Unlike the patient builders, this sets authorization whether or not a user is
            // present.
            encounterTestListService.setAuthorization(authHeader);

            if(encounterContext.getUser() != null) {
                encounterTestListService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                encounterTestListService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if(encounterContext.getOrganization() != null){
                encounterTestListService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            encounterTestListService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            encounterTestListService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, encounterContext));

            encounterTestListService.putParameter("nextLabMaps", nextLabMaps);
            encounterTestListService.putParameter("showExternal", showExternalBannerBool);
            // encounterCSN and encounterUCI are passed through unchecked; their annotations allow
            // either one to be null.
            encounterTestListService.putParameter("NowEncounterCSN", encounterCSN);
            encounterTestListService.putParameter("NowEncounterUCI", encounterUCI);
            encounterTestListService.putParameter("loadCachedH2GData", loadCachedH2GData);

            return encounterTestListService;
        }
    }
}
