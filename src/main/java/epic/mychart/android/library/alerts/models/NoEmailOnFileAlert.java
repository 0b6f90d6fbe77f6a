/*
 * Turns a DummyAlert into a no-email-on-file alert that supplies only a fixed string and the
 * messages icon. It has no intent or bitmap, and isHiddenByPolicy returns true in every case.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNoEmailOnFileAlert;

/**
 * Represents a NoEmailOnFileAlert.
 */
public class NoEmailOnFileAlert extends BaseAlert implements IWPNoEmailOnFileAlert {
    public NoEmailOnFileAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context c) {
        // The result is null, so any caller that launches this intent must handle having nothing
        // to start.
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_messages;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context c) {
        return c.getString(R.string.wp_alert_noemail);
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
