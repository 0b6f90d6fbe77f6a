/*
 * Holds a transcription document's id and text, filled from XML by parseXml and carried through
 * Parcels with the id written before the text. Carriage returns are stripped from the text while
 * it is parsed, but text passed straight to setText is stored unchanged.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestTranscription implements IParcelable
{
    // region Fields
    private String documentId;
    private String text;
    // endregion

    // region Constructors
    public TestTranscription() {}

    public TestTranscription(Parcel in)
    {
        // Read order must match writeToParcel, which writes the document id first and then the
        // text.
        documentId = in.readString();
        text = in.readString();
    }
    // endregion

    // region Getters
    public String getText()
    {
        // Null until a Text tag is parsed, setText is called, or the object is read from a Parcel.
        return text;
    }
    // endregion

    // region Setters
    public void setDocumentId(String docId)
    {
        this.documentId = docId;
    }

    public void setText(String text)
    {
        this.text = text;
    }
    // endregion

    // region Parcelable Implementation
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(documentId);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<TestTranscription> CREATOR = new Parcelable.Creator<TestTranscription>()
    {
        public TestTranscription createFromParcel(Parcel in)
        {
            return new TestTranscription(in);
        }

        public TestTranscription[] newArray(int size)
        {
            return new TestTranscription[size];
        }
    };
    // endregion

    // region IParseXml Implementation
    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException
    {
        // Walks the events inside the current element until XmlUtil.isInElement reports its end;
        // only start tags are examined.
        int event = xpp.next();
        while (XmlUtil.isInElement(xpp, event, namespace))
        {
            String tag;
            switch (event)
            {
                case XmlPullParser.START_TAG:
                    tag = XmlUtil.getLocalName(xpp);
                    // Tag names are compared case-insensitively, and tags other than DocumentID
                    // and Text are ignored.
                    if (tag.equalsIgnoreCase("DocumentID"))
                    {
                        setDocumentId(xpp.nextText());
                    }
                    else if (tag.equalsIgnoreCase("Text"))
                    {
                        // TextUtils2.removeCarriageReturns is applied only on this path, so text
                        // that arrives through XML is stored without carriage returns.
                        setText(TextUtils2.removeCarriageReturns(xpp.nextText()));
                    }
                    break;
            }
            event = xpp.next();
        }
    }
    // endregion
}
