/*
 * Record of type Sleep with no fields beyond those Record holds.
 */
package com.belnovel.mobile.record;

public class Sleep extends Record {

    private static final long serialVersionUID = 1L;

    public Sleep() {
        super(RecordType.Sleep);
    }
}
