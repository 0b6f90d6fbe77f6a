/*
 * Defines one constant, the only base URL kind a request can name.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kinds of base URL that a request can be sent to.
 */
public enum UrlType {
    Interconnect
}
