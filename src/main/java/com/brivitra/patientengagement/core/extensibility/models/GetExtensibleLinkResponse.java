package com.brivitra.patientengagement.core.extensibility.models;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model for the result of the extensible link web services.
 */
public class GetExtensibleLinkResponse {
    public enum LaunchMode {
        @SerializedName("1")
        LAUNCH_INTERNAL(1),
        @SerializedName("2")
        LAUNCH_EXTERNAL(2),
        @SerializedName("3")
        LAUNCH_EXTERNAL_TAB(3);

        private int mValue;

        LaunchMode(int value) {
            this.mValue = value;
        }

        /**
         * Unmatched values fall back to LAUNCH_EXTERNAL, not null.
         */
        public static LaunchMode getEnum(int val) {
            for (LaunchMode mode : LaunchMode.values()) {
                if (mode.getValue() == val) {
                    return mode;
                }
            }
            return LAUNCH_EXTERNAL;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * An array of hosts which this extensible link is allowed to launch
     */
    @SerializedName("allowedHosts")
    private ArrayList<String> _allowedHosts;

    /**
     * The url of the app store to use when launching an app
     */
    @SerializedName("appStoreUrl")
    private String _appStoreUrl;

    /**
     * True if this link is using WebRTC
     */
    @SerializedName("isWebRTC")
    private boolean _isWebRTC;

    /**
     * How the link should be launched
     */
    @SerializedName("launchMode")
    private LaunchMode _launchMode;

    /**
     * The URL or package reference to launch.
     */
    @SerializedName("Url")
    private String _url;

    /**
     * See {@link #_allowedHosts}
     */
    public ArrayList getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * See {@link #_appStoreUrl}
     */
    public String getAppStoreUrl() {
        return _appStoreUrl;
    }

    /**
     * See {@link #_isWebRTC}
     */
    public boolean isWebRTC() {
        return _isWebRTC;
    }

    /**
     * See {@link #_launchMode}
     */
    public LaunchMode getLaunchMode() {
        return _launchMode;
    }

    /**
     * See {@link #_url}
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Determines, based on URL and host, whether a link is not allowed.
     * @return True if unallowed, false if not or can't be determined.
     */
    public boolean isHostNotAllowed() {
        // A blank URL cannot be judged, so the host is treated as allowed.
        if (StringUtils.isBlank(_url)) {
            return false;
        }

        Uri uri = Uri.parse(_url);
        // A missing host, or an allowed-hosts list that is null or empty, means no restriction, so
        // this returns false.
        if (uri.getHost() != null && _allowedHosts != null && !_allowedHosts.isEmpty()) {
            return !WebUtil.isHostAllowed(_url, _allowedHosts);
        }
        return false;
    }

    /**
     * Evaluates this model to determine the proper way to launch it.
     */
    public ExtensibilityLaunchTypeEnum getLaunchType() {
        // The app check runs first, so any non-blank appStoreUrl forces APP_EXTERNAL even for an
        // http URL. The URL is compared case-insensitively, and a null URL is treated as empty.
        if (StringUtils.toLowerNullSafe(_url).startsWith("package=") || !StringUtils.isBlank(_appStoreUrl)) {
            return ExtensibilityLaunchTypeEnum.APP_EXTERNAL;
        } else if (StringUtils.toLowerNullSafe(_url).startsWith("http://")
                || StringUtils.toLowerNullSafe(_url).startsWith("https://")) {
            // WEB_INTERNAL is chosen only when the mode is internal and the host fails the
            // allowed-hosts check. Every other web link opens externally.
            if (_launchMode == LaunchMode.LAUNCH_INTERNAL && isHostNotAllowed()) {
                return ExtensibilityLaunchTypeEnum.WEB_INTERNAL;
            }
            return ExtensibilityLaunchTypeEnum.WEB_EXTERNAL;
        }
        return ExtensibilityLaunchTypeEnum.UNKNOWN;
    }

}
