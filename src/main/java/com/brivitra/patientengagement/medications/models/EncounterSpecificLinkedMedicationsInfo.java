/*
 * Gson-bound link details for one medication order, holding its index, link kind, linked order
 * strings and group id, with defaults of 0, BLANK, an empty array and an empty string when a key
 * is absent.
 */
package com.brivitra.patientengagement.medications.models;

import com.google.gson.annotations.SerializedName;

class EncounterSpecificLinkedMedicationsInfo {

    @SerializedName("LinkIndex")
    private int _linkIndex;
    @SerializedName("OrderLinkType")
    private OrderLinkType _orderLinkType = OrderLinkType.BLANK;
    @SerializedName("LinkedOrders")
    private String[] _linkedOrders = new String[0];
    @SerializedName("LinkGroupID")
    private String _linkGroupId = "";
}
