/*
 * An ArrayList of Object that adds no members or behavior of its own.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;

class PEListObservableClosure4 extends ArrayList<Object> {}
