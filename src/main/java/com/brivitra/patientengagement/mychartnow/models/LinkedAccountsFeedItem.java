package com.brivitra.patientengagement.mychartnow.models;

/**
 * Empty abstract base that declares no members.
 */
public abstract class LinkedAccountsFeedItem {
}
