/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

public abstract class FeedDataBase {
}
