package com.brivitra.patientengagement.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a web URL with a launch mode and a list of allowed hosts.
 */
public class WebUrl implements Parcelable {

    @SerializedName("Url")
    private String _url;

    @SerializedName("LaunchMode")
    private String _launchMode;

    /**
     * Accepts either JSON key for the host list.
     */
    @SerializedName(value = "allowedHosts", alternate = "whitelistedDomains")
    private List<String> _allowedHosts;

    private WebUrl(Parcel in) {
        _url = in.readString();
        _launchMode = in.readString();
        _allowedHosts = in.createStringArrayList();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public WebUrl createFromParcel(Parcel in) {
            return new WebUrl(in);
        }

        @Override
        public WebUrl[] newArray(int size) {
            return new WebUrl[size];
        }
    };

    // Util function for use in hasValidPercentEncoding
    private static boolean isHexDigit(byte b) {
        // Accepts ASCII 0-9, A-F and a-f.
        boolean digitInRange0to9 = b >= 48 && b <= 57;
        boolean upperCaseLetterInHex = b >= 65 && b <= 70;
        boolean lowerCaseLetterInHex = b >= 97 && b <= 102;
        return digitInRange0to9 || upperCaseLetterInHex || lowerCaseLetterInHex;
    }

    /**
     * A validator that checks for encoding.  It skips through each % char and checks to see if
     * the following two chars are of the hexadecimal type.
     * @param input Input to check for percent-encoding
     * @return If the input is properly percent-encoded (or not)
     */
    private static boolean hasValidPercentEncoding(String input) {
        // Returns false for an empty string. Each percent sign must be followed by two hex digits;
        // the search resumes three characters later, so "%2F" passes while "%2" at the end or
        // "%G1" fails.
        boolean valid = true;
        int limit = input.length();
        if (limit == 0) {
            valid = false;
        } else {
            for (int percentIndex = input.indexOf(37); percentIndex >= 0 && percentIndex < limit; percentIndex = input.indexOf(37, percentIndex + 3)) {
                // A percent sign in the last two positions cannot have two digits after it.
                if (percentIndex >= limit - 2) {
                    valid = false;
                    break;
                } else if (!isHexDigit((byte) input.charAt(percentIndex + 1))) {
                    valid = false;
                    break;
                } else if (!isHexDigit((byte) input.charAt(percentIndex + 2))) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    public List getAllowedHosts() {
        return _allowedHosts;
    }

    public Uri getUri() {
        return Uri.parse(_url);
    }

    public String getUrl() {
        return _url;
    }

    /**
     * Combines isValidUrl and hasValidPercentEncoding to do a global check for validity based on the string URL
     * @return true if the URL is a valid URL
     */
    public boolean isValid() {
        // Both checks must pass; a null url would make hasValidPercentEncoding throw unless
        // URLUtil rejects it first.
        return URLUtil.isValidUrl(_url) && hasValidPercentEncoding(_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_url);
        dest.writeString(_launchMode);
        dest.writeStringList(_allowedHosts);
    }
}
