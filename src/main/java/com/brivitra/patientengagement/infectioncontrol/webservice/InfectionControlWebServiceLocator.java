/*
 * Builds web service objects for seven patient-level infection control endpoints and returns them
 * without sending them. Callers reach the one implementation through getInstance, which creates it
 * on first use and returns the same object afterwards. Each method follows the same recipe: choose
 * a base URL from the patient, the user or the global provider, then append a method-specific
 * suffix and a path holding the patient index. It then sets the user agent, authorization and
 * context headers, attaches JSON request and response processors, and stores the call's arguments
 * as named parameters. A null context is accepted at every step.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import android.net.Uri;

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
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconcileCovidVaccinationResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;

import java.util.List;

/**
 * Provides the shared InfectionControlWebServiceApi instance.
 */
public class InfectionControlWebServiceLocator {

    /**
     * Shared implementation returned by getInstance. It stays null until the first call and keeps
     * its value for the life of the process.
     */
    private static InfectionControlWebServiceApi instance;

    /**
     * Gets the instance of InfectionControlWebServiceApi, creating it on first use.
     */
    public static InfectionControlWebServiceApi getInstance(){
        // The implementation is created only on the first call while the field is null. Every
        // later call returns that same object, so callers must not expect a fresh implementation
        // per request.
        if (instance == null){
            instance = new DefaultInfectionControlWebService();
        }
        return instance;
    }

