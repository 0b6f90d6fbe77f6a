/*
 * Immutable start and length; the end is derived on each call and is exclusive. For start 3 and
 * length 4, getEndIndex returns 7, covering positions 3 through 6.
 */
package com.brivitra.patientengagement.core.model;

/**
 * A run of list positions: the start index and the number of positions in it.
 */
public class PEIndexRange {
    private final int startIndex;
    private final int length;

    public PEIndexRange(int startIndex, int length) {
        this.startIndex = startIndex;
        this.length = length;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getLength() {
        return length;
    }

    /**
     * @return The index just after the range.
     */
    public int getEndIndex() {
        // Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative end.
        return startIndex + length;
    }

    /**
     * Same as {@link #getStartIndex()}.
     */
    public int getStart() {
        return getStartIndex();
    }

    /**
     * Same as {@link #getEndIndex()}.
     */
    public int getEnd() {
        return getEndIndex();
    }
}
