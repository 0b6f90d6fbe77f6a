package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for an order information from the MedicationsRefillPaymentInformation record.
 */
public class MedRefillOrder implements IParcelable
{
    private boolean canOrder;
    private String orderId;
    private BigDecimal estimatedPrice;
    private BigDecimal preauthorizationAmount;


    /**
     * Constructor for MedRefillOrder
     */
    public MedRefillOrder() {}

    /**
     * The creator, capable of creating an instance of MedRefillOrder from a Parcel.
     */
    public static final Parcelable.Creator<MedRefillOrder> CREATOR = new Parcelable.Creator<MedRefillOrder>() {
        public MedRefillOrder createFromParcel(Parcel in) {
            return new MedRefillOrder(in);
        }

        public MedRefillOrder[] newArray(int size) {
            return new MedRefillOrder[size];
        }
    };

    /**
     * Initializes an instance of {@link MedRefillOrder}.
     *
     * @param in The Parcel containing the parcelled data
     */
    public MedRefillOrder(Parcel in) {
        // Flags: 0 is canOrder, 1 means estimatedPrice is null, and 2 means preauthorizationAmount
        // is null.
        boolean[] boolValues = new boolean[3];

        in.readBooleanArray(boolValues);
        setCanOrder(boolValues[0]);
        // orderId is read before the optional amounts because writeToParcel writes it before them.
        setOrderId(in.readString());
        if (boolValues[1])
        {
            setEstimatedPrice(null);
        }
        else
        {
            // Amounts travel as their decimal string, so precision and scale survive, for example
            // "12.50" stays 12.50.
            setEstimatedPrice(new BigDecimal(in.readString()));
        }
        if (boolValues[2])
        {
            setPreauthorizationAmount(null);
        }
        else
        {
            setPreauthorizationAmount(new BigDecimal(in.readString()));
        }
    }

    /**
     * Returns the estimated price.
     *
     * @return The estimated price.
     */
    public BigDecimal getEstimatedPrice() {
        return estimatedPrice;
    }

    /**
     * Returns the order ID.
     *
     * @return The order ID.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Sets the can order boolean.
     *
     * @param canOrder
     */
    public void setCanOrder(boolean canOrder) {
        this.canOrder = canOrder;
    }

    /**
     * Sets the estimated price.
     * @param value
     */
    public void setEstimatedPrice(BigDecimal value) {
        estimatedPrice = value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Sets order ID.
     * @param value
     */
    public void setOrderId(String value) {
        orderId = value;
    }

    /**
     * Sets the pre auth amount.
     * @param value
     */
    public void setPreauthorizationAmount(BigDecimal value) {
        preauthorizationAmount = value;
    }

    /**
     * Copies the object to a Parcel.
     */
    public void writeToParcel(Parcel parcel, int i) {
        // Null amounts are recorded as flags and their strings are skipped, so the reader must
        // check the flags before reading.
        boolean[] boolValues = new boolean[]{ canOrder, (estimatedPrice == null), (preauthorizationAmount == null) };
        parcel.writeBooleanArray(boolValues);

        parcel.writeString(orderId);
        // Write all nullable values last
        if (estimatedPrice != null)
        {
            parcel.writeString(estimatedPrice.toString());
        }
        if (preauthorizationAmount != null)
        {
            parcel.writeString(preauthorizationAmount.toString());
        }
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

                if (tag.equals("orderid"))
                {
                    setOrderId(parser.nextText());
                }
                else if (tag.equals("estimatedprice"))
                {
                    try
                    {
                        setEstimatedPrice(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException e) { }
                }
                else if (tag.equals("preauthorizationamount"))
                {
                    try
                    {
                        setPreauthorizationAmount(new BigDecimal(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                else if (tag.equals("canorder"))
                {
                    // Anything other than "true" (ignoring case) sets canOrder false.
                    setCanOrder(Boolean.valueOf(parser.nextText()));
                }
            }
        }
    }
}
