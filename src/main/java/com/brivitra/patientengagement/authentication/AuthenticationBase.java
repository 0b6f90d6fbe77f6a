/*
 * Empty abstract base type; it declares no fields, constructors or methods.
 */
package com.brivitra.patientengagement.authentication;

public abstract class AuthenticationBase {
}
