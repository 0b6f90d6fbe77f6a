/*
 * Batches records into one request body, with a list per record type, and Gson maps each list to a
 * snake-case JSON key. A list stays null until a record of its type arrives, so Gson leaves out
 * types that were never added under its default null handling. The authentication token is fixed
 * at construction. Adds are made under this object's monitor, so records may arrive from several
 * threads. The getters return the live lists, not copies.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Fitness;
import com.belnovel.mobile.record.Intraday;
import com.belnovel.mobile.record.Nutrition;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Routine;
import com.belnovel.mobile.record.Sleep;
import com.belnovel.mobile.record.Weight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class MultiRecordRequest {
    // Main Records
    @Expose @SerializedName("biometrics")
    private List<Biometrics> biometrics;
    @Expose @SerializedName("diabetes")
    private List<Diabetes> diabetes;
    @Expose @SerializedName("fitness")
    private List<Fitness> fitness;
    @Expose @SerializedName("intraday")
    private List<Intraday> intraday;
    @Expose @SerializedName("nutrition")
    private List<Nutrition> nutrition;
    @Expose @SerializedName("routine")
    private List<Routine> routine;
    @Expose @SerializedName("sleep")
    private List<Sleep> sleep;
    @Expose @SerializedName("weight")
    private List<Weight> weight;

    // Belnovel config items
    @Expose @SerializedName("authentication_token")
    private final String authentication_token;

    /**
     * The token is the only field set here; every record list starts out null.
     */
    MultiRecordRequest(String token) {
        authentication_token = token;
    }

    /**
     * Returns true only when the record is appended to one of the lists. Third-party and untyped
     * records return false and are not sent. A null record type makes the switch throw a
     * NullPointerException before any case runs.
     */
    boolean addRecord(Record record) {
        // Creating a list when it is null and then appending to it is not atomic. Holding the lock
        // stops two threads from each building a list, which would lose one thread's record.
        synchronized (this) {
            boolean added = false;
            switch (record.getRecordType()) {
                case Biometrics:
                    if(biometrics == null) biometrics = new ArrayList<>();
                    // The cast relies on the record's type tag matching its class. A record tagged
                    // Biometrics that is another class throws ClassCastException here.
                    added = biometrics.add((Biometrics) record);
                    break;

                case Diabetes:
                    if(diabetes == null) diabetes = new ArrayList<>();
                    added = diabetes.add((Diabetes) record);
                    break;

                case Weight:
                    if(weight == null) weight = new ArrayList<>();
                    added = weight.add((Weight) record);
                    break;

                case Routine:
                    if(routine == null) routine = new ArrayList<>();
                    added = routine.add((Routine) record);
                    break;

                case Nutrition:
                    if(nutrition == null) nutrition = new ArrayList<>();
                    added = nutrition.add((Nutrition) record);
                    break;

                case Fitness:
                    if(fitness == null) fitness = new ArrayList<>();
                    added = fitness.add((Fitness) record);
                    break;

                case Sleep:
                    if(sleep == null) sleep = new ArrayList<>();
                    added = sleep.add((Sleep) record);
                    break;

                case Intraday:
                    if(intraday == null) intraday = new ArrayList<>();
                    added = intraday.add((Intraday) record);
                    break;

                // Third-party records are only logged and dropped, so added stays false.
                case THIRD_PARTY:
                    BelnovelLog.d("Record is a third party type and will not be sent to the inform api");
                    break;

                // Catches any enum constant without a case of its own; the record is logged as a
                // warning and skipped.
                default:
                    BelnovelLog.w("Record does not have a record type");
                    added = false;
                    break;
            }
            return added;
        }
    }

    /**
     * Each result from addRecord is discarded, so the caller can't tell which records were
     * skipped. A null collection throws a NullPointerException.
     */
    void addRecords(Collection<Record> records) {
        for(Record r : records) addRecord(r);
    }

    /**
     * Returns null when no biometrics record has been added, not an empty list.
     */
    public List<Biometrics> getBiometrics() {
        return biometrics;
    }

    public List<Diabetes> getDiabetes() {
        return diabetes;
    }

    public List<Fitness> getFitness() {
        return fitness;
    }

    public List<Intraday> getIntraday() { return intraday; }

    public List<Nutrition> getNutrition() {
        return nutrition;
    }

    public List<Routine> getRoutine() {
        return routine;
    }

    public List<Sleep> getSleep() {
        return sleep;
    }

    public List<Weight> getWeight() {
        return weight;
    }

    /**
     * Only non-null lists are printed, in a fixed order, each after the token.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MultiRecordRequest{");
        sb.append("authentication_token='").append(authentication_token).append('\'');
        if (biometrics != null) sb.append(", biometrics=").append(Arrays.toString(biometrics.toArray()));
        if (routine != null) sb.append(", routine=").append(Arrays.toString(routine.toArray()));
        if (fitness != null) sb.append(", fitness=").append(Arrays.toString(fitness.toArray()));
        if (diabetes != null) sb.append(", diabetes=").append(Arrays.toString(diabetes.toArray()));
        if (nutrition != null) sb.append(", nutrition=").append(Arrays.toString(nutrition.toArray()));
        if (sleep != null) sb.append(", sleep=").append(Arrays.toString(sleep.toArray()));
        if (weight != null) sb.append(", weight=").append(Arrays.toString(weight.toArray()));
        if (intraday != null) sb.append(", intraday=").append(Arrays.toString(intraday.toArray()));
        sb.append('}');
        return sb.toString();
    }
}
