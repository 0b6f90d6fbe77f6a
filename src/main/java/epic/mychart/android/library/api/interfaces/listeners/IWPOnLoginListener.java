/*
 * Lets a login flow start activities for a result and receive the outcome, together with an
 * optional deep link, through a host that is either a fragment or a fragment activity.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;

public interface IWPOnLoginListener {
    @Deprecated
    default Context getContext() {
        // The fragment's context is preferred. When getFragment returns null, the activity is used
        // instead, and it may also be null. getFragment is called twice, so it should return the
        // same instance both times.
        return getFragment() != null ? getFragment().getContext() : getFragmentActivity();
    }

    Fragment getFragment();

    FragmentActivity getFragmentActivity();

    void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink);

    void startActivityForResult(Intent intent, int requestCode);
}
