/*
 * Holds the text of one part of a SOAP fault, carried through a Parcel as a single string.
 * parseXml takes that text from a Value or Text child of the given element, or from the name of a
 * child whose name contains "fault".
 */
package epic.mychart.android.library.soapobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object representation of a node in a SOAP response.
 *
 */
public class SoapNode implements IParcelable {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public SoapNode() {
    }

    public SoapNode(Parcel data) {
        this.text = data.readString();
    }

    @Override
    public int describeContents() {return 0;}

    public static final Creator<SoapNode> CREATOR = new Creator<SoapNode>() {
        @Override
        public SoapNode createFromParcel(Parcel in) {
            return new SoapNode(in);
        }

        @Override
        public SoapNode[] newArray(int size) {
            return new SoapNode[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException{
        int event = parser.next();
        while(XmlUtil.isInElement(parser, event, startTag)){
            if(event == XmlPullParser.START_TAG){
                String n = XmlUtil.getLocalName(parser);

                // When several children match, the last one wins, and text stays null if none
                // match. Locale.US keeps lowercasing independent of the device locale. For
                // example, a child named ServerFault sets text to "ServerFault", not to its
                // content.
                if(n.equalsIgnoreCase("Value") || n.equalsIgnoreCase("Text")){
                    this.setText(parser.nextText());
                }else if (n.toLowerCase(Locale.US).contains("fault")){
                    this.setText(n);
                }
            }

            event = parser.next();
        }
    }
}
