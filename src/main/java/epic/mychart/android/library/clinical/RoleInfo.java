/*
 * Groups a relationship, a PcpType and a specialty, filled from XML by parseXml, from JSON through
 * the Gson SerializedName keys, or from a Parcel. parseXml hands each matching child element to a
 * new Category or PcpType parser and assigns the result once that parser returns. The Parcel
 * constructor reads the three parcelables in the same order writeToParcel writes them.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a "RoleInfo".
 */
public class RoleInfo implements IParcelable
{
    /**
     * Gson maps the JSON keys Relationship, PCPType and Specialty onto these three fields.
     */
    @SerializedName("Relationship")
    private Category mRelationship;
    @SerializedName("PCPType")
    private PcpType mPcpType;
    @SerializedName("Specialty")
    private Category mSpecialty;

    /**
     * Leaves mPcpType null; only parseXml or the Parcel constructor sets it.
     */
    public RoleInfo(Category relationship, Category specialty)
    {
        mRelationship = relationship;
        mSpecialty = specialty;
    }

    public PcpType getPcpType()
    {
        return mPcpType;
    }

    public Category getRelationship()
    {
        return mRelationship;
    }

    public Category getSpecialty()
    {
        return mSpecialty;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public RoleInfo()
    {
        // Default constructor
    }

    /**
     * Reads relationship, PCP type and specialty in the order writeToParcel writes them, passing
     * Category's class loader for all three.
     */
    public RoleInfo(Parcel in)
    {
        mRelationship = in.readParcelable(Category.class.getClassLoader());
        mPcpType = in.readParcelable(Category.class.getClassLoader());
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mRelationship, flags);
        dest.writeParcelable(mPcpType, flags);
        dest.writeParcelable(mSpecialty, flags);
    }

    public static final Parcelable.Creator<RoleInfo> CREATOR
            = new Parcelable.Creator<RoleInfo>()
    {
        @Override
        public RoleInfo createFromParcel(Parcel in)
        {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size)
        {
            return new RoleInfo[size];
        }
    };

    /**
     * Loops while DictionaryCache.isInElement reports the parser is still inside parentElement. On
     * a start tag it compares the cleaned local name and gives the parser to a child parser along
     * with that element's name. The child consumes events up to its own end tag before this loop
     * calls next. Other children are skipped, and a field whose element is absent keeps its
     * current value, which may be null.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String parentElement)
            throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (DictionaryCache.isInElement(xpp, eventType, parentElement))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    String localName = StringValidator.cleanString(DictionaryCache.getLocalName(xpp));
                    if (localName.equals("relationship"))
                    {
                        Category relationship = new Category();
                        relationship.parseXml(xpp, "Relationship");
                        mRelationship = relationship;
                    }
                    else if (localName.equals("pcptype"))
                    {
                        PcpType pcpType = new PcpType();
                        pcpType.parseXml(xpp, "PCPType");
                        mPcpType = pcpType;
                    }
                    else if (localName.equals("specialty"))
                    {
                        Category specialty = new Category();
                        specialty.parseXml(xpp, "Specialty");
                        mSpecialty = specialty;
                    }
            }

            eventType = xpp.next();
        }
    }
}
