/*
 * Holds the result of a card payment posting: amount, authorization code (exposed as the
 * confirmation code), transaction id, status, message, and the result code of a nested card-store
 * response. parseXml fills these from XML, and writeToParcel and the Parcel constructor carry them
 * in one fixed order. ResultStatus maps numeric codes to constants, falling back to Undefined for
 * anything it does not know.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the response to a credit card payment posting.
 */
public class PaymentResponse implements IParcelable {

    /**
     * The valid result status from a payment posting attempt.
     */
    public enum ResultStatus {
        /**
         * Each constant carries the numeric code used in XML and in parcels.
         * PaymentConfirmationActivity shows a posting-failed message for 101 and a card-save
         * notice for 102.
         */
        Undefined(0),
        Success(1),
        Declined(2),
        SuccessButFailedToPostToCache(101),
        SuccessButFailedToSaveCreditCard(102);


        private int value;

        /**
         * Text that is not an integer maps to Undefined rather than throwing. For example, "102"
         * gives SuccessButFailedToSaveCreditCard, while "abc", " 1" or null give Undefined, since
         * Integer.valueOf throws NumberFormatException for each of those.
         */
        public static ResultStatus getEnum(String value) {
            try {
                return getEnum(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                return Undefined;
            }
        }

        /**
         * Linear scan over the five constants. A code with no match, such as 3, returns Undefined.
         */
        public static ResultStatus getEnum(int value) {
            for (ResultStatus v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return Undefined;
        }

        ResultStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String amount;
    private String confirmationCode;
    private String transactionId;
    private ResultStatus resultStatus;
    private String resultMessage;
    private int resultCode;


    /* Constructors */

    public PaymentResponse() {
    }

    /**
     * A constructor with parcels.
     */
    public PaymentResponse(Parcel p) {
        // Reads in the same order writeToParcel writes: four strings, the status code, then
        // resultCode.
        amount = p.readString();
        confirmationCode = p.readString();
        transactionId = p.readString();
        resultMessage = p.readString();
        // A status code that maps to no constant comes back as Undefined, not null.
        resultStatus = ResultStatus.getEnum(p.readInt());
        resultCode = p.readInt();
    }

    /**
     * Parcelable Creator for the web response.
     */
    public static final Parcelable.Creator<PaymentResponse> CREATOR = new Parcelable.Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };


    /* Getters */

    /**
     * Return the confirmation code for the completed payment.
     *
     * @return the confirmation code for the completed payment.
     */
    public String getConfirmationCode() {
        return confirmationCode;
    }

    /**
     * Returns the amount that the user authorized.
     *
     * @return the amount that the user authorized.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Returns the result status of the transaction's request.
     *
     * @return the result status of the transaction's request.
     */
    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    /* Setters */

    @Override
    public int describeContents() {
        return 0;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(amount);
        out.writeString(confirmationCode);
        out.writeString(transactionId);
        out.writeString(resultMessage);
        // A resultStatus that was never set, for example when the XML has no resultcode element,
        // is written as Undefined.
        out.writeInt(resultStatus == null ? ResultStatus.Undefined.getValue() : resultStatus.getValue());
        out.writeInt(resultCode);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String elementToCloseOn)
            throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        String element;
        while (XmlUtil.isInElement(xpp, eventType, elementToCloseOn)) {
            if (eventType == XmlPullParser.START_TAG) {
                element = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                // @formatter:off
                switch (element) {
                    case "amount":
                        setAmount(xpp.nextText());
                        break;
                    // The authorization code is what the confirmation screen shows as the
                    // confirmation code.
                    case "authorizationcode":
                        setConfirmationCode(xpp.nextText());
                        break;
                    case "transactionid":
                        setTransactionId(xpp.nextText());
                        break;
                    case "storecardresponse":
                        // The nested element is consumed by the helper up to its closing tag. Its
                        // inner resultcode therefore sets resultCode, while a top-level resultcode
                        // sets resultStatus.
                        parseStoreCardResponse(xpp, "StoreCardResponse");
                        break;
                    case "resultcode":
                        setResultStatus(PaymentResponse.ResultStatus.getEnum(xpp.nextText()));
                        break;
                    case "resultmessage":
                        setResultMessage(xpp.nextText());
                        break;
                }
                // @formatter:on
            }
            eventType = xpp.next();
        }
    }

    /**
     * Reads only resultcode inside the card-store element and skips every other child until the
     * closing tag named by elementToCloseOn.
     */
    private void parseStoreCardResponse(XmlPullParser xpp, String elementToCloseOn)
            throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        String element;
        while (XmlUtil.isInElement(xpp, eventType, elementToCloseOn)) {
            if (eventType == XmlPullParser.START_TAG) {
                element = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                if (element.equals("resultcode")) {
                    try {
                        setResultCode(Integer.parseInt(xpp.nextText()));
                    } catch (NumberFormatException e) {
                        // A non-numeric code is stored as 0.
                        setResultCode(0);
                    }
                }
            }
            eventType = xpp.next();
        }
    }
}
