/*
 * Drives an education page shown in a web view fragment. The constructors put launch options into
 * the inherited saved-state bundle, and onPageFinished copies them into fields, so
 * handleWorkflowUri and the deep-link helpers only see those values after a page has finished
 * loading. handleWorkflowUri either opens a full link in a new web view fragment pushed onto the
 * host found by findComponentHost, or reads the result and moworkflow query parameters. From those
 * it broadcasts an education point status, may request a question or medical advice deep link, and
 * may complete the workflow. Refresh, start and stop hooks refresh alerts, resume or stop the
 * tutorial loaded with the patient context, and pause page media.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Fragment manager that displays education in a MyChartWebViewFragment.
 */
public class EducationWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Keys into the inherited saved-state bundle; the class-name prefix keeps them apart from
     * other keys stored in the same bundle.
     */
    private final static String KEY_SHOULD_LAUNCH_MED_ADVICE = "EducationWebViewFragmentManager.KEY_SHOULD_LAUNCH_MED_ADVICE";
    private final static String KEY_EDUCATION_NAME = "EducationWebViewFragmentManager.KEY_EDUCATION_NAME";
    private final static String KEY_PATIENT_CONTEXT = "EducationWebViewFragmentManager.KEY_PATIENT_CONTEXT";
    private final static String KEY_TASK_ID = "EducationWebViewFragmentManager.KEY_TASK_ID";
    private final static String KEY_TASK_INSTANT = "EducationWebViewFragmentManager.KEY_TASK_INSTANT";
    /**
     * Stays false until onPageFinished finds the key in saved state, and it gates every deep-link
     * launch and the fallback alert in handleWorkflowUri.
     */
    public boolean shouldLaunchMedAdvice;
    /**
     * These fields stay null until onPageFinished copies them from saved state; the two launch
     * helpers call patientContext.getPatient(), so they rely on that having happened with a saved
     * patient context.
     */
    private String educationName;
    private PatientContext patientContext;
    private String taskId;
    private String taskInstant;
    /**
     * Set only by findComponentHost; when no host is found it keeps whatever value the previous
     * lookup left.
     */
    private boolean hostIsParentFragment;
    /**
     * Loaded only when a patient context is saved, so it can still be null when onStop passes it
     * to stopTutorial.
     */
    private PETutorialUIModel tutorialModel;

    /**
     * Leaves saved state empty, so onPageFinished changes no field: no deep links are launched and
     * no tutorial starts.
     */
    public EducationWebViewFragmentManager() {
        super();
    }
    /**
     * Stores only the patient context, so the tutorial runs while shouldLaunchMedAdvice stays
     * false.
     */
    public EducationWebViewFragmentManager(PatientContext patientContext) {
        getSavedState().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
    }

    public EducationWebViewFragmentManager(
            boolean shouldLaunchMedAdvice,
            String educationName,
            PatientContext patientContext,
            String taskId,
            String taskInstant
    ) {
        // Null strings are stored under their keys too, but onPageFinished skips null values, so
        // they never overwrite a field.
        getSavedState().putBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE, shouldLaunchMedAdvice);
        getSavedState().putString(KEY_EDUCATION_NAME, educationName);
        getSavedState().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        getSavedState().putString(KEY_TASK_ID, taskId);
        getSavedState().putString(KEY_TASK_INSTANT, taskInstant);
    }

    /**
     * Looks through the fragment's parents (parent fragment then activity) to find the first component host,
     * and records whether the host is the parent fragment.
     *
     * @param fragment The fragment to find which host started it.
     * @return The IComponentHost, null if no hosts were found.
     */
    @Nullable
    private IComponentHost findComponentHost(@NonNull MyChartWebViewFragment fragment) {
        // The parent fragment is checked before the activity, so a hosting parent fragment wins
        // even when the activity is also a host.
        if (fragment.getParentFragment() instanceof IComponentHost) {
            hostIsParentFragment = true;
            return (IComponentHost)fragment.getParentFragment();
        } else if (fragment.getActivity() instanceof IComponentHost) {
            hostIsParentFragment = false;
            return (IComponentHost)fragment.getActivity();
        }

        return null;
    }

    /**
     * Case-sensitive match on the literal, so a parameter named "iedid" is not found; a null name
     * simply gives false.
     */
    private static boolean isIedIdParameter(
            Parameter parameter
    ) {
        return "iedID".equals(parameter.getName());
    }

    /**
     * Only the first matching parameter is used; later duplicates are ignored.
     */
    private static Optional<Parameter> findIedIdParameter(
            Stream<Parameter> parameters
    ) {
        return parameters
                .filter(EducationWebViewFragmentManager::isIedIdParameter)
                .findFirst();
    }

    /**
     * Requests the education question deep link for the given ltkID and returns true only when the
     * access check allows it; a missing deep-link API or patient gives false, which makes the
     * caller show the fallback alert.
     */
    private boolean launchEducationQuestion(
            @NonNull MyChartWebViewFragment fragment,
            @NonNull String ltkId
    ) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        IPEPatient patient = patientContext.getPatient();
        if(deepLinkComponentAPI == null || patient == null) {
            return false;
        }

        HashMap<String, String> deepLinkArguments = new HashMap<>();
        Map<DeepLinkParam, Object> querystringParameters = new HashMap<>();
        deepLinkArguments.put("fromActivity", "4");
        deepLinkArguments.put("ltkID", ltkId);
        // The WPRID travels as a query-string parameter, kept apart from the path arguments placed
        // in deepLinkArguments.
        querystringParameters.put(DeepLinkParam.WprId, patient.getWPRID());
        IDeepLink deepLink = deepLinkComponentAPI.createDeepLink(
                DeepLinkFeatureIdentifier.EDUCATION_QUESTION,
                deepLinkArguments);
        deepLink.setParameters(querystringParameters);

        // Access is checked against the finished URL for this patient before the base class
        // handles the link; a denied check returns false without navigating.
        if(deepLinkComponentAPI.checkDeepLinkAccess(deepLink.getUrl(), patient) == ComponentAccessResult.ACCESS_ALLOWED) {
            super.handleDeepLink(fragment, deepLink, fragment.getOrganizationInfo());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests the medical advice deep link.
     * This deep link requires the current patient's WPRID,
     * and the name of the education.
     * @param fragment The fragment to get the deep link from (also used for context).
     * @return true if the medical advice deep link was requested.
     */
    private boolean launchMedicalAdvice(@NonNull MyChartWebViewFragment fragment) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        IPEPatient patient = patientContext.getPatient();
        if(deepLinkComponentAPI == null || patient == null) {
            return false;
        }

        String subject = fragment.getString(
                R.string.wp_todo_education_question_subject,
                educationName
        );

        HashMap<String, String> deepLinkArguments = new HashMap<>();
        Map<DeepLinkParam, Object> querystringParameters = new HashMap<>();
        // Unlike the education question link, this one carries a formatted subject and no ltkID.
        deepLinkArguments.put("subject", subject);
        deepLinkArguments.put("fromActivity", "4");
        querystringParameters.put(DeepLinkParam.WprId, patient.getWPRID());
        IDeepLink deepLink = deepLinkComponentAPI.createDeepLink(
                DeepLinkFeatureIdentifier.MEDICAL_ADVICE,
                deepLinkArguments);
        deepLink.setParameters(querystringParameters);

        if(deepLinkComponentAPI.checkDeepLinkAccess(deepLink.getUrl(), patient) == ComponentAccessResult.ACCESS_ALLOWED) {
            super.handleDeepLink(fragment, deepLink, fragment.getOrganizationInfo());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Broadcasts an education point status update for this task.
     */
    private void broadcastEducationStatus(@NonNull MyChartWebViewFragment fragment, int status) {
        // Without a context no broadcast is sent at all, so the status update is dropped.
        Context context = fragment.getContext();
        if(context == null) {
            return;
        }

        // Each step tolerates absence: null web args, a null parameter list or no parameter named
        // iedID all end in null. With parameters [lang=en, iedID=abc] the result is "abc".
        String iedID = Optional.ofNullable(fragment.getWebArgs())
            .map(MyChartWebArgs::getParameters)
            .map(Collection::stream)
            .flatMap(EducationWebViewFragmentManager::findIedIdParameter)
            .map(Parameter::getValue)
            .orElse(null);

        // Action and extra names are literal strings; receivers must use exactly the same
        // spelling.
        Intent intent = new Intent("com.brivitra.patientengagement.education.broadcast.IEducationComponentAPI#ACTION_EDUCATION_POINT_STATUS_UPDATE");
        intent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_STATUS", status);
        // Task id and instant are sent as null when onPageFinished has not set them.
        intent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_ID", taskId);
        intent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_TASK_INSTANT", taskInstant);
        intent.putExtra("IEducationComponentAPI#EXTRA_EDUCATION_POINT_IED_ID", iedID);
        BroadcastManager.sendBroadcast(context, intent);
    }

    @Override
    public boolean handleWorkflowUri(
            @NonNull MyChartWebViewFragment fragment,
            @NonNull Uri uri,
            boolean isQueryStringOnly
    ) {
        // Looked up on every call, so hostIsParentFragment is current before the new fragment's
        // button style is chosen below.
        IComponentHost host = findComponentHost(fragment);

        // Not a query-string-only link:
        if (!isQueryStringOnly) {
            DirectUrlArgs args = null;
            // The allow list is copied into a fresh ArrayList before being handed to the new
            // arguments.
            if(fragment.getCookieAllowList() != null) {
                ArrayList<String> cookies = new ArrayList<>(fragment.getCookieAllowList());
                // The user context comes from the current web args, or null when there are none.
                UserContext userContext = fragment.getWebArgs() == null ? null : fragment.getWebArgs().getUserContext();
                args = new DirectUrlArgs(uri.toString(), cookies, null, userContext);
            }
            String title = null;
            // The current fragment's title is reused under the same argument key for the new
            // fragment.
            if (fragment.getArguments() != null) {
                title = fragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");
            }
            //We need to launch a new webview using the given uri:
            MyChartWebViewFragment nextFragment = hostIsParentFragment ?
                MyChartWebViewFragment.newInstance(
                        args, null, title, MyChartWebViewFragment.ButtonStyle.NONE
                ) :
                MyChartWebViewFragment.newInstance(
                        args, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE
                );
            if(host != null) {
                host.pushFragment(nextFragment, NavigationType.NEW_WORKFLOW);
            }
            // Returns true even when no host was found and the new fragment was never pushed.
            return true;
        }
        //<Acknowledge that education has been read if applicable:
        String eduResult = uri.getQueryParameter("result");
        // A blank result skips status handling, but the moworkflow check below still runs.
        if (!StringUtils.isBlank(eduResult)) {
            // Matching ignores case, so "Questions" also takes this branch.
            if (eduResult.equalsIgnoreCase("questions")) {
                // The status is broadcast before any deep link is tried and whether or not
                // shouldLaunchMedAdvice is set.
                broadcastEducationStatus(fragment, 4);
                boolean deepLinkRequested = false;
                if (shouldLaunchMedAdvice) {
                    // A non-empty task parameter selects the education question link with that
                    // value as ltkID; otherwise the medical advice link is used.
                    String eduTask = uri.getQueryParameter("task");
                    // Launching deeplink with taskID
                    if (!StringUtils.isNullOrEmpty(eduTask)) {
                        deepLinkRequested = launchEducationQuestion(fragment, eduTask);
                    } else { // Launching medical advice deeplink
                        deepLinkRequested = launchMedicalAdvice(fragment);
                    }
                }
                // The alert is a fallback for a wanted but unrequested deep link. Example:
                // shouldLaunchMedAdvice true, deep-link API missing, so launchMedicalAdvice
                // returns false and, given a context and host, the alert is pushed.
                if (shouldLaunchMedAdvice &&
                    !deepLinkRequested &&
                    fragment.getContext() != null &&
                    host != null) {
                    AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createForOrganization(
                        fragment.getContext(),
                        patientContext,
                        fragment.getString(R.string.wp_education_web_questions_title),
                        fragment.getString(R.string.wp_education_web_questions_message),
                        true
                    );
                    // The OK button gets a null listener.
                    alertDialogFragment.setOkButton(fragment.getContext(), null);
                    host.pushFragment(alertDialogFragment, NavigationType.ALERT);
                }
            } else if (eduResult.equalsIgnoreCase("understand")) {
                // "understand" and "read" only broadcast their statuses; any other result value
                // broadcasts nothing.
                broadcastEducationStatus(fragment, 2);
            } else if (eduResult.equalsIgnoreCase("read")) {
                broadcastEducationStatus(fragment, 1);
            }
        }
        //<Acknowledge that the user has marked the workflow complete if applicable.
        String completeStatus = uri.getQueryParameter("moworkflow");
        // "complete" and "completeandclose" are both matched ignoring case and are handled the
        // same way.
        if (!StringUtils.isBlank(completeStatus) && (
                completeStatus.equalsIgnoreCase("complete") ||
                        completeStatus.equalsIgnoreCase("completeandclose")
        )) {
            // Web views are reloaded through the context first, when there is one, then the
            // workflow is completed.
            Optional.ofNullable(fragment.getContext())
                    .ifPresent(WebViewUtil::reloadWebViews);

            completeWorkflowAndClose(fragment);
            return true;
        }
        // Query-string links that do not complete the workflow return false, even after a
        // broadcast or deep-link launch.
        return false;
    }

    @Override
    public void onPageFinished(@NonNull MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        // getBoolean would give false for a missing key anyway; the check keeps a value set
        // directly on the public field from being overwritten.
        if(getSavedState().containsKey(KEY_SHOULD_LAUNCH_MED_ADVICE)) {
            shouldLaunchMedAdvice = getSavedState().getBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE);
        }
        if(getSavedState().containsKey(KEY_EDUCATION_NAME) && getSavedState().getString(KEY_EDUCATION_NAME) != null) {
            educationName = getSavedState().getString(KEY_EDUCATION_NAME);
        }
        // Runs after every finished page load, so each load reloads the tutorial and starts it
        // again.
        if(getSavedState().containsKey(KEY_PATIENT_CONTEXT) && getSavedState().getParcelable(KEY_PATIENT_CONTEXT) != null) {
            patientContext = getSavedState().getParcelable(KEY_PATIENT_CONTEXT);
            tutorialModel = PETutorialController.loadTutorial(
                    fragment.getContext(),
                    R.raw.education_tutorial,
                    patientContext
            );
            PETutorialController.startTutorial(tutorialModel, fragment);
        }
        // As with the name, a stored null leaves the current field value in place.
        if(getSavedState().containsKey(KEY_TASK_ID) && getSavedState().getString(KEY_TASK_ID) != null) {
            taskId = getSavedState().getString(KEY_TASK_ID);
        }
        if(getSavedState().containsKey(KEY_TASK_INSTANT) && getSavedState().getString(KEY_TASK_INSTANT) != null) {
            taskInstant = getSavedState().getString(KEY_TASK_INSTANT);
        }
    }

    @Override
    public void onRefreshRequested(@NonNull MyChartWebViewFragment fragment) {
        super.onRefreshRequested(fragment);
        Context context = fragment.getContext();
        // Read straight from saved state rather than the field, so this works even before
        // onPageFinished has run.
        PatientContext patientContext = getSavedState().getParcelable(KEY_PATIENT_CONTEXT);

        // Without a context nothing beyond the base refresh happens.
        if (context == null) {
            return;
        }

        IMyChartRefComponentAPI myChartRefComponentAPI =
            ComponentAPIProvider.getDefaultInstance()
                    .getApi(
                            ComponentAPIKey.MyChartRef,
                            IMyChartRefComponentAPI.class
                    );
        // The patient's alerts are refreshed whenever the API is present, for any patient context.
        if(myChartRefComponentAPI != null) {
            myChartRefComponentAPI.refreshPatientAlerts(context);
        }

        // Only encounter contexts take this path; a null or plain patient context fails the
        // instanceof test.
        if (patientContext instanceof EncounterContext) {
            EncounterContext encounterContext = (EncounterContext)patientContext;
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider
                    .getDefaultInstance()
                    .getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                myChartNowComponentAPI.showMyChartNowForEncounter(context, encounterContext, "WB_EDUCATION");
            }
        }
    }

    @Override
    public void onStop(@NonNull MyChartWebViewFragment fragment) {
        super.onStop(fragment);
        // Runs a page script on every stop to pause media, whatever page is loaded; its second
        // argument is passed as null.
        fragment.evaluateScript("$$WP.Education.Utilities.PauseMedia()", null);
        // Called even when no tutorial was loaded, in which case tutorialModel is null.
        PETutorialController.stopTutorial(tutorialModel);
    }

    @Override
    public void onStart(@NonNull MyChartWebViewFragment fragment) {
        super.onStart(fragment);
        // Before the first finished page the field is null, so onStart starts nothing and
        // onPageFinished starts the tutorial instead.
        if(patientContext != null) {
            PETutorialController.startTutorial(
                    tutorialModel,
                    fragment
            );
        }
    }
}
