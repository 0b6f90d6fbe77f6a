package epic.mychart.android.library.billing;

import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * An activity used to show the web patient estimates workflow
 */
public class WebPatientEstimatesActivity extends JavaScriptWebViewActivity {

    /**
     * Parse the intent that was used to start up the Activity and perform any necessary
     * initialization operations.
     *
     * @param intent The Intent that was used to create this Activity.
     */
    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        buttonType = 1;
        titleOverride = BaseFeatureType.PATIENT_ESTIMATES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        //get parameters from intent
        List<Parameter> parameters = null;
        if(intent.hasExtra("queryparameters"))
        {
            parameters = intent.getParcelableArrayListExtra("queryparameters");
            // Each value is replaced by its encoded form before the web session is loaded.
            for(Parameter param : parameters)
            {
                //Set the value to the encoded value
                param.setValue(param.getEncodedValue());
            }
        }
        //actually load session
        //if intent doesn't specify which mode to use, assume patient estimates
       loadWebSession(intent.hasExtra("estimate_mode_key") ? intent.getStringExtra("estimate_mode_key") : "patientestimates", parameters, true);

        AlertManager.getInstance().refreshPatient(WebPatientEstimatesActivity.this, Session.getCurrentPatientAccess());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Runs on every stop, not only when finishing, so alerts are refreshed each time the
        // screen leaves view.
        AlertManager.getInstance().refreshPatient(WebPatientEstimatesActivity.this, Session.getCurrentPatientAccess());
    }

    @Override
    protected void onInitialize() {
        setTitle(titleOverride);
    }
}
