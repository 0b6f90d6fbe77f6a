package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * Model Class for holding base Encounter-Specific provider details.
 */
public class EncounterSpecificProviderBase extends BaseParcelableProvider {

    /**
     * Gson maps the wire values "0", "1" and "2" to these constants by name, but the parcel stores
     * the ordinal, so reordering the constants changes what old parcels read back as.
     */
    private enum CareTeamMembershipStatus {
        @SerializedName("0") Past,
        @SerializedName("1") Current,
        @SerializedName("2") Future
    }

    @SerializedName("BackgroundColor")
    private final String _backgroundColor;

    @SerializedName("Roles")
    private final String[] _roles;

    @SerializedName("IsAdmitting")
    private final boolean _isAdmitting;
    
    @SerializedName("IsAttending")
    private final boolean _isAttending;

    @SerializedName("TimeFrame")
    private CareTeamMembershipStatus _timeFrame;

    @SerializedName("StartInstant")
    private final Date _startInstant;

    @SerializedName("LastInRoom")
    private final Date _lastInRoom;

    /**
     * Base cloning constructor for this class
     */
    EncounterSpecificProviderBase(EncounterSpecificProviderBase providerToCloneBaseDetailsOf) {
        // The roles array and dates are shared with the source object, not copied.
        super(providerToCloneBaseDetailsOf);
        _backgroundColor = providerToCloneBaseDetailsOf._backgroundColor;
        _roles = providerToCloneBaseDetailsOf._roles;
        _isAdmitting = providerToCloneBaseDetailsOf._isAdmitting;
        _isAttending = providerToCloneBaseDetailsOf._isAttending;
        _timeFrame = providerToCloneBaseDetailsOf._timeFrame;
        _startInstant = providerToCloneBaseDetailsOf._startInstant;
        _lastInRoom = providerToCloneBaseDetailsOf._lastInRoom;
    }

    /**
     * Parcelable implementation
     */
    EncounterSpecificProviderBase(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, after the superclass
        // fields; any change must be mirrored in both places.
        super(in);
        _backgroundColor = in.readString();
        _roles = in.createStringArray();
        _isAdmitting = in.readByte() != 0;
        _isAttending = in.readByte() != 0;
        int timeFrameOrdinal = in.readInt();
        // -1 is the null marker written by writeToParcel; any other value indexes values(), so it
        // must be a valid ordinal or this throws.
        _timeFrame = timeFrameOrdinal == -1 ? null : CareTeamMembershipStatus.values()[timeFrameOrdinal];
        long startInstant = in.readLong();
        // Long.MIN_VALUE stands for a null date, so a real Date at exactly that instant would come
        // back as null.
        this._startInstant = startInstant == Long.MIN_VALUE ? null : new Date(startInstant);
        long lastInRoom = in.readLong();
        this._lastInRoom = lastInRoom == Long.MIN_VALUE ? null : new Date(lastInRoom);
    }

