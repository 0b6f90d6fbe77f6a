package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;

/**
 * Arguments describing a direct url to load.
 */
public class DirectUrlArgs implements Parcelable {

    /**
     * Required by Parcelable to rebuild instances from a parcel.
     */
    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        public DirectUrlArgs createFromParcel(Parcel parcel) {
            return new DirectUrlArgs(parcel);
        }

        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };

    /**
     * Not final, because the parcel constructor chooses between the read list and a fresh empty
     * list.
     */
    private ArrayList allowedHosts;
    private final String url;
    private final String title;
    private UserContext userContext;

    /**
     * Creates an instance of DirectUrlArgs with a url and allowedHosts parameters.
     *
     * @param url             The direct url that the controller should load.
     * @param allowedHosts The hosts that the web view trusts.
     */
    public DirectUrlArgs(String url, ArrayList allowedHosts) {
        // Title and user context stay null, and writeToParcel writes those nulls as they are.
        this(url, allowedHosts, null, null);
    }

    /**
     * Creates an instance of DirectUrlArgs with all four parameters.
     *
     * @param url              The direct url that the controller should load.
     * @param allowedHosts The hosts that the web view trusts.
     * @param title            The title of the webpage.
     * @param userContext      The User Context to use for the request.
     */
    public DirectUrlArgs(String url, ArrayList allowedHosts, String title, UserContext userContext) {
        this.url = url;
        this.allowedHosts = allowedHosts;
        this.title = title;
        this.userContext = userContext;
    }

    /**
     * Creates an instance of DirectUrlArgs from a parcel
     *
     * @param parcel The parcel that contains DirectUrlArgs data.
     */
    private DirectUrlArgs(Parcel parcel) {
        // The read order must match the write order in writeToParcel: url, allowed hosts, title,
        // user context.
        url = parcel.readString();
        ArrayList<String> data = new ArrayList<>();
        // readStringList fills the supplied list, so it must be non-null before the call.
        parcel.readStringList(data);
        // Either branch leaves a non-null empty list after unparceling, even when null was
        // parceled. A null list passed to the constructor stays null until the object crosses a
        // parcel.
        if (!data.isEmpty()) {
            allowedHosts = data;
        } else {
            allowedHosts = new ArrayList<>();
        }
        title = parcel.readString();
        // Uses the UserContext class loader so the parceled user context can be resolved.
        userContext = parcel.readParcelable(UserContext.class.getClassLoader());
    }

    /**
     * The hosts that the web view trusts.
     *
     * @return The hosts that the web view trusts.
     */
    public ArrayList getAllowedHosts() {
        // Returns the stored list itself, so caller changes are visible here.
        return allowedHosts;
    }

    /**
     * The url that should be loaded.
     *
     * @return The url that should be loaded.
     */
    /**
     * @return The host of the URL, or null when it has none.
     */
    public String getHost() {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public String getUrl() {
        return url;
    }

    /**
     * The title that the webpage has.
     *
     * @return The title that the webpage has.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The User Context to use for the request.
     *
     * @return The User Context to use for the request.
     */
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here defines the parcel layout that the parcel constructor reads back.
        parcel.writeString(url);
        parcel.writeStringList(allowedHosts);
        parcel.writeString(title);
        parcel.writeParcelable(userContext, flags);
    }
}
