/*
 * Names which health card unavailability banner applies, using codes 0 to 5 that Gson reads from
 * their string forms and fromValue reads from ints.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum HealthCardUnavailableBannerType {
    @SerializedName("0")
    NoBanner(0),

    @SerializedName("1")
    OrgUnsupportedBanner(1),

    @SerializedName("2")
    AllUnavailableBanner(2),

    @SerializedName("3")
    SomeUnavailableBanner(3),

    @SerializedName("4")
    AllUnreconciledBanner(4),

    @SerializedName("5")
    SomeUnreconciledBanner(5);

    private int _value;
    HealthCardUnavailableBannerType(int value) {
        _value = value;
    }

    /**
     * Returns the constant whose code equals value, so 3 gives SomeUnavailableBanner; any other
     * code, such as 6 or -1, gives null.
     */
    public static HealthCardUnavailableBannerType fromValue(int value) {
        for (HealthCardUnavailableBannerType bannerType : HealthCardUnavailableBannerType.values()) {
            if (bannerType.getValue() == value) {
                return bannerType;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Only the two Some banners (codes 3 and 5) count as partial; NoBanner, OrgUnsupportedBanner
     * and both All banners give false.
     */
    public boolean isPartialGeneration() {
        return this == SomeUnavailableBanner || this == SomeUnreconciledBanner;
    }
}
