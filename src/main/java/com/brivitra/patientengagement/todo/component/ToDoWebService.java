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
     * Gets the patient-created tasks from the web service for the provided patient.
     *
     * @param patientContext A PatientContext object
     * @return the web service request
     */
    IWebService getPatientCreatedTasks(PatientContext patientContext);


    /**
     * Sends a task instance's new status to the web service.
     *
     * @param patientContext Patient Context for the patient.
     * @param taskId ID of the task.
     * @param taskInstant Instant of the task instance.
     * @param status New status of the task instance.
     * @param educationPointStatus Status sent for the education point.
     *
     * @return the web service request
     */
    IWebService putTaskStatus(PatientContext patientContext, String taskId, String taskInstant, int status, int educationPointStatus);


    /**
     * Gets the to-do changes from the web service for the provided patient.
     *
     * @param patientContext Patient Context for the patient.
     * @param changeCount    Sent as the change count
     * @param timeRange      Sent as the time range
     * @return the web service request
     */
    IWebService getToDoChanges(PatientContext patientContext, int changeCount, int timeRange);

    /**
     * Gets the list of time zones from the web service for the provided patient.
     *
     * @param patientContext Patient context for the patient.
     *
     * @return the web service request
     */
    IWebService getTimeZoneList(PatientContext patientContext);

    /**
     * Builds a request that logs the specified task instances with the web service.
     *
     * @param patientContext patient context of the active patient
     * @param taskInstances  list of task instances to be logged on the server.
     * @return the web service request
     */
    IWebService logTaskInstances(PatientContext patientContext, List taskInstances);

    /**
     * Tells the server that a to-do change has been viewed.
     *
     * @param patientContext patient context of the active patient
     * @param changeId       ID of the change
     * @param changeDate     DAT of the change
     * @param isEncrypted    whether the ID is encrypted
     * @return the web service request
     */
    IWebService putViewedToDoChange(PatientContext patientContext, String changeId, String changeDate, boolean isEncrypted);

    /**
     * Discontinues a patient-generated task.
     *
     * @param patientContext patient context of the active patient
     * @param task           the task to discontinue.
     * @return the web service request
     */
    IWebService discontinuePatientCreatedTask(PatientContext patientContext, PatientCreatedTask task);

    /**
     * Saves the time zone in which the patient is notified.
     *
     * @param patientContext patient context of the active patient
     * @param timeZoneTitle  title of the time zone
     * @return the web service request
     */
    IWebService putNotificationTimeZoneSetting(PatientContext patientContext, String timeZoneTitle);

    /**
     * Retrieves the patient's personalized notification groups and time zone setting.
     *
     * @param patientContext patient context of the active patient
     * @return the web service request
     */
    IWebService getPersonalizedGroups(PatientContext patientContext);

    /**
     * Gets the patient's persistent tasks.
     *
     * @param patientContext patient context for the active patient
     * @return the web service request
     */
    IWebService getPersistentTasks(PatientContext patientContext);

    /**
     * Updates the patient notification settings with the new values
     *
     * @param patientContext       patient context of the active patient
     * @param receiveTaskReminders true if the patient wants reminders
     * @param useDailyDigest       true if the patient wants the daily digest
     * @param dailyDigestTimeUTC   time of day the patient wants to receive the daily digest
     * @param notificationSetting  the new notification setting
     * @return the web service request
     */
    IWebService updateNotificationSettings(PatientContext patientContext, boolean receiveTaskReminders, boolean useDailyDigest, String dailyDigestTimeUTC, NotificationSetting notificationSetting);

    /**
     * Saves whether the patient is alerted when the time zones differ
     *
     * @param patientContext           patient context of the active patient
     * @param alertWhenTimeZoneDiffers true if the patient is to be alerted
     * @return the web service request
     */
    IWebService putTimeZoneAlertSetting(PatientContext patientContext, boolean alertWhenTimeZoneDiffers);

    /**
     * Saves the personalized time of a notification group.
     *
     * @param patientContext Patient context for the patient.
     * @param groupID ID of the notification group.
     * @param personalizedTimeInSeconds The time, in seconds.
     *
     * @return the web service request
     */
    IWebService putPersonalizedTime(PatientContext patientContext, String groupID, String personalizedTimeInSeconds);

    /**
     * Gets the patient's notification settings.
     *
     * @param patientContext Patient context for the patient.
     *
     * @return the web service request
     */
    IWebService getNotificationSettings(PatientContext patientContext);


    /**
     * Gets progress information from the web service for the provided patient.
     *
     * @param patientContext Patient context for the patient.
     * @param days Number of days the progress covers.
     * @param clientDate The client's date.
     *
     * @return the web service request
     */
    IWebService getProgressData(PatientContext patientContext, int days, String clientDate);

    /**
     * Saves task instances on the server.
     *
     * @param patientContext patient context of the active patient
     * @param taskInstances  task instances to save
     * @return the web service request
     */
    IWebService putTaskInstances(PatientContext patientContext, List taskInstances);

    /**
     * Gets the to-dos of the given event types.
     *
     * @param patientContext patient context of the active patient
     * @param eventTypes     to-do event types to get.
     * @return the web service request
     */
    IWebService getToDos(PatientContext patientContext, List eventTypes);

    /**
     * Submits a task created by the patient.
     *
     * @param patientContext patient context of the active patient
     * @param task           task to be submitted
     * @return the web service request
     */
    IWebService submitPatientCreatedTask(PatientContext patientContext, PatientCreatedTask task);

}
