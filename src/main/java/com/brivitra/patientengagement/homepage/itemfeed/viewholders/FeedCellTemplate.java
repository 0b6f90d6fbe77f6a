/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

public abstract class FeedCellTemplate {
}
