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
 *Response to an update of the paperless status.
 */
public class UpdatePaperlessStatusResponse implements IParcelable {
    /**
     * Class constructor for an object retrieved from a Parcel
     * @param in  Parcel this object is being retrieved from
     */
    public UpdatePaperlessStatusResponse(Parcel in){
        try {
            // A status of null is written as "", which valueOf rejects with
            // IllegalArgumentException. The catch turns it back into null.
            setNewStatus(PaperlessStatus.valueOf(in.readString()));
        } catch(IllegalArgumentException e) {
            setNewStatus(null);
        }
        // The result code is read after the status, matching the write order.
        setResultCode(in.readInt());
    }

    /**
     * Creates, populates, and returns this object from a given Parcel
     */
    public static final Parcelable.Creator<UpdatePaperlessStatusResponse> CREATOR = new Parcelable.Creator<UpdatePaperlessStatusResponse>()
    {
        /**
         * Instantiates a new object of this type from a given Parcel
         *
         * @param in  Parcel this object is being created from
         */
        public UpdatePaperlessStatusResponse createFromParcel(Parcel in){  return new UpdatePaperlessStatusResponse(in); }

        /**
         * Creates and returns an array of new objects of this type
         *
         * @param size  The size of the array being created
         */
        public UpdatePaperlessStatusResponse[] newArray(int size) {
            return new UpdatePaperlessStatusResponse[size];
        }
    };


    // region Private Members

    /**
     * The new paperless status.
     */
    private PaperlessStatus newStatus;

    /**
     * The result code of the update.
     */
    private int resultCode;


    //endregion

    // region Public Getters/Setter

    /**
     * Get the new paperless status.
     *
     * @return The new paperless status.
     */
    public PaperlessStatus getNewStatus() {
        return newStatus;
    }

    public int getResultCode(){
        return resultCode;
    }

    public void setNewStatus(PaperlessStatus status){
        newStatus = status;
    }

    public void setResultCode(int resultCode){
        this.resultCode = resultCode;
    }


    //endregion

    // region Constructor

    /**
     * Class constructor for a new UpdatePaperlessStatusResponse
     */
    public UpdatePaperlessStatusResponse() {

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
     * - the constructor UpdatePaperlessStatusResponse(Parcel p)
     *
     * @param dest  Parcel to put data into
     * @param flags  flags to determine how the object gets written to the Parcel
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The empty string marks a null status so it survives the parcel round trip.
        dest.writeString(newStatus == null ? "" : newStatus.name());
        dest.writeInt(resultCode);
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

        // Parsing uses getEnum, while the parcel path uses valueOf on the enum name. The two
        // formats are separate.
        for (eventType = parser.next(); XmlUtil.isInElement(parser,eventType,rootElement); eventType = parser.next()){
            switch(eventType){
                case XmlPullParser.START_TAG:
                    String elementName = XmlUtil.getLocalName(parser);
                    if(elementName.toLowerCase(Locale.US).equals("newstatus")){
                        setNewStatus(PaperlessStatus.getEnum(parser.nextText()));
                    }
                    else if(elementName.toLowerCase(Locale.US).equals("resultcode")){
                        try {
                            // A result code that is not an integer keeps the earlier value, which
                            // is 0 on a new object.
                            setResultCode(Integer.parseInt(parser.nextText()));
                        }
                        catch (NumberFormatException e) {
                            //An invalid result code is ignored
                        }
                    }
                default:
            }
        }
    }

    //endregion
}
