/*
 * A nickname change reports through onSucceeded, with no data, or through onFailed, with a
 * WPAPIError.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;

/**
 * Reports whether the patient's nickname was changed.
 */
public interface IWPOnChangeNicknameListener {
    void onSucceeded();

    void onFailed(WPAPIError error);
}
