package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Only the file name is parcelled. The document id, blob, ticket and viewed flag are lost when the
 * object crosses a Parcel.
 */
public class AvsPdf implements IParcelable {
    private String documentId;
    private String fileName;
    private byte[] fileBlob;
    private String blobResourceTicket;
    private boolean viewed = false;

    /**
     * Returns the binary data of this file.
     */
    public byte[] getFileBlob() {
        return fileBlob;
    }

    /**
     * The resource ticket tied to the fileBlob.
     */
    public String getBlobResourceTicket() {
        return blobResourceTicket;
    }

    /**
     * Document identifier.
     */
    public String getDocumentId() {
        return documentId;
    }

    /**
     * The name of the pdf.
     */
    public String getFileName() {
        return fileName;
    }

    public boolean isViewed() {
        return viewed;
    }

    /**
     * The viewed state is one-way: nothing in this class resets it.
     */
    public void markViewed() {
        viewed = true;
    }

    public void setFileBlob(byte[] fileBlob) {
        this.fileBlob = fileBlob;
    }

    public void setBlobResourceTicket(String blobResourceTicket) {
        this.blobResourceTicket = blobResourceTicket;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Default to the pdf's file name
        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write side must mirror the AvsPdf(Parcel) constructor, which reads a single string.
        dest.writeString(fileName);
    }

    /**
     * A parcelable creator object that creates AvsPdf objects
     */
    public static final Parcelable.Creator<AvsPdf> CREATOR = new Parcelable.Creator<AvsPdf>() {
        /**
         * Creates an AvsPdf from a given Parcel
         * @param src The parcel to get data from
         * @return An AvsPdf that was unparcelled
         */
        public AvsPdf createFromParcel(Parcel src) {
            return new AvsPdf(src);
        }

        /**
         * Creates an array of AvsPdfs
         * @param size The size of the array to create
         * @return An array of AvsPdfs of the given size
         */
        public AvsPdf[] newArray(int size) {
            return new AvsPdf[size];
        }
    };

    /**
     * Creates a new pdf using the given parcel.
     */
    public AvsPdf(Parcel source) {
        fileName = source.readString();
    }

    /**
     * Creates a new pdf.
     */
    public AvsPdf() {

    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) {
        // Any exception ends parsing silently. Fields already set are kept, and the remaining ones
        // stay null.
        try {
            int event = parser.next();
            while (XmlUtil.isInElement(parser, event, elementName)) {
                if (event == XmlPullParser.START_TAG) {
                    String tagName = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);
                    switch (tagName) {
                        case "filename":
                            setFileName(parser.nextText());
                            break;
                        case "documentid":
                            setDocumentId(parser.nextText());
                            break;
                        case "fileblob":
                            // The blob arrives base64-encoded in the XML and is stored decoded.
                            setFileBlob(TextViewUtil.decodeBase64(parser.nextText()));
                            break;
                        case "blobresourceticket":
                            setBlobResourceTicket(parser.nextText());
                            break;
                    }
                }
                event = parser.next();
            }
        }
        catch (Exception e)
        {
            // Parsing errors are ignored
        }
    }
}
