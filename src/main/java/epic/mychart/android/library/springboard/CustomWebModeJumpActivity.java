/*
 * Opens a "custommode" web session for a named mode, taking the mode, organization and extra query
 * parameters either from deep-link parameters or from intent extras set through makeIntent and
 * putModeExtras. parseIntent picks the source and hands everything to loadCustomMode, which
 * records currentMode, turns the parameters into a Parameter list and starts the session. The
 * recorded currentMode then steers two overrides. In pregnancy hub enrollment, openPdfIfNeeded
 * sends a familyaccess link to the family access screen. logoutAndExit sends a broadcast or
 * registers the home page before the superclass exit runs.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** CustomWebModeJumpActivity displays a mode-based workflow in a web view. */
public class CustomWebModeJumpActivity extends JavaScriptWebViewActivity {
    /**
     * Extra keys written by putModeExtras and read back in the non-deep-link branch of
     * parseIntent; the EXTRA_ACTIVITY value becomes the window title.
     */
    private static final String EXTRA_ACTIVITY = "extraActivity";
    private static final String EXTRA_MODE = "extraMode";
    /**
     * Holds the last non-blank mode given to loadCustomMode and stays null otherwise;
     * openPdfIfNeeded and logoutAndExit compare it with the constant on the left, so null simply
     * matches nothing.
     */
    private String currentMode;

