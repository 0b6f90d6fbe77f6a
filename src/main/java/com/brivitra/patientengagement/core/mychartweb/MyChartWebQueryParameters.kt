/*
 * Declares MyChartWebQueryParameters as a singleton object with an empty body.
 */
package com.brivitra.patientengagement.core.mychartweb

object MyChartWebQueryParameters {

}
