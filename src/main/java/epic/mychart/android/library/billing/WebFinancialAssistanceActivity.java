package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

import java.util.Collections;

/**
 * An activity used to display the web financial assistance workflow
 */
public class WebFinancialAssistanceActivity extends JavaScriptWebViewActivity{

    /**
     * Creates an Intent that can be used to hosts this Activity if the current member has security rights
     * to view bills. Otherwise, returns null.
     *
     * @param context The calling context.
     * @param securityPointMask The Security Point Mask.
     */
    public static Intent createIntentIfAllowed(Context context, int securityPointMask) {
        // The intent is made only when the patient at securityPointMask matches the
        // billing-accounts-list security points. Otherwise callers get null.
        if (Session.matchesPatientAt(Collections.unmodifiableSet(BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings()), securityPointMask)) {
            return new Intent(context, WebFinancialAssistanceActivity.class);
        }
        return null;
    }

    /**
     * Parse the intent that was used to start up the Activity and perform any necessary
     * pre-initialization operations.
     *
     * @param intent The Intent that was used to create this Activity.
     */
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        buttonType = 1;
        titleOverride = getString(R.string.wp_fa_title);
        loadingContainer = findViewById(R.id.Loading_Container);
        loadWebSession("financialassistance", null, true);

        // Alerts are refreshed when the workflow opens and again in onPause once the activity is
        // finishing, so changes made in the web flow show up.
        AlertManager.getInstance().refreshPatient(this, Session.getCurrentPatientAccess());
    }

    @Override
    protected void onPause()
    {
        // Checking isFinishing means a pause for another reason, such as going to the background,
        // does not trigger a refresh.
        if(isFinishing())
        {
            AlertManager.getInstance().refreshPatient(this, Session.getCurrentPatientAccess());
        }

        super.onPause();
    }

    @Override
    protected void onInitialize()
    {
        setTitle(titleOverride);
    }
}
