/*
 * Opens the premium billing web workflow in a JavaScript web view, building its query parameters
 * from a deep link's parameters and an optional account ID. createIntent puts the account ID into
 * the intent. parseIntent reads it back, together with the queryparameters extra, and starts the
 * web session. The patient's alerts are refreshed when the screen opens and again every time it
 * stops.
 */
package epic.mychart.android.library.premiumbilling;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.InsuranceInvoicesAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity used to show the web premium billing workflow, opened from the springboard, a deep
 * link or an insurance invoices alert.
 */
public class WebPremiumBillingActivity extends JavaScriptWebViewActivity {
    /**
     * Extra that carries the alert's account ID from createIntent to parseIntent.
     */
    private static final String KEY_ACCOUNT_ID = "epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity#KEY_ACCOUNT_ID";

    /**
     * @return An intent that opens premium billing at the account of the given alert.
     */
    public static Intent createIntent(Context context, InsuranceInvoicesAlert alert) {
        Intent intent = new Intent(context, WebPremiumBillingActivity.class);
        // A null alert or an empty account ID adds no extra, so the workflow opens without an
        // account parameter.
        if (alert != null && !TextUtils2.isEmpty(alert.getAccountId())) {
            intent.putExtra(KEY_ACCOUNT_ID, alert.getAccountId());
        }
        return intent;
    }

    @Override
    protected void parseIntent(Intent intent) {
        // The base class parses first. The buttonType, titleOverride and loadingContainer fields
        // it owns are then set for this workflow.
        super.parseIntent(intent);

        buttonType = 1;
        titleOverride = BaseFeatureType.PREMIUM_BILLING.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        // Parameters of a deep link, with the account of an alert
        List<Parameter> parameters = new ArrayList<>();
        if (intent.hasExtra("queryparameters")) {
            // Each deep link value is replaced by its encoded form before the web session is
            // loaded.
            parameters = intent.getParcelableArrayListExtra("queryparameters");
            for (Parameter param : parameters) {
                param.setValue(param.getEncodedValue());
            }
        }
        // The account parameter is added after any deep link parameters. When both extras are
        // present, the list ends with account.
        if (intent.hasExtra(KEY_ACCOUNT_ID)) {
            parameters.add(new Parameter("account", intent.getStringExtra(KEY_ACCOUNT_ID)));
        }
        loadWebSession("premiumbilling", parameters, true);

        AlertManager.getInstance().refreshPatient(this, Session.getCurrentPatientAccess());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // New invoices may have been seen
        AlertManager.getInstance().refreshPatient(this, Session.getCurrentPatientAccess());
    }

    @Override
    protected void onInitialize() {
        // Uses the premium billing feature name that parseIntent stored as the title.
        setTitle(titleOverride);
    }
}
