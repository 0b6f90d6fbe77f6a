/*
 * Request body for sending one record, where Gson maps each field to the JSON key given in its
 * SerializedName. The constructor copies the record into the single field that matches its record
 * type. The body therefore carries the authentication token and at most one record object.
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

class SingleRecordRequest {

    @SerializedName("authentication_token")
    @Expose
    private final String authentication_token;
    @SerializedName("biometrics")
    @Expose
    private Biometrics biometrics;
    @SerializedName("routine")
    @Expose
    private Routine routine;
    @SerializedName("fitness")
    @Expose
    private Fitness fitness;
    @SerializedName("diabetes")
    @Expose
    private Diabetes diabetes;
    @SerializedName("nutrition")
    @Expose
    private Nutrition nutrition;
    @SerializedName("sleep")
    @Expose
    private Sleep sleep;
    @SerializedName("weight")
    @Expose
    private Weight weight;
    @SerializedName("intraday")
    @Expose
    private Intraday intraday;

    /**
     * getRecordType() picks both the field and the cast, so a record must be an instance of the
     * class its type names, or the cast throws ClassCastException. THIRD_PARTY records and types
     * with no case leave every record field null, so only the token is set. THIRD_PARTY is logged
     * at debug level and the others as a warning.
     */
    SingleRecordRequest(String authentication_token, Record record) {
        this.authentication_token = authentication_token;
        switch (record.getRecordType()) {
            case Biometrics:
                this.biometrics = (Biometrics) record;
                break;
            case Diabetes:
                this.diabetes = (Diabetes) record;
                break;
            case Weight:
                this.weight = (Weight) record;
                break;
            case Routine:
                this.routine = (Routine) record;
                break;
            case Nutrition:
                this.nutrition = (Nutrition) record;
                break;
            case Fitness:
                this.fitness = (Fitness) record;
                break;
            case Sleep:
                this.sleep = (Sleep) record;
                break;
            case Intraday:
                this.intraday = (Intraday) record;
                break;
            case THIRD_PARTY:
                BelnovelLog.d("Record is a third party type and will not be sent to the inform api");
                break;
            default:
                BelnovelLog.w("Record does not have a record type");
                break;
        }
    }

    /**
     * Lists the token and all eight record fields, null ones included.
     */
    @Override
    public String toString() {
        return "SingleRecordRequest{" +
                "authentication_token='" + authentication_token + '\'' +
                ", biometrics=" + biometrics +
                ", routine=" + routine +
                ", fitness=" + fitness +
                ", diabetes=" + diabetes +
                ", nutrition=" + nutrition +
                ", sleep=" + sleep +
                ", weight=" + weight +
                ", intraday=" + intraday +
                '}';
    }
}
