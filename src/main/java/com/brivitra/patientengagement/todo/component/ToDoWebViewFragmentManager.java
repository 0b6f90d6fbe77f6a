package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A webview fragment manager that can interpret the ToDo workflow page.
 */
@SuppressWarnings("WeakerAccess")
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {
    // BUNDLE KEYS
    private static final String ARGS_KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT";
    /**
     * Saved-state key for the task position; onPageFinished copies it into taskPosition so result
     * broadcasts can name the task.
     */
    private static final String KEY_TASK_POSITION = "ToDoWebViewFragmentManager.KEY_TASK_POSITION";

    // BROADCAST ACTIONS
    /**
     * A task was skipped from a link within the webview.
     */
    public static final String ACTION_LINK_TASK_SKIPPED = "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_SKIPPED";
    /**
     * A task was completed from a link within the webview.
     */
    public static final String ACTION_LINK_TASK_COMPLETED = "com.brivitra.patientengagement.todo.broadcast.ToDoWebViewFragmentManager#ACTION_LINK_TASK_COMPLETED";

    // BROADCAST EXTRAS
    /**
     * The position of the task that this link referred to.
     */
    public static final String EXTRA_LINK_TASK_POSITION = "ToDoWebViewFragmentManager#EXTRA_LINK_TASK_POSITION";

    /**
     * Stays 0 until onPageFinished reads KEY_TASK_POSITION from saved state, so a result sent
     * before the page finishes carries position 0.
     */
    private int taskPosition;

    /**
     * Constructs a new instance of the ToDoWebViewFragmentManager
     */
    public ToDoWebViewFragmentManager() {
    }

    /**
     * Constructs a new instance of the ToDoWebViewFragmentManager for the provided patient.
     * @param patientContext The patient context to keep in the saved state.
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext) {
        this();
        getSavedState().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
    }

    /**
     * Unlike the single-argument constructor this does not call this(), but the implicit super()
     * still runs, so saved state exists before the puts.
     */
    public ToDoWebViewFragmentManager(PatientContext patientContext, int taskPosition) {
        getSavedState().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
        getSavedState().putInt(KEY_TASK_POSITION, taskPosition);
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    @Override
    public boolean handleWorkflowUri(MyChartWebViewFragment fragment, Uri uri, boolean isDirectCall) {
        boolean handledByBase = super.handleWorkflowUri(fragment, uri, isDirectCall);
        if (handledByBase) {
            return true;
        }

        // Matched as a substring of the whole URI, so the path may appear anywhere in it; a
        // missing provRecip is passed on as null.
        if (uri.toString().contains("communication-center/medical-advice")) {
            String providerRecip = uri.getQueryParameter("provRecip");
            return openMedicalAdvice(fragment.getContext(), providerRecip, fragment.getOrganizationInfo());
        } else if ( isDirectCall) {
            // A direct call may carry a task result ("done" or "skip") that is broadcast to listeners.
            String result = uri.getQueryParameter("result");
            if (!StringUtils.isBlank(result)) {
                // The result is dropped when the fragment has no context, such as after it is
                // detached.
                Optional.ofNullable(fragment.getContext()).ifPresent(it -> sendTaskResultBroadcast(result, it));
            }
        } else {
            // Otherwise open the link in a new web view workflow.
            DirectUrlArgs args = null;
            // Without a cookie allow list, args stays null and the new web view fragment is built
            // with null args.
            if (fragment.getCookieAllowList() != null) {
                // The allow list is copied so the new fragment does not share the current
                // fragment's list.
                ArrayList<String> updatedAllowList = new ArrayList<>(fragment.getCookieAllowList());
                UserContext userContext = fragment.getWebArgs() == null ? null : fragment.getWebArgs().getUserContext();
                args = new DirectUrlArgs(uri.toString(), updatedAllowList, null, userContext);
            }
            String title = fragment.getArguments() == null ? null : fragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");
            IComponentHost componentHost = getComponentHost(fragment);
            if (null != componentHost) {
                componentHost.pushFragment(MyChartWebViewFragment.newInstance(args, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE),
                        NavigationType.NEW_WORKFLOW);
            }

            // Non-direct links are always reported as handled, even when no component host is
            // found and nothing is pushed.
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        if (getSavedState().containsKey(KEY_TASK_POSITION)) {
            taskPosition = getSavedState().getInt(KEY_TASK_POSITION);
        }
    }

    /**
     * The parent fragment takes precedence over the activity; null means neither one can push
     * fragments.
     */
    private IComponentHost getComponentHost(MyChartWebViewFragment fragment) {
        if (fragment.getParentFragment() instanceof IComponentHost) {
            return (IComponentHost)fragment.getParentFragment();
        } else if (fragment.getActivity() instanceof IComponentHost) {
            return (IComponentHost)fragment.getActivity();
        }
        return null;
    }

    private void sendTaskResultBroadcast(String result, Context context) {
        // Matching ignores case. Any other value sends no broadcast, but onWorkflowResult below
        // still runs.
        if (result.equalsIgnoreCase("done")) {
            Intent completedIntent = new Intent(ACTION_LINK_TASK_COMPLETED);
            completedIntent.putExtra(EXTRA_LINK_TASK_POSITION, taskPosition);
            BroadcastManager.sendLocalBroadcast(context, completedIntent);
        } else if (result.equalsIgnoreCase("skip")) {
            Intent completedIntent = new Intent(ACTION_LINK_TASK_SKIPPED);
            completedIntent.putExtra(EXTRA_LINK_TASK_POSITION, taskPosition);
            BroadcastManager.sendLocalBroadcast(context, completedIntent);
        }
        WebViewUtil.reloadWebViews(context);
    }

    /**
     * Attempt to open MedicalAdvice with the destination provider id.
     * @return true if the deep link API was available to open medical advice. Otherwise false.
     */
    private boolean openMedicalAdvice(Context context, String providerId, PEOrganizationInfo peOrganizationInfo) {
        // Returns false when no deep-link API is registered, so the caller reports the URI as
        // unhandled.
        IDeepLinkComponentAPI deepLinkComponentApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (null == deepLinkComponentApi) {
            return false;
        }

        // Convert the providerId into an EscalationProvider (JSON)
        Map<String, String> params = new HashMap<>();
        // With a blank provider id, the deep link opens medical advice with no provider
        // preselected.
        if (!StringUtils.isBlank(providerId)) {
            EscalationProvider provider = new EscalationProvider(providerId, peOrganizationInfo, true);
            String providerJson = new Gson().toJson(provider);
            try {
                String encodedProviderJson = URLEncoder.encode(providerJson, "UTF-8");
                params.put("provider", encodedProviderJson);
            } catch (Exception e) {
                // If we can't encode the provider JSON, exclude it from deeplink params
                params.clear();
            }
        }

        // Encode the remoteId in the call to dispatch
        Map<DeepLinkParam, String> meta = new HashMap<>();
        // A remote org id is only sent for external organizations; peOrganizationInfo must be
        // non-null here.
        if (peOrganizationInfo.isExternal()) {
            meta.put(DeepLinkParam.RemoteOrgId, peOrganizationInfo.getOrganizationID());
        }

        // Build and dispatch the deep link for medical advice
        deepLinkComponentApi.dispatchDeepLink(context, deepLinkComponentApi.createDeepLink(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, params).getUrl(), meta);
        return true;
    }

}
