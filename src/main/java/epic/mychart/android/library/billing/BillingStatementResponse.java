/*
 * Holds the statement document bytes returned by the server, filled either from an XML response by
 * parseXml or from a Parcel when passed between components. The bytes come from decoding the text
 * of a StatementBlob element with DataUtil.decodeBytes, and the setter stores the array reference
 * it is given.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BillingStatementResponse implements IParcelable {
    private byte[] statementBlob;

    public byte[] getStatementBlob() {
        return statementBlob;
    }

    public void setStatementBlob(byte[] statementBlob) {
        this.statementBlob = statementBlob;
    }

    public BillingStatementResponse() { }

    public BillingStatementResponse(Parcel parcel) {
        // Reads back the single byte array written by writeToParcel, so the two sides must stay
        // matched.
        statementBlob = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(statementBlob);
    }

    public static final Parcelable.Creator<BillingStatementResponse> CREATOR =
            new Parcelable.Creator<BillingStatementResponse>() {
                public BillingStatementResponse createFromParcel(Parcel p) {
                    return new BillingStatementResponse(p);
                }

                public BillingStatementResponse[] newArray(int size) {
                    return new BillingStatementResponse[size];
                }
            };

    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        while (XmlUtil.isInElement(xpp, eventType, namespace)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = XmlUtil.getLocalName(xpp);

                // Tag names compare ignoring case, so StatementBlob and statementblob both match;
                // any other element is skipped and the loop moves on until the enclosing element
                // ends.
                if (elementName.equalsIgnoreCase("StatementBlob")) {
                    setStatementBlob(DataUtil.decodeBytes(xpp.nextText()));
                }
            }

            eventType = xpp.next();
        }
    }
}
