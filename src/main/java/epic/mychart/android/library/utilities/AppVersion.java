package epic.mychart.android.library.utilities;

/**
 * A utility class for getting the library app version.
 */
public final class AppVersion {

    private AppVersion() {

    }

    /**
     * Returns the current library app version
     */
    public static String getVersion() {
        // Hard-coded literal; it is not read from package metadata.
        return "11.1.3";
    }
}
