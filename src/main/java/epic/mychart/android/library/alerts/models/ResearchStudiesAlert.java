/*
 * Models an alert about research studies to join, whose text is a plural message built from the
 * count. It has no intent, bitmap or icon, reports itself actionable and always returns true from
 * isHiddenByPolicy.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPJoinResearchStudiesAlert;

public class ResearchStudiesAlert extends BaseAlert implements IWPJoinResearchStudiesAlert {
    public ResearchStudiesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        Resources resources = context.getResources();
        // The count selects the plural form and also fills the placeholder; for example, a count
        // of 1 selects the "one" form.
        return resources.getQuantityString(R.plurals.wp_alerts_researchstudy, count, count);
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        // Zero means no drawable resource.
        return 0;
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
