/*
 * Extends the core name/value Parameter with parceling, XML parsing and URI encoding. parseXml
 * fills the inherited name and value from Name and Value child elements, and toQueryString joins
 * toEncodedPair results, which GetLoginTokenResponse uses for its SSO post data.
 */
package epic.mychart.android.library.webapp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parameter extends com.brivitra.patientengagement.core.mychartweb.Parameter implements IParcelable {

    public Parameter() {
        // With empty strings as defaults, a parsed Parameter that lacks a Name or Value element
        // keeps "" for that part.
        super("", "");
    }

    public Parameter(String name, String value)
    {
        super(name, value);
    }

    public Parameter(Parcel in)
    {
        super(in);
    }

    @Override
    public String getName()
    {
        return _name;
    }

    private String getEncodedName()
    {
        return Uri.encode(getName());
    }

    @Override
    public String getValue()
    {
        return _value;
    }

    public String getEncodedValue()
    {
        return Uri.encode(getValue());
    }

    public void setValue(String value)
    {
        _value = value;
    }

    public String toEncodedPair()
    {
        // Each part is encoded on its own, so for name "q" and value "a&b" the pair is "q=a%26b"
        // and the '&' cannot split it.
        return getEncodedName() + "=" + getEncodedValue();
    }

    public static String toQueryString(List<Parameter> params)
    {
        List<String> pairs;
        // A null or empty list gives "", and two pairs give, for example, "x=1&y=2".
        if (params != null && params.size() > 0)
        {
            pairs = new ArrayList<>(params.size());
            for (Parameter param : params)
            {
                pairs.add(param.toEncodedPair());
            }
            return TextUtils.join("&", pairs);
        }
        else
            return "";
    }

    @Override
    public String toString() {
        // Unlike toEncodedPair, the parts are not encoded here, so the result is not fit for a
        // URL.
        return this.getName() + "=" + this.getValue();
    }

    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>()
    {

        @Override
        public Parameter createFromParcel(Parcel in)
        {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size)
        {
            return new Parameter[size];
        }

    };

    //<editor-fold desc="XML Parsing">

    private void setName(String name)
    {
        this._name = name;
    }

    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException
    {
        int next = parser.next();
        while (XmlUtil.isInElement(parser, next, namespace))
        {
            if (next == XmlPullParser.START_TAG)
            {
                // Name and Value tags match in any letter case.
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US))
                {
                    case "name":
                    {
                        setName(parser.nextText());
                        break;
                    }
                    case "value":
                    {
                        setValue(parser.nextText());
                        break;
                    }
                }
            }
            next = parser.next();
        }
    }
    //</editor-fold>
}
