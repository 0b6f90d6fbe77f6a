/*
 * Empty abstract base type for the care team package; it declares no fields or methods.
 */
package com.brivitra.patientengagement.careteam;

public abstract class CareTeamBase {
}
