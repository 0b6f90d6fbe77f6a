/*
 * Holds one view helper that forwards to StreamUtils, which sets the text and hides the view when
 * there is none.
 */
package epic.mychart.android.library.utilities;

import android.widget.TextView;

/**
 * View helpers of the library.
 */
public final class UiUtil {
    private UiUtil() {
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setTextOrHide(TextView view, CharSequence text) {
        StreamUtils.setTextAndVisibility(view, text);
    }
}
