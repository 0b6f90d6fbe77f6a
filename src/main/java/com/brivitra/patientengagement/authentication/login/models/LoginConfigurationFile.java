package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.configparser.InfoBanner;
import com.brivitra.patientengagement.authentication.login.models.configparser.LoginFeatures;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Page configuration for login information response where app information is returned.
 */
public class LoginConfigurationFile {

    /**
     * Gets the value of the next text for XML parsing from the xmlPullParser.
     * @param parser The XML pull parser to get the next Text from.
     * @param elementName The current element name we are getting the Text for.
     * @return The text in the current tag.
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static String getNextText(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Stays "" for an element with no text, such as an empty tag.
        String result = "";
        parser.require(XmlPullParser.START_TAG, null, elementName);
        // Reading the element's text moves the parser forward; if the next event is not text, it
        // must already be the matching end tag, or the require below throws.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves past the text to the end tag; nextTag throws if anything other than whitespace
            // and a tag follows.
            parser.nextTag();
        }
        // Leaves the parser on this element's END_TAG so the caller's loop continues from there.
        parser.require(XmlPullParser.END_TAG, null, elementName);

        return result;
    }

    private InfoBanner _infoBanner;

    /**
     * Gets the information banner (if any) to be displayed to the user.
     */
    public InfoBanner getInfoBanner() { return _infoBanner; }

    private LoginFeatures _features;

    /**
     * A list of features for the app.
     * @return A list of features for the app.
     */
    public LoginFeatures getFeatures() { return _features; }

    private LoginFeatures _loginMethods;

    /**
     * The list of login methods.
     * @return The list of login methods.
     */
    public LoginFeatures getLoginMethods() { return _loginMethods; }

    /**
     * Parses the login configuration data from the xmlPullParser into this object.
     * @param xmlPullParser The parser we will get the login configuration data from.
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseXML(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // The parser must already be on the LoginConfiguration start tag, or this throws.
        xmlPullParser.require(XmlPullParser.START_TAG, null, "LoginConfiguration");
        // Each child parser must finish on its own end tag, so the first END_TAG seen here is the
        // closing LoginConfiguration tag. Unknown child elements are not skipped, so their end tag
        // would end this loop early.
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            // Only start tags are of interest here
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xmlPullParser.getName();
            // Names are matched without case; a repeated section replaces the earlier one.
            if (name.equalsIgnoreCase("InfoBanner")) {
                _infoBanner = new InfoBanner();
                _infoBanner.parseXML(xmlPullParser);
            } else if (name.equalsIgnoreCase("Features")) {
                // Features and LoginMethods both use LoginFeatures, each given its own element
                // name.
                _features = new LoginFeatures("Features");
                _features.parseXML(xmlPullParser);
            } else if (name.equalsIgnoreCase("LoginMethods")) {
                _loginMethods = new LoginFeatures("LoginMethods");
                _loginMethods.parseXML(xmlPullParser);
            }
        }
    }
}
