/*
 * Holds a caption, a caption type and a text, filled from a server XML element and carried between
 * components as a Parcelable. parseXml reads child elements until the closing tag named by end.
 * The parcel constructor reads the three strings in the same order writeToParcel writes them.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PatientFriendlyName implements IParcelable {

    private String caption;
    private String captionType;
    /**
     * Fields the XML never supplies stay null, and Parcel's writeString and readString carry that
     * null through.
     */
    private String text;

    /**
     * Creates an empty PatientFriendlyName
     */
    public PatientFriendlyName() {}

    /**
     * Constructs a PatientFriendlyName from a Parcel
     */
    public PatientFriendlyName(Parcel in) {
        // Read order must match writeToParcel: caption, captionType, then text.
        caption = in.readString();
        captionType = in.readString();
        text = in.readString();
    }

    public String getCaptionType() {
        return captionType;
    }
    public String getText(){
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caption);
        dest.writeString(captionType);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<PatientFriendlyName> CREATOR
            = new Parcelable.Creator<PatientFriendlyName>() {
        public PatientFriendlyName createFromParcel(Parcel in) {
            return new PatientFriendlyName(in);
        }

        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String end) throws IOException,
            XmlPullParserException {
        int event = parser.next();
        // Runs until the end tag named by end; text, comments and end tags in between are passed
        // over.
        while (XmlUtil.isInElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names are cleaned before matching. Unknown children are skipped while the
                // loop keeps reading inside them, so a matching tag nested deeper is also taken.
                String cleanString = StringValidator.cleanString(XmlUtil.getLocalName(parser));
                switch (cleanString) {
                    case "caption":
                        // nextText consumes up to this element's end tag, so the following next()
                        // moves past it.
                        caption = parser.nextText();
                        break;

                    case "captiontype":
                        captionType = parser.nextText();
                        break;

                    case "text":
                        text = parser.nextText();
                        break;
                }
            }

            event = parser.next();
        }
    }
}
