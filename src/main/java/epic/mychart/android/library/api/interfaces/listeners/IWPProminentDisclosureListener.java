/*
 * The library passes in the permissions it is about to request; a host that returns true owns the
 * disclosure and must later report the user's decision through IWPProminentDisclosureCallback.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

/**
 * Lets the host app show a prominent disclosure before permissions are requested.
 */
public interface IWPProminentDisclosureListener {
    /**
     * Reports whether the user declined the disclosure.
     */
    interface IWPProminentDisclosureCallback {
        void onProminentDisclosureCompleted(boolean declined);
    }

    /**
     * @return Whether the disclosure is handled; the callback is called only then.
     */
    boolean handleProminentDisclosure(Context context, String[] permissions, IWPProminentDisclosureCallback callback);
}
