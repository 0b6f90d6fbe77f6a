package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implementation of {@link IToDoComponentAPI}.
 */
public class ToDoComponentAPI implements IToDoComponentAPI {

    /**
     * Builds the To Do web view fragment.
     * @param context                   The patient context
     * @param applicationContext        The application context
     * @param isListOverdue             Whether to create a list webview fragment of overdue tasks
     * @param toDoId                    The to do work flow id
     * @param toDoInstant               The to do instant
     * @param toDoPage                  The page parameter value (views available)
     *
     * @return The MyChartWebViewFragment which displays the to do to the user
     */
    private MyChartWebViewFragment buildWebViewFragment(PatientContext context, Context applicationContext, boolean isListOverdue, String toDoId, String toDoInstant, String toDoPage) {
        ToDoWebViewFragmentManager webFragmentManager = new ToDoWebViewFragmentManager(context);
        ArrayList<Parameter> params = new ArrayList<>();
        // Parameters follow a fixed precedence: overdue list first, then a specific task when both
        // id and instant are non-empty, then a named page. For example getToDoHistoryFragment
        // passes only the page "progress", giving view=progress; with none of the three the
        // fragment gets no parameters.
        if (isListOverdue) {
            params.add(new Parameter("view", "tasks"));
            params.add(new Parameter("overdue", "true"));
        } else if (!StringUtils.isNullOrEmpty(toDoId) && !StringUtils.isNullOrEmpty(toDoInstant)) {
            params.add(new Parameter("taskId", toDoId));
            params.add(new Parameter("taskInstant", toDoInstant));
        } else if (!StringUtils.isNullOrEmpty(toDoPage)) {
            params.add(new Parameter("view", toDoPage));
        }
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, "todo", params, new PEOrganizationInfo()),
                webFragmentManager,
                ToDoUtils.getToDoTitle(applicationContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true
        );

