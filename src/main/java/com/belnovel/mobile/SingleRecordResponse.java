/*
 * Gson fills whichever record-type field matches the reply's top-level key and leaves the others
 * null; getRecord then returns that record as the common Record type.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Fitness;
import com.belnovel.mobile.record.Intraday;
import com.belnovel.mobile.record.Nutrition;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Routine;
import com.belnovel.mobile.record.Sleep;
import com.belnovel.mobile.record.Weight;

/**
 * Server answer to a record call: the stored record under its type's key, as in the request.
 */
class SingleRecordResponse {
    @Expose @SerializedName("biometrics")
    private Biometrics biometrics;
    @Expose @SerializedName("routine")
    private Routine routine;
    @Expose @SerializedName("fitness")
    private Fitness fitness;
    @Expose @SerializedName("diabetes")
    private Diabetes diabetes;
    @Expose @SerializedName("nutrition")
    private Nutrition nutrition;
    @Expose @SerializedName("sleep")
    private Sleep sleep;
    @Expose @SerializedName("weight")
    private Weight weight;
    @Expose @SerializedName("intraday")
    private Intraday intraday;

    /**
     * The one record present, or null when the answer holds none.
     */
    Record getRecord() {
        // Fields are checked in this fixed order, so if a reply held two keys the earlier one
        // would win, for example biometrics before routine; all fields null gives null, which
        // callers must handle.
        Record[] records = {biometrics, routine, fitness, diabetes, nutrition, sleep, weight, intraday};
        for (Record record : records) {
            if (record != null) {
                return record;
            }
        }
        return null;
    }
}
