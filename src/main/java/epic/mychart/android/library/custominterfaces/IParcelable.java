package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An object of the library that can be written to and restored from a Parcel, and read from the
 * XML of a web-service response.
 *
 * The reading method goes by several names in the library: parseXml (the name XmlUtil's list
 * parsing calls), parse, parseFromXml and readFromXml. An implementer defines one of them; each of
 * the others hands on to the next, so a call by any name reaches the one defined. An implementer
 * must define one.
 */
public interface IParcelable extends Parcelable, XmlItemParser {

    @Override
    default void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parse(parser, elementName);
    }

    default void parse(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parseFromXml(parser, elementName);
    }

    default void parseFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        readFromXml(parser, elementName);
    }

    default void readFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parseXml(parser, elementName);
    }
}
