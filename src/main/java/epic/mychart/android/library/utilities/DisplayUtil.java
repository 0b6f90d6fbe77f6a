/*
 * Reads the screen height in pixels from the context's current display metrics; the class holds no
 * state and cannot be instantiated.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

/**
 * Measures of the device's display.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * @return The height of the screen in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
