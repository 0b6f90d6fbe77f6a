/*
 * Holds one history questionnaire entry: its ID, name, context and context ID, plus two flags for
 * whether it has been filled in and whether it can be reviewed. parseXml fills the fields from the
 * child elements of the given parent, and the parcel constructor and writeToParcel move the same
 * fields through a Parcel in matching order.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryQuestionnaire implements IParcelable {
    private String id;
    private String name;
    private boolean beenFilled;
    private boolean canBeReviewed;
    private String context;
    private String contextId;

    public HistoryQuestionnaire() {
    }

    /**
     * Field order must mirror writeToParcel: context, context ID, ID, then a two-element boolean
     * array holding beenFilled and canBeReviewed in that order, then name.
     */
    public HistoryQuestionnaire(Parcel in) {
        context = in.readString();
        contextId = in.readString();
        id = in.readString();
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        beenFilled = boolArray[0];
        canBeReviewed = boolArray[1];
        name = in.readString();
    }

    public boolean isBeenFilled() {
        return beenFilled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(context);
        dest.writeString(contextId);
        dest.writeString(id);
        dest.writeBooleanArray(new boolean[]{beenFilled, canBeReviewed});
        dest.writeString(name);
    }

    public static final Parcelable.Creator<HistoryQuestionnaire> CREATOR = new Parcelable.Creator<HistoryQuestionnaire>() {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel in) {
            return new HistoryQuestionnaire(in);
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtil.getLocalName(parser);

                // Tag names are compared case-sensitively here, so ID, Name, ContextID and the
                // others must match exactly; any other child element is skipped.
                if (tag.equals("ID")) {
                    id = parser.nextText();
                } else if (tag.equals("Name")) {
                    name = parser.nextText();
                } else if (tag.equals("BeenFilled")) {
                    // Boolean.valueOf gives true only for the text true in any letter case; any
                    // other text, including an empty string, gives false.
                    beenFilled = Boolean.valueOf(parser.nextText());
                } else if (tag.equals("CanBeReviewed")) {
                    canBeReviewed = Boolean.valueOf(parser.nextText());
                } else if (tag.equals("Context")) {
                    context = parser.nextText();
                } else if (tag.equals("ContextID")) {
                    contextId = parser.nextText();
                }
            }

            eventType = parser.next();
        }
    }
}
