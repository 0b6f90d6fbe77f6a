/*
 * Defines one constant, the only token kind a request can name.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kinds of token that authorize a request.
 */
public enum TokenType {
    MyChart
}
