/*
 * Record of type Fitness with no fields beyond those Record holds.
 */
package com.belnovel.mobile.record;

public class Fitness extends Record {

    private static final long serialVersionUID = 1L;

    public Fitness() {
        super(RecordType.Fitness);
    }
}
