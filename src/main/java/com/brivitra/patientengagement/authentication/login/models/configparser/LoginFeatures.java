/*
 * Parses the Feature children of one named parent element from an XML pull parser and keeps them
 * in document order. The caller puts the parser on the parent's start tag, calls parseXML, then
 * reads getFeatures; repeated calls append to the same list.
 */
package com.brivitra.patientengagement.authentication.login.models.configparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A list of Feature elements under one tag, so one class serves Features and LoginMethods.
 */
public class LoginFeatures {
    private final List<Feature> _features;
    private final String _tag;

    public LoginFeatures(String tagName) {
        _tag = tagName;
        _features = new ArrayList<>();
    }

    public List<Feature> getFeatures() {
        return _features;
    }

    /**
     * Reads the Feature children of the element named by the tag, keeping document order.
     */
    public void parseXML(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Throws unless the parser is on a start tag named exactly _tag; the null namespace means
        // the namespace is not checked.
        parser.require(XmlPullParser.START_TAG, null, _tag);

        // Each child must be read through its own end tag, by Feature.parseXML or Feature.skip, so
        // the next END_TAG seen here is the parent's and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equalsIgnoreCase("Feature")) {
                Feature feature = new Feature();
                feature.parseXML(parser);
                _features.add(feature);
            } else {
                Feature.skip(parser);
            }
        }
    }
}
