/*
 * Holds an id and a name, filled either from the ID and Name child tags of an XML element or from
 * a Parcel. writeToParcel writes id then name, and the Parcel constructor reads them back in that
 * same order; id has a setter but no getter.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Captures information about a MyChart respondent: the user's ID and name.
 */
public class RespondingMyChartUser implements IParcelable
{
    /**
     * Rebuilds instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<RespondingMyChartUser> CREATOR = new Parcelable.Creator<RespondingMyChartUser>()
    {
        @Override
        public RespondingMyChartUser createFromParcel(Parcel in)
        {
            return new RespondingMyChartUser(in);
        }

        @Override
        public RespondingMyChartUser[] newArray(int size)
        {
            return new RespondingMyChartUser[size];
        }
    };
    private String id;
    private String name;


    public RespondingMyChartUser()
    {
    }

    public RespondingMyChartUser(Parcel in)
    {
        // Runs the empty constructor first, then reads the two strings in the order writeToParcel
        // wrote them.
        this();

        id = in.readString();
        name = in.readString();
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    public String getName()
    {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public void parseXml(XmlPullParser parser, String encName) throws IOException, XmlPullParserException
    {
        // Matches ID and Name case-insensitively for as long as XmlUtil.isInElement returns true
        // for encName. Any other tag is passed over, and a repeated tag overwrites the earlier
        // value.
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, encName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(parser);
                if (name.equalsIgnoreCase("ID"))
                {
                    setId(parser.nextText());
                }
                else if (name.equalsIgnoreCase("Name"))
                {
                    setName(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
