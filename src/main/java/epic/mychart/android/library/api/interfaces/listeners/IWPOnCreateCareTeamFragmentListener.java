/*
 * Callback that receives either the created care team fragment or the API error explaining why it
 * could not be created.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.classes.WPAPIError;

public interface IWPOnCreateCareTeamFragmentListener {
    void onCreated(Fragment fragment);

    void onFailed(WPAPIError error);
}
