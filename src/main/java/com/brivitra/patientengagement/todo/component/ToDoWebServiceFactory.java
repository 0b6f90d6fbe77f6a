/*
 * Builds request objects for the to-do endpoints: to-do lists and changes, task status and
 * instance updates, patient-created tasks, progress data, personalized groups, and notification
 * and time-zone settings. Callers get the shared implementation from getInstance and call one
 * method per request. Each method returns a configured IWebService, and no method in this code
 * sends it. Every method runs the same sequence: resolve a base URL (patient, then user, then the
 * global UrlProvider), add a version suffix and a patient-scoped endpoint path, attach the user
 * agent, authorization and context headers, choose a request processor and a JSON response class,
 * then put body parameters. The implementation has no fields, so calls share only the singleton
 * and need no particular order.
 */
package com.brivitra.patientengagement.todo.component;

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
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import java.util.List;

public class ToDoWebServiceFactory {

    /**
     * Implements the interface with eighteen builder methods. They differ only in version suffix,
     * endpoint name, request format, response class and parameters; the base-URL, authorization
     * and header blocks are repeated in each one. A change to any of those shared blocks has to be
     * made in every method, or endpoints will start building requests differently. The class
     * declares no fields, so one instance can serve any number of calls.
     */
    private static class DefaultToDoWebService implements ToDoWebService {

        /**
         * Builds a JSON-format request to the "_2018" logtaskinstances endpoint that carries the
         * caller's list under "TaskInstances" and parses a SingleWebServiceResponse. The list is
         * raw-typed and is handed to putParameter as is, so the JSON request processor decides how
         * its elements are serialized. When patientContext is null, no authorization or context
         * headers are set, the path keeps its placeholder, and the base URL comes only from
         * UrlProvider.
         */
        @Override
        public IWebService logTaskInstances(PatientContext patientContext, List taskInstances) {
            // The local variable is typed by the response class, but the method returns it through
            // the interface's raw IWebService. Each method in this class passes the same false
            // flag to the constructor.
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            // baseUrl starts as null so the blank checks below fall through to the next source
            // when the patient or the user supplies nothing.
            String baseUrl = null;
            // Priority order for the base URL: the patient's Interconnect URL first. The user's
            // URL is used only when the patient is null or its URL is blank. The global
            // UrlProvider is used only when both are blank or the context itself is null.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // This user check sits inside the context null-check, so a null context skips
                // straight to the global fallback below without touching getUser.
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Last-resort source. Whatever UrlProvider returns is used without a further check, so
            // this value becomes the final base.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The version suffix is joined to the base with no separator. A base of "B" therefore
            // becomes the path "B_2018", not "B/_2018".
            builder.encodedPath(baseUrl + "_2018");
            // When the patient implements IPEPatientIndex, its index replaces the placeholder
            // through string concatenation. With index 7, the segment "7/logtaskinstances" is
            // appended after a slash, giving "B_2018/7/logtaskinstances". Otherwise the literal
            // "{PatientIndex}/logtaskinstances" text is appended unchanged. appendEncodedPath
            // treats the segment as already encoded, so none of its characters are escaped.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/logtaskinstances".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/logtaskinstances");
            // The builder is given no scheme or authority, so the whole URL text comes from the
            // encoded path. toString returns the base text followed by the suffix and the endpoint
            // segment.
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization is set only when both the context and its user exist. The value is a
            // fixed scheme word, a space, and the user's token for that token type. Without a
            // user, the request carries no authorization at all.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            // The locale and device-ID headers depend on the user, and the website-name header
            // depends on the organization. Each group is added on its own, so a context with a
            // user but no organization still gets the first two headers.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // The JSON request processor from WebProcessorProvider is what turns the parameters
            // put further down into the request content. Methods that put no parameters mostly
            // choose the Get processor instead.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // A new response processor is created for each request, bound to the target response
            // class and to the same patientContext. That context may be null here.
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // putTaskInstances in this class sends its list under this same key, so the two
            // requests differ only in endpoint and response class.
            webService.putParameter("TaskInstances", taskInstances);
            // The object is returned without being run, and the caller is responsible for
            // executing it.
            return webService;
        }

