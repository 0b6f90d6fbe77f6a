/*
 * Copay holds a visit's payment amounts and flags: it is filled from XML by parseXml and passed
 * between Android components through a Parcel. writeToParcel and the Parcel constructor must read
 * and write in the same order: a six-slot boolean array, then the amount string only when amount
 * is non-null, an isPaid byte, three serialized BigDecimals and finally the VisitAutoPay
 * parcelable. parseXml walks child elements, matching names without regard to case.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used as an object model for a copay.
 */
public class Copay implements IParcelable
{
    private BigDecimal amount;
    /**
     * Five of these flags travel in the parcel's boolean array; isPaid is written separately as a
     * byte.
     */
    private boolean askPatient, authorized, enablePayment, mayOfferPaymentPlan, isOnPaymentPlan, isPaid;
    /**
     * Null until set; parseXml leaves it null when the element is missing or its text cannot be
     * parsed as a BigDecimal.
     */
    private BigDecimal prepayAmount;
    private BigDecimal amountPaid;
    private BigDecimal amountDiscountedRaw;
    /**
     * Stays null when the XML omits the element or marks it nil.
     */
    private VisitAutoPay visitAutoPay;

    /**
     * Android calls this to rebuild a Copay from a parcel; it hands the work to the Parcel
     * constructor.
     */
    public static final Creator<Copay> CREATOR = new Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel source) {
            return new Copay(source);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };


    /**
     * Takes a boxed Boolean that is unboxed into a primitive, so passing null throws a
     * NullPointerException.
     */
    public void setIsPaid(Boolean isPaid) {
        this.isPaid = isPaid;
    }

    public void setPrepayAmount(BigDecimal prepayAmount) {
        this.prepayAmount = prepayAmount;
    }

    public void setVisitAutoPay(VisitAutoPay visitAutoPay) {
        this.visitAutoPay = visitAutoPay;
    }


    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getAmountDiscountedRaw() {
        return amountDiscountedRaw;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public boolean isOnPaymentPlan() {
        return isOnPaymentPlan;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public boolean isPaid() {
        return isPaid;
    }

    public boolean isMayOfferPaymentPlan() {
        return mayOfferPaymentPlan;
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    public VisitAutoPay getVisitAutoPay() {
        return visitAutoPay;
    }


    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isEnablePayment() {
        return enablePayment;
    }

    /**
     * Instantiates a new Copay object.
     */
    public Copay() { }

    /**
     * Instantiates a new Copay object from a Parcel.
     */
    public Copay(Parcel in)
    {
        // The size must match the six flags writeToParcel stores, and the indexes here must match
        // the ones it assigns.
        boolean[] booleans = new boolean[6];
        in.readBooleanArray(booleans);
        setAskPatient(booleans[0]);
        setEnablePayment(booleans[1]);
        setAuthorized(booleans[2]);
        // Slot 3 is the null marker for amount; when it is true no amount string was written, so
        // reading one would shift every read after it.
        if (booleans[3])
        {
            setAmount(null);
        }
        else
        {
            // The amount round-trips through BigDecimal.toString, so its scale survives; for
            // example, "25.00" comes back as 25.00, not 25.
            setAmount(new BigDecimal(in.readString()));
        }
        setMayOfferPaymentPlan(booleans[4]);
        setIsOnPaymentPlan(booleans[5]);
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        setIsPaid(in.readByte() != 0);
        // These three reads must stay in the same order as the writeSerializable calls, and each
        // may yield null.
        setAmountPaid((BigDecimal) in.readSerializable());
        setPrepayAmount((BigDecimal) in.readSerializable());
        setAmountDiscountedRaw((BigDecimal) in.readSerializable());

        // Passing VisitAutoPay's class loader lets the parcel find the class when it recreates the
        // object; a null was written as null.
        visitAutoPay = in.readParcelable(VisitAutoPay.class.getClassLoader());
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public void setAmountDiscountedRaw(BigDecimal amountDiscountedRaw)
    {
        this.amountDiscountedRaw = amountDiscountedRaw;
    }

    public void setAmountPaid(BigDecimal amountPaid)
    {
        this.amountPaid = amountPaid;
    }


    public void setAskPatient(boolean askPatient)
    {
        this.askPatient = askPatient;
    }

    public void setAuthorized(boolean authorized)
    {
        this.authorized = authorized;
    }

    public void setEnablePayment(boolean enablePayment)
    {
        this.enablePayment = enablePayment;
    }

    public void setIsOnPaymentPlan(boolean onPaymentPlan)
    {
        this.isOnPaymentPlan = onPaymentPlan;
    }

    public void setMayOfferPaymentPlan(boolean mayOfferPaymentPlan)
    {
        this.mayOfferPaymentPlan = mayOfferPaymentPlan;
    }

    /**
     * Writes this Copay out to a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        boolean[] booleans = new boolean[6];
        booleans[0] = this.askPatient;
        booleans[1] = this.enablePayment;
        booleans[2] = this.authorized;
        // Storing the null test in the array lets the reader know whether the amount string that
        // follows exists.
        booleans[3] = (this.amount == null);  // Is amount null
        booleans[4] = this.mayOfferPaymentPlan;
        booleans[5] = this.isOnPaymentPlan;
        dest.writeBooleanArray(booleans);
        if (this.amount != null)
        {
            dest.writeString(this.amount.toString());
        }

        // The order from here on must mirror the Parcel constructor exactly.
        dest.writeByte((byte) (this.isPaid ? 1 : 0));
        dest.writeSerializable(this.amountPaid);
        dest.writeSerializable(this.prepayAmount);
        dest.writeSerializable(this.amountDiscountedRaw);

        dest.writeParcelable(this.visitAutoPay, flags);
    }


    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // This first next() steps past the copay's own start tag, so the loop sees only its
        // children and stops at endTag.
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US keeps the matches below stable on devices whose
                // default locale changes letter cases, such as Turkish.
                String name = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                if (name.equals("amount"))
                {
                    try
                    {
                        // If the text is not a number, for example "" or "N/A", the exception is
                        // swallowed and the amount keeps its earlier value.
                        setAmount(new BigDecimal(xpp.nextText()));
                    }
                    catch(NumberFormatException ex)
                    {
                    }
                }
                else if (name.equals("askpatient"))
                {
                    // Boolean.valueOf gives true only for "true" in any case; empty or other text
                    // gives false.
                    setAskPatient(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equals("enablepayment"))
                {
                    setEnablePayment(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equals("authorized"))
                {
                    setAuthorized(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equals("ispaid"))
                {
                    setIsPaid(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equals("mayofferpaymentplan"))
                {
                    setMayOfferPaymentPlan(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equals("isonpaymentplan"))
                {
                    setIsOnPaymentPlan(Boolean.valueOf(xpp.nextText()));
                }
                else if (name.equals("amountpaid"))
                {
                    try
                    {
                        setAmountPaid(new BigDecimal(xpp.nextText()));
                    }
                    catch(NumberFormatException ex)
                    {
                    }
                }
                else if (name.equals("prepayamount"))
                {
                    try
                    {
                        setPrepayAmount(new BigDecimal(xpp.nextText()));
                    }
                    catch(NumberFormatException ex)
                    {
                    }
                }
                else if (name.equals("amountdiscountedraw"))
                {
                    try
                    {
                        setAmountDiscountedRaw(new BigDecimal(xpp.nextText()));
                    }
                    catch(NumberFormatException ex)
                    {
                    }
                }
                else if (name.equals("visitautopay")){

                    // A nil VisitAutoPay element leaves the field as it was; otherwise the child
                    // parser reads up to its own closing tag.
                    if (!XmlUtil.isNilElement(xpp)){
                        visitAutoPay = new VisitAutoPay();
                        visitAutoPay.parseXml(xpp, "VisitAutoPay");
                        setVisitAutoPay(visitAutoPay);
                    }

                    // Parsing of this copay ends here, so elements after VisitAutoPay in the same
                    // copay are not read.
                    return;
                }
            }
            eventType = xpp.next();
        }
    }
}
