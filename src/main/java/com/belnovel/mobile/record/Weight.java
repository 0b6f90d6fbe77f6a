/*
 * A Weight record with weight, BMI and height, each exposed under its own key and set separately;
 * a reading that lacks one leaves it null.
 */
package com.belnovel.mobile.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * Body weight in kilograms, height in metres.
 */
public class Weight extends Record {

    private static final long serialVersionUID = 1L;

    @Expose @SerializedName("weight")
    private BigDecimal weight;
    @Expose @SerializedName("bmi")
    private BigDecimal bmi;
    @Expose @SerializedName("height")
    private BigDecimal height;

    public Weight() {
        super(RecordType.Weight);
    }

    /**
     * Takes the peripheral so the record names the scale it came from.
     */
    public Weight(Peripheral peripheral) {
        super(RecordType.Weight, peripheral);
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public void setBmi(BigDecimal bmi) {
        this.bmi = bmi;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }
}
