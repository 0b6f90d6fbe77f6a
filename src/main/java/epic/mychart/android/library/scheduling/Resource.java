/*
 * Holds a provider, department and center Category for a scheduling resource, and moves them
 * between XML and Android parcels. The no-argument constructor makes empty categories for parseXml
 * to fill. The Parcel constructor and writeToParcel handle the three values in the same fixed
 * order.
 */
package epic.mychart.android.library.scheduling;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A resource wrapping a providerID, departmentID, and centerID.
 *
 */
public class Resource implements IParcelable
{
    private final Category provider;
    private final Category department;
    private final Category center;

    /**
     * parseXml fills these instances in place and never replaces them, so they must exist before
     * parsing.
     */
    public Resource()
    {
        provider = new Category();
        department = new Category();
        center = new Category();
    }

    /**
     * Reads provider, department and center in the order writeToParcel writes them. Reordering
     * either method would mix up the values.
     */
    public Resource(Parcel source)
    {
        ClassLoader cl = Category.class.getClassLoader();
        this.provider = source.readParcelable(cl);
        this.department = source.readParcelable(cl);
        this.center = source.readParcelable(cl);
    }

    public Category getDepartment(){return department;}
    public Category getProvider(){return provider;}

    /**
     * Appends the resource, in XML format, to the given builder.
     */
    public void appendTo(StringBuilder sb)
    {
        // Output is a Resource element with Provider, Department and Center children, in that
        // order.
        sb.append(XmlUtil.openTag("Resource"));
        provider.appendTo("Provider", "ID", sb, false);
        department.appendTo("Department", "ID", sb, false);
        center.appendTo("Center", "ID", sb, false);
        sb.append(XmlUtil.wrapEndTag("Resource"));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(department, flags);
        dest.writeParcelable(center, flags);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String until) throws IOException, XmlPullParserException
    {
        // Starts from the event after the current one and loops until isInElement reports the end
        // of the until element. Each recognised child hands the parser to its Category, which
        // stops at that child's own tag. Unrecognised tags are skipped. A repeated tag parses
        // again into the same Category.
        int event = xpp.next();
        while (XmlUtil.isInElement(xpp, event, until))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(xpp);
                if (name.equals("Provider"))
                {
                    provider.parseXml(xpp, "Provider");
                }
                else if (name.equals("Department"))
                {
                    department.parseXml(xpp, "Department");
                }
                else if (name.equals("Center"))
                {
                    center.parseXml(xpp, "Center");
                }
            }
            event = xpp.next();
        }
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>()
    {
        @Override
        public Resource createFromParcel(Parcel source)
        {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size)
        {
            return new Resource[size];
        }
    };




}
