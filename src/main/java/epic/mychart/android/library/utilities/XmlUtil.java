package epic.mychart.android.library.utilities;

import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.ItemList;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.custominterfaces.XmlItemParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Contains utilities to help resolve issues with the xml that comes from and is sent to the server.
 */

public class XmlUtil {
    /**
     * These fields are public and not final, so code elsewhere can change the namespace used in
     * requests.
     */
    public static String namespace2011 = "MyChartMobile.2011.Services";
    public static String namespace2012 = "MyChartMobile.2012.Services";
    public static String namespace2013 = "MyChartMobile.2013.Services";
    public static String namespace2014 = "MyChartMobile.2014.Services";
    public static String namespace2015 = "MyChartMobile.2015.Services";
    public static String namespace2016 = "MyChartMobile.2016.Services";
    public static String namespace2017 = "MyChartMobile.2017.Services";
    public static String namespace2018 = "MyChartMobile.2018.Services";
    public static String namespace2019 = "MyChartMobile.2019.Services";
    public static String namespace2021 = "MyChartMobile.2021.Services";
    public static String namespace2010 = "MyChartMobile.2010.Services";

    /**
     * Constructor to prevent this class from being instantiated.
     */
    XmlUtil() {
    }

    /**
     * Determines if the XMLPullParser is still looking for the given element.
     *
     * @param parser       The XMLPullParser to iterate over.
     * @param eventType    The current event type for the pull parser.
     * @param elementToFind Name of the element the parser is looking at.
     * @return A boolean for searching (true = still iterating over elements).
     */
    public static boolean isInElement(XmlPullParser parser, int eventType, String elementToFind) {
        // Keeps going until the end of the document or the matching end tag, comparing names
        // without case.
        return eventType != XmlPullParser.END_DOCUMENT &&
                (eventType != XmlPullParser.END_TAG || !getLocalName(parser).equalsIgnoreCase
                        (elementToFind));
    }

    /**
     * Wraps the given string so it is set up for an easy-flow of tags (ex: &lt;/elementname&gt;).
     *
     * @param element The String representation of the element.
     * @return A wrapped string to be inputed.
     */
    public static String wrapEndTag(String element) {
        return String.format("</%s>", element);
    }

