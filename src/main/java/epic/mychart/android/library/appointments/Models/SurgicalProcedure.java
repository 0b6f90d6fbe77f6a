package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a procedure scheduled for a surgical case.
 */

public class SurgicalProcedure implements IParcelable
{

    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>()
    {
        @Override
        public SurgicalProcedure createFromParcel(Parcel source)
        {
            return new SurgicalProcedure(source);
        }

        @Override
        public SurgicalProcedure[] newArray(int size)
        {
            return new SurgicalProcedure[size];
        }
    };

    /**
     * The providers and the name travel through a Parcel.
     */
    private List<Provider> providers;
    private String name;

    public SurgicalProcedure()
    {
        providers = new ArrayList<>();
        name = "";
    }

    /**
     * Create a SurgicalProcedure from a Parcel.
     *
     * @param source The Parcel representing the SurgicalProcedure
     */
    public SurgicalProcedure(Parcel source)
    {
        // The Parcel carries the providers list followed by the name.
        providers = new ArrayList<>();
        name = "";
        source.readTypedList(providers, Provider.CREATOR);
        name = source.readString();
    }

    /**
     * Returns the first practitioner for this procedure or null if the practitioner does not exist.
     *
     * @return The first practitioner of this procedure or null if the practitioner does not exist
     */
    public Provider getProvider()
    {
        // With several providers only the first is returned; an empty list gives null.
        return (providers.size() > 0) ? providers.get(0) : null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the name of this procedure.
     *
     * @return the name of this procedure.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Writes the SurgicalProcedure to a Parcel
     *
     * @param dest  The Parcel to write the procedure to
     * @param flags Check Parcelable flags for more information about this field
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(providers);
        dest.writeString(name);
    }

    @Override
    public void parseXml(XmlPullParser parser, String encName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, encName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tag names are lowercased with a fixed locale so that matching does not depend on
                // the device language.
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US))
                {
                    case "name":
                        this.name = parser.nextText();
                        break;
                    case "providers":
                        // Replaces the provider list with the parsed result; with no Providers
                        // element it stays empty.
                        providers = XmlUtil.parseResultFromParser(parser, "Provider", "Providers", Provider.class).getResultList();
                        break;
                }
            }
            eventType = parser.next();
        }
    }
}
