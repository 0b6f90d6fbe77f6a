package epic.mychart.android.library.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.DeviceUtil;

/**
 * Acts as a 'bridge' between the JavaScript in mobile-optimized web pages and the mobile application.
 *
 */
public class WebAppBridge
{
    private final Context context;
    private TitleListener titleListener;
    private ElementFindListener findElementListener = null;
    private UriPathListener uriPathListener = null;
    private boolean downloadEnabled = false;
    private IGooglePayListener googlePayListener;

    /**
     * Interface for listening for setting the title
     */
    public interface TitleListener {
        void setTitle2(String title);
    }

    /**
     * Interface for listening for the result of an element search
     */
    public interface ElementFindListener
    {
        void onElementFound();
        void onElementNotFound();
    }

    public interface UriPathListener
    {
        void onUriPath(String uriPath);
        void onEmptyUriPath();
    }

    public WebAppBridge(Context context)
    {
        super();
        this.context = context;
    }

    public void setTitleListener(TitleListener listener)
    {
        this.titleListener = listener;
    }

    public void setDownloadEnabled(boolean enabled)
    {
        this.downloadEnabled = enabled;
    }

    public void setFindElementListener(ElementFindListener listener)
    {
        findElementListener = listener;
    }

    @JavascriptInterface
    public void checkDigitalWalletSupport()
    {
        // Assumes the bridge was built with an Activity context; any other context throws
        // ClassCastException here.
        GooglePayUtil.checkReadyToPay((Activity) context,googlePayListener);
    }

    public void setGooglePayListener(IGooglePayListener listener)
    {
        googlePayListener = listener;
    }

    public void setUriPathListener(UriPathListener listener)
    {
        uriPathListener = listener;
    }

    /**
     * Closes the activity.
     */
    @JavascriptInterface
    public void closeWindow()
    {
        closeWindow(null);
    }

    /**
     * Closes the activity, displaying a toast, if provided.
     *
     * @param toastMessage The message to display in an Android Toast when this activity/window is closed.
     */
    @JavascriptInterface
    public void closeWindow(String toastMessage)
    {
        // Blank or null messages close the window silently.
        if(!(StringUtils.isBlank(toastMessage)))
        {
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
        }
        ((Activity) context).finish();
    }

    /**
     * Reports from the page whether an element was found.
     *
     * @param divID The search result; "false", "0", "null" or "" mean not found
     */
    @JavascriptInterface
    public void findElement(String divID)
    {
        // divID must not be null; the page passes its search result as a string, so these literal
        // strings stand for falsy JavaScript values.
        if(divID.equals("false") || divID.equals("0") || divID.equals("null") || divID.equals(""))
        {
            if(findElementListener != null)
            {
                findElementListener.onElementNotFound();
            }
        }
        else if(findElementListener != null)
        {
            findElementListener.onElementFound();
        }
    }

    @JavascriptInterface
    public void getUriPath(String path)
    {
        // Blank paths are reported separately so the listener can tell "no path" from a real one.
        if(StringUtils.isBlank(path))
        {
            if (uriPathListener != null)
            {
                uriPathListener.onEmptyUriPath();
            }
        }
        else if (uriPathListener != null)
        {
            uriPathListener.onUriPath(path);
        }
    }

    @JavascriptInterface
    public void setMoWebViewTitle(String title)
    {
        // No null check here, unlike the other listeners; setTitleListener must be called before
        // the page can invoke this.
        titleListener.setTitle2(title);
    }

    /**
     * Allows the MO webpage to set the orientation of the activity
     * @param orientation can be a value of portrait, landscape or auto
     */
    @JavascriptInterface
    public void setOrientation(String orientation)
    {
        if (DeviceUtil.isTablet(context))
        {
            // Dont do this for tablets
            return;
        }

        // Any value other than "portrait" or "landscape" releases the lock; a null orientation
        // throws.
        switch (orientation)
        {
            case "portrait": ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT); break;
            case "landscape": ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE); break;
            default: ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
        }
    }

    @JavascriptInterface
    public boolean webViewDownloadEnabled()
    {
        return downloadEnabled;
    }

    @JavascriptInterface
    public void webViewIsActive()
    {
        // Page activity counts as user activity, keeping the app's idle timeout from firing while
        // the web view is in use.
        IdleTimeoutManager.resetTimer();
    }
}
