package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing the response from GeneratedVideo service call webservice call.
 */
public class VideoResponse implements Parcelable {

    @SerializedName("Name")
    private String _videoName;
    @SerializedName("URL")
    private String _videoURL;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("Description")
    private String _description;
    @SerializedName("Collapsed")
    private boolean _isCollapsed;

    /**
     * The collapsed flag is stored as a one-element boolean array; the order of reads must match
     * writeToParcel.
     */
    private VideoResponse(Parcel in) {
        _videoName = in.readString();
        _videoURL = in.readString();
        _displayName = in.readString();
        _description = in.readString();
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        _isCollapsed = booleans[0];

    }

    /**
     * Creates a service that can be run to load the video information
     *
     * @param context Current user context
     * @param videoUrn Unique string identifier for the video
     * @return Video response webservice that will populate this class
     */
    public static WebService createService(UserContext context, String videoUrn) {
        // The platform is always passed as "Android"; the returned service fills a VideoResponse
        // when run.
        return (WebService)GeneratedVideoWebServiceAPI.getInstance().getVideoLink(context, "Android", videoUrn);
    }

    public String getDescription() {
        return _description;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getVideoName() {
        return _videoName;
    }

    public String getVideoUrl() {
        return _videoURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_videoName);
        dest.writeString(_videoURL);
        dest.writeString(_displayName);
        dest.writeString(_description);
        dest.writeBooleanArray(new boolean[] { _isCollapsed });
    }

    public static final Creator<VideoResponse> CREATOR = new Creator<VideoResponse>() {
        @Override
        public VideoResponse createFromParcel(Parcel in) {
            return new VideoResponse(in);
        }

        @Override
        public VideoResponse[] newArray(int size) {
            return new VideoResponse[size];
        }
    };

    //returns if the video should be collapsed
    public boolean isCollapsed()
    {
        return _isCollapsed;
    }
}
