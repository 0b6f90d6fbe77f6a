package com.belnovel.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnovel.common.BelnovelLog;

/**
 * Re-sends the session's queue when the device regains a network connection. Public so that the
 * system can create it from the manifest.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * <p>Validates the capabilities of the networking system on the device</p>
     *
     * @param context The current context. cannot be {@code null}.
     *
     * @return {@code true} if network checks out, otherwise {@code false} if problem encountered or not globally connected
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, missing service or a failure while querying counts as offline.
        if (context == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                BelnovelLog.e( "Warning! You may never receive records due to the connectivity service being null!");
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (NullPointerException npe) {
            BelnovelLog.w( "Unable to get connectivity information due to a null pointer exception!");
            return false;
        }
    }

    /**
     *  <i>If the SDK is initialized and users exist to be interacted with</i>
     *  {@inheritDoc}
     *
     *  @param context the Application Context as passed to this method
     *  @param intent {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //If an attempt to get status info from the context fails, allow for the failed results to persist.
        if (context == null || intent == null || intent.getExtras() == null) return;

        //if there is no network connection, don't bother briefing a session
        if (!NetworkStateReceiver.isNetworkAvailable(context) || !Session.isValid()) return;

        // The pending session queue is flushed only once a connection exists and a session is
        // valid.
        Session.getInstance().getUserComponent().getSessionQueue().process();
    }
}
