/*
 * Enumerates failure categories for web service calls, from a missing network and client or server
 * errors to request or response parsing failures.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web service call failed.
 */
public enum WebServiceExceptionType {
    NoNetworkConnectionError,
    WebClientError,
    WebClientConnectionError,
    WebClientBadRequestError,
    WebClientUnauthorizedError,
    TooManyRequestsError,
    WebServerError,
    WebSecurityError,
    WebUnknownError,
    RequestParsingError,
    ResponseParsingError,
    CallInformationError
}
