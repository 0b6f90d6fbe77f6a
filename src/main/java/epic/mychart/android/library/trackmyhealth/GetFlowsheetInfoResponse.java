/*
 * Holds the reply to a single-flowsheet request: a success flag and one Flowsheet. It is filled
 * either by parseXml from the server XML or by the Parcel constructor. That constructor reads in
 * the same order writeToParcel writes: a one-element boolean array, then the flowsheet.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A DataContract for responses returned getting {@link Flowsheet} information
 *
 */
public class GetFlowsheetInfoResponse implements IParcelable
{
    public GetFlowsheetInfoResponse() {
        // The flowsheet exists before parsing because parseXml fills it in place rather than
        // creating one.
        flowsheet = new Flowsheet();
    }

    public GetFlowsheetInfoResponse(Parcel in) {
        // The array must be the same length as the one written (one), or Parcel.readBooleanArray
        // fails.
        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        success = temp[0];
        flowsheet = in.readParcelable(Flowsheet.class.getClassLoader());
    }

    private void setSuccess(boolean source) {
        success = source;
    }

    /*package*/ Flowsheet getFlowsheet() {
        return flowsheet;
    }
    private Flowsheet flowsheet;

    /*package*/ boolean getSuccess() {
        return success;
    }
    private boolean success;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{success});
        dest.writeParcelable(flowsheet, flags);
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException
    {
        int event;
        // Reads events until XmlUtil reports the parser has left the element named by tag. Unknown
        // start tags are ignored, but their children are still visited.
        do {
            event = parser.next();
            if(event == XmlPullParser.START_TAG) {
                switch (TextUtils2.cleanString(XmlUtil.getLocalName(parser))) {
                    case "status":
                        // The match ignores case: "success" or "SUCCESS" gives true, and any other
                        // text gives false.
                        setSuccess("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    case "flowsheet":
                        // Hands the parser to the Flowsheet, which reads up to its own "Flowsheet"
                        // end tag.
                        flowsheet.parseXml(parser, "Flowsheet");
                        break;
                    default:
                        break;
                }
            }
        }while (XmlUtil.isInElement(parser, event, tag));
    }

    public static final Parcelable.Creator<GetFlowsheetInfoResponse> CREATOR = new Parcelable.Creator<GetFlowsheetInfoResponse>() {
        public GetFlowsheetInfoResponse createFromParcel(Parcel in) {
            return new GetFlowsheetInfoResponse(in);
        }

        public GetFlowsheetInfoResponse[] newArray(int size) {
            return new GetFlowsheetInfoResponse[size];
        }
    };
}
