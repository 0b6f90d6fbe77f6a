/*
 * Models one inpatient timeline event that Gson decodes and that passes between Android components
 * as a Parcelable. Display methods first parse the ISO time strings through DateUtil, fall back to
 * the Date fields when parsing yields null, and then hand the result to TimeSpanFormatter with the
 * event's precision. loadIcon picks a static drawable per event type; user events instead get a
 * circular drawable built from the patient's photo, initial and color. The parcel constructor and
 * writeToParcel share one field order, and the two must stay in step.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimePrecision;
import com.brivitra.patientengagement.happeningsoon.utilities.TimeSpanFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InpatientEvent implements ITimelineEvent, Parcelable {

    @SerializedName("EventId")
    private final String _ID;

    @SerializedName("DisplayName")
    private final String _displayName;

    @SerializedName("StartInstant")
    private final Date _start;

    /**
     * Not final because the parcel constructor turns the zero-time sentinel back into null.
     */
    @SerializedName("EndInstant")
    private Date _end;

    @SerializedName("Precision")
    private final TimePrecision _precision;

    @SerializedName("Type")
    private final InpatientEventType _type;

    @SerializedName("StartISOTime")
    private final String _startISOTime;

    @SerializedName("EndISOTime")
    private final String _endISOTime;

    @SerializedName("CreatingUser")
    private final String _creatingUser;

    @SerializedName("CreatingUserName")
    private final String _creatingUserName;

    /**
     * Chooses between last-modified and created wording in getCreatorName, and is parcelled as the
     * string TRUE or FALSE.
     */
    @SerializedName("IsPtEditedEvent")
    private final boolean _isPtEditedEvent;

    /**
     * Rebuilds events through the private parcel constructor, so the read order there must mirror
     * writeToParcel.
     */
    public static final Creator<InpatientEvent> CREATOR = new Creator<InpatientEvent>() {
        @Override
        public InpatientEvent createFromParcel(Parcel parcel) {
            return new InpatientEvent(parcel);
        }

        @Override
        public InpatientEvent[] newArray(int size) {
            return new InpatientEvent[size];
        }
    };

    /**
     * For user events the callback can fire twice: first at once with whatever getPhoto returns
     * right away, then again when the listener delivers a loaded bitmap. A failed load leaves the
     * first drawable as the result. The other types deliver one resource drawable.
     */
    @Override
    public void loadIcon(final Context context, IPEPerson patient, final DrawableCallback drawableCallback) {
        Bitmap photo;
        int res = 0;
        int color;
        char letter;

        switch (_type) {
            case APPOINTMENT:
            case HOV_APPOINTMENT:
                res = R.drawable.event_schedule;
                break;
            case MEDICATION_ADMINISTRATION:
                res = R.drawable.event_medication;
                break;
            case NURSING_TASK:
                res = R.drawable.event_nursing;
                break;
            case SURGERY:
                res = R.drawable.event_surgery;
                break;
            case USER_EVENT:
                String nickname = patient.getNickname();
                // A null or empty nickname gives a blank placeholder letter.
                letter = nickname != null && !nickname.isEmpty() ? nickname.charAt(0) : ' ';
                color = patient.getColor(context);
                // letter and color are each assigned once in this branch, which keeps them
                // effectively final so the listener can capture them.
                photo = patient.getPhoto(context, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource iImageDataSource) {
                        drawableCallback.onDrawableReady(new CircularBitmapDrawable(context, bitmapDrawable.getBitmap(), letter, color, 2.f));
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource iImageDataSource) {}
                });
                drawableCallback.onDrawableReady(new CircularBitmapDrawable(context, photo, letter, color, 2.f));
                break;
        }

        // Skipped while res is still 0, which is the user event case, whose drawable has already
        // gone to the callback.
        if (res > 0)
            drawableCallback.onDrawableReady(ContextCompat.getDrawable(context, res));
    }

    /**
     * Medication administration events all show one localized title; every other type shows its
     * display name.
     */
    @Override
    public String getTitle(Context context) {
        if (_type == InpatientEventType.MEDICATION_ADMINISTRATION) {
            return context.getString(R.string.wp_happening_soon_medications);
        } else {
            return getDisplayName();
        }
    }

    public String getDisplayName() {
        return _displayName;
    }

    public Date getEnd() {
        return _end;
    }

    public String getEndISOTime() {
        return _endISOTime;
    }

    public String getID() {
        return _ID;
    }

    public Date getStart() {
        return _start;
    }

    public String getStartISOTime() {
        return _startISOTime;
    }

    public InpatientEventType getType() {
        return _type;
    }

    /**
     * Gets a string representing the user-facing day of this event.
     *
     * @param context the {@link Context} for this application view.
     * @return The string date text representation of this event.
     */
    @Override
    public String getDateText(Context context) {
        // The ISO string is tried first, and _start is used only if that string parses to null.
        Date eventDate = DateUtil.parseISODate(_startISOTime);
        if (eventDate == null) {
            eventDate = _start;
        }
        return TimeSpanFormatter.getRelativeDayText(eventDate, context);
    }

    /**
     * Gets a line describing who created or last modified this event. If the creator is the current user, a "by you" text is
     * returned; otherwise the creating user's name is shown. Returns null if this is not a user event, if there is no creating
     * user, if the current user can't be determined, or if the other creator's name is blank.
     *
     * @param context the {@link Context} for this application view.
     * @return The display for the creator, or null.
     */
    @Override
    public String getCreatorName(Context context) {
        if (_type != InpatientEventType.USER_EVENT || StringUtils.isBlank(_creatingUser)) {
            return null;
        }

        // Each lookup below ends the method with null when its result is missing, so an absent
        // component, user context or user gives no creator line.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(applicationAPI == null) {
            return null;
        }

        UserContext userContext = applicationAPI.getUserContext();
        if(userContext == null) {
            return null;
        }

        IPEPerson user = userContext.getUser();
        if(user == null) {
            return null;
        }

        // The creator ID is compared with the signed-in user's identifier, and _isPtEditedEvent
        // then picks the modified or created wording for either branch.
        if (StringUtils.equalsNullSafe(user.getIdentifier(), _creatingUser)) {
            return context.getString(_isPtEditedEvent ? R.string.wp_happening_soon_user_event_last_modified_by_current_user : R.string.wp_happening_soon_user_event_created_by_current_user);
        } else if (!StringUtils.isBlank(_creatingUserName)) {
            return _isPtEditedEvent ?
                    context.getString(R.string.wp_happening_soon_user_event_last_modified_by_other_user, _creatingUserName)
                    : context.getString(R.string.wp_happening_soon_user_event_created_by_other_user, _creatingUserName);
        }

        return null;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping any two reads shifts
     * every later value.
     */
    private InpatientEvent(Parcel in) {
        this._ID = in.readString();
        this._displayName = in.readString();
        this._start = new Date(in.readLong());
        // A stored 0 stands for a missing end, so an end at exactly the epoch start also comes
        // back as null.
        this._end = new Date (in.readLong());
        if(this._end.getTime() == 0) {
            this._end = null;
        }
        // valueOf expects the constant name written by writeToParcel. For InpatientEventType,
        // toString yields that name; for TimePrecision the round trip depends on its toString
        // doing the same.
        this._precision = TimePrecision.valueOf(in.readString());
        this._type = InpatientEventType.valueOf(in.readString());
        this._startISOTime = in.readString();
        this._endISOTime = in.readString();
        this._creatingUser = in.readString();
        this._creatingUserName = in.readString();
        // Any string other than TRUE, including null, reads back as false.
        this._isPtEditedEvent = "TRUE".equals(in.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this._ID);
        parcel.writeString(this._displayName);
        // _start is dereferenced here, so an event must have a start before it is parcelled.
        parcel.writeLong(this._start.getTime());
        // Writes 0 for a null end, which is the sentinel the parcel constructor maps back to null.
        if (this._end != null) {
            parcel.writeLong(this._end.getTime());
        } else {
            parcel.writeLong(0);
        }
        parcel.writeString(this._precision.toString());
        parcel.writeString(this._type.toString());
        parcel.writeString(this._startISOTime);
        parcel.writeString(this._endISOTime);
        parcel.writeString(this._creatingUser);
        parcel.writeString(this._creatingUserName);
        parcel.writeString(this._isPtEditedEvent ? "TRUE" : "FALSE");
    }

    @Override
    public String getDetailText(Context context) {

        // Start and end each prefer their parsed ISO string and fall back to the matching Date
        // field.
        Date startDate = DateUtil.parseISODate(_startISOTime);
        if (startDate == null) {
            startDate = _start;
        }
        Date endDate = DateUtil.parseISODate(_endISOTime);
        if (endDate == null) {
            endDate = _end;
        }

        // A span is shown only when the end is strictly after the start. For a start of 10:00 with
        // an end of 10:00, or with no end at all, only the start time is formatted.
        if (endDate != null && endDate.after(startDate))
            return TimeSpanFormatter.formatTimeSpan(startDate, endDate, _precision, context);
        else
            return TimeSpanFormatter.formatTime(startDate, _precision, context);
    }

    /**
     * Gets a shortened string representing the user-facing time of this event.
     *
     * @param context the {@link Context} for this activity
     * @return The string time text representation of this event.
     */
    @Override
    public String getTimeText(Context context) {
        // Like getDateText, this uses the ISO start when it parses and _start otherwise, but it
        // formats a time rather than a relative day.
        Date eventDate = DateUtil.parseISODate(_startISOTime);
        if (eventDate == null) {
            eventDate = _start;
        }
        return TimeSpanFormatter.formatTime(eventDate, _precision, context);
    }
}
