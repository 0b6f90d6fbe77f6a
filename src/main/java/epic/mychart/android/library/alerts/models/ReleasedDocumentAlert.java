/*
 * Wraps a DummyAlert as a released-document alert that holds only what BaseAlert takes from it. It
 * has no intent, bitmap or text, its icon id is 0, and isHiddenByPolicy returns true in every
 * case.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.api.alerts.IWPNewReleasedDocumentAlert;

/**
 * Represents a ReleasedDocumentAlert.
 */
public class ReleasedDocumentAlert extends BaseAlert implements IWPNewReleasedDocumentAlert {
    public ReleasedDocumentAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context c) {
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        // 0 is not a valid Android resource id, so callers must not try to load a drawable from
        // this value.
        return 0;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context c) {
        return "";
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return true;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