        /**
         * Fetches the patient's self-created tasks from the "_2019" getPatientCreatedTasks
         * endpoint and parses a GetPatientCreatedTasksServiceResponse. No parameters are put, so
         * the server gets only the URL path (with the patient index when available) and the
         * headers.
         */
        @Override
        public IWebService getPatientCreatedTasks(PatientContext patientContext) {
            // A new request object is created on each call, so two calls never share headers or
            // parameters.
            IWebService<GetPatientCreatedTasksServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // Same fallback rule as the other methods: the user's URL is tried only when the
                // patient's URL came back blank.
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // Uses the "_2019" version, unlike the "_2018" version in logTaskInstances. Each endpoint's
            // suffix has to match the server version that exposes it.
            builder.encodedPath(baseUrl + "_2019");
            // The endpoint name keeps its mixed case exactly as written. With patient index 12 and
            // base "B", the result is "B_2019/12/getPatientCreatedTasks".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/getPatientCreatedTasks".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/getPatientCreatedTasks");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                // Authorization follows the same user-present rule as every other method here.
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // Uses the Get request processor rather than JSON, which matches the absence of body
            // parameters. getPersonalizedGroups and getPersistentTasks use it the same way.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            // The response is parsed into GetPatientCreatedTasksServiceResponse, unlike the write
            // endpoints, which share SingleWebServiceResponse.
            webService.setResponseProcessor(WebProcessorProvider.<GetPatientCreatedTasksServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetPatientCreatedTasksServiceResponse.class, patientContext));

            // The returned request has no parameters, only URL, user agent, authorization and
            // headers.
            return webService;
        }

