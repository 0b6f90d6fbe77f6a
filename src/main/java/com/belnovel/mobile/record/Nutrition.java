/*
 * Record of type Nutrition with no fields beyond those Record holds.
 */
package com.belnovel.mobile.record;

public class Nutrition extends Record {

    private static final long serialVersionUID = 1L;

    public Nutrition() {
        super(RecordType.Nutrition);
    }
}
