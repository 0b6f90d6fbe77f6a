/*
 * Empty abstract type with no members; it cannot be instantiated directly.
 */
package com.brivitra.patientengagement.careteam.models;

public abstract class CareTeamFilter {
}
