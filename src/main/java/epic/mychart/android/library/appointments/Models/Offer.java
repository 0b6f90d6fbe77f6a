package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used as an object model for an Offer.
 *
 */
public class Offer implements IParcelable, Comparable<Offer>
{
    /**
     * Creates a Parcelable to allow offer information to be passed across Android activities
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>()
    {

        @Override
        public Offer createFromParcel(Parcel source)
        {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size)
        {
            return new Offer[size];
        }
    };

    private String id;
    private AutoWaitListAppointment offeredAppointment;
    private boolean isDismissed;
    private boolean isFlagged;
    private Date expirationInstantUtc;
    private Date sentInstantUtc;
    private OfferStatus status = OfferStatus.Error;
    private RespondingMyChartUser respondingMyChartUser;
    private WaitListEntry waitListEntry;
    private String waitListEntryId;

    /**
     * The default constructor for an Offer.
     */
    public Offer() {}

    /**
     * Creates a new Offer from the given Parcel.
     * This is used so that Offer can be passed across applications and memory layers
     * @param in The parcel to unwrap.
     */
    public Offer(Parcel in)
    {
        this.id = in.readString();
        this.offeredAppointment = in.readParcelable(AutoWaitListAppointment.class.getClassLoader());

        // Dates are stored as epoch milliseconds, with -1 meaning null. Any value of 0 or less
        // reads back as null, so a date at exactly the epoch does not survive.
        long utctime = in.readLong();
        if (utctime > 0)
        {
            sentInstantUtc = new Date(utctime);
        }

        utctime = in.readLong();
        if (utctime > 0)
        {
            expirationInstantUtc = new Date(utctime);
        }

        // A null status is written as -1. Only values of 0 or more are mapped, so -1 leaves the
        // default Error. An unknown non-negative value also maps to Error.
        int statusVal = in.readInt();
        if (statusVal >= 0)
        {
            status = OfferStatus.valueOf(statusVal);
        }
        this.respondingMyChartUser = in.readParcelable(RespondingMyChartUser.class.getClassLoader());
        this.waitListEntryId = in.readString();

        // The flag order is isFlagged, then isDismissed, matching the array written last in
        // writeToParcel.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        isFlagged = bools[0];
        isDismissed = bools[1];
    }

    /**
     * The sortAscending argument only flips the order of two non-null dates. A null date sorts
     * after any non-null date in both directions, and two nulls compare equal.
     */
    private int compareDates(Date date1, Date date2, boolean sortAscending)
    {
        int outputLess;
        int outputGreater;

        if (sortAscending)
        {
            outputLess = -1;
            outputGreater = 1;
        }
        else
        {
            outputLess = 1;
            outputGreater = -1;
        }

        if (date1 == null)
        {
            return (date2 == null) ? 0 : 1;
        }
        else if (date2 == null)
        {
            return -1;
        }

        if (date1.before(date2))
        {
            return outputLess;
        }
        if (date1.after(date2))
        {
            return outputGreater;
        }
        return 0;
    }

    /**
     * Compares Offers to each other based on:
     * 1. Active Status - Active is less that other status values
     * 2. Expiration Date - Sooner Expiration Times sort less than later times
     * 3. Sent Date - Later Sent Times sort less than sooner times
     * 4. Appointment Date - Sooner Offered Appointments sort less than later appointments.
     */
    @Override
    public int compareTo(Offer another)
    {
        // An equal Offer (same id and wait list entry id) compares as 0 before any field is looked
        // at. A null argument sorts this Offer first.
        if (this.equals(another))
        {
            return 0;
        }
        else if (another == null)
        {
            return -1;
        }

        OfferStatus myStatus = this.getStatus();
        OfferStatus otherStatus = another.getStatus();
        // Active offers come before all other statuses. Two non-Active offers, such as Expired and
        // Declined, are not ordered by status and fall through to the date comparisons.
        if (myStatus == OfferStatus.Active)
        {
            if (otherStatus != OfferStatus.Active)
            {
                return -1;
            }
        }
        else if (otherStatus == OfferStatus.Active)
        {
            return 1;
        }

        int returnValue = compareDates(this.getExpirationInstantUtc(), another.getExpirationInstantUtc(), true);
        if (returnValue != 0)
        {
            return returnValue;
        }

        // Sent times are compared descending, so an offer sent later sorts first. For example, a
        // 10:00 send sorts before a 09:00 send.
        returnValue = compareDates(this.getSentInstantUtc(), another.getSentInstantUtc(), false);
        if (returnValue != 0)
        {
            return returnValue;
        }

        // Both offers must have an offeredAppointment here, because getDateTime is called on each
        // without a null check.
        returnValue = compareDates(this.getOfferedAppointment().getDateTime(), another.getOfferedAppointment().getDateTime(), true);
        if (returnValue != 0)
        {
            return returnValue;
        }

        return 0;
    }

