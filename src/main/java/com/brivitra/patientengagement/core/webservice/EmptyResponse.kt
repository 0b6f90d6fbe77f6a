package com.brivitra.patientengagement.core.webservice

/**
 * A class used to specify that a Web Service has no response object or if no response object is needed. This class
 * does not implement [IDeserializable].
 */
class EmptyResponse
