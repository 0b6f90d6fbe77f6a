package epic.mychart.android.library.custominterfaces;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An interface that describes an object that can fill itself in from an xml source.
 */
public interface XmlItemParser
{
	/**
	 * Fills the parent item with the information in the given xml source.
	 * @param parser  The parser to use to parse the source; assumed to be loaded with the source and pointing to the start of the item.
	 * @param sItemName  The name of the item that will be parsed.
	 */
	void parseXml(XmlPullParser parser, String sItemName)
		throws IOException, XmlPullParserException;
}
