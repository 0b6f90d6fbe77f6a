/*
 * Exposes the inherited XmlUtil helpers under another class name, with no instances allowed.
 */
package epic.mychart.android.library.utilities;

/**
 * The name some callers use for the XML helpers of {@link XmlUtil}.
 */
public final class DictionaryCache extends XmlUtil {
    private DictionaryCache() {
    }
}
