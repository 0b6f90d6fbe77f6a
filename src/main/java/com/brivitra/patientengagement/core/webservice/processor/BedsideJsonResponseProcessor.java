/*
 * Reads a JSON envelope object from a response stream: the "Response" member is deserialized with
 * Gson into the configured class, and an "ErrorMessage" member is kept aside. Any I/O, syntax or
 * reader-state failure while reading is wrapped as a ResponseParsingError. The reader is closed
 * before a non-null ErrorMessage is turned into a WebServerError. The parsed response is returned,
 * or null when there is no non-null "Response" member or no response class is set.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class BedsideJsonResponseProcessor<T> implements IWebResponseProcessor<T> {
    /**
     * Raw Class. When it is null, the Response member is skipped and getResponse returns null,
     * though an ErrorMessage still throws.
     */
    private Class responseClass;

    public BedsideJsonResponseProcessor(Class responseClass) {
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
        JsonReader r = null;
        Object rsp = null;
        String error = null;
        try {
            Gson gson = GsonUtil.createGson();
            r = new JsonReader(new BufferedReader(new InputStreamReader(stream)));
            r.beginObject();
            while (r.hasNext()) {
                String name = r.nextName();
                // A member whose value is JSON null is skipped whatever its name, so a null
                // ErrorMessage never raises an error.
                if (r.peek() != JsonToken.NULL) {
                    switch (name) {
                        case "Response":
                            if (responseClass != null) {
                                rsp = gson.fromJson(r, responseClass);
                            } else {
                                r.skipValue();
                            }
                            break;
                        case "ErrorMessage":
                            // Kept and thrown once the whole response has been read.
                            error = r.nextString();
                            break;
                        case "PatientFriendlyMessage":
                        case "PatientFriendlyMessageStringId":
                        case "StackTrace":
                            // Do not currently handle these cases. We can skip over them entirely.
                            r.nextString();
                            break;
                        default:
                            r.skipValue();
                            break;
                    }
                } else {
                    r.skipValue();
                }
            }
            r.endObject();
        } catch (IOException | JsonSyntaxException | JsonIOException | IllegalStateException ex) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, ex);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The error takes precedence over a parsed response: an envelope carrying both Response
        // and ErrorMessage still throws.
        if (error != null) {
            throw new WebServiceFailedException(WebServiceExceptionType.WebServerError, error);
        }

        return rsp;
    }

}