    /**
     * Implementation with no fields, so it holds no state between calls. Each method builds and
     * returns a new service object, which the caller sends and owns.
     */
    private static class DefaultInfectionControlWebService implements InfectionControlWebServiceApi {


        
        /**
         * <p>Web service for method: getCovidStatus</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/GetCovidStatus
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService getCovidStatus(PatientContext context, String platform, boolean loadExternal, boolean clientSupportsHtgSync) {
            // The generic type names the response model and must match the class given to
            // createResponseProcessor further down. Change both together or the parsed result will
            // not have the declared type.
            IWebService ws = new WebService<CovidStatus>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            // The base URL is chosen in priority order: the patient's Interconnect URL, then the
            // user's when that is blank, then the global provider's. A null context skips both
            // lookups and goes straight to the global value.
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // The user's URL is used only when the patient gave none, or when there is no
                // patient. A patient URL that is not blank wins even if the user also has one.
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Last fallback: when both context lookups are blank or were skipped, the URL comes
            // from the process-wide UrlProvider.
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // The suffix is joined directly to the base string with no separator. For example, a
            // base of /svc becomes /svc_2020. This method uses a different suffix from most of the
            // others, so copying this line into another method changes the endpoint it reaches.
            baseUrl += "_2020";
            // The whole base string is set as the builder's already-encoded path, with no scheme
            // or authority set separately. The built string is therefore this text followed by the
            // method path, and no further encoding is applied.
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/GetCovidStatus";
            // The placeholder is replaced only when the patient implements IPEPatientIndex.
            // Otherwise the template text is appended unchanged. With an index of 42 the path
            // becomes 42/InfectionControl/GetCovidStatus. Concatenating with an empty string turns
            // the index value into text.
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            // appendEncodedPath adds the method path as a further path segment after the suffixed
            // base, without encoding it. The slash between the two comes from the builder, not
            // from either string.
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            // The user agent comes from the shared provider and is set whether or not a context
            // was given.
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization is set only when both context and user exist. Its value is a fixed
            // scheme word, one space, then the user's token of the matching type. With no user,
            // the request goes out with no authorization at all.
            if(context != null) {
                if (context.getUser() != null) {
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            // The locale and device-ID headers depend on the user, and the website-name header
            // depends on the organization. Each group is added only when its source object is
            // present, so a context with an organization but no user still sends the website name.
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            // The request processor is fetched as a shared JSON processor. The response processor
            // is created per call, because it is bound to the response class and to this context.
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, CovidStatus.class, context));
            // The arguments are stored under fixed capitalized keys, one per argument, in the
            // order given. Renaming a key changes the name the request side receives.
            ws.putParameter("Platform", platform);
            ws.putParameter("LoadExternal", loadExternal);
            ws.putParameter("ClientSupportsHtgSync", clientSupportsHtgSync);
            return ws;
        }
        

        
        /**
         * <p>Web service for method: reconcileCovidVaccination</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/ReconcileCovidVaccination
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService reconcileCovidVaccination(PatientContext context, boolean isExternal, String organizationId, ReconciledVaccine reconciledVaccine, boolean reloadCovidStatus, List oldAdministeredVaccines) {
            // The response type here is ReconcileCovidVaccinationResponse, and the class passed to
            // createResponseProcessor below must be the same.
            IWebService ws = new WebService<ReconcileCovidVaccinationResponse>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // This method, like most of the others, uses the _2021 suffix, while GetCovidStatus
            // uses _2020 and QueryAndSyncExternalCovidVaccines uses _2022.
            baseUrl += "_2021";
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/ReconcileCovidVaccination";
            // The same substitution rule applies: without an IPEPatientIndex patient, the literal
            // {PatientIndex} text stays in the appended path.
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if(context != null) {
                if (context.getUser() != null) {
                    // A token is read only when a user is present. A context holding only a
                    // patient or organization yields an unauthenticated request.
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ReconcileCovidVaccinationResponse.class, context));
            // The keys use an ID suffix in capitals, so the organizationId argument goes in as
            // OrganizationID. The vaccine object and the old list are stored as given; how they
            // are serialized is left to the JSON request processor.
            ws.putParameter("IsExternal", isExternal);
            ws.putParameter("OrganizationID", organizationId);
            ws.putParameter("ReconciledVaccine", reconciledVaccine);
            ws.putParameter("ReloadCovidStatus", reloadCovidStatus);
            // The old administered vaccines list is a raw List, so no element type is checked
            // here. Whatever the caller puts in it reaches the request as is, including null.
            ws.putParameter("OldAdministeredVaccines", oldAdministeredVaccines);
            return ws;
        }
        

        
        /**
         * <p>Web service for method: queryImmunizationRegistry</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/QueryImmunizationRegistry
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService queryImmunizationRegistry(PatientContext context, boolean dismissQueryBanner) {
            // This request returns QueryImmunizationRegistryResponse. The single boolean argument
            // is its only parameter.
            IWebService ws = new WebService<QueryImmunizationRegistryResponse>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // Same _2021 suffix as the reconcile and PDF calls, so these share the same versioned
            // base.
            baseUrl += "_2021";
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/QueryImmunizationRegistry";
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if(context != null) {
                if (context.getUser() != null) {
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, QueryImmunizationRegistryResponse.class, context));
            // This is the method's only parameter. The patient is identified only through the
            // index in the path and the context headers, not through a body field.
            ws.putParameter("DismissQueryBanner", dismissQueryBanner);
            return ws;
        }
        

        
        /**
         * <p>Web service for method: getCovidPdf</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/GetCovidPDF
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService getCovidPdf(PatientContext context, boolean isExternal, String organizationId) {
            // The response model is GetCovidPDFResponse. Its parameters mirror the external flag
            // and organization pair used by reconcileCovidVaccination.
            IWebService ws = new WebService<GetCovidPDFResponse>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // The base is again suffixed with _2021. If the base already ends in a slash, the
            // suffix comes after that slash, because the text is joined as is.
            baseUrl += "_2021";
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/GetCovidPDF";
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if(context != null) {
                if (context.getUser() != null) {
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetCovidPDFResponse.class, context));
            // The pair selects the record source. A false flag with a null organization ID is
            // still stored, because putParameter receives the values as passed.
            ws.putParameter("IsExternal", isExternal);
            ws.putParameter("OrganizationID", organizationId);
            return ws;
        }
        

        
        /**
         * <p>Web service for method: queryAndSyncExternalCovidVaccines</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/QueryAndSyncExternalCovidVaccines
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService queryAndSyncExternalCovidVaccines(PatientContext context, boolean dismissQueryBanner, boolean updateShouldIncludeHtgSync, boolean updateShouldIncludeRegistryQuery, boolean isProcessKickOff, List organizations, boolean hasVaccineSyncDisabledOrganizations) {
            // This request returns QueryAndSyncExternalCovidVaccinesResponse and carries the
            // largest parameter set in this class.
            IWebService ws = new WebService<QueryAndSyncExternalCovidVaccinesResponse>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // This is the only method with the _2022 suffix. A base of /svc becomes /svc_2022
            // before the method path is appended.
            baseUrl += "_2022";
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/QueryAndSyncExternalCovidVaccines";
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if(context != null) {
                if (context.getUser() != null) {
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, QueryAndSyncExternalCovidVaccinesResponse.class, context));
            // Six parameters are stored here, four booleans and one raw organizations list, with
            // the final boolean last. Booleans are stored as their primitive values, so false is
            // sent rather than omitted.
            ws.putParameter("DismissQueryBanner", dismissQueryBanner);
            ws.putParameter("UpdateShouldIncludeHtgSync", updateShouldIncludeHtgSync);
            ws.putParameter("UpdateShouldIncludeRegistryQuery", updateShouldIncludeRegistryQuery);
            ws.putParameter("IsProcessKickOff", isProcessKickOff);
            // The organizations list is a raw List stored without copying or checking here.
            // Changes the caller makes before the service is sent may show up in the request.
            ws.putParameter("Organizations", organizations);
            ws.putParameter("HasVaccineSyncDisabledOrganizations", hasVaccineSyncDisabledOrganizations);
            return ws;
        }
        

        
        /**
         * <p>Web service for method: getCovidWalletExport</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/GetCovidWalletExport
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService getCovidWalletExport(PatientContext context, boolean isVaccineExternal, String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId) {
            // The response model is GetCovidWalletExportResponse. Unlike getCovidPdf, the external
            // flag and organization are given separately for vaccines and for test results.
            IWebService ws = new WebService<GetCovidWalletExportResponse>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // Same _2021 suffix as the other wallet, barcode and PDF calls.
            baseUrl += "_2021";
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/GetCovidWalletExport";
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if(context != null) {
                if (context.getUser() != null) {
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetCovidWalletExportResponse.class, context));
            // The vaccine pair and the test-result pair are independent. For example, a request
            // can mark vaccines external with one organization ID while test results stay internal
            // with a null ID.
            ws.putParameter("IsVaccineExternal", isVaccineExternal);
            ws.putParameter("VaccineOrganizationID", vaccineOrganizationId);
            ws.putParameter("IsTestResultExternal", isTestResultExternal);
            ws.putParameter("TestResultsOrganizationID", testResultsOrganizationId);
            return ws;
        }
        

        
        /**
         * <p>Web service for method: getCovidBarcode</p>
         * <p>
         * The signature for this web service is:
         * /[PatientIndex]/InfectionControl/GetCovidBarcode
         * </p>
         *
         * @param context The patient context used for the URL, token and headers. May be null.
         * @return The configured web service.
         */
        @Override
        public IWebService getCovidBarcode(PatientContext context, boolean shouldGenerateBarcodes, boolean isVaccineExternal, String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId) {
            // The response model is GetCovidBarcodeResponse. Its parameters are the wallet export
            // set plus one leading flag.
            IWebService ws = new WebService<GetCovidBarcodeResponse>(true);



            Uri.Builder builder =  new Uri.Builder();
            String baseUrl = null;
            if (context != null){
                if (context.getPatient() != null){
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            baseUrl = StringUtils.isBlank(baseUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : baseUrl;
            // Uses the _2021 suffix. Building the same endpoint under another suffix requires
            // editing this literal, since nothing here derives the suffix.
            baseUrl += "_2021";
            builder.encodedPath(baseUrl);
            String methodPath = "{PatientIndex}/InfectionControl/GetCovidBarcode";
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                methodPath = methodPath.replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex()+"");
            }
            builder.appendEncodedPath(methodPath);
            ws.setUrl(builder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if(context != null) {
                if (context.getUser() != null) {
                    ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if(context != null) {
                if (context.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if(context.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetCovidBarcodeResponse.class, context));
            // The barcode flag comes first, then the same four vaccine and test-result keys as
            // getCovidWalletExport, so the two methods can be kept in step.
            ws.putParameter("ShouldGenerateBarcodes", shouldGenerateBarcodes);
            ws.putParameter("IsVaccineExternal", isVaccineExternal);
            ws.putParameter("VaccineOrganizationID", vaccineOrganizationId);
            ws.putParameter("IsTestResultExternal", isTestResultExternal);
            ws.putParameter("TestResultsOrganizationID", testResultsOrganizationId);
            // The service is returned fully configured but not executed. Sending it, and handling
            // any failure, is up to the caller.
            return ws;
        }
        
    }
}
