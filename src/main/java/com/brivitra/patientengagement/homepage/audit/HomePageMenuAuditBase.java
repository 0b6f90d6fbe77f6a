/*
 * Declares an empty abstract class with no fields, methods or explicit constructors.
 */
package com.brivitra.patientengagement.homepage.audit;

public abstract class HomePageMenuAuditBase {

}
