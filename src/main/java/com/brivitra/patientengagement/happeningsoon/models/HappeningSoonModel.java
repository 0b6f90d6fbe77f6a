package com.brivitra.patientengagement.happeningsoon.models;

/**
 * An abstract base class for data models in the "Happening Soon" component
 */
public abstract class HappeningSoonModel {

}
