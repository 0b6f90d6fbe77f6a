package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How the body of a response is read.
 */
public enum ResponseFormat {
    /** A JSON object of the response class. */
    JSON,
    /** A JSON object whose "Response" member holds the response class. */
    JSONWrappedBedside,
    /** The raw bytes. */
    Data
}
