package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object holding information regarding a web response to a payment information request.
 */
public class MedRefillPaymentInfoResponse implements IParcelable
{
    private boolean gatewayConfigured;
    private BigDecimal totalEstimatedPrice;
    private BigDecimal totalPreauthorizationAmount;
    private ArrayList medRefillOrders;


    /**
     * Constructor for MedRefillPaymentInfoResponse
     */
    public MedRefillPaymentInfoResponse() {}

    /**
     * The creator, capable of creating an instance of MedRefillPaymentInfoResponse from a Parcel.
     */
    public static final Parcelable.Creator<MedRefillPaymentInfoResponse> CREATOR = new Parcelable.Creator<MedRefillPaymentInfoResponse>() {
        public MedRefillPaymentInfoResponse createFromParcel(Parcel in) {
            return new MedRefillPaymentInfoResponse(in);
        }

        public MedRefillPaymentInfoResponse[] newArray(int size) {
            return new MedRefillPaymentInfoResponse[size];
        }
    };

    /**
     * Initializes an instance of {@link MedRefillPaymentInfoResponse}.
     *
     * @param in The Parcel containing the parcelled data
     */
    public MedRefillPaymentInfoResponse(Parcel in) {
        // Flags: 0 is gatewayConfigured, 1 means the total estimated price is null, and 2 means
        // the total preauthorization amount is null.
        boolean[] boolValues = new boolean[3];

        in.readBooleanArray(boolValues);
        setGatewayConfigured(boolValues[0]);
        if (boolValues[1])
        {
            setTotalEstimatedPrice(null);
        }
        else
        {
            setTotalEstimatedPrice(new BigDecimal(in.readString()));
        }
        if (boolValues[2])
        {
            setTotalPreauthorizationAmount(null);
        }
        else
        {
            setTotalPreauthorizationAmount(new BigDecimal(in.readString()));
        }
        // The order list is read last, after the optional totals, matching the write order.
        medRefillOrders = new ArrayList();
        in.readList(medRefillOrders, MedRefillOrder.class.getClassLoader());
    }

    /**
     * Returns the medication refill order info objects included in this response
     *
     * @return The medication refill order info objects included in this response
     */
    public ArrayList getMedRefillOrders() {
        return medRefillOrders;
    }

    /**
     * Returns the total estimated price for all refills
     *
     * @return The total estimated price for all refills
     */
    public BigDecimal getTotalEstimatedPrice() {
        return totalEstimatedPrice;
    }

    /**
     * Returns the total pre auth amount for all refills
     *
     * @return The total pre auth amount for all refills
     */
    public BigDecimal getTotalPreauthorizationAmount() {
        return totalPreauthorizationAmount;
    }

    /**
     * Sets gateway configured
     *
     * @param value
     */
    public void setGatewayConfigured(boolean value) {
        gatewayConfigured = value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Sets the MedRefillOrders list of objects
     * @param orders
     */
    public void setMedRefillOrders(ArrayList orders) {
        medRefillOrders = orders;
    }

    /**
     * Sets the total estimated price.
     * @param amount
     */
    public void setTotalEstimatedPrice(BigDecimal amount) {
        totalEstimatedPrice = amount;
    }

    /**
     * Sets the total pre auth amount.
     * @param amount
     */
    public void setTotalPreauthorizationAmount(BigDecimal amount) {
        totalPreauthorizationAmount = amount;
    }

    /**
     * Copies the object to a Parcel.
     */
    public void writeToParcel(Parcel parcel, int i) {
        // The layout is the flag array, then only the non-null totals as strings, then the order
        // list; the reader depends on this exact order.
        boolean[] boolValues = new boolean[]{ gatewayConfigured, (totalEstimatedPrice == null), (totalPreauthorizationAmount == null) };
        parcel.writeBooleanArray(boolValues);

        // Write all nullable values first
        if (totalEstimatedPrice != null)
        {
            parcel.writeString(totalEstimatedPrice.toString());
        }
        if (totalPreauthorizationAmount != null)
        {
            parcel.writeString(totalPreauthorizationAmount.toString());
        }
        // Each list entry is written through Parcel.writeList, so every entry must be a type
        // Parcel can write.
        parcel.writeList(medRefillOrders);
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentNodeName) throws IOException, XmlPullParserException
    {
        for (int event = parser.next(); XmlUtil.isInElement(parser, event, parentNodeName);
             event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                String tag = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);

                if (tag.equals("medicationsrefillpaymentinformation"))
                {
                    // The orders come from MedicationRefillPaymentInformation entries inside the
                    // plural wrapper element and replace any earlier list.
                    setMedRefillOrders(XmlUtil.parseCustomObject(parser, "MedicationRefillPaymentInformation",
                            "MedicationsRefillPaymentInformation", MedRefillOrder.class).getValue());
                }
                else if (tag.equals("gatewayconfigured"))
                {
                    setGatewayConfigured(Boolean.valueOf(parser.nextText()));
                }
                else if (tag.equals("totalestimatedprice"))
                {
                    try
                    {
                        setTotalEstimatedPrice(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException e) { }
                }
                else if (tag.equals("totalpreauthorizationamount"))
                {
                    try
                    {
                        setTotalPreauthorizationAmount(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
            }
        }
    }
}
