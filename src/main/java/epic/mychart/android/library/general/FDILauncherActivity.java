/*
 * Reads the "queryparameters" list from the launching intent and follows exactly one launch path,
 * tried in this order: a custom feature id (from "androidid", falling back to "webid"), an
 * installed app package, an app URI, or an external URL. If none of these is present, it finishes
 * with a "not supported" toast. The activity itself only shows a loading view while the launch
 * happens. Finishing depends on two flags: finishStarted lets onFinished run once, and
 * finishOnResume, set by onDone and kept in the saved state, closes the activity the next time it
 * resumes.
 */
package epic.mychart.android.library.general;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.DoneListener;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that launches the feature described by its query parameters, and then finishes.
 */
public class FDILauncherActivity extends TitledMyChartActivity implements CustomFeature.FeatureResultListener, DoneListener
{
    /**
     * Set on the first onFinished call, so later calls neither show the toast again nor call
     * finish() again.
     */
    private boolean finishStarted;
    /**
     * Set by onDone, written to the saved state under "finishonresume" and read back in onCreate,
     * so a recreated activity does not launch the feature a second time.
     */
    private boolean finishOnResume = false;

    @Override
    public boolean isRemoteOrganizationSupported()
    {
        return true;
    }
    @Override
    protected int getLayoutResId()
    {
        return  epic.mychart.android.library.R.layout.wp_general_fragment_container;
    }

