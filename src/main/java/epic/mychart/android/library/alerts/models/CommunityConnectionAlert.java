/*
 * Prompts the user to manage connected accounts, opening the manage-my-accounts web screen with
 * its toast flag set. The message names the session brand, or the app name when there is none. The
 * alert is always tied to the patient at session index 0, is never hidden by policy and is not a
 * billing alert.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewCommunityConnectionAlert;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

public class CommunityConnectionAlert extends BaseAlert implements IWPNewCommunityConnectionAlert {

    public CommunityConnectionAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        // Replaces the index set by the base constructor; getPatient does not read it and returns
        // patient 0 instead.
        patientIndex = -1;
    }

    @Override
    public Intent getIntent(Context context) {
        return WebCommunityManageMyAccountsActivity.createIntentWithToast(context, true);
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.wp_colored_external_data_icon;
    }

    @Override
    public PatientAccess getPatient() {
        return Session.getPatientAccess(0);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        // The app name is only the fallback: a non-empty session brand name takes its place.
        String brandName = context.getString(R.string.app_name);
        if(!TextUtils2.isEmpty(Session.getBrandName())) {
            brandName = Session.getBrandName();
        }

        return context.getString(R.string.wp_alert_happy_together_onboarding, brandName);
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }
}