        Bundle bundle = fragment.getArguments();
        if (bundle != null) {
            bundle.putParcelable("ToDo_PatientContext", context);
        } else {
            bundle = new Bundle();
            bundle.putParcelable("ToDo_PatientContext", context);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Check if To Do feature is enabled for the user.
     * @param context The patient context
     * @return If ToDo is available
     */
    private boolean isToDoEnabled(PatientContext context) {
        // MO_TO_DO and HOME_PAGE must both be available, and a null organization gives false; the
        // PatientContext itself must be non-null, since it is dereferenced without a check.
        IPEOrganization org = context.getOrganization();
        return org != null && org.isFeatureAvailable(SupportedFeature.MO_TO_DO) &&
                org.isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    @Override
    public Fragment getToDoFragment(PatientContext context, Context applicationContext, boolean isForChange) {
        if (isToDoEnabled(context)) {
            // Opens the web view on the changes page when isForChange is set, or with no page
            // parameter otherwise; the native fallback receives the same flag.
            return buildWebViewFragment(context, applicationContext, false, null, null, isForChange ? "changes" : null);
        } else {
            // The three options are positional: (isForChange, false, false) here, (false, true,
            // false) for the summary and (false, false, true) for history.
            return ToDoComponentHostFragment.newInstanceWithOptions(context, isForChange, false, false);
        }
    }

    @Override
    public ComponentAccessResult getToDoAccess(PatientContext context) {
        // Any failed eligibility result is returned unchanged; only an eligible patient is then
        // checked for MO_TO_DO.
        ComponentAccessResult status = getToDoEligibility(context);
        if (status != ComponentAccessResult.ACCESS_ALLOWED) {
            return status;
        }

        // The organization is known to be non-null here because eligibility succeeded, and that
        // check requires it.
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getToDoItemFragment(PatientContext context, Context applicationContext, String toDoId, String toDoInstant) {
        if (isToDoEnabled(context)) {
            return buildWebViewFragment(context, applicationContext, false, toDoId, toDoInstant, null);
        } else {
            return ToDoComponentHostFragment.newInstance(context, toDoId, toDoInstant);
        }
    }

    @Override
    public MyChartWebViewFragment getToDoWebFragment(PatientContext context, Context applicationContext, String toDoId, String toDoInstant) {

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("view", "changes"));
        params.add(new Parameter("changeId", toDoId));
        params.add(new Parameter("changeDAT", toDoInstant));

        MyChartWebViewFragment myChartWebViewFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, "todochangedetails", params, new PEOrganizationInfo()),
                new ToDoWebViewFragmentManager(context),
                ToDoUtils.getToDoTitle(applicationContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE
        );

        return myChartWebViewFragment;
    }

    @Override
    public ComponentAccessResult getToDoVisibility(PatientContext context) {
        ComponentAccessResult status = getToDoEligibility(context);
        if (status != ComponentAccessResult.ACCESS_ALLOWED) {
            return status;
        }
        // Follows the same pattern as getToDoAccess, but the extra gate is TO_DO_PROGRESS.
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void putTaskStatus(PatientContext context, final Context applicationContext, final String toDoId, String toDoInstant, int status, int educationPointStatus) {
        // Without a context and a patient no request is sent and no feedback is given.
        if (context != null && context.getPatient() != null) {
            ToDoWebServiceFactory.getInstance()
                    .putTaskStatus(context, toDoId, toDoInstant, status, educationPointStatus)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse webServiceResponse) {
                            handleResponse(webServiceResponse);
                        }

                        private void handleResponse(SingleWebServiceResponse webServiceResponse) {
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // Failures are reported as a long toast from a string resource, but only when
                    // an application context was supplied.
                    if (applicationContext != null) {
                        ToastUtil.makeToastFromResource(applicationContext, R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }).run();
        }
    }

    @Override
    public Bundle getToDoArgs(PatientContext context, Context applicationContext, String toDoId, String toDoInstant,boolean isEncrypted) {
        // Both values are URL-encoded as UTF-8 before becoming parameters; for example "12:30 PM"
        // becomes "12%3A30+PM".
        String encodedToDoId = null, encodedToDoInstant = null;
        try {
            encodedToDoId = URLEncoder.encode(toDoId, "UTF-8");
            encodedToDoInstant = URLEncoder.encode(toDoInstant, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run, but its contract is to return null instead of a bundle.
            return null;
        }

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("view", "changes"));
        params.add(new Parameter("changeId", encodedToDoId));
        params.add(new Parameter("changeDAT", encodedToDoInstant));
        // The isEncrypted flag travels as the string "1" or "0".
        params.add(new Parameter("isEncrypted",isEncrypted? "1" : "0"));



        // Unlike the fragment builders, this uses the four-argument MyChartWebArgs without a
        // PEOrganizationInfo and returns raw arguments instead of a fragment.
        MyChartWebArgs myChartWebArgs = new MyChartWebArgs(
                context,
                context,
                "todochangedetails",
                params
        );

        Bundle args = new Bundle();
        // The argument keys are written out as literal strings, so the receiving
        // MyChartWebViewFragment must read exactly these names; the button style is stored as its
        // int value.
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", myChartWebArgs);
        args.putString("MyChartWebViewFragment.KEY_TITLE", ToDoUtils.getToDoTitle(applicationContext));
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());

        return args;
    }

    @Override
    public ComponentAccessResult getToDoStatus(PatientContext context) {
        // A missing context or organization gives NOT_AUTHENTICATED. A missing patient passes this
        // check, fails eligibility with NOT_AUTHENTICATED, and is then reported as
        // MISSING_SERVER_UPDATE, because every non-allowed result is mapped to that value below.
        if (context == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        ComponentAccessResult status = getToDoEligibility(context);
        // An eligible patient still needs MO_TO_DO_CHANGE_DETAILS to get ACCESS_ALLOWED.
        if (status != ComponentAccessResult.ACCESS_ALLOWED || !context.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getToDoListFragment(PatientContext context, Context applicationContext){
        if (isToDoEnabled(context)){
            // Requests the overdue task list as view=tasks and overdue=true; the native fallback
            // is the dedicated overdue instance.
            return buildWebViewFragment(context, applicationContext, true, null, null, null);
        }
        else {
            return ToDoComponentHostFragment.newOverdueInstance(context);
        }
    }

    @Override
    public Fragment getToDoHistoryFragment(PatientContext context, Context applicationContext) {
        if (isToDoEnabled(context)){
            // History maps to the web page "progress"; the native fallback enables only the third
            // option.
            return buildWebViewFragment(context, applicationContext, false, null, null, "progress");
        } else {
            return ToDoComponentHostFragment.newInstanceWithOptions(context, false, false, true);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public ComponentAccessResult getToDoEligibility(PatientContext context) {
        // Context, patient and organization are all required; the organization calls below rely on
        // this check.
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // See if user is eligible for any tasks
        boolean eligible = ToDoUtils.canAccessAssignedTasks(context) || ToDoUtils.canCreatePatientCreatedTasks(context);

        if (!eligible) {
            // Without the home page feature, other to do items also make the user eligible
            if (!context.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                // For example, a patient who can only view health reminders is eligible when
                // HOME_PAGE is off, but gets MISSING_SECURITY when it is on.
                eligible = ToDoUtils.canViewHealthReminders(context) || ToDoUtils.canViewApptReview(context) || ToDoUtils.canViewUpcomingOrders(context);
            }
        }

        if (!eligible) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // Security is checked before the server feature, so a patient lacking both gets
        // MISSING_SECURITY rather than MISSING_SERVER_UPDATE.
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getToDoSummaryFragment(PatientContext context, Context applicationContext) {
        if (isToDoEnabled(context)){
            // The summary maps to the web page "managereminders"; the native fallback enables only
            // the second option.
            return buildWebViewFragment(context, applicationContext, false, null, null, "managereminders");
        } else {
            return ToDoComponentHostFragment.newInstanceWithOptions(context, false, true, false);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public MyChartWebViewFragment getToDoActionWebFragment(PatientContext context, Context applicationContext, String ltkId, String ltkInstant, int actionIndex) {
        // The parameter names here are ltkID and ltkInstant. The action index is given to the web
        // view's fragment manager instead of being sent as a parameter.
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("ltkID", ltkId));
        params.add(new Parameter("ltkInstant", ltkInstant));

        MyChartWebViewFragment linkTaskFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, "linktask", params, new PEOrganizationInfo()),
                new ToDoWebViewFragmentManager(context, actionIndex),
                ToDoUtils.getToDoTitle(applicationContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE
        );

        return linkTaskFragment;

    }

    @Override
    public void putViewedToDoChange(PatientContext context, final Context applicationContext, String toDoId, String toDoInstant, boolean isEncrypted) {
        ToDoWebServiceFactory.getInstance()
                .putViewedToDoChange(context, toDoId, toDoInstant, isEncrypted)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse webServiceResponse) {
                        handleResponse(webServiceResponse);
                    }

                    private void handleResponse(SingleWebServiceResponse webServiceResponse) {
                        // The alerts are refreshed only on success; errors are ignored
                        // silently.
                        if (webServiceResponse.isSuccess()) {
                            // The alerts are refreshed through the application context captured
                            // when this method was called.
                            ToDoUtils.refreshPatientAlerts(applicationContext);
                        }
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
            }
        }).run();
    }

    /**
     * @inheritDoc
     */
    @Override
    public ComponentAccessResult getToDoPermission(PatientContext context) {
        // Eligible patients get access when any one of MO_TO_DO, MYC3_NOTIFICATION_SETTINGS or
        // MYC3_PERSONALIZATION is available; with none of them the result is
        // MISSING_SERVER_UPDATE.
        ComponentAccessResult status = getToDoEligibility(context);
        if (status != ComponentAccessResult.ACCESS_ALLOWED) {
            return status;
        }

        if (context.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO)
            || context.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)
            || context.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }

        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }
}
