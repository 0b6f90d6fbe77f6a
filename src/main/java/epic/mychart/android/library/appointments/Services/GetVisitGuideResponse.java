/*
 * Carries a visit-guide download result: a file status code, the file bytes, and a blob resource
 * ticket, all parsed from XML. The parcel form holds only the bytes and the status, written as a
 * length-prefixed byte array followed by the status code.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response data for a visit guide request
 */
public class GetVisitGuideResponse implements IParcelable {
    private String blobResourceTicket;
    private byte[] data;
    private FileStatus fileStatus;

    public GetVisitGuideResponse() {

    }

    public static final Parcelable.Creator<GetVisitGuideResponse> CREATOR = new Parcelable.Creator<GetVisitGuideResponse>() {
        public GetVisitGuideResponse createFromParcel(Parcel in) {
            return new GetVisitGuideResponse(in);
        }

        public GetVisitGuideResponse[] newArray(int size) {
            return new GetVisitGuideResponse[size];
        }
    };

    /**
     * Reads the length, allocates an array of that size, fills it, then reads the status code.
     * blobResourceTicket is not in the parcel, so it comes back null.
     */
    public GetVisitGuideResponse(Parcel in) {
        data = new byte[in.readInt()];
        in.readByteArray(data);
        fileStatus = FileStatus.toFileStatus(in.readInt());
    }

    public String getBlobResourceTicket() {
        return blobResourceTicket;
    }

    public byte[] getData() {
        return data;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The length prefix lets the reader size its array first. data and fileStatus must be
        // non-null here.
        dest.writeInt(data.length);
        dest.writeByteArray(data);
        dest.writeInt(fileStatus.getIntValue());
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String tag;
        int event = xpp.next();
        while(XmlUtil.isInElement(xpp, event, endTag)) {
            if(event == XmlPullParser.START_TAG) {
                tag = XmlUtil.getLocalName(xpp);
                if(tag.equalsIgnoreCase("filestatus")) {
                    // Integer.valueOf throws NumberFormatException out of parseXml for non-numeric
                    // text. A numeric code with no constant maps to FAILED.
                    fileStatus = FileStatus.toFileStatus(Integer.valueOf(xpp.nextText()));
                } else if(tag.equalsIgnoreCase("data")) {
                    // The element text is turned into bytes by StreamUtils.toByteArray.
                    data = StreamUtils.toByteArray(xpp.nextText());
                } else if(tag.equalsIgnoreCase("blobresourceticket")) {
                    blobResourceTicket = xpp.nextText();
                }
            }
            event = xpp.next();
        }
    }

    public enum FileStatus {
        FAILED(0),
        SUCCESS(1),
        INPROGRESS(2),
        INVALID(3);

        private int _value;

        FileStatus(int value) {
            _value = value;
        }

        int getIntValue() {
            return _value;
        }

        /**
         * Maps a code to its constant by linear search. For example, 2 gives INPROGRESS, and 9
         * gives FAILED because nothing matches.
         */
        public static FileStatus toFileStatus(int status){
            for(FileStatus val : FileStatus.values()){
                if(status == val.getIntValue()){
                    return val;
                }
            }

            return FAILED;
        }
    }
}
