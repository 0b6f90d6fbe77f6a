/*
 * Turns a JSON response body into an instance of the configured class. Headers go to the
 * superclass's handleResponseHeaders first, so they are handled even when the body is not read. An
 * EmptyResponse class yields a fresh EmptyResponse without touching the stream. Gson syntax or I/O
 * failures become a ResponseParsingError tagged with this class name.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class MyChartJsonResponseProcessor<T> extends MyChartResponseProcessor<T> {
    private Class responseClass;

    public MyChartJsonResponseProcessor(Class responseClass, UserContext context) {
        super(context);
        setResponseClass(responseClass);
    }

    public void setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }

    @Override
    public Object getResponse(InputStream stream, Map headers) throws WebServiceFailedException {
        handleResponseHeaders(headers);
        if (responseClass == EmptyResponse.class) {
            return new EmptyResponse();
        }
        Object rsp;
        Gson gson = GsonUtil.createGson();
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        try {
            // The whole body is mapped onto responseClass; Gson returns null here when the stream
            // is empty.
            rsp = gson.fromJson(r, responseClass);
        } catch (JsonSyntaxException
        | JsonIOException ex) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, ex, getClass().getName());
        } finally {
            try {
                // Closing the reader also closes the wrapped input stream, on success and on
                // failure alike.
                r.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rsp;
    }
}
