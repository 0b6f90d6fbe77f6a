/*
 * Holds one specimen of a test result: its id, type, source and collection time. parseXml fills it
 * from XML, and the Parcel constructor and writeToParcel move it between Android components. The
 * formatter reads only the date, source and type through the getters. The three strings start out
 * empty and the date starts as null, so an element with no matching child tags leaves them that
 * way.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestSpecimen implements IParcelable
{
    // region Fields
    /**
     * The id of the specimen.
     */
    private String specimenId = "";

    /**
     * The type of the specimen.
     */
    private String specimenType = "";

    /**
     * The source of the specimen.
     */
    private String source = "";

    /**
     * The collection date of the specimen.
     */
    private Date collectionDate;

    // endregion

    /**
     * Empty constructor.
     */
    public TestSpecimen() {}

    // region IParcelable
    public TestSpecimen(Parcel in)
    {
        // Read order matches writeToParcel: id, type, source, then the date as epoch milliseconds.
        specimenId = in.readString();
        specimenType = in.readString();
        source = in.readString();
        long collectionDateLong = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date; every other value, including 0,
        // becomes a Date.
        if (collectionDateLong != -1)
        {
            collectionDate = new Date(collectionDateLong);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The strings are written as they are, with no empty-string substitute, so the read side
        // gets back exactly what was stored.
        out.writeString(specimenId);
        out.writeString(specimenType);
        out.writeString(source);
        // A null date is written as -1 so that the constructor can tell a missing date from a real
        // one.
        long collectionDateLong = collectionDate == null ? -1 : collectionDate.getTime();
        out.writeLong(collectionDateLong);
    }

    public static final Parcelable.Creator<TestSpecimen> CREATOR = new Parcelable.Creator<TestSpecimen>()
    {
        @Override
        public TestSpecimen createFromParcel(Parcel source)
        {
            return new TestSpecimen(source);
        }

        @Override
        public TestSpecimen[] newArray(int size)
        {
            return new TestSpecimen[size];
        }
    };
    // endregion

    // region IParseXml
    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException
    {
        // Walks the events inside the current element until XmlUtil.isInElement reports its end,
        // reading only from start tags and ignoring every other event type.
        int event = xpp.next();
        while (XmlUtil.isInElement(xpp, event, namespace))
        {
            String tag;
            switch (event)
            {
                case XmlPullParser.START_TAG:
                    tag = XmlUtil.getLocalName(xpp);
                    // Tag names are compared case-insensitively, so "id" and "ID" both match;
                    // child tags that are not listed here are skipped.
                    if (tag.equalsIgnoreCase("ID"))
                    {
                        specimenId = xpp.nextText();
                    }
                    else if (tag.equalsIgnoreCase("Type"))
                    {
                        specimenType = xpp.nextText();
                    }
                    else if (tag.equalsIgnoreCase("Source"))
                    {
                        source = xpp.nextText();
                    }
                    else if (tag.equalsIgnoreCase("CollectionInstantISO"))
                    {
                        // The ISO collection instant text is turned into a Date by
                        // DateUtil.parseDate; when that yields null, formatSpecimen treats the
                        // date as absent.
                        collectionDate = DateUtil.parseDate(xpp.nextText());
                    }
                    break;
            }
            event = xpp.next();
        }
    }
    // endregion

    // region Getters
    public Date getCollectionDate()
    {
        // Null when no collection instant was parsed or parcelled, which makes formatSpecimen
        // leave the date out of the specimen line.
        return collectionDate;
    }

    public String getSource()
    {
        return source;
    }

    public String getSpecimenType()
    {
        return specimenType;
    }
    // endregion
}
