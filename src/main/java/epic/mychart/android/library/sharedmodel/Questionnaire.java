/*
 * Holds one questionnaire's ID, name, context, context ID and two flags. They are filled either by
 * parseXml from the children of an XML element or by the Parcel constructor from data that
 * writeToParcel produced. Both paths set the same fields, and the Parcel constructor must read
 * values in exactly the order writeToParcel writes them. Only beenFilled has a getter.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Questionnaire configured to be displayed in MyChart
 */
public class Questionnaire implements IParcelable {

    /**
     * All strings stay null and both flags stay false until parseXml or the Parcel constructor
     * sets them.
     */
    private String questionnaireId;
    private String name;
    private String contextId;
    private String context;
    private boolean beenFilled;
    private boolean canBeReviewed;

    public Questionnaire(){}

    /**
     * Reads context before contextId and then a two-element boolean array, matching writeToParcel;
     * swapping either order would put values into the wrong fields.
     */
    public Questionnaire(Parcel data){
        boolean[] bools;

        questionnaireId = data.readString();
        name = data.readString();
        context = data.readString();
        contextId = data.readString();

        bools = new boolean[2];
        data.readBooleanArray(bools);

        beenFilled = bools[0];
        canBeReviewed = bools[1];
    }

    public boolean getBeenFilled(){
        return beenFilled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionnaireId);
        dest.writeString(name);
        dest.writeString(context);
        dest.writeString(contextId);
        dest.writeBooleanArray(new boolean[]{beenFilled, canBeReviewed});
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        int event = parser.next();
        while(XmlUtil.isInElement(parser, event, startTag)){
            if(event == XmlPullParser.START_TAG){
                // This local shadows the name field, so the field is assigned through this.name
                // below. Tag matching ignores case, and unknown tags are skipped.
                String name = XmlUtil.getLocalName(parser);

                if(name.equalsIgnoreCase("ID")){
                    this.questionnaireId = parser.nextText();
                } else if(name.equalsIgnoreCase("Name")){
                    this.name = parser.nextText();
                } else if(name.equalsIgnoreCase("BeenFilled")){
                    // Boolean.valueOf yields true only for "true" in any case, so "TRUE" gives
                    // true while "yes" or "1" gives false; canBeReviewed follows the same rule.
                    this.beenFilled = Boolean.valueOf(parser.nextText());
                } else if(name.equalsIgnoreCase("CanBeReviewed")){
                    this.canBeReviewed = Boolean.valueOf(parser.nextText());
                } else if(name.equalsIgnoreCase("Context")){
                    this.context = parser.nextText();
                } else if(name.equalsIgnoreCase("ContextID")){
                    this.contextId = parser.nextText();
                }
            }
            event = parser.next();
        }
    }
}
