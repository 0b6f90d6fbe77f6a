/*
 * Abstract type with no fields or methods; it defines no behavior.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

public abstract class ExploreMoreBase {
}
