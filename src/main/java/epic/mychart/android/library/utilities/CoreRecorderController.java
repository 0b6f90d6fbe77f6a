/*
 * Adds nothing to Logger; its private constructor keeps it from being created.
 */
package epic.mychart.android.library.utilities;

/**
 * The name some callers use for the {@link Logger}.
 */
public final class CoreRecorderController extends Logger {
    private CoreRecorderController() {
    }
}
