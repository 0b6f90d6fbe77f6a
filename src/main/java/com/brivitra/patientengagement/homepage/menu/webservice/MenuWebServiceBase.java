/*
 * Declares an empty abstract class with no fields or methods; only subclasses can be instantiated.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

public abstract class MenuWebServiceBase {
}
