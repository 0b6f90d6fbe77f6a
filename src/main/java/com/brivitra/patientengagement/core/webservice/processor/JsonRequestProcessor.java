/*
 * Sends request parameters as a JSON body. setParameters stores the map and drops any cached
 * bytes. getContentLength builds the bytes on first use, while writeBody always rebuilds them
 * before writing. setParameters must come before either call, because building reads the map
 * without a null check.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonRequestProcessor implements IWebRequestProcessor {

    private Map parameters;
    private byte[] bodyBytes;

    @Override
    public boolean hasBody() {
        return true;
    }

    /**
     * Serializes each non-null parameter as its own {"key":value} object
     * and stores the result as UTF-8 bytes.
     */
    private void buildBody() {
        Gson gson = GsonUtil.createGson();
        StringBuilder builder = new StringBuilder();
        //noinspection unchecked
        Set<String> keys = parameters.keySet();
        for (String key : keys) {
            // Entries follow the map's iteration order and are appended with no separator; for
            // example, with a iterated before b, {a=1, b="x"} becomes {"a":1}{"b":"x"}.
            Object value = parameters.get(key);
            if (value == null) {
                continue;
            }
            builder.append("{\"");
            builder.append(key);
            builder.append("\":");
            builder.append(gson.toJson(value));
            builder.append("}");
        }

        try {
            this.bodyBytes = builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getContentLength() {
        if (this.bodyBytes == null) {
            buildBody();
        }
        // Example: a single entry id=5 builds {"id":5}, so 8 bytes are reported; 0 is reported
        // only if encoding failed and bodyBytes stayed null.
        return bodyBytes == null ? 0 : bodyBytes.length;
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public void writeBody(OutputStream stream) throws WebServiceFailedException {
        buildBody();
        try {
            BufferedOutputStream bStream = new BufferedOutputStream(stream);
            bStream.write(bodyBytes);
            // Closing the buffer flushes the bytes into the underlying stream. The stream is
            // closed again in finally so that it is released even when writing fails.
            bStream.close();
        } catch (IOException e) {
            throw new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, e, getClass().getName());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void setParameters(HashMap parameters) {
        this.parameters = parameters;
        bodyBytes = null;
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }
}
