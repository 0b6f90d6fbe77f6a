/*
 * Holds a payment plan's overdue flag, amounts, next due date and duration, filled from XML by
 * parseXml and passed between components as a Parcelable. writeToParcel and the Parcel constructor
 * share one layout: a five-slot boolean array, then only the non-null values in fixed order, then
 * the duration. The first slot of that array holds the overdue flag itself; the other four mark
 * which fields are null. Due-date parsing is serialized across all instances by a static
 * single-permit semaphore.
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
 * Represents a payment plan.
 */
public class PaymentPlan implements IParcelable {

    /**
     * A single permit shared by every PaymentPlan, so only one thread parses a due date at a time.
     * RecentPayment has a separate semaphore of its own.
     */
    private static Semaphore dateSemaphore = new Semaphore(1);

    private boolean overdue;
    private BigDecimal amountDue;
    private Date nextPaymentDueDate;
    private BigDecimal totalDue;
    private BigDecimal overdueAmount;
    private int duration;


    /* Constructors */

    public PaymentPlan() {
    }

    public PaymentPlan(Parcel p) {
        // Slot 0 is the overdue value, not a null flag. Slots 1 to 4 say whether the due date,
        // amount due, total due and overdue amount are null, and only the values not flagged are
        // read.
        boolean[] nullAttrs = new boolean[5];
        p.readBooleanArray(nullAttrs);

        setOverdue(nullAttrs[0]);
        if (nullAttrs[1]) {
            nextPaymentDueDate = null;
        } else {
            // The date travels as epoch milliseconds.
            nextPaymentDueDate = new Date(p.readLong());
        }
        if (nullAttrs[2]) {
            setAmountDue(null);
        } else {
            // Amounts travel as BigDecimal strings, which keeps their scale, so 10.50 comes back
            // as 10.50 rather than 10.5.
            setAmountDue(new BigDecimal(p.readString()));
        }
        if (nullAttrs[3]) {
            setTotalDue(null);
        } else {
            setTotalDue(new BigDecimal(p.readString()));
        }
        if (nullAttrs[4]) {
            setOverdueAmount(null);
        } else {
            setOverdueAmount(new BigDecimal(p.readString()));
        }

        // Duration is always written last, so it is read last whatever the null flags were.
        setDuration(p.readInt());
    }

    /**
     * Parcelable Creator for the payment plan.
     */
    public static final Parcelable.Creator<PaymentPlan> CREATOR = new Parcelable.Creator<PaymentPlan>() {
        @Override
        public PaymentPlan createFromParcel(Parcel in) {
            return new PaymentPlan(in);
        }

        @Override
        public PaymentPlan[] newArray(int size) {
            return new PaymentPlan[size];
        }
    };


    /* Getters */


    /**
     * Returns the next payment due date.
     *
     * @return The next payment due date.
     */
    public Date getNextPaymentDueDate() {
        return nextPaymentDueDate;
    }

    /**
     * Returns whether this account is overdue.
     *
     * @return Whether this account is overdue.
     */
    public boolean isOverdue() { return overdue; }

    /* Setters */

    public void setAmountDue(BigDecimal d) {
        amountDue = d;
    }

    public void setDuration(int i) {
        duration = i;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setNextPaymentDueDate(Date date) {
        nextPaymentDueDate = date;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setOverdueAmount(BigDecimal overdueAmount) {
        this.overdueAmount = overdueAmount;
    }

    public void setTotalDue(BigDecimal totalDue) {
        this.totalDue = totalDue;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The writes below must keep exactly the order that the Parcel constructor reads them in.
        // A change on one side alone shifts every later value into the wrong field.
        boolean[] nullAttrs = new boolean[5];
        nullAttrs[0] = isOverdue();
        nullAttrs[1] = nextPaymentDueDate == null;
        nullAttrs[2] = amountDue == null;
        nullAttrs[3] = totalDue == null;
        nullAttrs[4] = overdueAmount == null;
        out.writeBooleanArray(nullAttrs);

        if (getNextPaymentDueDate() != null) {
            out.writeLong(getNextPaymentDueDate().getTime());
        }
        if (amountDue != null) {
            out.writeString(amountDue.toString());
        }
        if (totalDue != null) {
            out.writeString(totalDue.toString());
        }
        if (overdueAmount != null) {
            out.writeString(overdueAmount.toString());
        }
        out.writeInt(duration);
    }

    @Override public void parseXml(XmlPullParser xpp, String elementToCloseOn)
            throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        String element;
        while (XmlUtil.isInElement(xpp, eventType, elementToCloseOn)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Names are lowercased with Locale.US, so matching ignores case: "AmountDue" and
                // "amountdue" both match.
                element = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                if (element.equals("amountdue")) {
                    try {
                        // An empty or non-numeric amount makes BigDecimal throw
                        // NumberFormatException. It is caught, so the field keeps its prior value,
                        // which is null on a new instance.
                        setAmountDue(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // It's ok if the amounts are nonexistent
                    }
                } else if (element.equals("totaldue")) {
                    try {
                        setTotalDue(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // It's ok if the amounts are nonexistent
                    }
                } else if (element.equals("overdueamount")) {
                    try {
                        setOverdueAmount(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // It's ok if the amounts are nonexistent
                    }
                } else if (element.equals("nextpaymentduedate")) {
                    // acquireUninterruptibly is used so a thread interrupt cannot skip the date
                    // parse. The permit is released even if reading or parsing the date throws.
                    dateSemaphore.acquireUninterruptibly();
                    try {
                        setNextPaymentDueDate(DateUtil.parseDate(xpp.nextText()));
                    } finally {
                        dateSemaphore.release();
                    }
                } else if (element.equals("duration")) {
                    try {
                        // A non-numeric duration is caught in the same way, leaving duration at
                        // its prior value, 0 on a new instance.
                        setDuration(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // It's ok if the duration is nonexistent
                    }
                } else if (element.equals("isoverdue")) {
                    // Boolean.valueOf yields true only for "true", ignoring case; any other text,
                    // empty included, yields false.
                    setOverdue(Boolean.valueOf(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }
}
