package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Every factory builds a service whose URL is looked up again on each call rather than fixed at
 * creation, so a change to the context's server address is picked up by later calls.
 */
interface IWebSessionWebServiceAPI {

    /// <summary>
    /// Create an IWebService whose URL will be retrieved each time it is called, using the specified
    /// UserContext and UrlType.
    /// </summary>
    /// <param name="user">The UserContext to use when getting the URL for the web service.</param>
    /// <param name="urlType">The custom UrlType to use when getting the URL for the web service.</param>
    /// <param name="extraRequestHeaders">A list of extra request headers to send with the request.</param>
    /// <returns>An IWebService whose Url will be retrieved each time it is called.</returns>
    IWebService createUserWebService( UserContext user, String urlType, String path, String userAgent, List extraRequestHeaders );

    /// <summary>
    /// Create an IWebService whose URL will be retrieved each time it is called, using the specified
    /// UserContext and UrlType.
    /// </summary>
    /// <param name="user">The UserContext to use when getting the URL for the web service.</param>
    /// <param name="urlType">The custom UrlType to use when getting the URL for the web service.</param>
    /// <param name="extraRequestHeaders">A list of extra request headers to send with the request.</param>
    /// <returns>An IWebService whose Url will be retrieved each time it is called.</returns>
    IWebService createUserWebServiceDetailed( UserContext user, String urlType, List extraRequestHeaders, String basicAuthUserName, String basicAuthPassword, boolean allowSendingCredentials, String userAgent, Boolean allowCaching);

    /// <summary>
    /// Create an IWebService whose URL will be retrieved each time it is called, using the specified
    /// PatientContext and UrlType.
    /// </summary>
    /// <param name="patient">The PatientContext to use when getting the URL for the web service.</param>
    /// <param name="urlType">The custom UrlType to use when getting the URL for the web service.</param>
    /// <param name="extraRequestHeaders">A list of extra request headers to send with the request.</param>
    /// <returns>An IWebService whose Url will be retrieved each time it is called.</returns>
    IWebService createPatientWebService( PatientContext patient, String urlType, String path, String userAgent, List extraRequestHeaders );

    /// <summary>
    /// Create an IWebService whose URL will be retrieved each time it is called, using the specified
    /// EncounterContext and UrlType.
    /// </summary>
    /// <param name="enc">The EncounterContext to use when getting the URL for the web service.</param>
    /// <param name="urlType">The custom UrlType to use when getting the URL for the web service.</param>
    /// <param name="extraRequestHeaders">A list of extra request headers to send with the request.</param>
    /// <returns>An IWebService whose Url will be retrieved each time it is called.</returns>
    IWebService createEncounterWebServiceSimple( EncounterContext enc, String urlType, String path, String userAgent, List extraRequestHeaders );

    /// <summary>
    /// Create an IWebService whose URL will be retrieved each time it is called, using the specified
    /// EncounterContext and UrlType.
    /// </summary>
    /// <param name="enc">The EncounterContext to use when getting the URL for the web service.</param>
    /// <param name="urlType">The custom UrlType to use when getting the URL for the web service.</param>
    /// <param name="extraRequestHeaders">A list of extra request headers to send with the request.</param>
    /// <returns>An IWebService whose Url will be retrieved each time it is called.</returns>
    IWebService createEncounterWebService(EncounterContext enc, String urlType, List extraRequestHeaders, String basicAuthUserName, String basicAuthPassword, boolean allowSendingCredentials, String userAgent, Boolean allowCaching);

    /// <summary>
    /// Create an IWebService whose URL will be retrieved each time it is called, using the specified
    /// PatientContext and UrlType.
    /// </summary>
    /// <param name="patient">The PatientContext to use when getting the URL for the web service.</param>
    /// <param name="urlType">The custom UrlType to use when getting the URL for the web service.</param>
    /// <param name="extraRequestHeaders">A list of extra request headers to send with the request.</param>
    /// <returns>An IWebService whose Url will be retrieved each time it is called.</returns>
    IWebService createPatientWebServiceDetailed(PatientContext patient, String urlType, List extraRequestHeaders, String basicAuthUserName, String basicAuthPassword, boolean allowSendingCredentials, String userAgent, Boolean allowCaching);
}