    /**
     * Does not finish here; onResume does it, and the flag survives recreation through
     * onSaveInstanceState.
     */
    @Override
    public void onDone()
    {
        finishOnResume = true;  //Finish once this activity is resumed.
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected void onInitialize()
    {
    }

    @Override
    protected boolean onRetainedState(Object nonConfigurationInstance)
    {
        return false;
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected void onAfterSetup() {
        super.onAfterSetup();
        // Shows the loading container for the short time before the launch; the null check lets a
        // layout without that view work.
        View loadingView = findViewById(epic.mychart.android.library.R.id.Loading_Container);
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNoContent()
    {
    }

    @Override
    protected void onContentReady()
    {
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no intent there is nothing to launch, so the activity finishes with the
        // not-supported toast.
        if (getIntent() == null)
        {
            onFinished(true);
            return;
        }

        List<Parameter> query = getIntent().getParcelableArrayListExtra("queryparameters");
        String sFeatureId = null;
        String sFeatureIdLegacy = null;
        String packageToSearch = null;
        String appstoreUrl = null;
        String sAppUri = null;
        String sUrl = null;
        String sCsn = null;
        String sEcsn = null;
        String h2gOrgId = null;
        String sEordId = null;
        String sEdat = null;
        boolean isWebRTC = false;
        String documentId = null;
        String nowEncounterCsn = null;
        String nowEncounterUCI = null;
        String ltkId = null;
        String sRelay = null;

        // Names are matched ignoring case, and a repeated name overwrites the earlier value.
        // "webrtccontext" counts as true only when its value is "1".
        for (Parameter parameter : query)
        {
            if ("webid".equalsIgnoreCase(parameter.getName()))
            {
                sFeatureId = parameter.getValue();
            }

            if ("androidid".equalsIgnoreCase(parameter.getName()))
            {
                sFeatureIdLegacy = parameter.getValue();
            }

            if ("package".equalsIgnoreCase(parameter.getName()))
            {
                packageToSearch = parameter.getValue();
            }

            if ("url".equalsIgnoreCase(parameter.getName()))
            {
                sUrl = parameter.getValue();
            }

            if ("documentid".equalsIgnoreCase(parameter.getName()))
            {
                documentId = parameter.getValue();
            }

            if ("csn".equalsIgnoreCase(parameter.getName()))
            {
                sCsn = parameter.getValue();
            }

            if ("ecsn".equalsIgnoreCase(parameter.getName()))
            {
                sEcsn = parameter.getValue();
            }

            if ("nowencountercsn".equalsIgnoreCase(parameter.getName()))
            {
                nowEncounterCsn = parameter.getValue();
            }

            if ("nowencounteruci".equalsIgnoreCase(parameter.getName()))
            {
                nowEncounterUCI = parameter.getValue();
            }

            if ("appuri".equalsIgnoreCase(parameter.getName()))
            {
                sAppUri = parameter.getValue();
            }

            if ("appstoreurl".equalsIgnoreCase(parameter.getName()))
            {
                appstoreUrl = parameter.getValue();
            }

            if ("ltkid".equalsIgnoreCase(parameter.getName()))
            {
                ltkId = parameter.getValue();
            }

            if ("eordId".equalsIgnoreCase(parameter.getName()))
            {
                sEordId = parameter.getValue();
            }

            if ("edat".equalsIgnoreCase(parameter.getName()))
            {
                sEdat = parameter.getValue();
            }

            if ("webrtccontext".equalsIgnoreCase(parameter.getName()))
            {
                isWebRTC = "1".equalsIgnoreCase(parameter.getValue());
            }

            if ("h2g_org_id".equalsIgnoreCase(parameter.getName()))
            {
                h2gOrgId = parameter.getValue();
            }

            if ("relay".equalsIgnoreCase(parameter.getName()))
            {
                sRelay = parameter.getValue();
            }
        }

        // "androidid" wins over "webid"; for example webid=12 with no androidid gives feature id
        // "12", and if both are present androidid is used.
        if (StringUtils.isBlank(sFeatureIdLegacy))
        {
            sFeatureIdLegacy = sFeatureId;
        }

        //If they tried to close us, don't do anything.
        if (savedInstanceState != null)
        {
            // The query was already parsed above, but when a previous instance had received
            // onDone, its results are thrown away. Returning here skips the relaunch, and onResume
            // then finishes.
            finishOnResume = savedInstanceState.getBoolean("finishonresume");
            if (finishOnResume)
            {
                return;
            }
        }

        // Only the first non-empty target in this chain is launched: feature id, then package,
        // then app URI, then URL.
        if (!StringValidator.isEmpty(sFeatureIdLegacy))
        {
            List<FeatureParameter> params = new ArrayList<>();
            // "csn" and "ecsn" both become a "CSN" parameter, and both are added when both are
            // present. The ecsn, eordId and edat entries use the four-argument form with true.
            if (!StringValidator.isEmpty(sCsn))
            {
                params.add(new FeatureParameter("1", "CSN", sCsn));
            }
            if (!StringValidator.isEmpty(sEcsn))
            {
                params.add(new FeatureParameter("1", "CSN", sEcsn, true));
            }
            if (!StringValidator.isEmpty(sEordId))
            {
                params.add(new FeatureParameter("1", "ORD", sEordId, true));
            }
            if (!StringValidator.isEmpty(sEdat))
            {
                params.add(new FeatureParameter("1", "DAT", sEdat, true));
            }

            OrganizationInfo h2gOrg = null;
            // Stays null unless h2g_org_id is given, and that null is passed to launchWithOptions.
            if (!StringValidator.isEmpty(h2gOrgId))
            {
                h2gOrg = new OrganizationInfo(h2gOrgId, null, true);
            }

            CustomFeature feature = CustomFeature.createFdi(sFeatureIdLegacy, true, documentId, nowEncounterCsn, nowEncounterUCI, ltkId, null, sRelay);
            // The popup warning is turned on only when webrtccontext=1 was in the query.
            feature.setPopupWarning(isWebRTC);
            // Launch the feature using available parameters
            feature.launchWithOptions(this, params, h2gOrg, this, true);
        }
        else if (!StringValidator.isEmpty(packageToSearch))
        {
            //Find the intent for that package, and launch.
            Intent launchIntent = TextViewUtil.resolvePackageIntent(this, packageToSearch, null);
            if (launchIntent != null)
            {
                TextViewUtil.launchFeatureIntent(this, launchIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true);
            }
            else
            {
                //App isn't installed. Go back.
                onFinished(true);
            }
        }
        else if (!StringValidator.isEmpty(sAppUri))
        {
            // Builds a VIEW intent for the URI; appstoreUrl is used only on this path.
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sAppUri));
            TextViewUtil.launchAppUri(this, launchIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true, appstoreUrl);
        }
        else if (!StringValidator.isEmpty(sUrl))
        {
            launchExternalUrl(sUrl);
        }
        else
        {
            // None of the four launch targets was supplied, so the deep link is reported as not
            // supported.
            onFinished(true);
        }
    }

    @Override
    public void onLaunched()
    {
    }

    @Override
    public void onFinished(boolean bShowToast)
    {
        // Makes repeated calls, for example a failure report after a back press, harmless.
        if(finishStarted)
        {
            return;
        }

        finishStarted = true;
        if (bShowToast)
        {
            // The toast appears only when the caller passes true; onFinished(false) closes the
            // activity silently.
            Toast.makeText(this, getString(epic.mychart.android.library.R.string.wp_deeplink_notsupported), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Launches the given URL. If a screen reader is detected, we ask if the user would like to open it in the browser first.
     * @param url A URL
     */
    private void launchExternalUrl(final String url) {
        if(AccessibilityUtil.isScreenReaderActive(this))
        {
            // Every way out of the dialog finishes the activity, including dismissal without a
            // choice (back or a touch outside), so an empty launcher is never left open.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.wp_mychart_custom_feature_external_launch_title)
                    .setPositiveButton(R.string.wp_mychart_custom_feature_external_launch_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebUtil.openExternalLink (FDILauncherActivity.this, url);
                            FDILauncherActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.wp_mychart_custom_feature_external_launch_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FDILauncherActivity.this.finish();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            FDILauncherActivity.this.finish();
                        }
                    });
            builder.create().show();
        }
        else {
            // With no screen reader the link opens at once and the activity finishes straight
            // away.
            WebUtil.openExternalLink(this, url);
            this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completes a finish that was deferred by onDone or restored from saved state.
        if(finishOnResume) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        // Stores the flag so that onCreate of a recreated instance returns before launching
        // anything.
        outState.putBoolean("finishonresume",finishOnResume);
        super.onSaveInstanceState(outState);
    }
}
