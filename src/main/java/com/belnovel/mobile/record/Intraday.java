/*
 * Record of type Intraday with no fields beyond those Record holds.
 */
package com.belnovel.mobile.record;

public class Intraday extends Record {

    private static final long serialVersionUID = 1L;

    public Intraday() {
        super(RecordType.Intraday);
    }
}
