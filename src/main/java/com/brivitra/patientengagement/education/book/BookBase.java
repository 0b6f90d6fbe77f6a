/*
 * Empty abstract base class that declares no members or behavior.
 */
package com.brivitra.patientengagement.education.book;

public abstract class BookBase {
}
