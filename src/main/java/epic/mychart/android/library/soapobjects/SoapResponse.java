/*
 * Reads a single ok flag from the children of a SOAP response element and carries it through a
 * Parcel as one byte.
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object representation of a SOAP response.
 *
 */
public class SoapResponse implements IParcelable {
    private boolean ok;

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public SoapResponse() {
    }

    public SoapResponse(Parcel data) {
        // writeToParcel stores 1 for true and 0 for false, so any nonzero byte reads back as true.
        this.ok = data.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SoapResponse> CREATOR = new Creator<SoapResponse>() {
        @Override
        public SoapResponse createFromParcel(Parcel in) {
            return new SoapResponse(in);
        }

        @Override
        public SoapResponse[] newArray(int size) {
            return new SoapResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.ok ? 1 : 0));
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException{
        int event = parser.next();
        while(XmlUtil.isInElement(parser, event, startTag)){
            if(event == XmlPullParser.START_TAG){
                String n = XmlUtil.getLocalName(parser);
                // The flag becomes true only when an ok child's text equals "ok" ignoring case:
                // <ok>OK</ok> gives true, while <ok>true</ok> gives false. Without an ok child the
                // flag keeps its current value, which is false for a new object, and a later ok
                // child overrides an earlier one.
                if(n.equalsIgnoreCase("ok")){
                    setOk(parser.nextText().equalsIgnoreCase("ok"));
                }
            }

            event = parser.next();
        }
    }
}
