/*
 * Feed item for an error card with no side bar, whose single button reloads the feed or switches
 * patient depending on its error type.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ErrorFeedItem extends FeedItem {
    /**
     * Stays null after the no-argument constructor, in which case setErrorAction adds no action.
     */
    private ErrorType _errorType;

    public ErrorFeedItem() {
    }

    public ErrorFeedItem(ErrorType errorType) {
        _errorType = errorType;
    }

    public ErrorFeedItem(ErrorType errorType, String displayText) {
        _errorType = errorType;
        _displayText = displayText;
    }

    public ErrorType getErrorType() {
        return _errorType;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_error;
    }

    public void setDisplayText(String text) {
        _displayText = text;
    }

    /**
     * Call this after the error type is known. For a null type, the primary action is left as it
     * was. Both branches pass an empty icon key.
     */
    public void setErrorAction(String buttonText) {
        // For a feed failure to load, the action will be to reload
        if (_errorType == ErrorType.feedFailure) {
            _primaryAction = new Action("reload", buttonText, Action.ActionUriType.RELOAD, "");
        } else if (_errorType == ErrorType.featureFailure) {  // For a feature failure to load, the action will be to switch a patient.
            _primaryAction = new Action("patientSwitch", buttonText, Action.ActionUriType.PATIENT_SWITCH, "");
        }
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    public enum ErrorType {
        @SerializedName("0")
        feedFailure,
        @SerializedName("1")
        featureFailure
    }

}
