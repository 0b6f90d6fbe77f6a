/*
 * Collects the String variants of one localized text element and picks one for a requested
 * language. parseXML fills the option list in document order, and getString scans that same order
 * later.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextInfo {
    private final List<StringOption> _options;
    private final String _tag;

    public TextInfo(String tagName){
        _tag = tagName;
        _options = new ArrayList<>();
    }

    /**
     * Returns the first option whose language equals the request, otherwise the last default
     * option seen. For [en default "Hi", es "Hola"], "es" gives "Hola" and "fr" gives "Hi". With
     * no match and no default it returns null.
     */
    public String getString(String language){
        String value = null;
        if(_options != null) {
            for (StringOption option : _options) {
                if (StringUtils.areEqual(option.getLanguage(), language)) {
                    value = option.getValue();
                    break;
                } else if (option.isDefault()) {
                    value = option.getValue();
                }
            }
        }
        return value;
    }

    /**
     * The tag given to the constructor must be the current start tag, so one class serves Name,
     * ShortText and LongText.
     */
    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, _tag);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equalsIgnoreCase("String")) {
                StringOption option = new StringOption();
                option.parseXML(parser);
                _options.add(option);
            }
        }
    }

}
