/*
 * Exposes StringValidator's static helpers under another name; cannot be instantiated.
 */
package epic.mychart.android.library.utilities;

/**
 * The name most callers use for the String helpers of {@link StringValidator}.
 */
public final class TextUtils2 extends StringValidator {
    private TextUtils2() {
    }
}