    /* Private Methods */
    /**
     * Formats the given date, adding the year if it is not in the current year.
     * @param date The date to format.
     * @return The formatted date, with the year only when it is not the current year.
     */
    private String formatDateWithYearIfOld(Date date) {
        if (isInCurrentYear(date)) {
            return DateUtil.formatDate(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE);
        }
        return DateUtil.formatDate(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
    }

    /**
     * Gets whether the given date is in the current year.
     * @param date The date to check against the current year.
     * @return Whether the given is date is in the current year.
     */
    private boolean isInCurrentYear(Date date) {
        // Compares against the device's default calendar and time zone.
        Calendar today = Calendar.getInstance();
        Calendar givenDateCal = Calendar.getInstance();
        givenDateCal.setTime(date);
        return (givenDateCal.get(Calendar.YEAR) == today.get(Calendar.YEAR));
    }


    /**
     * Gets a string to display as the provider's roles. Attending is always listed first.
     * If there are no roles, returns the admitting text for admitting providers, otherwise an empty string.
     *
     * @param context The context that will be used.
     *
     * @return The text to display as the provider's roles.
     */
    public String getRolesText(Context context) {
        String rolesString = "";
        if (_isAttending) {
            rolesString = context.getResources().getString(R.string.wp_care_team_roles_attending);
        }
        // Example: attending with roles {"Nurse","Surgeon"} and no custom separator gives
        // "Attending, Nurse, Surgeon", using the attending string from resources.
        if(_roles != null && _roles.length > 0) {
            IPEOrganization associatedOrg;
            String separator = null;
            if (ContextProvider.getInstance().getOrganizationContext() != null &&
                    ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                associatedOrg = ContextProvider.getInstance().getOrganizationContext().getOrganization();
                separator = associatedOrg.getCustomString(context, IPEOrganization.OrganizationCustomString.LIST_SEPARATOR_PRIMARY);
            }
            // Falls back to ", " when there is no organization or its custom separator is blank.
            if (StringUtils.isBlank(separator)){
                separator = ", ";
            }
            if (!StringUtils.isBlank(rolesString)) {
                rolesString += separator;
            }
            rolesString += TextUtils.join(separator, _roles);
        }
        // The admitting text is used only when no attending or listed role produced any text.
        if (StringUtils.isBlank(rolesString) && _isAdmitting) {
            rolesString = context.getResources().getString(R.string.wp_care_team_roles_admitting);
        }
        return rolesString;
    }

    /**
     * Gets the color that is to be displayed on the dot in the Care team list and other places.
     * Providers that are not current and have no last in room date get a subtle text color.
     * @param context The context used.
     * @return The color code for this provider
     */
    public int getDisplayColor(Context context) {
        // Non-current providers with a last-in-room date still get their own color, so only those
        // never seen in the room are muted.
        if (!isCurrent() && getLastInRoom() == null) {
            return context.getResources().getColor(R.color.wp_SlightlySubtleTextColor);
        }
        if (!StringUtils.isBlank(_backgroundColor)) {
            // The stored color has no leading '#', so one is added; Color.parseColor throws on
            // text that isn't a valid hex color.
            return Color.parseColor("#" + _backgroundColor);
        }
        return context.getResources().getColor(R.color.wp_Black);
    }

    /**
     * When the provider was last in the room for current providers.
     * If there is no last in room date then treat it as if the provider was never there and hide it from the UI.
     *
     * @return When the provider was last in the room for current providers.
     */
    public Date getLastInRoom() {
        return _lastInRoom;
    }

    /**
     * Gets a friendly text description for when the provider was last in the room.  It doesn't matter whether the
     * provider is currently a member or not.  If the provider was there it shows.
     *
     * @return Return a friendly text description for when the provider was last in the room.
     */
    public String getLastInRoomText(Context context, PatientContext patientContext) {
        if (_lastInRoom == null) {
            return null;
        }

        String proxyPatientNickname = null;
        // The assignment inside the condition captures the nickname only when the earlier checks
        // pass, so it is non-null whenever isProxyPatient is true.
        boolean isProxyPatient = patientContext.isPatientProxy() &&
                patientContext.getPatient() != null &&
                !StringUtils.isBlank((proxyPatientNickname = patientContext.getPatient().getNickname()));

        String lastInRoomTimeText = DateUtil.formatDate(_lastInRoom, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        // Today and yesterday show only the time; older dates add a date, with the year only
        // outside the current year.
        if (DateUtils.isToday(_lastInRoom.getTime())) {
            if(isProxyPatient) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_today_proxy, proxyPatientNickname, lastInRoomTimeText);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_today, lastInRoomTimeText);
            }
        }
        if (DateUtil.isYesterday(_lastInRoom)) {
            if(isProxyPatient) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_yesterday_proxy, proxyPatientNickname, lastInRoomTimeText);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_yesterday, lastInRoomTimeText);
            }
        }
        String lastInRoomDateText = formatDateWithYearIfOld(_lastInRoom);
        if (isProxyPatient) {
            return context.getString(R.string.wp_care_team_bio_last_in_room_date_proxy, proxyPatientNickname, lastInRoomDateText, lastInRoomTimeText);
        } else {
            return context.getString(R.string.wp_care_team_bio_last_in_room_date, lastInRoomDateText, lastInRoomTimeText);
        }
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * Gets membership status details for the provider. If the provider is a current member, then the join date is
     * returned; if the provider is not current, then a generic string is returned stating the provider is a past member.
     * Current members without a start date return null.
     *
     * @param context The context to use.
     * @return The membership status details for the provider.
     */
    public String getMembershipText(Context context, PatientContext patientContext) {
        String proxyPatientNickname = null;
        boolean isProxyPatient = patientContext.isPatientProxy() &&
                patientContext.getPatient() != null &&
                !StringUtils.isBlank((proxyPatientNickname = patientContext.getPatient().getNickname()));

        // Future members are not current either, so they fall into this branch too.
        if(!isCurrent()) {
            //Past and future members both get the past member text
            if (isProxyPatient) {
                return context.getResources().getString(R.string.wp_care_team_bio_member_past_proxy, proxyPatientNickname);
            } else {
                return context.getResources().getString(R.string.wp_care_team_bio_member_past);
            }
        }
        // Checked after the current test, so non-current members get text even with no start date.
        if (_startInstant == null) {
            return null;
        }
        if (DateUtils.isToday(_startInstant.getTime())) {
            if (isProxyPatient) {
                return context.getResources().getString(R.string.wp_care_team_bio_member_today_proxy, proxyPatientNickname);
            } else {
                return context.getResources().getString(R.string.wp_care_team_bio_member_today);
            }
        }
        String dateString = formatDateWithYearIfOld(_startInstant);
        if(isProxyPatient) {
            // The proxy string takes the date before the nickname, the reverse of the last-in-room
            // proxy strings.
            return context.getResources().getString(R.string.wp_care_team_bio_member_since_proxy, dateString, proxyPatientNickname);
        } else {
            return context.getResources().getString(R.string.wp_care_team_bio_member_since, dateString);
        }
    }

    Date getStartInstant() {
        return _startInstant;
    }

    /**
     * Checks to see if this provider is a current member of the care team.
     *
     * @return If this provider is current.
     */
    public boolean isCurrent() {
        // A missing time frame counts as current, so providers sent without TimeFrame are shown as
        // current members.
        return _timeFrame == null ||
                _timeFrame == CareTeamMembershipStatus.Current;
    }

    /* Parcelable Overrides */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor read order field for field.
        super.writeToParcel(dest, flags);
        dest.writeString(_backgroundColor);
        dest.writeStringArray(_roles);
        dest.writeByte((byte) (_isAdmitting ? 1 : 0));
        dest.writeByte((byte) (_isAttending ? 1 : 0));
        // A null time frame is written as -1 so it survives the round trip as null, which
        // isCurrent treats as current.
        dest.writeInt(_timeFrame == null ? -1 : _timeFrame.ordinal());
        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_lastInRoom == null ? Long.MIN_VALUE : _lastInRoom.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EncounterSpecificProviderBase> CREATOR = new Parcelable.Creator<EncounterSpecificProviderBase>() {
        @Override
        public EncounterSpecificProviderBase createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBase(in);
        }

        @Override
        public EncounterSpecificProviderBase[] newArray(int size) {
            return new EncounterSpecificProviderBase[size];
        }
    };
}
