/*
 * Empty abstract class with no members, fields or behavior of its own.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

public abstract class InfectionControlWebServiceBase {


}
