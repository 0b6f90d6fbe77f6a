/*
 * Reports each attribute change through its own callback, which receives the IWPPerson that was
 * edited; a caller tells success from failure by checking the error.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * Reports a change to a person's color, nickname or photo; the error is null on success.
 */
public interface IWPPersonManagerListener {
    void onColorSetForPerson(IWPPerson person, WPAPIError error);

    void onNicknameSetForPerson(IWPPerson person, WPAPIError error);

    void onPhotoSetForPerson(IWPPerson person, WPAPIError error);
}
