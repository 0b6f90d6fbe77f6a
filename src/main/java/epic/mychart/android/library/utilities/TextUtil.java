/*
 * Exposes StringValidator's static helpers under another name; cannot be instantiated.
 */
package epic.mychart.android.library.utilities;

/**
 * The name some callers use for the String helpers of {@link StringValidator}.
 */
public final class TextUtil extends StringValidator {
    private TextUtil() {
    }
}
