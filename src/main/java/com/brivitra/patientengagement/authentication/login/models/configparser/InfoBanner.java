/*
 * Reads one InfoBanner element into short and long localized texts, an optional Feature link and a
 * warning flag. parseXML gives ShortText and LongText to TextInfo parsers, Feature to
 * Feature.parseXML, and reads IsWarningBanner as text. Each child parser returns on its own end
 * tag, so the next END_TAG the loop meets closes the banner.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InfoBanner {
    private TextInfo _shortText;
    private TextInfo _longText;
    private Feature _feature;
    private boolean _isWarningBanner;

    public Feature getFeature() {return _feature;}

    public TextInfo getLongText() {
        return _longText;
    }

    public TextInfo getShortText() {
        return _shortText;
    }

    public boolean isWarningBanner() {
        return _isWarningBanner;
    }

    /**
     * Children that never appear stay null and the warning flag stays false. Boolean.parseBoolean
     * yields true only for "true" in any letter case, so "yes" or "1" read as false.
     */
    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InfoBanner");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("ShortText")) {
                _shortText = new TextInfo("ShortText");
                _shortText.parseXML(parser);
            } else if (name.equalsIgnoreCase("LongText")) {
                _longText = new TextInfo("LongText");
                _longText.parseXML(parser);
            } else if (name.equalsIgnoreCase("Feature")) {
                _feature = new Feature();
                _feature.parseXML(parser);
            } else if (name.equalsIgnoreCase("IsWarningBanner")) {
                _isWarningBanner = Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "IsWarningBanner"));
            }
        }

    }
}
