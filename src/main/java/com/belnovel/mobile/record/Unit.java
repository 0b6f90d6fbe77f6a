/*
 * Each weight unit stores its size in kilograms, and convert goes through kilograms: multiply by
 * the source unit's factor, then divide by the target's.
 */
package com.belnovel.mobile.record;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Units the readers convert between.
 */
public final class Unit {

    private Unit() {
    }

    public enum Weight {
        Kilograms(new BigDecimal("1")),
        Pounds(new BigDecimal("0.45359237")),
        Stones(new BigDecimal("6.35029318"));

        /**
         * Kilograms in one of this unit.
         */
        private final BigDecimal kilograms;

        Weight(BigDecimal kilograms) {
            this.kilograms = kilograms;
        }

        /**
         * Converts a value in this unit to the other unit, e.g. Pounds.convert(160, Kilograms)
         * gives 72.57472...
         */
        public BigDecimal convert(BigDecimal value, Weight to) {
            // DECIMAL64 rounds to 16 significant digits, which a non-terminating quotient needs
            // since a plain divide would throw; e.g. Stones.convert(2, Pounds) is 2 × 6.35029318 /
            // 0.45359237 = 28.
            return value.multiply(kilograms).divide(to.kilograms, MathContext.DECIMAL64);
        }
    }
}
