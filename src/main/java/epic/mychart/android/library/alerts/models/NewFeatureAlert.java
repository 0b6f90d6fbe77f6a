package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

public class NewFeatureAlert extends BaseAlert implements IWPNewFeatureAlert {
    private String text;
    private int iconResource;
    private IWPNewFeatureAlert.WPAPINewFeatureKey featureKey;
    private Intent intent;

    public NewFeatureAlert(String text, int iconResource, Intent intent, int patientIndex, WPAPINewFeatureKey featureKey) {
        // Not built from server data, so every BaseAlert field that would otherwise come from a
        // DummyAlert is set here.
        super(null);
        count = 1;
        alertType = AlertType.NEW_FEATURE;
        this.patientIndex = patientIndex;
        // Integer.MIN_VALUE gives the lowest possible priority value.
        priority = Integer.MIN_VALUE;
        this.text = text;
        this.iconResource = iconResource;
        this.intent = intent;
        this.featureKey = featureKey;
    }

    /**
     * Gets the Intent to open if clicked.
     *
     * @param context The Context to use in creating the Intent.
     */
    @Override
    public Intent getIntent(Context context) {
        return intent;
    }

    /**
     * Gets the Bitmap to represent this Alert.
     *
     * @return The Bitmap to represent this Alert.
     */
    @Override
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * Gets the resource id of the icon (drawable) to represent this Alert.
     *
     * @return The resource id. Returns 0 if there is no icon associated with this Alert.
     * @see Context#getDrawable(int)
     */
    @Override
    public int getIconResId() {
        return iconResource;
    }

    @Override
    public PatientAccess getPatient() {
        // Always resolves to the patient at index 0, whatever patientIndex was passed in.
        return Session.getPatientAccess(0);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        return text;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    public IWPNewFeatureAlert.WPAPINewFeatureKey getNewFeatureKey() {
        return featureKey;
    }
}
