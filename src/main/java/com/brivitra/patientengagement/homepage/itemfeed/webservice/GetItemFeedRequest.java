/*
 * Gson request body for fetching the item feed, describing the client's unlock options, available
 * contexts, time zone and which feed cards it can show. The constructor copies eight
 * caller-supplied values and fixes every other flag to a constant. As a result, each request built
 * here reports the same video-visit, arrival and card-support settings. The nested TimeZoneInfo is
 * built from the given Context at construction time.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class GetItemFeedRequest {
    @SerializedName("PasscodeAvailable")
    private boolean _passcodeAvailable;
    @SerializedName("FingerprintAvailable")
    private boolean _fingerprintAvailable;
    @SerializedName("TouchIdAvailable")
    private boolean _touchIdAvailable;
    @SerializedName("FaceIdAvailable")
    private boolean _faceIdAvailable;
    @SerializedName("AvailableMyChartNowContexts")
    private String _availableMyChartNowContexts;
    @SerializedName("CareCompanionCompatible")
    private boolean _careCompanionCompatible;
    @SerializedName("ClientTimeZoneInfo")
    private TimeZoneInfo _timeZoneInfo;
    @SerializedName("SupportWebOnlyVideoVisit")
    private boolean _supportWebOnlyVideoVisit;
    @SerializedName("SupportMobileOnlyVideoVisit")
    private boolean _supportMobileOnlyVideoVisit;
    @SerializedName("WebSiteName")
    private String _websiteName;
    @SerializedName("CanArriveWithoutLocation")
    private boolean _canArriveWithoutLocation;
    @SerializedName("CurrentlyMonitoredAppointmentCsn")
    private String _currentlyMonitoredAppointmentCsn;
    @SerializedName("ShouldDisplayAppleWatchCard")
    private boolean _shouldDisplayAppleWatchCard;
    @SerializedName("ShortenHeaderStringsForMyChartNowContexts")
    private boolean _shortenHeaderStringsForMyChartNowContexts;
    @SerializedName("ShouldDisplayAppReviewCard")
    private boolean _shouldDisplayAppReviewCard;
    @SerializedName("ShouldReturnMessageFeedItem")
    private boolean _shouldReturnMessageFeedItem;
    @SerializedName("AppDisplayName")
    private String _appDisplayName;
    @SerializedName("SupportsEnhancedNotificationCard")
    private boolean _supportsEnhancedNotificationCard;


    /**
     * The context is used only to build the TimeZoneInfo; each remaining argument maps one-to-one
     * to a field.
     */
    public GetItemFeedRequest(Context context, boolean passcodeAvailable, boolean isFingerPrintAvailable, String availableContexts,
                       String websiteName, String currentlyMonitoredAppointmentCsn, boolean shouldDisplayAppReviewCard, boolean shouldReturnMessageFeedItem, String appDisplayName) {
        _passcodeAvailable = passcodeAvailable;
        _fingerprintAvailable = isFingerPrintAvailable;
        // Touch ID and Face ID are always reported unavailable; only the passcode and fingerprint
        // flags come from the caller.
        _touchIdAvailable = false;
        _faceIdAvailable = false;
        _availableMyChartNowContexts = availableContexts;
        _careCompanionCompatible = true;
        // The time zone is captured when the request is built, so a request kept across a time
        // zone or daylight-saving change sends the older values.
        _timeZoneInfo = new TimeZoneInfo(context);
        // Video visits are reported as mobile-only: web-only support is false and mobile-only
        // support is true.
        _supportWebOnlyVideoVisit = false;
        _supportMobileOnlyVideoVisit = true;
        _websiteName = websiteName;
        _canArriveWithoutLocation = true;
        _currentlyMonitoredAppointmentCsn = currentlyMonitoredAppointmentCsn;
        // These card and header options are always off. Care companion compatibility, arrival
        // without location and enhanced notification cards are always on.
        _shouldDisplayAppleWatchCard = false;
        _shortenHeaderStringsForMyChartNowContexts = false;
        _shouldDisplayAppReviewCard = shouldDisplayAppReviewCard;
        _shouldReturnMessageFeedItem = shouldReturnMessageFeedItem;
        _appDisplayName = appDisplayName;
        _supportsEnhancedNotificationCard = true;
    }
}
