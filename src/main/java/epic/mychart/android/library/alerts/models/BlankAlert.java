/*
 * Defines an alert with no text, bitmap, icon or launch intent. It reports itself actionable and
 * not a billing alert, and isHiddenByPolicy returns true.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An alert that shows no text.
 *
 */
public class BlankAlert extends BaseAlert {
    public BlankAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    public String getDisplayString(Context context) {
        return "";
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        // Zero stands for no drawable resource, since Android never assigns 0 as a resource ID.
        return 0;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return true;
    }
}
