package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a delivery method.
 */
public class DeliveryMethod implements IParcelable {
    private DeliveryMethodType deliveryMethodType;
    private ArrayList paymentMethods;

    /**
     * Legal values for delivery types
     */
    public enum DeliveryMethodType {
        Pickup(1), Mail(2), Courier(3);

        private int id;

        DeliveryMethodType(int id) {
            this.id = id;
        }

        /**
         * Gets the id associated with {@linkplain epic.mychart.android.library.medications.DeliveryMethod.DeliveryMethodType}.
         * @return The id of {@linkplain DeliveryMethodType}.
         */
        public int getID() {
            return id;
        }

        /**
         * Only the exact strings "1", "2" and "3" map to a type; anything else, including
         * surrounding whitespace, yields null, and a null id throws NullPointerException.
         */
        public static DeliveryMethodType getEnum(String id) {
            if (id.equals("1")) {
                return Pickup;
            } else if (id.equals("2")) {
                return Mail;
            } else if (id.equals("3")) {
                return Courier;
            } else {
                return null;
            }
        }
    }

    /**
     * Constructor for DeliverMethod.
     */
    public DeliveryMethod() {
    }

    /**
     * Constructor for DeliverMethod.
     * @param type The delivery method type.
     */
    public DeliveryMethod(DeliveryMethodType type) {
        this.deliveryMethodType = type;
    }

    /**
     * Constructor for DeliverMethod.
     * @param in The Parcel containing the parcelled data
     */
    public DeliveryMethod(Parcel in) {
        try {
            // The parcel stores the enum name, not the numeric id; the empty string written for a
            // null type fails valueOf and lands in the catch.
            DeliveryMethodType dType = DeliveryMethodType.valueOf(in.readString());
            deliveryMethodType = dType;
        }
        catch (IllegalArgumentException ex) {
            deliveryMethodType = null;
        }
        paymentMethods = new ArrayList();
        in.readList(paymentMethods, Category.class.getClassLoader());
    }

    /**
     * Gets associated payment methods.
     * @return {@code List} of {@linkplain Category} which have information regarding the payment methods.
     */
    public ArrayList getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Gets delivery method type.
     * @return The type of delivery method.
     */
    public DeliveryMethodType getDeliveryMethodType() {
        return deliveryMethodType;
    }

    /**
     * Sets associated payment methods.
     * @param value {@code List} of {@linkplain Category} which have information regarding the payment methods.
     */
    public void setPaymentMethods(ArrayList value) {
        paymentMethods = value;
    }

    /**
     * Sets delivery method type.
     * @param value The type of delivery method.
     */
    public void setDeliveryMethodType(DeliveryMethodType value) {
        deliveryMethodType = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<DeliveryMethod> CREATOR = new Parcelable.Creator<DeliveryMethod>() {
        public DeliveryMethod createFromParcel(Parcel in) {
            return new DeliveryMethod(in);
        }

        public DeliveryMethod[] newArray(int size) {
            return new DeliveryMethod[size];
        }
    };


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // An empty string marks a missing type so the reader always finds a string to consume.
        parcel.writeString(deliveryMethodType == null ? "" : deliveryMethodType.name());
        parcel.writeList(paymentMethods);
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentElement) throws IOException, XmlPullParserException {
        for (int event = parser.next(); XmlUtil.isInElement(parser, event, parentElement);
             event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);
                if (tag.equals("type")) {
                    setDeliveryMethodType(DeliveryMethodType.getEnum(parser.nextText()));
                } else if (tag.equals("paymentmethods")) {
                    // Payment methods come as WPObject entries inside PaymentMethods and replace
                    // any earlier list.
                    setPaymentMethods(XmlUtil.parseCustomObject(parser, "WPObject", "PaymentMethods", Category.class).getValue());
                }
            }
        }
    }

}
