/*
 * Models a payment card that can be read from a server XML response, sent between screens as a
 * Parcel and written into a SOAP request. parseXml fills the id, last four digits, brand, expiry
 * and holder name. The Parcel form carries every field, including the full number and the extra
 * store-card text. serializeTo writes the number, brand value, expiry and holder name under a
 * CardDetails element. The last four digits are either taken from the server or derived from the
 * full number on first request.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An object containing credit card information.
 */
public class CreditCard implements IParcelable {
    /**
     * Starts at -1 from the default constructor and keeps that value when the server sends no
     * usable id.
     */
    private int paymentCardId;
    private String number;
    private String cardHolderName;
    private String lastFourDigits;
    private String expirationMonth;
    private String expirationYear;
    private Category brand;
    private boolean isDefault;
    /**
     * Text read only through Boolean.parseBoolean in shouldStoreCard; it travels through the
     * Parcel as the final string.
     */
    private String extra;

    public CreditCard() {
        paymentCardId = -1;
        isDefault = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the id, five strings, the
     * brand, a one-element boolean array and extra; changing either side without the other
     * misaligns every later field.
     */
    public CreditCard(Parcel p) {
        paymentCardId = p.readInt();
        number = p.readString();
        cardHolderName = p.readString();
        lastFourDigits = p.readString();
        expirationMonth = p.readString();
        expirationYear = p.readString();
        brand = p.readParcelable(Category.class.getClassLoader());
        boolean[] parcelFlags = new boolean[1];
        p.readBooleanArray(parcelFlags);
        isDefault = parcelFlags[0];
        extra = p.readString();
    }

    public Category getBrand() {
        return brand;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getNumber() {
        return number;
    }

    public int getPaymentCardId() {
        return paymentCardId;
    }

    /**
     * For flattening to <code>Parcel</code>.<br>
     * Does nothing: required for <code>Parcel</code>.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    /**
     * A method to retrieve the <em>last four digits</em> of this credit card number.
     *
     * @return The last four digits of this credit card number.  If the full credit card number information
     *          is not set, then a supplied value from the server is returned instead.
     */
    public String getLastFourDigits() {
        // Derives the value once and caches it in the field, so later calls skip the substring.
        // For number 4111111111111111 the result is 1111. A number of four or fewer characters
        // yields no derived value, so null is returned if the server sent none.
        if (lastFourDigits == null && number != null && number.length() > 4)
            lastFourDigits = number.substring(number.length() - 4);

        return lastFourDigits;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /** Whether a card entered for this payment is to be kept for later payments. */
    public boolean shouldStoreCard() {
        // True only when extra equals true ignoring case; null or any other text gives false.
        return Boolean.parseBoolean(extra);
    }

    public void setBrand(Category brand) {
        this.brand = brand;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    private void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public void setPaymentCardId(int id) {
        paymentCardId = id;
    }

    public void setExpirationMonth(String month) {
        expirationMonth = month;
    }

    public void setExpirationYear(String year) {
        expirationYear = year;
    }

    /**
     * Converts this {@code CreditCard} to a SOAP request component and serializes the info to the given {@code builder}.
     *
     * @param builder The {@code SoapRequestBuilder} that will build the message containing this object
     */
    public void serializeTo(SoapRequestBuilder builder) throws IOException {
        // Brand must be set before this call, because its value is read from it directly.
        builder.startElement("CardDetails");
        builder.writeElement( "Number", getNumber());
        builder.writeElement( "Brand", getBrand().getValue());
        builder.writeElement( "ExpirationMonth", getExpirationMonth());
        builder.writeElement( "ExpirationYear", getExpirationYear());
        builder.writeElement( "CardHolderName", getCardHolderName());
        builder.endElement("CardDetails");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paymentCardId);
        dest.writeString(number);
        dest.writeString(cardHolderName);
        dest.writeString(lastFourDigits);
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeParcelable(brand, flags);
        // The single flag goes in a one-element array, which the Parcel constructor reads back
        // into an array of the same length.
        dest.writeBooleanArray(new boolean[]{isDefault});
        dest.writeString(extra);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        public CreditCard createFromParcel(Parcel p) {
            return new CreditCard(p);
        }

        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        while (XmlUtil.isInElement(xpp, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps the comparisons below independent of the device
                // language.
                String lowerCaseElementName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                if (lowerCaseElementName.equals("paymentcardid")) {
                    // A non-numeric id is ignored, leaving the previous id, -1 by default.
                    try {
                        setPaymentCardId(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException ignore) {}
                } else if (lowerCaseElementName.equals("lastfourdigits")) {
                    setLastFourDigits(xpp.nextText());
                } else if (lowerCaseElementName.equals("brand")) {
                    Category category = new Category();
                    // Category reads the nested brand element itself, given Brand as its namespace
                    // argument.
                    category.parseXml(xpp, "Brand");
                    setBrand(category);
                } else if (lowerCaseElementName.equals("expirationyear")) {
                    setExpirationYear(xpp.nextText());
                } else if (lowerCaseElementName.equals("expirationmonth")) {
                    try {
                        // Pads the month to two digits: 3 becomes 03 and 12 stays 12; text that is
                        // not a number leaves the month unchanged.
                        setExpirationMonth(String.format("%02d", Integer.parseInt(xpp.nextText())));
                    } catch (NumberFormatException ignore) {}
                } else if (lowerCaseElementName.equals("cardholdername")) {
                    setCardHolderName(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
    }
}
