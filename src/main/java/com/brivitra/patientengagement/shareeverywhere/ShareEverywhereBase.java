/*
 * Declares an empty abstract base type that has no members.
 */
package com.brivitra.patientengagement.shareeverywhere;

public abstract class ShareEverywhereBase {
}