    /**
     * Returns the local name of the current element in the pull parser.
     *
     * @param parser The pull parser receiving the information.
     * @return A string containing the tag that should be the name of the element within the tags.
     */
    public static String getLocalName(XmlPullParser parser) {
        String name = parser.getName();
        if (name != null) {
            String[] nameTokens = name.split(":");
            if (nameTokens.length > 1) {
                // A prefix such as "a:Item" is dropped by keeping the part after the last colon.
                name = nameTokens[nameTokens.length - 1];
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Returns the URN for the namespace of the given version of the MyChart WCF service.
     *
     * @param namespace Representation of the namespace
     * @return The URN of the matching namespace, or of the 2010 namespace for any other value
     */
    public static String getNamespaceUrn(CustomAsyncTask.Namespace namespace) {
        String ns = namespace2010;

        // A Namespace with no case here, including the 2010 one, falls back to the 2010 URN. A
        // null namespace throws NullPointerException.
        switch (namespace) {
            case MyChart_2021_Service:
                ns = namespace2021;
                break;
            case MyChart_2019_Service:
                ns = namespace2019;
                break;
            case MyChart_2018_Service:
                ns = namespace2018;
                break;
            case MyChart_2017_Service:
                ns = namespace2017;
                break;
            case MyChart_2016_Service:
                ns = namespace2016;
                break;
            case MyChart_2015_Service:
                ns = namespace2015;
                break;
            case MyChart_2014_Service:
                ns = namespace2014;
                break;
            case MyChart_2013_Service:
                ns = namespace2013;
                break;
            case MyChart_2012_Service:
                ns = namespace2012;
                break;
            case MyChart_2011_Service:
                ns = namespace2011;
                break;
        }
        return String.format("urn:Epic-com:%1$s", ns);
    }

    /**
     * Get XMLNS attribute that should be applied to the XML request body.
     *
     * @param namespace An enum to get the corresponding attribute for
     * @return The XMLNS attribute for namespace
     */
    public static String getXmlnsAttribute(CustomAsyncTask.Namespace namespace) {
        return String.format("xmlns=\"%1$s\"", getNamespaceUrn(namespace));
    }

    /**
     * Returns the text of the first element with the given name (case-insensitive), or an empty string.
     */
    public static String getElementText(String content, String element) {
        if (TextUtils2.isEmpty(content) || TextUtils2.isEmpty(element)) {
            return "";
        }

        XmlPullParser parser;
        element = element.toLowerCase(Locale.US);
        int eventType = XmlPullParser.START_DOCUMENT;

        try {
            parser = createPullParser(content);

            eventType = parser.next();

            // Searches forward for the first start tag whose local name matches, ignoring case.
            while (eventType != XmlPullParser.END_DOCUMENT &&
                    !(eventType == XmlPullParser.START_TAG &&
                            getLocalName(parser).toLowerCase(Locale.US).equals(element))) {
                eventType = parser.next();
            }

            // This is checked again because the loop may have ended at the end of the document
            // instead of a match.
            String currentElement = getLocalName(parser).toLowerCase(Locale.US);
            if (eventType == XmlPullParser.START_TAG && currentElement.equals(element)) {
                // nextText throws if the element has child elements, and the catches below then
                // give an empty string.
                return parser.nextText();
            }
        } catch (XmlPullParserException ignored) {
        } catch (IOException ignored) {
        }

        return "";
    }

    public static XmlPullParser createPullParser(String content) throws XmlPullParserException
    {
        if (null == content)
        {
            content = "";
        }

        XmlPullParser parser;
        XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();

        // With namespace awareness on, getName usually returns the local name; getLocalName still
        // strips any prefix.
        xmlFactory.setNamespaceAware(true);
        parser = xmlFactory.newPullParser();
        parser.setInput(new StringReader(content));

        return parser;
    }

    /**
     * Checks whether the current element is nil, for example:
     * &lt;Item xsi:nil='true'&gt;&lt;/Item&gt;
     * or a self-closing tag.
     *
     * @param parser the current parser you're using
     * @return True if the node you're looking at is a self-closing tag or a null value.
     * @throws XmlPullParserException exception raised by xml parser
     */
    public static boolean isNilElement(XmlPullParser parser) throws XmlPullParserException {
        // Boolean.valueOf is true only for "true" without case, so a missing nil attribute counts
        // as false. isEmptyElementTag is only valid on a start tag.
        return Boolean.valueOf(parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil")) ||
                parser.isEmptyElementTag();
    }

    /**
     * Takes in an XML response from the server, locates each instance of the named element,
     * then reads the XML into a {@link ServerList} object and returns the {@link ServerList}.
     * The {@link XmlItemParser} instances will be a Class type.
     *
     * @param xml         The XML to parse.
     * @param elementName The name of each element we are looking for.
     * @param itemClass   The casting class we are instantiating that implements XmlItemParser.
     * @return A {@link ServerList} of casting class types found in the list.
     */
    public static ServerList parseResult(String xml, String elementName, Class itemClass) {
        ServerList result = new ServerList();
        // Null or empty XML returns an empty ServerList rather than null.
        if (xml != null && xml.length() != 0) {
            try {
                XmlPullParser parser = createPullParser(xml);
                result = parseResultFromParser(parser, elementName, null, itemClass);
            } catch (XmlPullParserException e) {
                Log.d("XML", "XmlPullParserException " + e.getMessage());
            }
        }
        return result;
    }

    public static ServerList parseResultFromParser(XmlPullParser parser, String elementName,
                                                   final String stopTag, Class itemClass) {
        return fillResult(new ServerList(), parser, elementName, stopTag, itemClass);
    }

    /**
     * Takes a pullparser for an xml string and fills up the the given server response.
     *
     * @param serverResult The ServerList to fill with data.
     * @param parser       The XMLPullParser to iterate over.
     * @param elementName  The tag name to locate.
     * @param stopTag      Name of the tag to stop parsing at (null or empty if none).
     * @return The {@link ServerList} holding the data found in the xml and header text.
     */
    private static ServerList fillResult(
            ServerList serverResult,
            XmlPullParser parser,
            String elementName,
            String stopTag,
            Class itemClass) {
        List items = serverResult.getItems();
        Map headers = serverResult.getHeaders();
        StringBuilder headerText = new StringBuilder();

        // A null or empty stopTag means the parse runs to the end of the document.
        boolean includeStopTag = stopTag != null && stopTag.length() > 0;

        try {
            int eventType = parser.next();

            boolean stop = false;
            // start is true only for the first event, which keeps the root element from being read
            // as a header.
            boolean start = true;
            while (eventType != XmlPullParser.END_DOCUMENT && !stop) {
                boolean next = true;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String elem = getLocalName(parser);
                        if (elem != null &&
                                elem.equalsIgnoreCase(elementName)) {
                            // A new item is made for each match; the item's parseXml must leave
                            // the parser at a point where the loop's next call can continue.
                            XmlItemParser item = (XmlItemParser) itemClass.newInstance();
                            item.parseXml(parser, elementName);

                            items.add(item);

                            next = true;
                        }
                        // Since the root tag doesn't have a closing tag, treat the sub tags
                        // as separate header items.
                        else if (!start) {
                            // Header text is reset for each new header element.
                            if (headerText.length() > 0) {
                                headerText.delete(0, headerText.length());
                            }

                            boolean endTag = false;
                            next = true;
                            while (eventType != XmlPullParser.END_DOCUMENT && !endTag) {
                                eventType = parser.next();
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        // Found a start tag inside a start tag??
                                        next = false;
                                        endTag = true;
                                        break;
                                    case XmlPullParser.END_TAG:
                                        if (getLocalName(parser).equalsIgnoreCase(elem)) {
                                            // A later header with the same name replaces the
                                            // earlier value.
                                            headers.put(elem, headerText.toString());
                                            endTag = true;
                                        } else {
                                            headerText.append(parser.getText());
                                        }
                                        break;
                                    default:
                                        headerText.append(parser.getText());
                                        break;
                                }
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (includeStopTag &&
                                getLocalName(parser).equalsIgnoreCase(stopTag)) {
                            // we just reached the 'stopTag' ending tag, so stop without advancing.
                            stop = true;
                            // The parser is left on the stop tag's end event, so the caller can
                            // continue from there.
                            next = false;
                        }

                        break;
                }
                start = false;
                if (next) {
                    eventType = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            Log.d("XML", "IOException " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return serverResult;
    }

    /**
     * Parses an XML response representing a map containing key-value pairs.
     * The element containing the key is called itemName, while the element containing the value
     * is called childItemName.
     *
     * @param collectionName the name of the element that contains the pairs.
     * @param itemName      the name of the element that represents a key in the map.
     * @param childItemName the name of the element that represents a value in the map.
     * @param xml           the XML to parse.
     * @param map           the map to fill, or null to create a new one.
     * @return a map with upper-cased keys holding the key-value pairs found within the XML; null on error.
     */
    public static Map parseStringMap(String collectionName, String itemName, String childItemName,
                                     String xml, Map map)
    {
        try {
            XmlPullParser parser = XmlUtil.createPullParser(xml);
            // readMapFromParser clears a map that was passed in before filling it.
            return readMapFromParser(collectionName, itemName, childItemName, parser, map);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Searches through the XML to find the element with the specified name and then constructs
     * a new object of the given Class type and parses the found element's XML
     *
     * @param xml           The XML to search through.
     * @param elementName   The name of the element to parse to construct the object.
     * @param itemClass     The class type of the object to construct (must implement XmlItemParser)
     * @return XmlItemParser object that has parsed the correct element from the xml. null if error.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseSingle(String xml, String elementName, Class<T> itemClass) {
        XmlItemParser item = null;
        try {
            // The class needs a public no-argument constructor. If it cannot be created, null is
            // returned.
            item = (XmlItemParser) itemClass.newInstance();
            // If the element is not found, the new empty item is still returned.
            parseInto(xml, elementName, item);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return (T) item;
    }

    /**
     * Searches through the XML to find the element with the specified name
     * and parses that element's XML into the provided object
     *
     * @param xml         The XML to search through.
     * @param elementName The name of the element to parse into the object.
     * @param item        The XmlItemParser object that will have the element parsed into it.
     */
    public static void parseInto(String xml, String elementName, XmlItemParser item) {
        if (xml != null && xml.length() != 0) {
            try {
                XmlPullParser parser = createPullParser(xml);

                int eventType = parser.next();

                // The search runs to the end of the document, and the name match is
                // case-sensitive.
                while (eventType != XmlPullParser.END_DOCUMENT &&
                        !(eventType == XmlPullParser.START_TAG &&
                                getLocalName(parser).equals(elementName))) {
                    eventType = parser.next();
                }

                if (eventType == XmlPullParser.START_TAG &&
                        getLocalName(parser).equals(elementName)) {
                    item.parseXml(parser, elementName);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a pullparser for an xml string and fills up a new ItemList.
     *
     * @param parser      The XMLPullParser to iterate over.
     * @param elementName The tag name to locate.
     * @param stopTag      Name of the tag to stop parsing at (null or empty if none).
     * @return An {@link ItemList} for holding the data found in the xml and header text.
     */
    public static ItemList parseCustomObject(XmlPullParser parser, String elementName, String stopTag, Class itemClass) {
        // The cast only works because fillResult returns the same ItemList it was given.
        return (ItemList) fillResult(new ItemList(), parser, elementName, stopTag, itemClass);
    }

    /**
     * Reads a list of string items into a List object.
     *
     * @param parser a pull parser to parse through the XML.
     * @param eventType the event type you're looking at.
     * @param toFill the collection you're filling with data.
     * @param stringList the name of the tag you're looking for start tags of.
     * @return the latest event.
     * @throws IOException            exception thrown by parser io stream.
     * @throws XmlPullParserException exception thrown by parser
     */
    public static int readStringList(XmlPullParser parser,int eventType, Collection toFill,
                                     String stringList) throws IOException, XmlPullParserException {
        // Reads only children named "string", ignoring case, and returns the event that ended the
        // list so the caller can continue.
        while(isInElement(parser, eventType, stringList)) {
            if(eventType == XmlPullParser.START_TAG &&
                    getLocalName(parser).toLowerCase(Locale.US).equals("string")) {
                toFill.add(parser.nextText());
            }
            eventType = parser.next();
        }

        return eventType;
    }

    /**
     * Reads in the XML to a map of key value pairs where the keys and values are Strings
     * An example of the xml string is as follows:
     *
     * &lt;PlainDictionary&gt;
     *  &lt;keyvalueofstringstring&gt;
     *      &lt;key&gt;text&lt;/key&gt;
     *      &lt;value&gt;value text&lt;/value&gt;
     *  &lt;/keyvalueofstringstring&gt;
     * &lt;/PlainDictionary&gt;
     *
     * @param parser a pull parser to parse through the XML.
     * @param elementName the name of the element.
     * @return a map of key value pairs from the xml.
     * @throws IOException            exception thrown by parser io stream.
     * @throws XmlPullParserException exception thrown by parser
     */
    public static Map readKeyValuePairs(XmlPullParser parser, String elementName)
            throws IOException, XmlPullParserException {
        Map<String, String> keyValuePairs = new HashMap<>();
        int eventType = parser.next();
        while(isInElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG &&
                    TextUtils2.cleanString(getLocalName(parser)).equals("keyvalueofstringstring")) {
                String key = "";
                String value = "";
                eventType = parser.next();
                // Skips text before the key element; if something else comes first, the pair is
                // skipped.
                while (eventType == XmlPullParser.TEXT) {
                    eventType = parser.next();
                }
                if(eventType == XmlPullParser.START_TAG) {
                    if(TextUtils2.cleanString(getLocalName(parser)).equals("key")) {
                        key = parser.nextText();
                    }

                    eventType = parser.next();
                    // Skips whitespace and other events up to the next start tag, which should be
                    // the value.
                    while (eventType != XmlPullParser.START_TAG &&
                            eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = parser.next();
                    }
                    if(eventType == XmlPullParser.START_TAG &&
                            TextUtils2.cleanString(getLocalName(parser)).equals("value")) {
                        value = parser.nextText();
                        // HTML is stripped from values only; keys stay as they are.
                        value = StringUtils.stripHtml(value);
                    }
                }

                // Pairs with an empty key or value are dropped, and a repeated key replaces the
                // earlier value.
                if(!TextUtils2.isEmpty(key) && !TextUtils2.isEmpty(value))
                {
                    keyValuePairs.put(key, value);
                }
            }

            eventType = parser.next();
        }

        return keyValuePairs;
    }

    /**
     * Reads in the provided XML and returns a Map representation of it. The XML must be in the same
     * key-value format. For example, with collectionName = "KeyValuePairs", itemName =
     * "Key" and childItemName = "Value", the expected XML format is as follows:
     * <pre>{@code
     * <KeyValuePairs>
     *  <KeyValuePair>
     *      <Key>AddressesErrorMessage</Key>
     *      <Value>400 ERROR MESSAGE</Value>
     *  </KeyValuePair>
     * </KeyValuePairs>
     * }</pre>
     *
     * @param collectionName the root element tag to be searched through
     * @param itemName the name of the key elements
     * @param childItemName the name of the value elements
     * @param parser the parser to parse the xml in the given string format
     * @param map the Map object that will be filled in with the map from the XML
     * @return a Map<String, String> of Strings representing the key-value pairs read from the XML, with upper-cased keys;
     * if map is not null, it will be cleared, filled with the key-value pairs and returned.
     * @throws IOException            exception thrown by parser io stream.
     * @throws XmlPullParserException exception thrown by parser
     */
    public static Map readMapFromParser(String collectionName, String itemName,
                                                String childItemName, XmlPullParser parser, Map map)
            throws IOException, XmlPullParserException {
        String key = "";

        if(map == null) {
            map = new HashMap();
        } else {
            map.clear();
        }

        int eventType = parser.next();

        while (!(eventType == XmlPullParser.END_TAG &&
                getLocalName(parser).equalsIgnoreCase(collectionName)) &&
                eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG &&
                    getLocalName(parser).equalsIgnoreCase(itemName)) {
                // The key persists until the next key element, so a value with no key of its own
                // is stored under the last key, or under "" at the start.
                key = parser.nextText();
            } else if (eventType == XmlPullParser.START_TAG &&
                    getLocalName(parser).equalsIgnoreCase(childItemName)) {
                // Keys are upper-cased with Locale.US so lookups do not depend on the device
                // locale.
                map.put(key.toUpperCase(Locale.US), parser.nextText());
            }
            eventType = parser.next();
        }
        return map;
    }

    /**
     * Converts XML entities to and from strings with characters used by the parser.
     *
     * @param str The string to be converted. A blank string is returned unchanged.
     * @param fromXml If this is true, it converts the given xml string to a string.
     *                If this is false, then it converts the given string to an xml string.
     * @return a String with the converted XML entities.
     */
    public static String convertXmlEntities(String str, boolean fromXml)
    {
        if(StringUtils.isBlank(str))
        {
            return str;
        }

        if(fromXml)
        {
            return str
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&amp;", "&")
                    .replace("&quot;", "\"")
                    .replace("&apos;", "'");
        }
        else
        {
            // Ampersands are escaped first so the entities added below are not escaped again.
            return str
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&apos;");
        }
    }

    /**
     * Gets a Soap open tag for the given WCF element name
     *
     * @param elementName The element name to create open tag for
     * @return The Soap open tag for the given element
     */
    public static String openTag(String elementName)
    {
        return openTagWithAttributes(elementName, "");
    }

    /**
     * Gets a Soap open tag for the given WCF element name with optional attributes
     *
     * @param elementName The element name to create open tag for
     * @param attributes Optional attributes for the element
     * @return The Soap open tag for the given element
     */
    public static String openTagWithAttributes(String elementName, String attributes)
    {
        // A null attributes value throws NullPointerException here, unlike
        // wrapElementWithAttributes, which checks for blank.
        if(attributes.isEmpty())
        {
            return String.format("<%s>", elementName);
        }
        else
        {
            return String.format("<%s %s>", elementName, attributes);
        }
    }

    /**
     * Gets a Soap open tag for the given WCF element name, including namespace urn
     *
     * @param elementName The element name to create open tag for
     * @return The Soap open tag for the given element with namepsace urn
     */
    public static String openTagWithNamespace(String elementName, CustomAsyncTask.Namespace namespace)
    {
        // Example: "Foo" with the 2019 namespace gives <Foo
        // xmlns="urn:Epic-com:MyChartMobile.2019.Services">.
        return String.format("<%1$s %2$s>", elementName, getXmlnsAttribute(namespace));
    }

    /**
     * Wraps the given element/content in open and end tags for the element
     *
     * @param elementName The name of the element to wrap
     * @param wrappedContent The text/tags to wrap in the element tags
     * @return The wrapped element
     */
    public static String wrapElement(String elementName, String wrappedContent)
    {
        return wrapElementWithAttributes(elementName, wrappedContent, "");
    }

    /**
     * Wraps the given element/content in open and end tags for the element
     *
     * @param elementName The name of the element to wrap
     * @param wrappedContent The text/tags to wrap in the element tags
     * @param attributes Optional attributes for the element
     * @return The wrapped element
     */
    public static String wrapElementWithAttributes(String elementName, String wrappedContent, String attributes)
    {
        if (StringUtils.isBlank(attributes))
        {
            // The content is inserted as it is; convertXmlEntities must be applied first where
            // escaping is needed.
            return String.format("<%s>%s</%s>", elementName, wrappedContent, elementName);
        }
        else
        {
            return String.format("<%s %s>%s</%s>", elementName, attributes, wrappedContent, elementName);
        }
    }

    /**
     * Same as {@link #isInElement(XmlPullParser, int, String)}.
     */
    public static boolean isInsideElement(XmlPullParser parser, int eventType, String elementToFind) {
        return isInElement(parser, eventType, elementToFind);
    }

    /**
     * Same as {@link #isInElement(XmlPullParser, int, String)}.
     */
    public static boolean continueParsing(XmlPullParser parser, int eventType, String elementToFind) {
        return isInElement(parser, eventType, elementToFind);
    }

    /**
     * Same as {@link #isInElement(XmlPullParser, int, String)}.
     */
    public static boolean shouldContinueParsing(XmlPullParser parser, int eventType, String elementToFind) {
        return isInElement(parser, eventType, elementToFind);
    }

    /**
     * Same as {@link #getLocalName(XmlPullParser)}.
     */
    public static String getTagName(XmlPullParser parser) {
        return getLocalName(parser);
    }

    /**
     * Same as {@link #getLocalName(XmlPullParser)}.
     */
    public static String getElementNameWithoutNamespace(XmlPullParser parser) {
        return getLocalName(parser);
    }

    /**
     * Same as {@link #parseSingle(String, String, Class)}.
     */
    public static XmlItemParser parse(String xml, String elementName, Class itemClass) {
        return (XmlItemParser) parseSingle(xml, elementName, itemClass);
    }

    /**
     * Same as {@link #parseCustomObject(XmlPullParser, String, String, Class)}.
     */
    public static ItemList parseList(XmlPullParser parser, String elementName, String stopTag, Class itemClass) {
        return parseCustomObject(parser, elementName, stopTag, itemClass);
    }

    /**
     * Same as {@link #parseCustomObject(XmlPullParser, String, String, Class)}.
     */
    public static ItemList parseCustomObjectList(XmlPullParser parser, String elementName, String stopTag, Class itemClass) {
        return parseCustomObject(parser, elementName, stopTag, itemClass);
    }

    /**
     * Same as {@link #readKeyValuePairs(XmlPullParser, String)}.
     */
    public static Map parseMap(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        return readKeyValuePairs(parser, elementName);
    }

    /**
     * Same as {@link #readStringList(XmlPullParser, int, Collection, String)}.
     */
    public static int parseStringList(XmlPullParser parser, int eventType, Collection toFill, String stringList)
            throws IOException, XmlPullParserException {
        return readStringList(parser, eventType, toFill, stringList);
    }

    /**
     * Same as {@link #readMapFromParser(String, String, String, XmlPullParser, Map)}.
     */
    public static Map readKeyValueMap(String collectionName, String itemName, String childItemName, XmlPullParser parser, Map map)
            throws IOException, XmlPullParserException {
        return readMapFromParser(collectionName, itemName, childItemName, parser, map);
    }

    /**
     * Same as {@link #convertXmlEntities(String, boolean)}.
     */
    public static String processText(String str, boolean fromXml) {
        return convertXmlEntities(str, fromXml);
    }

    /**
     * Same as {@link #wrapElement(String, String)}.
     */
    public static String element(String elementName, String wrappedContent) {
        return wrapElement(elementName, wrappedContent);
    }

    /**
     * Same as {@link #wrapEndTag(String)}.
     */
    public static String closeTag(String element) {
        return wrapEndTag(element);
    }
}
