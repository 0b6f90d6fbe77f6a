package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.Session;

import java.util.Arrays;
import java.util.List;

/**
 * An Alert for updating the user's notification preferences.
 *
 */
public class NotificationPreferencesAlert extends BaseAlert implements IWPUpdateNotificationPreferencesAlert {

    /**
     * These are the tokens looked for in the "^"-separated causes list, for example
     * "contactInfo^commPrefs" sets both flags.
     */
    private static final String PHONE_CAUSE = "contactInfo";
    private static final String USER_APP_CAUSE = "commPrefs";

    private String email;
    private String phoneNumber;
    private boolean contactInfoCause;
    private boolean commPrefsCause;

    public NotificationPreferencesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        email = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.EMAIL);
        phoneNumber = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.PHONE);
        parseCauses(dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.NotificationPreferencesCauses));
    }

    /**
     * Reads the cause flags from a "^"-separated string; the split uses an escaped caret because
     * String.split takes a regex.
     */
    private void parseCauses(String causes) {
        if (StringUtils.isBlank(causes)) {
            // If we don't have a cause, leave both cause flags unset
            return;
        }

        List<String> splitList = Arrays.asList(causes.split("\\^"));
        // Matching is exact and case-sensitive, and unknown tokens are ignored.
        contactInfoCause = splitList.contains(PHONE_CAUSE);
        commPrefsCause = splitList.contains(USER_APP_CAUSE);
    }

    /**
     * Gets the Intent to open if clicked.
     *
     * @param context The Context to use in creating the Intent.
     */
    @Override
    public Intent getIntent(Context context) {
        // Uses the personal information deep link when the server supports it, otherwise opens the
        // notification preferences screen with this alert's contact data.
        if (Session.getServer().isFeatureAvailable(SupportedFeature.MO_PERSONAL_INFORMATION)) {
            return DeepLinkManager.createIntentForDeepLink(DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.PERSONAL_INFORMATION, null), context);
        }
        else {
            return NotificationPreferencesActivity.createIntentFromContact(context, this);
        }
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
        return R.drawable.branding_springboard_accountsettings;
    }

    /**
     * @return True if this Alert can open a view.
     */
    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * @return The display string for this Alert.
     */
    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_update_notification_preferences);
    }

    /**
     * @return The email for this alert.
     */
    @Override
    public String getEmail() {
        return email;
    }

    /**
     * @return The phone number for this alert.
     */
    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return True if this is a billing alert. False otherwise.
     */
    @Override
    public boolean isBillingAlert() {
        return false;
    }

    /**
     * Order matters: preferences being unavailable hides the alert first, a contact-info cause
     * then shows it even if commPrefs is also present, and a commPrefs cause alone hides it.
     */
    @Override
    protected boolean isHiddenByPolicy() {
        if (!DeviceRegistrationUtil.shouldShowPreferences()) {
            return true;
        }

        if (contactInfoCause) {
            return false;
        }

        if (commPrefsCause) {
            return true;
        }

        // No cause or only unknown causes leave the alert visible.
        return false;
    }
}
