package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with the To Do Component.
 */
public interface IToDoComponentAPI extends IComponentAPI {

    /**
     * Determines if the To-Do component should be visible.
     *
     * @param patientContext Information about the current patient
     * @return Access restriction results.
     */
    ComponentAccessResult getToDoVisibility(PatientContext patientContext);

    /**
     * Determines the overall to do status.
     *
     * @param patientContext Information about the current patient
     * @return Access restriction results.
     */
    ComponentAccessResult getToDoStatus(PatientContext patientContext);

    /**
     * Determines the eligibility of todo.
     *
     * @param patientContext Information about the current patient
     * @return Access restriction results.
     */
    ComponentAccessResult getToDoEligibility(PatientContext patientContext);

    /**
     * Determines the permission of todo.
     *
     * @param patientContext Information about the current patient
     * @return Access restriction results.
     */
    ComponentAccessResult getToDoPermission(PatientContext patientContext);

    /**
     * Retrieves the component's access status with any access restrictions applied
     *
     * @param patientContext Information about the current patient
     * @return ComponentAcessResult with allowed, reason, and restriction details.
     */
    ComponentAccessResult getToDoAccess(PatientContext patientContext);

    /**
     * Creates an instance of the To Do fragment
     *
     * @param patientContext            Information about the current patient
     * @param activity                  The Activity
     * @param isUsingNativeUiComponents Flag identifying whether the implementing parent app is using native UI components
     * @return The instance of the ToDo Fragment
     */
    Fragment getToDoFragment(PatientContext patientContext, Context activity, boolean isUsingNativeUiComponents);

    /**
     * Creates an instance of the web view To Do fragment
     *
     * @param patientContext            Information about the current patient
     * @param activity                  The Activity
     * @return The instance of the ToDo Web View Fragment
     */
    MyChartWebViewFragment getToDoWebFragment(PatientContext patientContext, Context activity, String toDoTemplateId, String toDoTemplateShortName);

    /**
     * Method to create ToDoArgs.
     *
     * @param patientContext         Information about the current patient
     * @param activity               The Activity
     * @param toDoTemplateId         Template identifier, matching id attribute for a given Todo entry.
     * @param toDoTemplateShortName  Template short identifier, matching short ID attribute.
     * @param isActionTypeTemplate   Flag identifying ToDo type
     * @return Bundle
     */
    Bundle getToDoArgs(PatientContext patientContext, Context activity, String toDoTemplateId, String toDoTemplateShortName, boolean isActionTypeTemplate);

    /**
     * Creates an instance of the To Do item fragment
     *
     * @param patientContext         Information about the current patient
     * @param activity               The Activity
     * @param toDoTemplateId         Template identifier, matching id attribute for a given Todo entry.
     * @param toDoTemplateShortName  Template short identifier, matching short ID attribute.
     * @return The instance of the ToDoItem Fragment
     */
    Fragment getToDoItemFragment(PatientContext patientContext, Context activity, String toDoTemplateId, String toDoTemplateShortName);

    /**
     * Creates an instance of the To Do History fragment
     *
     * @param patientContext Information about the current patient
     * @param context        The Context
     * @return The instance of the ToDo History Fragment
     */
    Fragment getToDoHistoryFragment(PatientContext patientContext, Context context);

    /**
     * Creates an instance of the To Do list fragment
     *
     * @param patientContext Information about the current patient
     * @param context        The Context
     * @return The instance of the ToDo List Fragment
     */
    Fragment getToDoListFragment(PatientContext patientContext, Context context);

    /**
     * Creates an instance of the To Do summary fragment
     *
     * @param patientContext Information about the current patient
     * @param context        The Context
     * @return The instance of the ToDo Summary Fragment
     */
    Fragment getToDoSummaryFragment(PatientContext patientContext, Context context);

    /**
     * Sends the status of a to-do task.
     *
     * @param patientContext         Information about the current patient
     * @param context                The Context
     * @param toDoTemplateId         Template identifier, matching id attribute for a given Todo entry.
     * @param toDoTemplateShortName  Template short identifier, matching short ID attribute.
     */
    void putTaskStatus(PatientContext patientContext, Context context, String toDoTemplateId, String toDoTemplateShortName,
                      int status, int educationPointStatus);

    /**
     * Sends a viewed to-do change for a given template identifier.
     *
     * @param patientContext         Information about the current patient
     * @param context                The Context
     * @param toDoTemplateId         Template identifier, matching id attribute for a given Todo entry.
     * @param toDoTemplateShortName  Template short identifier, matching short ID attribute.
     * @param isEncrypted            Flag indicating whether the change identifiers are encrypted.
     */
    void putViewedToDoChange(PatientContext patientContext, Context context, String toDoTemplateId, String toDoTemplateShortName,
                         boolean isEncrypted);

    /**
     * Creates a WebView fragment representing an action of a To Do item.
     *
     * @param patientContext            Information about the current patient
     * @param activity                  The Activity Context
     * @param deepLinkId                The deep link identifier of the action to be performed.
     * @param activityId                The activity identifier.
     * @param toDoActionType            The type of the action.
     */
    MyChartWebViewFragment getToDoActionWebFragment(PatientContext patientContext, Context activity, String deepLinkId, String activityId,
                                                        int toDoActionType);

}
