/*
 * Its one helper hands the Base64 text to StreamUtils.parseByteData and returns that method's
 * bytes.
 */
package epic.mychart.android.library.utilities;

/**
 * Decodes data the server sends as text.
 */
public final class DataUtil {
    private DataUtil() {
    }

    /**
     * @return The bytes of the Base64 text.
     */
    public static byte[] decodeBytes(String base64) {
        return StreamUtils.parseByteData(base64);
    }
}