        /**
         * Reports that a to-do change was viewed, through the "_2017" putviewedtodochange
         * endpoint, and expects a SingleWebServiceResponse. The change is identified only by the
         * ID, date and encryption flag the caller passes. The method does not check or reformat
         * any of them before putting them.
         */
        @Override
        public IWebService putViewedToDoChange(PatientContext patientContext, String changeId, String changeDate, boolean isEncrypted) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The "_2017" suffix is shared with getToDoChanges, getToDos, getPersonalizedGroups,
            // putPersonalizedTime and putTaskStatus in this class.
            builder.encodedPath(baseUrl + "_2017");
            // Without an IPEPatientIndex patient, the path ends in the literal
            // "{PatientIndex}/putviewedtodochange" text.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/putviewedtodochange".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/putviewedtodochange");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON request format, because this call carries three body parameters.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // changeId goes under "ChangeID". changeDate goes under "ChangeDAT" as the caller's
            // string, not parsed as a date. isEncrypted is autoboxed under "IsEncrypted". The key
            // spellings are what the server reads, so they must not be normalized.
            webService.putParameter("ChangeID", changeId);
            webService.putParameter("ChangeDAT", changeDate);
            webService.putParameter("IsEncrypted", isEncrypted);
            return webService;
        }

        /**
         * Sends one PatientCreatedTask object under "Task" to the "_2019"
         * discontinuePatientCreatedTask endpoint. It uses the same key, version, request format
         * and response class as submitPatientCreatedTask; only the endpoint name differs, so
         * swapping the two strings would reverse the operation.
         */
        @Override
        public IWebService discontinuePatientCreatedTask(PatientContext patientContext, PatientCreatedTask patientCreatedTask) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2019");
            // With index 4 the appended segment becomes "4/discontinuePatientCreatedTask", keeping
            // the mixed-case name as written.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/discontinuePatientCreatedTask".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/discontinuePatientCreatedTask");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            // In this method the closing of the header block is written without the blank line the
            // others have; the header rules are the same.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // The whole task object is put as one parameter, so which of its fields reach the
            // server depends on how the JSON request processor serializes PatientCreatedTask.
            webService.putParameter("Task", patientCreatedTask);
            return webService;
        }

        /**
         * Saves the chosen notification time zone by sending its title under "TimeZoneTitle" to
         * the "_2018" putnotificationtimezonesetting endpoint. getTimeZoneList in this class reads
         * a time-zone list from the same version suffix. The title string is not checked here, so
         * an empty or null title is put as given.
         */
        @Override
        public IWebService putNotificationTimeZoneSetting(PatientContext patientContext, String timeZoneTitle) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // "_2018" here matches the other notification and time-zone endpoints in this class:
            // getNotificationSettings, updateNotificationSettings, putTimeZoneAlertSetting and
            // getTimeZoneList.
            builder.encodedPath(baseUrl + "_2018");
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/putnotificationtimezonesetting".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/putnotificationtimezonesetting");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format carries the single TimeZoneTitle parameter; the response is the shared
            // SingleWebServiceResponse.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // The string is stored under the key as received, with no trimming or lookup against a
            // list.
            webService.putParameter("TimeZoneTitle", timeZoneTitle);
            return webService;

        }

        /**
         * Reads personalized groups from the "_2017" getpersonalizedgroups endpoint into a
         * GetPersonalizedGroupsServiceResponse. Like the other Get-format readers, it adds no
         * parameters and relies on the patient index in the path to select the patient.
         */
        @Override
        public IWebService getPersonalizedGroups(PatientContext patientContext) {
            IWebService<GetPersonalizedGroupsServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // If the patient is null, baseUrl is still null at this check, so the user's URL
                // is tried next.
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2017");
            // Example: index 3 and base "B" give "B_2017/3/getpersonalizedgroups".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/getpersonalizedgroups".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/getpersonalizedgroups");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // The Get processor is chosen because nothing is put as a parameter.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.<GetPersonalizedGroupsServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetPersonalizedGroupsServiceResponse.class, patientContext));


            return webService;
        }

        /**
         * Reads persistent tasks from the "_2020" getPersistentTasks endpoint into a
         * GetPersistentTasksServiceResponse. It is the only method in this class that uses the
         * "_2020" suffix. It takes only the context and puts no parameters.
         */
        @Override
        public IWebService getPersistentTasks(PatientContext patientContext) {
            IWebService<GetPersistentTasksServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // Changing this suffix to match a neighbouring method would route the call to a
            // different server version of the endpoint.
            builder.encodedPath(baseUrl + "_2020");
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/getPersistentTasks".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/getPersistentTasks");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // Get request processor, as in the other parameterless reads getPatientCreatedTasks
            // and getPersonalizedGroups.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.<GetPersistentTasksServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetPersistentTasksServiceResponse.class, patientContext));


            return webService;
        }

        /**
         * Sends a list of task instances under "TaskInstances" to the "_2018" puttaskinstances
         * endpoint. It differs from logTaskInstances in endpoint name and in parsing a
         * PutTaskInstancesServiceResponse instead of SingleWebServiceResponse, so the caller gets
         * an endpoint-specific result type back.
         */
        @Override
        public IWebService putTaskInstances(PatientContext patientContext, List taskInstances) {
            IWebService<PutTaskInstancesServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2018");
            // With index 9 the path becomes "B_2018/9/puttaskinstances"; the endpoint name is
            // lower case here, unlike the "_2019" patient-created-task names.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/puttaskinstances".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/puttaskinstances");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // This is the only write method here whose response processor targets its own class
            // rather than SingleWebServiceResponse.
            webService.setResponseProcessor(WebProcessorProvider.<PutTaskInstancesServiceResponse>createResponseProcessor(ResponseFormat.JSON, PutTaskInstancesServiceResponse.class, patientContext));

            // The raw list is put unchanged, so an empty list is sent as an empty value and a null
            // list as null, whatever putParameter does with those.
            webService.putParameter("TaskInstances", taskInstances);
            return webService;
        }

        /**
         * Requests progress data from the "_2019" GetProgressData endpoint, passing a day count
         * and a client date. Although it only reads, it uses the JSON request format because its
         * inputs travel as parameters rather than in the URL. The result is parsed into
         * GetProgressServiceResponse.
         */
        @Override
        public IWebService getProgressData(PatientContext patientContext, int days, String clientDate) {
            IWebService<GetProgressServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2019");
            // The endpoint segment starts with a capital letter ("GetProgressData"), unlike the
            // other endpoint names, and is sent exactly as written.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/GetProgressData".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/GetProgressData");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format is needed here so that Days and ClientDate reach the server; the Get
            // processor used by other readers would fit calls without parameters.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<GetProgressServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetProgressServiceResponse.class, patientContext));

            // days is autoboxed and put as a number, so a call with 7 puts Days=7. There is no
            // range check, so 0 or a negative count is put as given. clientDate is put under
            // "ClientDate" in whatever text format the caller built.
            webService.putParameter("Days", days);
            webService.putParameter("ClientDate", clientDate);

            return webService;
        }

        /**
         * Sends a personalized time for one group to the "_2017" putpersonalizedtime endpoint and
         * expects a SingleWebServiceResponse. Both inputs are strings, including the seconds
         * value, so the caller must format it; for example, the text "3600" is put as a string,
         * not a number.
         */
        @Override
        public IWebService putPersonalizedTime(PatientContext patientContext, String groupID, String personalizedTimeInSeconds) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2017");
            // With index 5 the path becomes "B_2017/5/putpersonalizedtime".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/putpersonalizedtime".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/putpersonalizedtime");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format carries the two parameters below.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // groupID goes under "GroupID" and the seconds text under "PersonalizedTimeInSeconds",
            // both unvalidated.
            webService.putParameter("GroupID", groupID);
            webService.putParameter("PersonalizedTimeInSeconds", personalizedTimeInSeconds);
            return  webService;
        }

        /**
         * Fetches the available time zones from the "_2018" gettimezonelist endpoint into a
         * GetTimeZoneListServiceResponse. It puts no parameters, yet it selects the JSON request
         * processor rather than the Get processor the other parameterless readers use.
         */
        @Override
        public IWebService getTimeZoneList(PatientContext patientContext) {
            IWebService<GetTimeZoneListServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2018");
            // With index 2 the path becomes "B_2018/2/gettimezonelist".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/gettimezonelist".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/gettimezonelist");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // Request format is JSON even though the request body has no parameters.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<GetTimeZoneListServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetTimeZoneListServiceResponse.class, patientContext));


            return webService;
        }

        /**
         * Saves notification preferences through the "_2018" endpoint, whose path name is
         * putnotificationsettings rather than the method's own name. It sends four parameters in
         * one request and expects a SingleWebServiceResponse, so all four values must be supplied
         * together even when only one changes.
         */
        @Override
        public IWebService updateNotificationSettings(PatientContext patientContext, boolean receiveTaskReminders, boolean useDailyDigest, String dailyDigestTimeUTC, NotificationSetting notificationSetting) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2018");
            // The endpoint string in the path is "putnotificationsettings"; searching server logs
            // for the method name will not match it.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/putnotificationsettings".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/putnotificationsettings");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format is required to carry the four parameters below.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // Both booleans are autoboxed. dailyDigestTimeUTC is put as caller-formatted text, and
            // notificationSetting is put whole under "Setting". The digest time is put even when
            // useDailyDigest is false, because nothing here makes parameters depend on one
            // another.
            webService.putParameter("ReceiveTaskReminders", receiveTaskReminders);
            webService.putParameter("UseDailyDigest", useDailyDigest);
            webService.putParameter("DailyDigestTimeUTC", dailyDigestTimeUTC);
            webService.putParameter("Setting", notificationSetting);
            return webService;

        }

        /**
         * Sends the single flag that says whether to alert when the time zone differs, to the
         * "_2018" puttimezonealertsetting endpoint, and expects a SingleWebServiceResponse.
         */
        @Override
        public IWebService putTimeZoneAlertSetting(PatientContext patientContext, boolean alertWhenTimeZoneDiffers) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2018");
            // With index 6 the path becomes "B_2018/6/puttimezonealertsetting".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/puttimezonealertsetting".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/puttimezonealertsetting");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // The primitive flag is autoboxed and put under "AlertWhenTimeZoneDiffers".
            webService.putParameter("AlertWhenTimeZoneDiffers", alertWhenTimeZoneDiffers);
            return webService;
        }

        /**
         * Updates one task's status through the "_2017" puttaskstatus endpoint and expects a
         * SingleWebServiceResponse. The task is identified by a task ID and a task-instant string.
         * status and educationPointStatus are plain ints whose allowed values are not defined
         * here, so any int reaches putParameter unchecked.
         */
        @Override
        public IWebService putTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int status, int educationPointStatus) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2017");
            // With index 8 the path becomes "B_2017/8/puttaskstatus".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/puttaskstatus".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/puttaskstatus");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format carries the four parameters put below.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // Each argument is mapped to a fixed wire key: taskId to "TaskID", taskInstant to
            // "TaskInstant", status to "Status" and educationPointStatus to "EducationPointStatus". Any
            // reordering of the arguments changes what the server receives.
            webService.putParameter("TaskID", taskId);
            // taskInstant is sent as the caller's string, so its date or time format is fixed by
            // the caller, not here.
            webService.putParameter("TaskInstant", taskInstant);
            // Both status ints are autoboxed when put.
            webService.putParameter("Status", status);
            webService.putParameter("EducationPointStatus", educationPointStatus);
            return webService;
        }

        /**
         * Requests recent to-do changes from the "_2017" gettodochanges endpoint into a
         * GetToDoChangesServiceResponse. Both limits come from the caller and are passed through
         * with no defaults or bounds here.
         */
        @Override
        public IWebService getToDoChanges(PatientContext patientContext, int changeCount, int timeRange) {
            IWebService<GetToDoChangesServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2017");
            // With index 1 the path becomes "B_2017/1/gettodochanges".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/gettodochanges".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/gettodochanges");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format, so that ChangeCount and TimeRange are sent even though this is a read.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<GetToDoChangesServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetToDoChangesServiceResponse.class, patientContext));

            // changeCount is sent as "ChangeCount" and timeRange as "TimeRange", both as raw
            // ints.
            webService.putParameter("ChangeCount", changeCount);
            // A zero or negative value is put as given, because no check happens before
            // putParameter.
            webService.putParameter("TimeRange", timeRange);
            return webService;
        }

        /**
         * Fetches to-dos filtered by the caller's event types from the "_2017" gettodos endpoint
         * into a GetToDoServiceResponse. The list is raw-typed, so its element type is not
         * enforced here.
         */
        @Override
        public IWebService getToDos(PatientContext patientContext, List eventTypes) {
            IWebService<GetToDoServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2017");
            // With index 10 the path becomes "B_2017/10/gettodos".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/gettodos".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/gettodos");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // JSON format carries the event-type list, which a Get request here would leave
            // without parameters.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<GetToDoServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetToDoServiceResponse.class, patientContext));

            webService.putParameter("ToDoEventTypes", eventTypes);
            return webService;
        }

        /**
         * Reads the patient's notification settings from the "_2018" getnotificationsettings
         * endpoint into a GetNotificationSettingsServiceResponse. It takes only the context and
         * puts no parameters.
         */
        @Override
        public IWebService getNotificationSettings(PatientContext patientContext) {
            IWebService<GetNotificationSettingsServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2018");
            // With index 11 the path becomes "B_2018/11/getnotificationsettings".
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/getnotificationsettings".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/getnotificationsettings");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            // Like getTimeZoneList, this parameterless read uses the JSON request processor rather
            // than the Get processor.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<GetNotificationSettingsServiceResponse>createResponseProcessor(ResponseFormat.JSON, GetNotificationSettingsServiceResponse.class, patientContext));

            // The request is returned with URL, user agent, authorization and headers only.
            return webService;

        }

        /**
         * Submits a new patient-created task under "Task" to the "_2019" submitPatientCreatedTask
         * endpoint and expects a SingleWebServiceResponse. It mirrors
         * discontinuePatientCreatedTask line for line except for the endpoint name, so the same
         * PatientCreatedTask object shape serves both calls.
         */
        @Override
        public IWebService submitPatientCreatedTask(PatientContext patientContext, PatientCreatedTask patientCreatedTask) {
            IWebService<SingleWebServiceResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null){
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)){
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            builder.encodedPath(baseUrl + "_2019");
            // With index 13 the path becomes "B_2019/13/submitPatientCreatedTask", keeping the
            // mixed-case name.
            builder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/submitPatientCreatedTask".replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "{PatientIndex}/submitPatientCreatedTask");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }

            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<SingleWebServiceResponse>createResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class, patientContext));

            // The task object is put whole; the JSON request processor decides which of its fields
            // are sent.
            webService.putParameter("Task", patientCreatedTask);
            return webService;

        }
    }

    /**
     * Holds the shared implementation. It stays null until the first getInstance call and is never
     * reset in this class.
     */
    private static ToDoWebService instance;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call. Because the implementation has no fields, reusing it carries no state from one request
     * to the next.
     */
    public static ToDoWebService getInstance() {
        if (instance == null) {
            instance = new DefaultToDoWebService();
        }
        return instance;
    }
}
