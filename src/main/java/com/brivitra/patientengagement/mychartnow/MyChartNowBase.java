/*
 * Declares an empty abstract class with no declared members.
 */
package com.brivitra.patientengagement.mychartnow;

public abstract class MyChartNowBase {
}
