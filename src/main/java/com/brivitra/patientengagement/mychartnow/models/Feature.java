/*
 * Describes one launchable feature of an encounter: its name, type, activity type, image URL,
 * launch URI and an optional explicit badge count. Gson reads it from JSON, and it is passed
 * between components as a Parcelable. The activity type drives most derived values: the icon
 * resources, the fallback display name, the computed badge count and, in the widget fragment, the
 * launch fragment. The image URL and the cached drawable serve the image data source interfaces,
 * and the cached drawable takes precedence over resource icons.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

public class Feature implements  Parcelable, ICacheableImageDataSource, IImageDataSource
{
    @SerializedName("Name")
    private String _name;
    @SerializedName("Type")
    private FeatureType _type;
    @SerializedName("Activity")
    private MyChartNowFeatureType _activity;
    @SerializedName("ImageURL")
    private String _imageURL;
    @SerializedName("LaunchURI")
    private String _launchUri;
    /**
     * Boxed so that null can mean no explicit count, which makes getBadgeCount compute one from
     * the encounter's alerts instead.
     */
    @SerializedName("BadgeCount")
    private Integer _badgeCount;

    /**
     * Transient, so Gson skips it, and writeToParcel leaves it out; a parceled copy comes back
     * without a cached image.
     */
    private transient BitmapDrawable cachedDrawable;

    /**
     * An explicit count wins even when it is 0. Otherwise the count is computed from the
     * encounter's alerts for the activity's alert types. The method returns 0 when there is no
     * activity, no encounter context or no encounter. For example, after setBadgeCount(0) it
     * returns 0 whatever the alerts are.
     */
    public int getBadgeCount(EncounterContext encounterContext)
    {
        if (_badgeCount != null)
        {
            return _badgeCount;
        }
        else if (_activity != null && encounterContext != null && encounterContext.getEncounter() != null)
        {
            return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(encounterContext.getEncounter().getEncounters(encounterContext.getPatient()), _activity.getEncounterSpecificAlertTypes());
        }
        else
        {
            return 0;
        }
    }

    /**
     * Uses the classic icon resource, while getIconDrawableOrDefault uses the regular one. Both
     * return null only when there is no cached drawable and no context.
     */
    public Drawable getIconDrawable(Context context)
    {
        if (cachedDrawable != null)
        {
            return cachedDrawable;
        }
        if (context != null)
        {
            return context.getDrawable(getClassicIconRes());
        }
        return null;
    }

    /**
     * Gson maps the JSON string named on each constant to that constant.
     */
    public enum FeatureType{
        @SerializedName("2")
        EPIC_RELEASED,
        @SerializedName("3")
        CUSTOM
    }

    /**
     * Reads in exactly the order writeToParcel writes. Enums travel as ordinals, with -1 for null,
     * so reader and writer must share the same constant order. An ordinal outside that range
     * throws ArrayIndexOutOfBoundsException.
     */
    private Feature(Parcel in)
    {
        _name = in.readString();
        int typeOrdinal = in.readInt();
        if (typeOrdinal == -1)
        {
            _type = null;
        }
        else
        {
            _type = FeatureType.values()[typeOrdinal];
        }
        int activityOrdinal = in.readInt();
        if (activityOrdinal == -1)
        {
            _activity = null;
        }
        else
        {
            _activity = MyChartNowFeatureType.values()[activityOrdinal];
        }
        _imageURL = in.readString();
        _launchUri = in.readString();
        // readSerializable returns null when a null count was written, so the split between
        // explicit and computed counts survives the parcel.
        _badgeCount = (Integer)in.readSerializable();
    }

    Feature(){

    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>()
    {
        @Override
        public Feature createFromParcel(Parcel in)
        {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size)
        {
            return new Feature[size];
        }
    };

    /**
     * Get the resource id for the icon of this feature.  If this feature has no activity type, we'll return a missing image icon.
     * @return The resource id for a drawable for this feature.
     */
    public int getIconRes()
    {
        if (_activity != null)
        {
            return _activity.getIcon();
        }
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * Get the resource id for the classic icon of this feature.  If this feature has no activity type, return the "missing image" icon.
     * @return The resource id for a drawable for this feature.
     */
    private int getClassicIconRes()
    {
        if (_activity != null)
        {
            return _activity.getClassicIcon();
        }
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * Same lookup as getIconDrawable, but it falls back to the regular icon resource, which is the
     * missing-image icon when there is no activity.
     */
    public Drawable getIconDrawableOrDefault(Context context)
    {
        if (cachedDrawable != null)
        {
            return cachedDrawable;
        }
        if (context != null)
        {
            return context.getDrawable(getIconRes());
        }
        return null;
    }

    public String getLaunchUri()
    {
        return _launchUri;
    }

    public MyChartNowFeatureType getActivityType()
    {
        return _activity;
    }

    @Override
    public String getImageURL()
    {
        return _imageURL;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A null context returns _name even when it is empty. When _name is empty and _activity is
     * null, _name is returned as well.
     */
    public String getDisplayName(Context context, PatientContext patientContext)
    {
        if (context == null || _activity == null || !StringUtils.isNullOrEmpty(_name))
        {
            return _name;
        }
        else
        {
            // no name provided, fall back to the activity's default name
            return _activity.getDefaultName(context, patientContext);
        }
    }

    /**
     * Stores an explicit count. After this, hasBadgeCount is true and getBadgeCount no longer
     * consults the alerts.
     */
    public void setBadgeCount(int updatedBadgeCount)
    {
        _badgeCount = updatedBadgeCount;
    }

    public boolean hasBadgeCount()
    {
        return _badgeCount != null;
    }

    /**
     * Only a feature that is both of the custom type and the custom activity needs launch ids.
     * Every other combination counts as valid, including a null type or activity.
     */
    public boolean isValid(){
        if(_type == FeatureType.CUSTOM && _activity == MyChartNowFeatureType.Custom)
        {
            return hasLaunchIds();
        }
        return true;
    }

    /**
     * Valid only when the launch URI is non-empty and has a non-empty webid or androidid query
     * parameter. For example, a URI whose query is webid=7 passes, while one whose only parameter
     * is an empty androidid fails.
     */
    private boolean hasLaunchIds(){
        if(!StringUtils.isNullOrEmpty(_launchUri)) {
            Uri launchUri = Uri.parse(_launchUri);
            String webId = launchUri.getQueryParameter("webid");
            String androidId = launchUri.getQueryParameter("androidid");
            return !StringUtils.isNullOrEmpty(webId) || !StringUtils.isNullOrEmpty(androidId);
        }
        return false;
    }

    /**
     * Writes in the order the parcel constructor reads, and leaves out the cached drawable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_name);
        dest.writeInt(_type == null ? -1 : _type.ordinal());
        dest.writeInt(_activity == null ? -1 : _activity.ordinal());
        dest.writeString(_imageURL);
        dest.writeString(_launchUri);
        dest.writeSerializable(_badgeCount);
    }
}