    public static Intent makeIntent(Context context, String activity, String mode) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        putModeExtras(intent, activity, mode);
        return intent;
    }

    /**
     * Only the activity and mode extras are set here; parseIntent also reads extraParameters,
     * extraOrgID, extraOrgName and extraIsExternal, which come back as null or false from the
     * Bundle unless callers add them.
     */
    public static void putModeExtras(Intent intent, String activity, String mode) {
        intent.putExtra(CustomWebModeJumpActivity.EXTRA_ACTIVITY, activity);
        intent.putExtra(CustomWebModeJumpActivity.EXTRA_MODE, mode);
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        buttonType = 1;

        loadingContainer = findViewById(R.id.Loading_Container);

        // Check if this Activity was launched from a deep link
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Deep-link parameters take precedence: when they carry a non-blank mode, the mode and
            // title extras are not read at all.
            ArrayList<Parameter> deepLinkParameters = getIntent().getParcelableArrayListExtra("queryparameters");
            String mode = null;
            String orgId = null;
            HashMap<String, String> queryParameters = new HashMap<>();
            if (deepLinkParameters != null) {
                for (Parameter parameter : deepLinkParameters) {
                    // The names "mode" and "h2g_org_id" are matched case-insensitively and pulled
                    // out, and every other parameter is forwarded; if a name repeats, the later
                    // value overwrites the earlier one in the map.
                    if ("mode".equalsIgnoreCase(parameter.getName()))
                        mode = parameter.getValue();
                    else if (parameter.getName().equalsIgnoreCase("h2g_org_id"))
                        orgId = parameter.getValue();
                    else
                        queryParameters.put(parameter.getName(), parameter.getValue());
                }
            }

            // Starting from deeplink is different from other jumps as it provides parameters differently
            if (!StringUtils.isBlank(mode)) {
                // Without an org id a default OrganizationInfo is used; otherwise the id is marked
                // external with an empty name, e.g. h2g_org_id=123 gives OrganizationInfo("123",
                // "", true).
                OrganizationInfo orgInfo = StringUtils.isBlank(orgId) ? new OrganizationInfo() : new OrganizationInfo(orgId, "", true);
                loadCustomMode(mode, orgInfo, queryParameters);
            }
            else {
                // Otherwise, get mode based on type passed in through Intent extra
                mode = extras.getString(EXTRA_MODE);
                // titleOverride is only assigned on this branch, and onInitialize applies it as
                // the title.
                titleOverride = extras.getString(EXTRA_ACTIVITY);
                // An absent extraParameters yields null, which loadCustomMode replaces with an
                // empty map.
                HashMap<String, String> parameters = (HashMap<String, String>) extras.getSerializable("extraParameters");
                orgInfo = new OrganizationInfo(extras.getString("extraOrgID"), extras.getString("extraOrgName"), extras.getBoolean("extraIsExternal"));
                this.loadCustomMode(mode, orgInfo, parameters);
            }
        }
    }

    @Override
    protected void onInitialize() {
        setTitle(titleOverride);
    }

    /** @see JavaScriptWebViewActivity#isRemoteOrganizationSupported() */
    @Override
    public boolean isRemoteOrganizationSupported() {
        return false;
    }

    /**
     * Request a web session with the current mode.
     *
     * @param argMode The mode to load.
     */
    private void loadCustomMode(String argMode, OrganizationInfo orgInfo, HashMap<String, String> argQueryParameters)
    {
        this.orgInfo = orgInfo;

        HashMap<String, String> queryParameters;
        // If the query parameters are null, initialize an empty hash map
        if (argQueryParameters == null)
        {
            queryParameters = new HashMap<>();
        }
        else
        {
            // The caller's map is used directly, so the "mode" and "isXorgFeatureAvailable"
            // entries added below land in that same map.
            queryParameters = argQueryParameters;
        }

        // A blank mode adds no mode parameter and leaves currentMode unchanged, but the session is
        // still started.
        if (!StringUtils.isBlank(argMode))
        {
            queryParameters.put("mode", argMode);
            currentMode = argMode;

            if (argMode.equals("symptomchecker"))
            {
                // The flag is sent as the text "true" or "false".
                queryParameters.put("isXorgFeatureAvailable", Boolean.toString(TelemedicineUtil.isTelehealthEnabled()));
            }
        }

        // HashMap iteration order is unspecified, so the Parameter list order is arbitrary; e.g.
        // {mode=medslist, foo=bar} yields two Parameters in either order.
        List<Parameter> queryParameterList = new ArrayList<>();
        if (!queryParameters.isEmpty())
        {
            for (Map.Entry<String, String> entry : queryParameters.entrySet())
            {
                queryParameterList.add(new Parameter(entry.getKey(), entry.getValue()));
            }
        }

        startWebSessionWithOrg("custommode", queryParameterList, true, orgInfo.isExternal(), orgInfo.getOrganizationID());
    }

    /** In the pregnancy hub enrollment mode, opens the WebFamilyAccessActivity for a familyaccess mode link. */
    @Override
    protected boolean openPdfIfNeeded(Uri uri)
    {
        // currentMode is null if no mode was loaded; this comparison, like "medslist" in
        // logoutAndExit, is done the null-tolerant way.
        if ("pregnancyhubenroll".equals(currentMode))
        {
            return handleFamilyAccessUri(uri);
        }
        else
        {
            return super.openPdfIfNeeded(uri);
        }
    }

    private boolean handleFamilyAccessUri(Uri uri) {
        // Only a mode query parameter equal to familyaccess in any case matches, e.g.
        // ...?mode=FamilyAccess starts WebFamilyAccessActivity and returns true; any other URI
        // defers to the superclass.
        if (uri.getQueryParameterNames().contains("mode") && uri.getQueryParameter("mode") != null && uri.getQueryParameter("mode").toLowerCase().equals("familyaccess")) {
            startActivity(WebFamilyAccessActivity.createIntent(this));
            return true;
        } else {
            return super.openPdfIfNeeded(uri);
        }
    }

    /**
     * Depending on the current mode, broadcasts a medications refill action or registers the home page before exiting.
     */
    @Override
    protected void logoutAndExit() {
        // The medications refill broadcast is sent only for the medslist mode, before the shared
        // exit below.
        if ("medslist".equals(currentMode)) {
            BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL");
        }
        else if ("pregnancyhubenroll".equals(currentMode)) {
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            Context context = webView.getContext();
            // Registration is skipped when the home page API is not available or the web view has
            // no context.
            if (context != null && homePageComponentAPI != null) {
                homePageComponentAPI.registerHomePage(context);
            }
        }
        // The superclass exit runs after every mode-specific step, whatever the mode.
        super.logoutAndExit();
    }
}
