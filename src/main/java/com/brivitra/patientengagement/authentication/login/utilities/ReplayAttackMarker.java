/*
 * Declares an empty abstract class with no fields or methods; it holds no state.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

public abstract class ReplayAttackMarker {
}
