/*
 * Holds the HealthAdvisory items from a server reply, filled either by parsing XML or by reading a
 * Parcel. parseXml walks the events inside the given element and, at a HealthAdvisories start tag,
 * hands the parser to XmlUtil.parseResultFromParser to read its HealthAdvisory children. The
 * Parcel path writes and reads the list as typed HealthAdvisory objects through
 * HealthAdvisory.CREATOR.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetHealthAdvisoriesResponse implements IParcelable {

    private List advisories;

    /**
     * Returns the field itself, so changes made through it change this response.
     */
    protected List getAdvisories() {
        return advisories;
    }

    // region IParcelable

    public GetHealthAdvisoriesResponse() {
        advisories = new ArrayList();
    }

    public static final Parcelable.Creator<GetHealthAdvisoriesResponse> CREATOR = new Parcelable.Creator<GetHealthAdvisoriesResponse>() {
        @Override
        public GetHealthAdvisoriesResponse createFromParcel(Parcel source) {
            return new GetHealthAdvisoriesResponse(source);
        }

        @Override
        public GetHealthAdvisoriesResponse[] newArray(int size) {
            return new GetHealthAdvisoriesResponse[size];
        }
    };

    public GetHealthAdvisoriesResponse(Parcel in) {
        advisories = new ArrayList();
        // Reads the typed list in the form writeToParcel wrote it, creating each element with
        // HealthAdvisory.CREATOR.
        in.readTypedList(advisories, HealthAdvisory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(advisories);
    }

    //endregion

    //region IXMLParser

    @Override
    public void parseXml(XmlPullParser parser, String element) throws IOException, XmlPullParserException {
        int inner = parser.next();

        while (XmlUtil.isInElement(parser, inner, element)) {
            // The tag name is matched case-insensitively, and each match clears the list first, so
            // if several HealthAdvisories elements appear only the last one's items remain.
            if (inner == XmlPullParser.START_TAG && XmlUtil.getLocalName(parser).equalsIgnoreCase("HealthAdvisories")) {
                advisories.clear();
                advisories.addAll(XmlUtil.parseResultFromParser(parser, "HealthAdvisory",
                        "HealthAdvisories", HealthAdvisory.class).getItems());
            }

            inner = parser.next();
        }
    }

    //endregion
}
