/*
 * Holds a posted payment's amount, date, source, description and reference. parseXml fills these
 * from XML, and they are passed between components as a Parcelable. The parcel holds the three
 * strings, then a two-slot null-flag array for date and amount, then the date's milliseconds and
 * the amount's string, each only when present. Date parsing is serialized across instances by a
 * static single-permit semaphore.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for representing a recent payment that has been posted and processed by the organization.
 */
public class RecentPayment implements IParcelable {
    /**
     * A single permit shared by every RecentPayment, separate from the one in PaymentPlan.
     */
    private static Semaphore dateSemaphore = new Semaphore(1);

    private BigDecimal amount;
    private Date date;
    private String source;
    private String description;
    private String reference;

    /* Constructors */

    public RecentPayment() {
    }

    public RecentPayment(Parcel in) {
        // 3 nonparcelables
        setSource(in.readString());
        setDescription(in.readString());
        setReference(in.readString());

        boolean[] nulls = new boolean[2];
        in.readBooleanArray(nulls); // 1 nonparcelable

        // date/amount
        if (nulls[0]) {
            // Slot 0 flags a null date and slot 1 a null amount. Only values not flagged were
            // written, so only those are read.
            date = null;
        } else {
            date = new Date(in.readLong());
        }
        if (nulls[1]) {
            amount = null;
        } else {
            // The amount string round-trips through BigDecimal with its scale intact.
            setAmount(new BigDecimal(in.readString()));
        }
    }

    public static final Parcelable.Creator<RecentPayment> CREATOR = new Parcelable.Creator<RecentPayment>() {
        @Override
        public RecentPayment createFromParcel(Parcel in) {
            return new RecentPayment(in);
        }

        @Override
        public RecentPayment[] newArray(int size) {
            return new RecentPayment[size];
        }
    };

    /* Getters */

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return source;
    }

    /* Setters */

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Must write in exactly the order the Parcel constructor reads, or later values land in the
     * wrong fields.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        // 3 nonparcelables
        out.writeString(getSource());
        out.writeString(getDescription());
        out.writeString(getReference());
        out.writeBooleanArray(new boolean[] {date == null, amount == null}); // 1 nonparcelable

        if (getDate() != null) {
            out.writeLong(getDate().getTime());
        }
        if (getAmount() != null) {
            out.writeString(getAmount().toString());
        }
    }

    @Override public void parseXml(XmlPullParser xpp, String elementToCloseOn)
            throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        String element;
        while (XmlUtil.isInElement(xpp, eventType, elementToCloseOn)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes tag matching ignore case.
                element = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                if (element.equals("amount")) {
                    try {
                        // An empty or non-numeric amount is caught and leaves amount at its prior
                        // value, null on a new instance.
                        setAmount(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // It's ok if the amounts are nonexistent
                    }
                } else if (element.equals("date")) {
                    // The permit is released even if parseDate throws, so later date parses
                    // proceed.
                    dateSemaphore.acquireUninterruptibly();
                    try {
                        setDate(DateUtil.parseDate(xpp.nextText()));
                    } finally {
                        dateSemaphore.release();
                    }
                } else if (element.equals("source")) {
                    // Text fields are stored exactly as read, with an empty element giving an
                    // empty string.
                    setSource(xpp.nextText());
                } else if (element.equals("description")) {
                    setDescription(xpp.nextText());
                } else if (element.equals("reference")) {
                    setReference(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }
}
