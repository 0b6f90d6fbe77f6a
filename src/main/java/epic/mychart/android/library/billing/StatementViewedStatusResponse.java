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
 *Markup for stating whether or not a statement has been viewed.
 */
public class StatementViewedStatusResponse implements IParcelable {
    /**
     * Class constructor for an object retrieved from a Parcel
     * @param in  Parcel this object is being retrieved from
     */
    public StatementViewedStatusResponse(Parcel in){
        setStatus(in.readInt());
    }

    /**
     * Creates, populates, and returns this object from a given Parcel
     */
    public static final Parcelable.Creator<StatementViewedStatusResponse> CREATOR = new Parcelable.Creator<StatementViewedStatusResponse>()
    {
        /**
         * Instantiates a new object of this type from a given Parcel
         *
         * @param in  Parcel this object is being created from
         */
        public StatementViewedStatusResponse createFromParcel(Parcel in){  return new StatementViewedStatusResponse(in); }

        /**
         * Creates and returns an array of new objects of this type
         *
         * @param size  The size of the array being created
         */
        public StatementViewedStatusResponse[] newArray(int size) {
            return new StatementViewedStatusResponse[size];
        }
    };

    // region Private Members

    /**
     * The status of the statement viewed update.
     */
    private int status;

    //endregion

    // region Public Getters/Setter

    /**
     * Get the the status of the statement viewed update.
     *
     * @return The status of the statement viewed update.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Set the status of the statement viewed update.
     *
     * @param status The status of the statement viewed update.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    //endregion

    // region Constructor

    /**
     * Class constructor for a new StatementViewedStatusResponse
     */
    public StatementViewedStatusResponse() {

    }

    //endregion

    //region Parcelable Requirements

    /**
     * Describes the contents of the object
     *
     * @return Bit mask indicating the set of special object types marshaled by the Parcelable
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Puts this object's data into the Parcel that will be used to create a duplicate in
     * - the constructor StatementViewedStatusResponse(Parcel p)
     *
     * @param dest  Parcel to put data into
     * @param flags  flags to determine how the object gets written to the Parcel
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getStatus());
    }

    // endregion

    //region Parsing

    /**
     * Parses the object from a current xml document describing it
     *
     * @param parser  the parser that is currently parsing the document
     * @param rootElement  the root element of the document
     */
    @Override
    public void parseXml(XmlPullParser parser, String rootElement) throws IOException, XmlPullParserException {
        int eventType;

        // Reads events until the parser leaves rootElement. Only a "status" start tag, in any
        // letter case, sets a value.
        for (eventType = parser.next(); XmlUtil.isInElement(parser,eventType,rootElement); eventType = parser.next()){
            switch(eventType){
                case XmlPullParser.START_TAG:
                    if(XmlUtil.getLocalName(parser).toLowerCase(Locale.US).equals("status")){
                        try {
                            // A status that is not an integer keeps the earlier value, which is 0
                            // on a new object.
                            setStatus(Integer.parseInt(parser.nextText()));
                        }
                        catch (NumberFormatException e) {
                            //An invalid status is ignored
                        }
                    }
                default:
            }
        }
    }

    //endregion
}
