/*
 * Holds one localized string variant read from a String element: a language code, its text and
 * whether it is the fallback. TextInfo creates one per String child and later chooses among them
 * by language.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringOption {
    private String _language;
    private String _value;
    private boolean _default;

    public StringOption(){}

    public String getLanguage(){
        return _language;
    }

    public String getValue() {
        return _value;
    }

    public boolean isDefault(){
        return _default;
    }

    /**
     * Expects the parser on a String start tag, and matches Language, Value and Default children
     * case-insensitively. A Default text other than "true", ignoring case, leaves the option
     * non-default.
     */
    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "String");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equalsIgnoreCase("Language")) {
                _language = LoginConfigurationFile.getNextText(parser, "Language");
            } else if (name.equalsIgnoreCase("Value")) {
                _value = LoginConfigurationFile.getNextText(parser, "Value");
            } else if (name.equalsIgnoreCase("Default")) {
                _default = Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "Default"));
            }
        }
    }
}
