package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.google.gson.annotations.SerializedName;

/**
 * Used in cases where 2FA is configured and the user has asked for
 * the device to be trusted
 */
public class TrustedDevice {

    @SerializedName("ID")
    private String _ID;

    @SerializedName("Name")
    private String _name;

    @SerializedName("Model")
    private String _model;

    @SerializedName("App")
    private String _appID;

    public TrustedDevice(IPEUser user){
        // Device ID depends on the user passed in, so different users may yield different IDs.
        _ID = DeviceUtil.getDeviceId(user);
        _name = DeviceUtil.getDeviceDisplayName();
        _model = DeviceUtil.getDeviceModelName();
        _appID = user.getAppID();
    }
}
