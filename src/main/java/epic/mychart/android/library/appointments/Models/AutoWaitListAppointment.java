/*
 * Holds one appointment that is scheduled automatically, parsed from XML and passed between
 * components as a Parcelable. Parsing fills a CSN, a list of providers, a visit type category, an
 * in-home flag, and a date/time whose text is also parsed for a time zone. The two time zone
 * getters both start from the first provider's location. One of them falls back to the zone parsed
 * from the date/time. The other returns null when no provider zone exists, and swaps in the device
 * zone for in-home visits. Parcel writing and reading must keep the same six-value order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * A class to represent an appointment to schedule automatically
 */
public class AutoWaitListAppointment implements IParcelable {

    /**
     *  The CSN of the appointment
     */
    private String csn;

    /**
     *  List of providers for the appointment; only the first one is used
     */
    private final ArrayList<Provider> providers = new ArrayList<>();

    /**
     *  The category of the visit
     */
    private Category visitType;

    /**
     *  The date and time of the appointment
     */
    private Date dateTime;

    /**
     * Whether the visit is type of In Home
     */
    private boolean inHomeVisit;

    /**
     * The time zone of the appointment date/time if no provider is associated
     */
    private TimeZone timeZone;

    /**
     * Gets the associated time zone of the appointment date/time.
     * If no time zone is associated return null.
     *
     * @return The time zone
     */
    public TimeZone getProviderTimeZone() {

        // Only the first provider counts; an empty list yields null here and so a null result
        // below.
        Provider provider = getProvider();
        TimeZone providerTimeZone = (provider != null) ? provider.getLocation().getTimeZone() : null;
        // With no provider zone there is no zone to report, even for an in-home visit; the zone
        // parsed from the date/time is not used here.
        if (providerTimeZone == null) {
            return null;
        }

        // For example, a provider zone is present and inHomeVisit is true: the device's default
        // zone is returned, because the visit happens where the patient is.
        return isInHomeVisit() ? TimeZone.getDefault() : providerTimeZone;

    }

    /**
     * Gets the associated provider time zone if exists.
     * If does not exist, gets the associated time zone
     *
     * @return The time zone
     */
    public TimeZone getTimeZone() {
        Provider provider = getProvider();
        TimeZone providerTimeZone = (provider != null) ? provider.getLocation().getTimeZone() : null;
        // Prefers the provider's location zone. Falls back to the zone parsed from the date/time
        // text, which is null if that element was absent. Unlike getProviderTimeZone, the in-home
        // flag is ignored.
        return providerTimeZone == null ? timeZone : providerTimeZone;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int event = parser.next();
        while(XmlUtil.isInElement(parser, event, elementName)) {
            if (event == XmlPullParser.START_TAG) {
                // The case labels are lower-case, so a tag matches only if its cleaned local name
                // equals one of them exactly.
                switch (TextUtils2.cleanString(XmlUtil.getLocalName(parser))) {
                    case "csn":
                        setCsn(parser.nextText());
                        break;
                    case "providers":
                        // Appends the items parsed from a Providers element, each read as a
                        // Provider.
                        providers.addAll(XmlUtil.parseResultFromParser(parser, "Provider", "Providers", Provider.class).getItems());
                        break;
                    case "visittype":
                        visitType = new Category();
                        visitType.parseXml(parser, "VisitType");
                        break;
                    case "isinhomevisit":
                        // Boolean.valueOf returns true only for the text "true" in any case; any
                        // other text, including an empty string, gives false.
                        inHomeVisit = Boolean.valueOf(parser.nextText());
                        break;
                    case "datetime":
                        // The same text is read twice: once as an ISO 8601 date and once for its
                        // zone, which backs getTimeZone when no provider zone exists.
                        String parsedDateTime = parser.nextText();
                        setDateTime(DateUtil.parseDate(parsedDateTime, DateUtil.DateFormatType.ISO_8601));
                        timeZone = DateUtil.parseTimeZone(parsedDateTime);
                        break;
                }
            }
            event = parser.next();
        }
    }

    private void setCsn(String csn) {
        this.csn = csn;
    }

    public String getCsn() {
        return csn;
    }


    public Date getDateTime() {
        return dateTime;
    }

    private void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Provider getProvider() {
        // Returns null rather than throwing when no providers were parsed.
        return !providers.isEmpty() ? providers.get(0) : null;
    }

    public AutoWaitListAppointment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(csn);
        // A null date is written as -1.
        dest.writeLong(dateTime == null ? -1 : dateTime.getTime());
        dest.writeParcelable(visitType, flags);
        dest.writeTypedList(providers);
        // A null zone is written as an empty string, and the reader turns an empty string back
        // into null.
        dest.writeString(timeZone == null ? "" : timeZone.getID());
        // The flag goes through a one-element array, which the reader unpacks in the same way.
        dest.writeBooleanArray(new boolean[]{inHomeVisit});
    }

    public AutoWaitListAppointment(Parcel in) {
        csn = in.readString();
        long time = in.readLong();
        // Only positive values become a Date, so -1 is read back as null. An epoch value of 0, or
        // any earlier time, is also read back as null.
        if (time > 0) {
            dateTime = new Date(time);
        }
        visitType = in.readParcelable(Category.class.getClassLoader());
        // Read in the same order as written: CSN, time, visit type, providers, zone ID, flag.
        in.readTypedList(providers, Provider.CREATOR);
        String timeZoneId = in.readString();
        if (!TextUtils2.isEmpty(timeZoneId)) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        inHomeVisit = array[0];
    }

    public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR
            = new Parcelable.Creator<AutoWaitListAppointment>() {
        public AutoWaitListAppointment createFromParcel(Parcel in) {
            return new AutoWaitListAppointment(in);
        }

        public AutoWaitListAppointment[] newArray(int size) {
            return new AutoWaitListAppointment[size];
        }
    };

    public String getVisitTypeName() {
        // Returns the name of the category parsed from the VisitType element.
        return visitType.getName();
    }
    public boolean isInHomeVisit() {
        return inHomeVisit;
    }
}
