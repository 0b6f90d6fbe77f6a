/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

public abstract class FeedItemBase { }
