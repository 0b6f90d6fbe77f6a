/*
 * Feeds XML strings to LoginConfigurationFile.parseXML. It checks that Feature entries under
 * Features and under LoginMethods land in two separate lists in document order. Unknown elements
 * are skipped, including ones that wrap a Feature of their own, and empty or self-closing sections
 * give empty lists rather than null.
 */
package com.brivitra.patientengagement.authentication.login.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginConfigurationFileTest {

    /**
     * nextTag moves the parser onto the LoginConfiguration start tag, so parseXML starts on the
     * root element rather than before the document.
     */
    private static LoginConfigurationFile parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        LoginConfigurationFile file = new LoginConfigurationFile();
        file.parseXML(parser);
        return file;
    }

    @Test
    public void featuresAndLoginMethodsAreReadIntoSeparateListsInOrder() throws Exception {
        LoginConfigurationFile file = parse("<LoginConfiguration>"
                + "<Features>"
                + "<Feature><Name><String><Language>fr</Language><Value>Inscription</Value></String>"
                + "<String><Language>en</Language><Value>Sign up</Value><Default>true</Default></String></Name>"
                + "<Uri>epichttp://signup</Uri><IconURL>https://org.test/signup.png</IconURL></Feature>"
                + "<Feature><Name><String><Language>en</Language><Value>FAQ</Value></String></Name><Uri>epichttp://faq</Uri></Feature>"
                + "</Features>"
                + "<LoginMethods><Feature><Name><String><Language>en</Language><Value>Work login</Value></String></Name>"
                + "<Uri>epichttp://saml?samlurl=x</Uri></Feature></LoginMethods>"
                + "</LoginConfiguration>");

        List<Feature> features = file.getFeatures().getFeatures();
        assertEquals(2, features.size());
        assertEquals("epichttp://signup", features.get(0).getUri());
        assertEquals("https://org.test/signup.png", features.get(0).getIconUrl());
        // A language that is present is returned directly. German is absent, so the next line gets
        // the string marked Default, Sign up, rather than the first one listed, which is French.
        assertEquals("Inscription", features.get(0).getName().getString("fr"));
        assertEquals("Sign up", features.get(0).getName().getString("de"));
        assertEquals("epichttp://faq", features.get(1).getUri());

        List<Feature> methods = file.getLoginMethods().getFeatures();
        assertEquals(1, methods.size());
        assertEquals("Work login", methods.get(0).getName().getString("en"));
    }

    @Test
    public void unknownChildElementsAreSkipped() throws Exception {
        // Description inside a Feature is skipped while its Uri is kept. The Group element is
        // skipped whole, so the Feature nested in it is not counted.
        LoginConfigurationFile file = parse("<LoginConfiguration>"
                + "<Features><Feature><Description>New</Description><Uri>epichttp://signup</Uri></Feature>"
                + "<Group><Feature><Uri>epichttp://other</Uri></Feature></Group>"
                + "<Feature><Uri>epichttp://faq</Uri></Feature></Features>"
                + "<LoginMethods><Feature><Uri>epichttp://saml?samlurl=x</Uri></Feature></LoginMethods>"
                + "</LoginConfiguration>");

        List<Feature> features = file.getFeatures().getFeatures();
        assertEquals(2, features.size());
        assertEquals("epichttp://signup", features.get(0).getUri());
        assertEquals("epichttp://faq", features.get(1).getUri());
        assertEquals(1, file.getLoginMethods().getFeatures().size());
    }

    @Test
    public void sectionsWithoutFeaturesGiveEmptyLists() throws Exception {
        // An empty element and a self-closing one both give empty lists, not null.
        LoginConfigurationFile file = parse("<LoginConfiguration><Features></Features><LoginMethods/></LoginConfiguration>");

        assertTrue(file.getFeatures().getFeatures().isEmpty());
        assertTrue(file.getLoginMethods().getFeatures().isEmpty());
    }
}
