/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.brivitra.patientengagement.core.webservice;

public abstract class WebServiceBase {
}
