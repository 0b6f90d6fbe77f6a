package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the data that is returned from the "RespondToOffer" WebService call.
 */
public class RespondToOfferResponse {
    /**
     * The codes are kept as raw ints so unrecognized server codes still deserialize; the getters
     * map them to enums.
     */
    @SerializedName("RequestType")
    private int _requestType;
    @SerializedName("ResponseStatus")
    private int _responseStatus;
    @SerializedName("StatusDisplayText")
    private String _statusDisplayText;
    @SerializedName("FastPassFeedItem")
    private FastPassFeedItem _fastPassFeedItem;
    @SerializedName("AppointmentCSN")
    private String _appointmentCsn;

    /**
     * Returns the Fast Pass item that was part of this response, if there was one.
     */
    public FastPassFeedItem getFastPassFeedItem() {
        return _fastPassFeedItem;
    }

    /**
     * Returns the request type of the fast pass operation.
     */
    public FastPassFeedItem.RequestType getRequestType() { return FastPassFeedItem.RequestType.getEnumForValue(_requestType); }

    /**
     * Returns the ResponseStatus of this response.
     */
    public ResponseStatus getResponseStatus() {
        return ResponseStatus.getEnumForValue(_responseStatus);
    }

    /**
     * Returns the display text describing the status of the fast pass operation.
     */
    public String getStatusDisplayText() { return _statusDisplayText; }

    /**
     * Represents the status of the WebService response.
     */
    public enum ResponseStatus {
        /**
         * UNKNOWN is both the explicit -1 code and the fallback for any unmatched value.
         */
        UNKNOWN(-1),
        FAILURE(0),
        SUCCESS(1);

        private final int _value;

        ResponseStatus(int value) {
            _value = value;
        }

        /**
         * Linear scan over the three constants. Any value other than -1, 0 or 1 maps to UNKNOWN
         * instead of throwing.
         */
        public static ResponseStatus getEnumForValue(int value) {
            for (ResponseStatus status : ResponseStatus.values()) {
                if (status._value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}
