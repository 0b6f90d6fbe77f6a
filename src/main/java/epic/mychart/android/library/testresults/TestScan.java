/*
 * Holds one scanned file attached to a test result: identifiers, file name and type, scan time and
 * the raw bytes. parseXml fills the fields from the child tags of the current XML element, and
 * writeToParcel and the Parcel constructor carry the object between Android components. A Parcel
 * is read by position, so the write order and the read order must stay identical.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class containing the scan information of a test result
 */
public final class TestScan implements IParcelable
{
    // region Private Members
    private String dcsId;
    private String encryptedDcsId;
    private String fileName;
    private String fileType;
    /**
     * Bytes produced by TextViewUtil.toByteArray from the text of the data tag; null until that
     * tag is parsed.
     */
    private byte[] data;
    /**
     * Null until a scandatetime tag is parsed; writeToParcel encodes null as -1.
     */
    private Date scanDateTime;
    // endregion

    // region Getters and Setters
    public String getDcsId() { return dcsId; }
    public String getEncryptedDcsId() { return encryptedDcsId; }
    public String getFileName() { return fileName; }
    public String getFileType() { return fileType; }
    public Date getScanDateTime() { return scanDateTime; }
    public byte[] getData() { return data; }
    // endregion

    // region IParcelable Implementation
    public TestScan() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Null strings come back as
     * empty strings, and null data comes back as an empty array, because the writer substitutes
     * those values.
     */
    public TestScan(Parcel in)
    {
        // set the primitive fields of this object
        dcsId = in.readString();
        encryptedDcsId = in.readString();
        fileName = in.readString();
        fileType = in.readString();

        // parcel scan date time
        long scanDateLong = in.readLong();
        // -1 is the writer's marker for a missing date. Any value of zero or less is treated as no
        // date and leaves scanDateTime null.
        if (scanDateLong > 0)
        {
            scanDateTime = new Date(scanDateLong);
        }

        // parcel scan data
        data = in.createByteArray();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // dcsId
        out.writeString(dcsId == null ? "" : dcsId);

        //encryptedDcsId
        out.writeString(encryptedDcsId == null ? "" : encryptedDcsId);

        //fileName
        out.writeString(fileName == null ? "" : fileName);

        //fileType
        out.writeString(fileType == null ? "" : fileType);

        //scanDateTime
        long scanDateLong = scanDateTime == null ? -1L : scanDateTime.getTime();
        // A null scan time is written as -1, which the constructor's positive check turns back
        // into null.
        out.writeLong(scanDateLong);

        //data
        byte[] data = this.data == null ? new byte[0] : this.data;
        // Null data is written as an empty array, so the reading side gets a zero-length array
        // rather than null.
        out.writeByteArray(data);



    }

    public static final Parcelable.Creator<TestScan> CREATOR = new Parcelable.Creator<TestScan>()
    {
        @Override
        public TestScan createFromParcel(Parcel source)
        {
            return new TestScan(source);
        }

        @Override
        public TestScan[] newArray(int size)
        {
            return new TestScan[size];
        }
    };
    // endregion

    // region IParseXml Implementation
    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException
    {
        // Starts at the first event after the opening tag and stops when XmlUtil.isInElement
        // reports that the enclosing element has ended. Tags that the switch does not match, and
        // events other than start tags, are skipped.
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, namespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // The cleaned local name is matched against lowercase tag names below; a name that
                // matches none of them leaves every field unchanged.
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(xpp));

                switch(tag)
                {
                    case "dcsid":
                        // nextText consumes the text and the matching end tag, so the xpp.next at
                        // the bottom of the loop moves on to the following sibling.
                        dcsId = xpp.nextText();
                        break;
                    case "encrypteddcsid":
                        encryptedDcsId = xpp.nextText();
                        break;
                    case "filename":
                        fileName = xpp.nextText();
                        break;
                    case "scandatetime":
                        scanDateTime = DateUtil.parseDate(xpp.nextText());
                        break;
                    case "filetype":
                        fileType = xpp.nextText();
                        break;
                    case "data":
                        data = TextViewUtil.toByteArray(xpp.nextText());
                        break;
                } // end switch
            }
            eventType = xpp.next();
        }
    }
    // endregion
}
