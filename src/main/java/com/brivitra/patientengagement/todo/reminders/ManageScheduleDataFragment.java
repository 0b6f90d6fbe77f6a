package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A non-UI Fragment that interacts with lower-level repositories and persists through configuration changes.
 **/

public class ManageScheduleDataFragment extends Fragment {

    /**
     * Replaced wholesale by the list from the load response; it starts as an empty list, so
     * lookups before the load find no group.
     */
    private List<NotificationGroup> notificationGroups;
    /**
     * The parent fragment, set in onAttach and set to null in onDetach.
     */
    private ScheduleDataListener host;
    /**
     * Null until the groups load succeeds; the time-zone and alert saves write into this object
     * after the server accepts them.
     */
    private TimeZoneSetting timeZoneSetting;
    // -1 on error, 0 while loading, 1 once the groups are loaded
    private int loadStatus;
    /**
     * True from the start of a save until its response or error arrives; exposed through
     * isSaveInProgress.
     */
    private boolean saveInProgress;
    /**
     * Bundle keys written in onSaveInstanceState.
     */
    private static final String NOTIFICATION_GROUPS = "companion.notification_groups";
    private static final String RESTORE_SUCCESS = "companion.restoreSuccess";

    /**
     * Sends a request only when the patient context holds a patient; otherwise loadStatus stays 0.
     * On success the groups and time-zone setting are cached, status becomes 1 and the host is
     * told; on failure a server-error toast is shown if an activity is still attached, status
     * becomes -1 and the host is told.
     */
    private void loadGroups() {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getInstance().getPersonalizedGroups(getPatientContext())
                    .setCompleteListener(new OnWebServiceCompleteListener() {
                        @Override
                        public void onWebServiceComplete(Object result) {
                            // The result is cast, so a completion object of another type would
                            // throw ClassCastException here.
                            handleGroupsResponse((GetPersonalizedGroupsServiceResponse) result);
                        }
                        public void handleGroupsResponse(GetPersonalizedGroupsServiceResponse response) {
                            notificationGroups = response.getGroups();
                            timeZoneSetting = response.getTimeZoneSetting();
                            loadStatus = 1;
                            if (host != null) {
                                host.onGroupsLoaded();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException error) {
                            // The response can arrive after the fragment lost its activity, so the
                            // toast is only shown while one is attached.
                            if (getActivity() != null) {
                                ToastUtil.makeToastFromResource(getActivity(),
                                        R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                            }
                            loadStatus = -1;
                            if (host != null) {
                                host.onGroupsError();
                            }
                        }
                    })
                    .run();
        }
    }

    /**
     * Uses the same argument key that getPatientContext reads.
     */
    public static ManageScheduleDataFragment newInstance(PatientContext patientContext) {
        ManageScheduleDataFragment fragment = new ManageScheduleDataFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only save that calls onSaveStarted, and it does so before the request is sent. On
     * success the new title is written into the cached setting, and the host receives the value
     * read back from it.
     */
    private void saveTimeZone(final String timezone) {
        saveInProgress = true;
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            host.onSaveStarted();
            ToDoWebServiceFactory.getInstance().putNotificationTimeZoneSetting(getPatientContext(), timezone).setCompleteListener(new OnWebServiceCompleteListener() {
                @Override
                public void onWebServiceComplete(Object result) {
                    handleSingleResponse((SingleWebServiceResponse) result);
                }
                public void handleSingleResponse(SingleWebServiceResponse response) {
                    // Requires timeZoneSetting to have been loaded; it is updated only after the
                    // server accepts the change, so the cache follows the server.
                    timeZoneSetting.setNotificationTimeZoneTitle(timezone);
                    saveInProgress = false;
                    // if this event is still valid, send success event, otherwise ignore
                    if (host != null) {
                        host.onTimeZoneSaved(timeZoneSetting.getNotificationTimeZoneTitle());
                    }
                }
            })
               .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        if (getContext() != null) {
                            ToastUtil.makeToastFromResource(getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();
                        }
                        saveInProgress = false;
                        if (host != null) {
                            host.onTimeZoneError();
                        }
                    }
                })
               .run();
        }
    }

    /**
     * secondsOfDay is sent as a decimal string, e.g. 30600 becomes "30600" for 08:30; on success
     * the cached group is updated through setGroupTime.
     */
    private void saveGroupTime(final String groupNumber, final int secondsOfDay) {
        saveInProgress = true;
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getInstance().putPersonalizedTime(getPatientContext(), groupNumber, Integer.toString(secondsOfDay)).setCompleteListener(new OnWebServiceCompleteListener() {
                        @Override
                        public void onWebServiceComplete(Object result) {
                            handleSingleResponse((SingleWebServiceResponse) result);
                        }
                        public void handleSingleResponse(SingleWebServiceResponse response) {
                            setGroupTime(groupNumber, secondsOfDay);
                            saveInProgress = false;
                            // if this event is still valid, send success event, otherwise ignore
                            if (host != null) {
                                host.onGroupTimeSaved(groupNumber);
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException error) {
                            if (getContext() != null) {
                                ToastUtil.makeToastFromResource(getContext(), R.string.wp_todo_personalize_save_failed, Toast.LENGTH_LONG).show();
                            }
                            saveInProgress = false;
                            if (host != null) {
                                host.onGroupTimeError(groupNumber);
                            }
                        }
                    })
                    .run();
        }
    }

    /**
     * Same pattern as the other saves: the cached alert flag changes only after the server accepts
     * it, and the host receives the value read back from the cache.
     */
    private void saveAlertWhenTimeZoneDiffers(final boolean isEnabled) {
        saveInProgress = true;
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            ToDoWebServiceFactory.getInstance().putTimeZoneAlertSetting(getPatientContext(), isEnabled).setCompleteListener(new OnWebServiceCompleteListener() {
                        @Override
                        public void onWebServiceComplete(Object result) {
                            handleSingleResponse((SingleWebServiceResponse) result);
                        }
                        public void handleSingleResponse(SingleWebServiceResponse response) {
                            timeZoneSetting.setAlertWhenTimeZoneDiffers(isEnabled);
                            saveInProgress = false;
                            // if this event is still valid, send success event, otherwise ignore
                            if (host != null) {
                                host.onAlertWhenTimeZoneDiffersSaved(timeZoneSetting.isAlertWhenTimeZoneDiffers());
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException error) {
                            if (getContext() != null) {
                                ToastUtil.makeToastFromResource(getContext(), R.string.wp_todo_settings_footer_servicefailed, Toast.LENGTH_LONG).show();
                            }
                            saveInProgress = false;
                            if (host != null) {
                                host.onAlertWhenTimeZoneDiffersError();
                            }
                        }
                    })
                    .run();
        }
    }

    /**
     * Parses groupNumber as a long, so non-numeric input throws NumberFormatException; if no group
     * matches, group stays null and setPersonalizedTime throws. The time is built on the current
     * GMT date at midnight plus newTime seconds, and Calendar's lenient default rolls overflow
     * forward, so 30600 seconds gives 08:30:00 GMT. The millisecond field is not set and keeps its
     * current value.
     */
    private void setGroupTime(String groupNumber, int newTime) {
        long notifNumber = Long.valueOf(groupNumber);
        NotificationGroup group = null;
        for (NotificationGroup g : notificationGroups) {
            if (g.getNumber() == notifNumber) {
                group = g;
                break;
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, newTime);
        group.setPersonalizedTime(c.getTime());
    }

    private PatientContext getPatientContext() {
        PatientContext patientContext = null;
        if(getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            patientContext = (PatientContext)getArguments().getParcelable("ToDo_PatientContext");
        }
        return patientContext;
    }

    public void updateTimeZone(String newTimeZone) {
        // Only patients allowed to personalize assigned task times send a request; otherwise the
        // error callback fires at once.
        if (ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext())) {
            saveTimeZone(newTimeZone);
        } else {
            // post an error
            host.onTimeZoneError();
        }
    }

    public void updateAlertWhenTimeZoneDiffers(boolean newEnabledSetting) {
        // Gated by the proxy variant of the permission check, unlike the time-zone and group-time
        // updates.
        if (ToDoUtils.canPersonalizeAssignedTaskTimeAsProxy(getPatientContext())) {
            saveAlertWhenTimeZoneDiffers(newEnabledSetting);
        } else {
            // post an error
            host.onAlertWhenTimeZoneDiffersError();
        }
    }

    public void updateGroupTime(String groupNumber, int newTime) {
        if (ToDoUtils.canPersonalizeAssignedTaskTime(getPatientContext())) {
            saveGroupTime(groupNumber, newTime);
        } else {
            // post an error
            host.onGroupTimeError(groupNumber);
        }
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public boolean isSaveInProgress() {
        return saveInProgress;
    }

    public TimeZoneSetting getTimeZoneSettingValue() {
        return this.timeZoneSetting;
    }

    /**
     * Returns the cached list itself as a raw List, so changes made by a caller also change the
     * cache.
     */
    public List getNotificationGroups() {
        return this.notificationGroups;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent instanceof ScheduleDataListener) {
            host = (ScheduleDataListener)parent;
        } else {
            throw new IllegalArgumentException(parent.toString() + " must implement " + ScheduleDataListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        notificationGroups = new ArrayList();
        loadStatus = 0;
        saveInProgress = false;
        loadGroups();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(NOTIFICATION_GROUPS, (ArrayList)notificationGroups);
        outState.putBoolean(RESTORE_SUCCESS, true);
    }

    /**
     * Implemented by the parent fragment: a success and error pair for the load and for each save,
     * plus onSaveStarted, which only the time-zone save sends.
     */
    interface ScheduleDataListener {
        void onAlertWhenTimeZoneDiffersSaved(boolean newEnabled);
        void onGroupTimeSaved(String groupNumber);
        void onGroupsLoaded();
        void onGroupTimeError(String groupNumber);
        void onAlertWhenTimeZoneDiffersError();
        void onTimeZoneError();
        void onTimeZoneSaved(String newTimeZone);
        void onGroupsError();
        void onSaveStarted();
    }

    /**
     * A read and update surface that mirrors this fragment's public methods, adding
     * openTimeZonePicker and getVisibleTasks for a bucket.
     */
    interface ScheduleDataHost {
        void openTimeZonePicker(String newTimeZone);
        void setGroupTime(String groupNumber, int newTime);
        void setAlertWhenTimeZoneDiffers(boolean enabled);
        TimeZoneSetting getTimeZoneSetting();
        List getNotificationGroups();
        List getVisibleTasks(String bucket);
        int getLoadStatus();
        boolean isSaveInProgress();
    }
}
