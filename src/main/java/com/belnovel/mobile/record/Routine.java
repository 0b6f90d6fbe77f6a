/*
 * Record of type Routine with no fields beyond those Record holds.
 */
package com.belnovel.mobile.record;

public class Routine extends Record {

    private static final long serialVersionUID = 1L;

    public Routine() {
        super(RecordType.Routine);
    }
}
