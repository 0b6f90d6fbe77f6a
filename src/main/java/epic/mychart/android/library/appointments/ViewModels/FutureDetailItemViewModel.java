/*
 * Base for detail rows that show details text, a message and an icon-text button, plus a
 * three-state observable for the row's mode. Two private flags steer the state: actionCompleted
 * makes restoreState return to ACTION_COMPLETE, and loadingStarted makes showButtonState keep
 * LOADING. Subclasses call resetState and then restoreState at the start of a bind, which yields
 * DISPLAYING_BUTTON with both flags cleared, and then set details, message and button.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public abstract class FutureDetailItemViewModel {
    /**
     * Enum defining possible UI states
     */
    public enum State {
        DISPLAYING_BUTTON,
        LOADING,
        ACTION_COMPLETE
    }

    // Observable for binding
    private final PEChangeObservable detailsData = new PEChangeObservable(null);
    private final PEChangeObservable messageData = new PEChangeObservable(null);
    private final PEChangeObservable buttonData = new PEChangeObservable(null);
    /**
     * Starts at DISPLAYING_BUTTON before any bind runs.
     */
    private final PEChangeObservable  stateData = new PEChangeObservable(State.DISPLAYING_BUTTON);

    // State flags
    private boolean actionCompleted = false;
    private boolean loadingStarted = false;

    public PEChangeObservable getButtonData() {
        return buttonData;
    }

    public PEChangeObservable getMessageData() {
        return messageData;
    }

    public PEChangeObservable getDetailsData() {
        return detailsData;
    }

    public PEChangeObservable getState() {
        return stateData;
    }

    /**
     * Clears details and message but not the button observable; the LOADING state set here is
     * replaced as soon as restoreState runs.
     */
    public void resetState() {
        setDetails(null);
        setMessage(null);
        setState(State.LOADING);
        actionCompleted = false;
    }

    public void completeAction() {
        setState(State.ACTION_COMPLETE);
        actionCompleted = true;
    }

    public void showButtonState() {
        if (loadingStarted) {
            setState(State.LOADING);
        } else {
            setState(State.DISPLAYING_BUTTON);
        }
        actionCompleted = false;
    }

    /**
     * Once set, loadingStarted keeps showButtonState in LOADING until restoreState clears it.
     */
    public void startLoading() {
        setState(State.LOADING);
        loadingStarted = true;
    }

    public void restoreState() {
        if (actionCompleted) {
            setState(State.ACTION_COMPLETE);
        } else {
            setState(State.DISPLAYING_BUTTON);
        }
        loadingStarted = false;
    }

    public void setButton(IconTextButtonViewModel model) {
        buttonData.setValue(model);
    }

    public void setMessage(DisplayText message) {
        messageData.setValue(message);
    }

    public void setDetails(DisplayText details) {
        detailsData.setValue(details);
    }

    public void setState(State state) {
        stateData.setValue(state);
    }
}
