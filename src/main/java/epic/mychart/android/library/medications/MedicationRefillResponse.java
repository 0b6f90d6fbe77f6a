/*
 * Holds the server's answer to a refill request: a status string, a shadow flag, an optional
 * payment result, and two medication lists, one of refilled items and one of RAR items. parseXml
 * fills it from an XML pull parser, and once parsing finishes neither list is null. It also moves
 * between components as a Parcelable. writeToParcel and the Parcel constructor share one field
 * order, and CREATOR calls that constructor.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedicationRefillResponse implements IParcelable {

    private String status;
    private PaymentResponse paymentResponse;
    /**
     * This is a raw list, filled with Medication items by parseXml and by the Parcel constructor.
     */
    private ArrayList rarMedications;
    private ArrayList refilledMedications;
    private boolean onShadow;



    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    public ArrayList getRarMedications() {
        return rarMedications;
    }

    public ArrayList getRefilledMedications() {
        return refilledMedications;
    }

    public String getStatus() {
        return status;
    }

    public void setOnShadow(boolean onShadow) {
        this.onShadow = onShadow;
    }

    public void setPaymentResponse(PaymentResponse paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MedicationRefillResponse()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
       // The write order is status, onShadow, payment response, RAR list, refilled list. It must
       // match the read order in the Parcel constructor.
       parcel.writeString(status);
       // The flag is sent as a one-element array. The Parcel constructor reads it back into a
       // length-1 array and takes index 0.
       parcel.writeBooleanArray(new boolean[] {onShadow});
       parcel.writeParcelable(getPaymentResponse(), i);
       parcel.writeList(rarMedications);
       parcel.writeList(refilledMedications);
    }

    public MedicationRefillResponse(Parcel parcel)
    {
        status = parcel.readString();
        boolean[] booleanList = new boolean[1];
        parcel.readBooleanArray(booleanList);
        this.setOnShadow(booleanList[0]);

        paymentResponse = parcel.readParcelable(PaymentResponse.class.getClassLoader());

        // A fresh list is created first because readList adds items into the list it is given.
        rarMedications = new ArrayList();
        parcel.readList(rarMedications, Medication.class.getClassLoader());

        refilledMedications = new ArrayList();
        parcel.readList(refilledMedications, Medication.class.getClassLoader());
    }

    public static final Creator<MedicationRefillResponse> CREATOR = new Creator<MedicationRefillResponse>() {

        @Override
        public MedicationRefillResponse createFromParcel(Parcel parcel) {
            return new MedicationRefillResponse(parcel);
        }

        @Override
        public MedicationRefillResponse[] newArray(int size) {
            return new MedicationRefillResponse[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xmlParser, String endTag) throws IOException, XmlPullParserException
    {
        // Reading starts at the event after the current one and continues until XmlUtil reports
        // that the element named endTag has ended.
        int eventType = xmlParser.next();

        while (XmlUtil.isInElement(xmlParser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG) {
                // Local names are lowercased with Locale.US so matching ignores case. For example,
                // OnShadow and ONSHADOW both match onshadow.
                String name = XmlUtil.getLocalName(xmlParser).toLowerCase(Locale.US);
                if (name.equals("status"))
                {
                    setStatus(xmlParser.nextText());
                }
                else if (name.equals("onshadow"))
                {
                    // Boolean.parseBoolean gives true only for the text true in any letter case.
                    // Any other text, such as 1, gives false.
                    setOnShadow(Boolean.parseBoolean(xmlParser.nextText()));
                }
                else if (name.equals("refilledmedications"))
                {
                    // Items are parsed as Medication from RefillMedication elements until the
                    // closing list tag. A second element with the same name would replace the
                    // earlier list rather than add to it.
                    refilledMedications = XmlUtil.parseResultFromParser(xmlParser, "RefillMedication", "RefilledMedications", Medication.class).getItems();
                }
                else if (name.equals("rarmedications"))
                {
                    rarMedications = XmlUtil.parseResultFromParser(xmlParser, "RefillMedication", "RARMedications", Medication.class).getItems();
                }
                else if (name.equals("paymentresponse"))
                {
                    PaymentResponse paymentResponse = new PaymentResponse();
                    paymentResponse.parseXml(xmlParser, "PaymentResponse");
                    //If paymentResponse result status is null set undefined
                    if(paymentResponse.getResultStatus() == null) {
                        paymentResponse.setResultStatus(PaymentResponse.ResultStatus.Undefined);
                    }
                    // Because of the default above, a stored payment response never has a null
                    // result status.
                    setPaymentResponse(paymentResponse);
                }
            }

            eventType = xmlParser.next();
        }

        // The lists stay null unless their elements appear, so both default to empty here. A
        // response with no refilled or RAR items still gives callers lists they can iterate.
        if(refilledMedications == null)
        {
            refilledMedications = new ArrayList<Medication>();
        }

        if(rarMedications == null)
        {
            rarMedications = new ArrayList<Medication>();
        }
    }
}
