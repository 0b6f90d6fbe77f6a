package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.google.gson.annotations.SerializedName;

/**
 * An Information Banner with type, text, and optional feature.
 */
public class Banner {

    /**
     * The type of the information banner.
     */
    public enum BannerType {
        // Unknown
        UNKNOWN(0),

        // ALERT
        ALERT(1),

        // INFO
        INFO(2),

        // TRAFFIC
        TRAFFIC(3),

        // WARNING
        WARNING(4),

        // WEATHER
        WEATHER(5),

        // CUSTOM
        CUSTOM(6);

        private int _value;

        BannerType(int value) {
            _value = value;
        }

        /**
         * Unrecognised or missing banner types, Gson default 0, resolve to UNKNOWN.
         */
        public static BannerType fromInt(int value) {
            BannerType[] possibleTypes = values();
            for (BannerType type: possibleTypes) {
                if (type._value == value) {
                    return type;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Stored as an int and mapped on each read by getBannerType.
     */
    @SerializedName("BannerType")
    private int _bannerType;

    /**
     * Gets the type of the information banner.
     */
    public BannerType getBannerType() { return BannerType.fromInt(_bannerType); }

    @SerializedName("LongText")
    private String _longText;

    /**
     * Gets the longer version of text of the information banner.
     */
    public String getLongText() { return _longText; }

    @SerializedName("ShortText")
    private String _shortText;

    /**
     * Gets the shorter version of text of the information banner.
     */
    public String getShortText() { return _shortText; }

    @SerializedName("Feature")
    private LoginFeature _feature;

    /**
     * Gets the associated feature information for the information banner
     */
    public LoginFeature getFeature() { return _feature; }

}
