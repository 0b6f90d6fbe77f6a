/*
 * Adds nothing to ColorUtil2; its private constructor keeps it from being created.
 */
package epic.mychart.android.library.utilities;

/**
 * The name some callers use for the helpers of {@link ColorUtil2}.
 */
public final class ColorUtil extends ColorUtil2 {
    private ColorUtil() {
    }
}
