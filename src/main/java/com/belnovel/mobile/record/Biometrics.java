/*
 * A Biometrics record whose values are BigDecimal, so readings keep their exact digits, each
 * marked @Expose under its server key. Readers fill it through the setters; only resting heart
 * rate and SpO2 can be read back.
 */
package com.belnovel.mobile.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * Vital signs: blood pressure in mmHg, heart rates in beats per minute, SpO2 in percent,
 * temperature in degrees Celsius.
 */
public class Biometrics extends Record {

    /**
     * Fixed rather than computed, so a change to the class's methods does not by itself make
     * earlier serialized records unreadable.
     */
    private static final long serialVersionUID = 1L;

    @Expose @SerializedName("systolic")
    private BigDecimal systolic;
    @Expose @SerializedName("diastolic")
    private BigDecimal diastolic;
    @Expose @SerializedName("resting_heartrate")
    private BigDecimal restingHeartrate;
    /**
     * Max, min and median heart rates are separate from the resting rate; a reading may set any of
     * them, and the rest stay null.
     */
    @Expose @SerializedName("max_heartrate")
    private BigDecimal maxHeartRate;
    @Expose @SerializedName("min_heartrate")
    private BigDecimal minHeartRate;
    @Expose @SerializedName("median_heartrate")
    private BigDecimal medianHeartRate;
    @Expose @SerializedName("spo2")
    private BigDecimal spo2;
    @Expose @SerializedName("temperature")
    private BigDecimal temperature;

    /**
     * No peripheral data is copied, so peripheral ID, connection type and source stay null unless
     * set later.
     */
    public Biometrics() {
        super(RecordType.Biometrics);
    }

    /**
     * Copies the peripheral's ID, connection type and name into the record through Record's
     * constructor.
     */
    public Biometrics(Peripheral peripheral) {
        super(RecordType.Biometrics, peripheral);
    }

    public void setSystolic(BigDecimal systolic) {
        this.systolic = systolic;
    }

    public void setDiastolic(BigDecimal diastolic) {
        this.diastolic = diastolic;
    }

    public BigDecimal getRestingHeartrate() {
        return restingHeartrate;
    }

    public void setRestingHeartrate(BigDecimal restingHeartrate) {
        this.restingHeartrate = restingHeartrate;
    }

    public void setMaxHeartRate(BigDecimal maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMinHeartRate(BigDecimal minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public void setMedianHeartRate(BigDecimal medianHeartRate) {
        this.medianHeartRate = medianHeartRate;
    }

    public BigDecimal getSpo2() {
        return spo2;
    }

    public void setSpo2(BigDecimal spo2) {
        this.spo2 = spo2;
    }

    public void setTemperature(BigDecimal temperature) {
        this.temperature = temperature;
    }
}
