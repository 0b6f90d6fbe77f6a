/*
 * Describes a failed web request by failure type, optional cause, detail text and connection. It
 * submits a ReportableIssue for itself as soon as it is constructed, unless the connection targets
 * the report URL or reporting is suppressed globally. Every constructor funnels into the
 * four-argument one, so all fields are set before the report is built.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.model.ReportableIssue;

import java.net.HttpURLConnection;

/**
 * Extending Throwable directly makes this a checked type that catch (Exception) blocks do not
 * catch.
 */
public class WebServiceFailedException extends Throwable
{
    private final WebServiceExceptionType exceptionType;
    private final HttpURLConnection connection;
    /**
     * Held apart from Throwable's own cause; getCause is overridden to return this field.
     */
    private final Throwable cause;
    private final String detailMessage;
    /**
     * Static and shared by every instance: while it is true, new failures are created without
     * being reported.
     */
    public static boolean suppressReporting = false;

    public WebServiceFailedException(WebServiceExceptionType pExceptionType)
    {
        this(pExceptionType, null, null, null);
    }

    public WebServiceFailedException(WebServiceExceptionType pExceptionType, String pDetailMessage)
    {
        this(pExceptionType, null, pDetailMessage, null);
    }

    public WebServiceFailedException(WebServiceExceptionType pExceptionType, Throwable pCause)
    {
        this(pExceptionType, pCause, null, null);
    }

    public WebServiceFailedException(WebServiceExceptionType pExceptionType, HttpURLConnection pConnection) { this(pExceptionType, null, null, pConnection); }

    public WebServiceFailedException(WebServiceExceptionType pExceptionType, Throwable pCause, String pDetailMessage)
    {
        this(pExceptionType, pCause, pDetailMessage, null);
    }

    public WebServiceFailedException(WebServiceExceptionType pExceptionType, String pDetailMessage, HttpURLConnection pConnection)
    {
        this(pExceptionType, null, pDetailMessage, pConnection);
    }

    public WebServiceFailedException(WebServiceExceptionType pExceptionType, Throwable pCause, HttpURLConnection pConnection)
    {
        this(pExceptionType, pCause, null, pConnection);
    }

    /**
     * Fields are assigned before the reporting step so the ReportableIssue built from this object
     * sees them; simply constructing an instance may therefore send a report.
     */
    public WebServiceFailedException(WebServiceExceptionType pExceptionType, Throwable pCause, String pDetailMessage, HttpURLConnection pConnection)
    {

        exceptionType = pExceptionType;
        cause = pCause;
        detailMessage = pDetailMessage;
        connection = pConnection;

        //We don't want to report failed reportable issue web service calls, so we abort here if these fail
        if (ReportableIssue.isReportUrl(connection))
            return;

        // Checked at construction time, so changing the flag later does not affect instances that
        // already exist.
        if (!suppressReporting) {
            ReportableIssue issue = new ReportableIssue(this);
            issue.submit();
        }
    }

    public HttpURLConnection getConnection()
    {
        return connection;
    }

    public String getDetailMessage()
    {
        return detailMessage;
    }

    public Throwable getCause()
    {
        return cause;
    }

    /**
     * Same as {@link #getCause()}.
     */
    public Throwable getException()
    {
        return cause;
    }

    public WebServiceExceptionType getExceptionType()
    {
        return exceptionType;
    }

    @Override
    public String getMessage()
    {
        // For example, WebServerError with detail "timeout" gives "WebServerError: timeout", and
        // with no detail just "WebServerError".
        String exceptionTypeString = this.exceptionType.name();
        return this.detailMessage != null ? exceptionTypeString + ": " + this.detailMessage : exceptionTypeString;
    }
}
