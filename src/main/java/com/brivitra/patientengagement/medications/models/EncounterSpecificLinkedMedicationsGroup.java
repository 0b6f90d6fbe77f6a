/*
 * Gson-bound group of medication orders that share one link kind; both fields start with defaults,
 * so a response missing either key still yields BLANK and an empty list.
 */
package com.brivitra.patientengagement.medications.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EncounterSpecificLinkedMedicationsGroup {

    @SerializedName("OrderLinkType")
    private OrderLinkType _orderLinkType = OrderLinkType.BLANK;
    @SerializedName("LinkedMedications")
    private ArrayList<EncounterSpecificMedication> _linkedMedications = new ArrayList<>();

    public ArrayList<EncounterSpecificMedication> getLinkedMedications() {
        return _linkedMedications;
    }

    public OrderLinkType getOrderLinkType() {
        return _orderLinkType;
    }
}
