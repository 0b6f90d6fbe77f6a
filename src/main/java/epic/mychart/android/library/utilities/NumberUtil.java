/*
 * Adds nothing; callers reach NumberFormatUtil's static methods through this name.
 */
package epic.mychart.android.library.utilities;

/**
 * The name some callers use for the number formats of {@link NumberFormatUtil}.
 */
public final class NumberUtil extends NumberFormatUtil {
    private NumberUtil() {
    }
}