    /**
     * This method is necessary for the Parcelable interface.
     * @return 0
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Gets the Expiration Instant UTC
     * @return The expirationInstantUtc
     */
    public Date getExpirationInstantUtc()
    {
        return expirationInstantUtc;
    }

    /**
     * Checks the equality of two Offers. Two Offers are equal if they have the same ID and WaitListEntry ID.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof Offer))
        {
            return false;
        }

        Offer other = (Offer)obj;
        // Equality uses id and the effective wait list entry id, the entry's CSN when one is set.
        // Both must be non-null on this Offer.
        return (this.getId().equals(other.getId()) && this.getWaitListEntryId().equals(other.getWaitListEntryId()));
    }

    public String getId()
    {
        return id;
    }

    public AutoWaitListAppointment getOfferedAppointment()
    {
        return offeredAppointment;
    }

    @Override
    public int hashCode()
    {
        int result = 17;

        // This uses the same two keys as equals, so equal Offers hash alike. For example, the
        // result is (17*31 + idHash)*31 + entryIdHash.
        result = 31 * result + getId().hashCode();
        result = 31 * result + getWaitListEntryId().hashCode();

        return result;
    }

    public WaitListEntry getWaitListEntry()
    {
        return waitListEntry;
    }

    public RespondingMyChartUser getRespondingMyChartUser()
    {
        return respondingMyChartUser;
    }

    public Date getSentInstantUtc()
    {
        return sentInstantUtc;
    }

    public OfferStatus getStatus()
    {
        return status;
    }

    /**
     * Gets the Waitlist Entry ID
     * @return The Waitlist Entry ID or the CSN of the waitListEntry variable if this Offer has one
     */
    public String getWaitListEntryId()
    {
        return (waitListEntry != null) ? waitListEntry.getCsn() : waitListEntryId;
    }

    /**
     * Sets the WaitList Entry
     * @param waitListEntry The WaitList Entry
     */
    public void setWaitListEntry(WaitListEntry waitListEntry)
    {
        this.waitListEntry = waitListEntry;
        // Both fields are kept in step so that the id written to the Parcel matches
        // getWaitListEntryId. The argument must be non-null.
        this.waitListEntryId = waitListEntry.getCsn();
    }

    /**
     * Writes this object to a parcel
     * @param dest The parcel to create and write to
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeParcelable(this.offeredAppointment, flags);

        dest.writeLong(this.sentInstantUtc == null ? -1 : this.sentInstantUtc.getTime());
        dest.writeLong(this.expirationInstantUtc == null ? -1 : this.expirationInstantUtc.getTime());

        // This writes -1 for a null status, which the reader treats as Error, the same value the
        // Error constant holds.
        dest.writeInt(this.status == null ? -1 : this.status.getValue());

        dest.writeParcelable(this.respondingMyChartUser, flags);

        dest.writeString(this.waitListEntryId);

        dest.writeBooleanArray(new boolean[]{ isFlagged, isDismissed });
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                switch(name)
                {
                    case "id":
                        this.id = xpp.nextText();
                        break;
                    case "offeredappointment":
                        this.offeredAppointment = new AutoWaitListAppointment();
                        this.offeredAppointment.parseXml(xpp, "OfferedAppointment");
                        break;
                    case "sentinstantutc":
                        this.sentInstantUtc = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "expirationinstantutc":
                        this.expirationInstantUtc = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    case "status":
                        try
                        {
                            // Any failure, whether non-numeric text or a value outside the known
                            // set, leaves status as Error.
                            this.status = OfferStatus.valueOf(Integer.valueOf(xpp.nextText()));
                        }
                        catch (Exception e)
                        {
                            this.status = OfferStatus.Error;
                        }
                        break;
                    case "respondingmychartuser":
                        // A nil element leaves respondingMyChartUser unchanged, null by default.
                        if (!XmlUtil.isNilElement(xpp))
                        {
                            this.respondingMyChartUser = new RespondingMyChartUser();
                            this.respondingMyChartUser.parseXml(xpp, "RespondingMyChartUser");
                        }
                        break;
                }
            }

            eventType = xpp.next();
        }
    }

    /**
     * Defines the current state of this Offer.
     * Negative numbers indicate an Error or invalid status value.
     *
     */
    public enum OfferStatus
    {
        Error(-1),
        Active(0),
        Accepted(1),
        Declined(2),
        Expired(3),
        Unavailable(4),
        Deleted(5);

        /**
         * A helper method that gives an {@code int} value, that correlates to a Enum value.
         *
         * @param statusVal the value to get a {@link OfferStatus} objects
         * @return the {@link OfferStatus} value, or Error if none matches
         */
        public static OfferStatus valueOf(int statusVal)
        {
            for (OfferStatus status : OfferStatus.values())
            {
                if (status.getValue() == statusVal)
                {
                    return status;
                }
            }
            return Error;
        }

        private final int value;

        OfferStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
