/*
 * Receives the result of a script the activity evaluates on back, and hasPopup turns that result
 * into a yes or no. A yes runs the activity's lightbox-overlay click script; a no calls
 * checkForChildOrgPopup for the next step.
 */
package epic.mychart.android.library.customactivities;

import android.webkit.ValueCallback;

import epic.mychart.android.library.utilities.TextUtils2;

/**
 * First step of the web page's back chain in {@link JavaScriptWebViewActivity}: receives the
 * number of open popups on the page. An open popup is closed (through its lightbox overlay);
 * with none open, the chain goes on to the child-organization popups.
 */
class MobileBackCallback implements ValueCallback<String> {

    private final JavaScriptWebViewActivity activity;

    MobileBackCallback(JavaScriptWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        // Any count above zero is taken to mean a popup is open.
        if (hasPopup(value)) {
            activity.evaluateScript("javascript:(function(){" + activity.ClickLightboxOverlayScript + "})()");
        } else {
            activity.checkForChildOrgPopup();
        }
    }

    /** The script's result is a count, possibly quoted; anything but a positive number means none. */
    static boolean hasPopup(String value) {
        if (TextUtils2.isEmpty(value)) {
            return false;
        }
        // Quotes are stripped because a script result may come as a quoted string. For example, a
        // quoted 2 becomes 2 and gives true.
        String count = value.replace("\"", "").trim();
        try {
            // Parsed as a double so that "1.0" also counts. "0" gives false, and text such as null
            // throws and gives false.
            return Double.parseDouble(count) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
