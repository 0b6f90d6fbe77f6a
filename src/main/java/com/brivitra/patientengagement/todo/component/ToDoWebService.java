package com.brivitra.patientengagement.todo.component;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.List;

/**
 * Network requests for ToDo data.
 */
public interface ToDoWebService {

    /**
     * Gets a list of tasks from the web service for the provided patient.
     *
     * @param patientContext A PatientContext object
     * @return the web service request
     */
    IWebService getPatientCreatedTasks(PatientContext patientContext);


    /**
     * Gets a list of tasks from the web service for provided patient within the specified page.
     *
     * @param patientContext Patient Context for the patient.
     * @param startDate Start date for report.
     * @param endDate End date for report.
     * @param page Paged data for requested tasks.
     * @param pageSize Size of data per page.
     *
     * @return the web service request
     */
    IWebService putTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int status, int educationPointStatus);


    /**
     * Gets a list of tasks from the web service for provided patient within the specified range.
     *
     * @param patientContext Patient Context for the patient.
     * @param startRange     The starting "row" of tasks to show
     * @param endRange       The ending "row" of tasks to show
     * @return the web service request
     */
    IWebService getToDoChanges(PatientContext patientContext, int changeCount, int timeRange);

    /**
     * Gets the task history from the web service for the provided patient.
     *
     * @param patientContext Patient context for the patient.
     *
     * @return the web service request
     */
    IWebService getTimeZoneList(PatientContext patientContext);

    /**
     * Builds a request that will send an update to the web service with the specified tasks.
     *
     * @param patientContext patient context of the active patient
     * @param tasks          list of tasks to be updated on the server.
     * @return the web service request
     */
    IWebService logTaskInstances(PatientContext patientContext, List taskInstances);

    /**
     * Sends a message to the server with the text, subject, and urgent flag of the message.
     *
     * @param patientContext patient context of the active patient
     * @param text           Body/text of a message
     * @param subject        Subject of a message
     * @param isUrgent       Urgent flag
     * @return the web service request
     */
    IWebService putViewedToDoChange(PatientContext patientContext, String changeId, String changeDate, boolean isEncrypted);

    /**
     * Creates a patient-generated task.
     *
     * @param patientContext patient context of the active patient
     * @param task           the task to create.
     * @return the web service request
     */
    IWebService discontinuePatientCreatedTask(PatientContext patientContext, PatientCreatedTask task);

    /**
     * Gets the task details associated with a task token.
     *
     * @param patientContext patient context of the active patient
     * @param taskToken      token for the task
     * @return the web service request
     */
    IWebService putNotificationTimeZoneSetting(PatientContext patientContext, String timeZoneTitle);

    /**
     * Retrieves the current number of tasks.
     *
     * @param patientContext patient context of the active patient
     * @return the web service request
     */
    IWebService getPersonalizedGroups(PatientContext patientContext);

    /**
     * Gets the patient's notification settings.
     *
     * @param patientContext patient context for the active patient
     * @return the web service request
     */
    IWebService getPersistentTasks(PatientContext patientContext);

    /**
     * Updates the patient notification settings with the new values
     *
     * @param patientContext          patient context of the active patient
     * @param receiveReminders        true if the patient wants reminders
     * @param receiveDigest           true if the patient wants the daily digest
     * @param receiveDigestTime       time of day the patient wants to receive the daily digest
     * @param notificationEscalations the new notification setting
     * @return the web service request
     */
    IWebService updateNotificationSettings(PatientContext patientContext, boolean receiveTaskReminders, boolean useDailyDigest, String dailyDigestTimeUTC, NotificationSetting notificationSetting);

    /**
     * Sets the patient's reminder preferences to the current state
     *
     * @param patientContext patient context of the active patient
     * @param enabled        true if reminders are enabled for the patient
     * @return the web service request
     */
    IWebService putTimeZoneAlertSetting(PatientContext patientContext, boolean alertWhenTimeZoneDiffers);

    /**
     * Gets a summary of tasks from the web service for provided patient within the specified date range.
     *
     * @param patientContext Patient context for the patient.
     * @param startDate Start of the range.
     * @param endDate End of the range.
     *
     * @return the web service request
     */
    IWebService putPersonalizedTime(PatientContext patientContext, String groupID, String personalizedTimeInSeconds);

    /**
     * Gets basic progress information for the provided patient.
     *
     * @param patientContext Patient context for the patient.
     *
     * @return the web service request
     */
    IWebService getNotificationSettings(PatientContext patientContext);


    /**
     * Gets a task by ToDo ID from the web service for the provided patient.
     *
     * @param patientContext Patient context for the patient.
     * @param todoId ToDo ID of the patient's task.
     * @param instantOfService Instant of service of the task.
     *
     * @return the web service request
     */
    IWebService getProgressData(PatientContext patientContext, int days, String clientDate);

    /**
     * Changes the status of tasks on the server.
     *
     * @param patientContext patient context of the active patient
     * @param tasks          tasks that have a new status
     * @return the web service request
     */
    IWebService putTaskInstances(PatientContext patientContext, List taskInstances);

    /**
     * Marks multiple tasks as completed.
     *
     * @param patientContext patient context of the active patient
     * @param tasks          list of tasks being marked as completed.
     * @return the web service request
     */
    IWebService getToDos(PatientContext patientContext, List eventTypes);

    /**
     * Updates a task created by the patient.
     *
     * @param patientContext patient context of the active patient
     * @param task           task to be updated
     * @return the web service request
     */
    IWebService submitPatientCreatedTask(PatientContext patientContext, PatientCreatedTask task);

}
