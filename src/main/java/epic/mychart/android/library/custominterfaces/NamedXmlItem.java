/*
 * Adds a display-name getter to items parsed through XmlItemParser.
 */
package epic.mychart.android.library.custominterfaces;

/**
 * An item filled in from xml that has a display name.
 */
public interface NamedXmlItem extends XmlItemParser {
    String getName();
}
