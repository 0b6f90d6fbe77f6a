/*
 * Reads one Feature element from an XML pull parser into a localized name, a target URI and an
 * icon URL. parseXML walks the element's direct children. It hands Name to a TextInfo, reads Uri
 * and IconURL as text, and calls skip on any other child so the loop stays at the right depth. It
 * must be called with the parser on the Feature start tag.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Feature {
    private TextInfo _name;
    private String _uri;
    private String _iconUrl;

    public Feature(){}

    public String getIconUrl(){ return _iconUrl; }

    public TextInfo getName() {
        return _name;
    }

    public String getUri(){
        return _uri;
    }

    /**
     * The parser must be on a Feature start tag in any namespace. Child names match
     * case-insensitively, and a repeated child overwrites the earlier value.
     */
    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Feature");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("Name")) {
                _name = new TextInfo("Name");
                _name.parseXML(parser);
            } else if (name.equalsIgnoreCase("Uri")) {
                _uri = LoginConfigurationFile.getNextText(parser, "Uri");
            } else if (name.equalsIgnoreCase("IconURL")) {
                _iconUrl = LoginConfigurationFile.getNextText(parser, "IconURL");
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Consumes the current element with all its descendants and stops on its matching end tag.
     * Depth starts at 1 because the start tag was already read: for <a><b/></a> the steps are b
     * start (2), b end (1), a end (0).
     */
    static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
