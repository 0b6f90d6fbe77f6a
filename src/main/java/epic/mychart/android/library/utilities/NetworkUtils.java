package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A class that offer utility functions to do simple things with
 * Android connection or network status.
 */
public final class NetworkUtils {
    private NetworkUtils() {
        //Intentionally blank
    }

    /**
     * Gets an instance of NetworkInfo from the given activity.
     *
     * @param activity The activity to query for a connection
     * @return NetworkInfo info if there is one, or null if there is not a connection
     */
    public static NetworkInfo getActiveNetworkInfo(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing service or no active network both give null.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return null;
        }

        return  connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Checks if the specified activity is connected to the internet.
     *
     * @param activity The activity to check
     * @return True, if there is an internet connection
     */
    public static boolean isNetworkConnected(Activity activity) {
        NetworkInfo info = getActiveNetworkInfo(activity);

        if (info == null) {
            return false;
        }

        return info.isConnected();
    }
}
