/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

public abstract class LoginUtilityBeta {

}
