package epic.mychart.android.library.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.common.api.ResolvableApiException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentListParser;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.interfaces.GoogleLocationCallbacks;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.NotificationIntentFactory;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static class for tracking appointment geofence entry.
 */
public final class AppointmentLocationManager
{
    private static GoogleLocationCallbacks locationCallback;

    private static Appointment appointment;
    private static int appointmentIndex;
    private static Location lastLocation;
    private static UpdateFinishListener finishUpdateListener = createFinishUpdateListener();
    protected static final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    private static final AtomicBoolean workflowStarted = new AtomicBoolean(false);

    private static MonitoredForArrivalAppointment monitoredAppointment;

    private static CheckInListener checkInListener;
    private static ArrivalHandler arrivalHandler;

    private AppointmentLocationManager()
    {
        // this area left intentionally blank
    }

    // get the shared location callback that starts monitoring once a location is received
    public static GoogleLocationCallbacks getLocationCallback(Context context)
    {
        // use the application context so no activity is leaked
        final Context appContext = context.getApplicationContext();

        // The callback is created once and reused. Its appContext comes from the first caller
        // only.
        if (locationCallback == null)
        {
            locationCallback = new GoogleLocationCallbacks()
            {
                @Override
                public void onConnected()
                {
                    // nothing to do here
                }

                @Override
                public void onLocationChanged(Location location)
                {
                    setLastLocation(location);
                    // This reads the stored pending appointment. If none is stored,
                    // startMonitoringAppointment returns without doing anything.
                    startMonitoringAppointment(appContext, getAppointment(), getAppointmentIndex());
                }

                @Override
                public void onConnectionSuspended()
                {
                    // nothing to do here
                }

                @Override
                public void onConnectionFailed(ResolvableApiException connectionResult)
                {
                    // nothing to do here
                }
            };
        }

        return locationCallback;
    }

    /**
     * Simple getter for the appointment pending monitoring.
     */
    static Appointment getAppointment()
    {
        return appointment;
    }

    /**
     * Simple getter for the user index of the appointment pending monitoring.
     */
    static int getAppointmentIndex()
    {
        return appointmentIndex;
    }

    /**
     * Simple setter for the last location.
     */
    static void setLastLocation(Location newLastLocation)
    {
        lastLocation = newLastLocation;
    }

    /**
     * Handles the appointments once they're fetched from the server. Specifically, it chooses the next eligible
     * appointment to monitor (if available) and starts monitoring for it.
     *
     * @param context Application context
     * @param appointments Map of appointment lists, keyed by user index
     */
    static void onAppointmentsFetched(Context context, Map<Integer, ArrayList<Appointment>> appointments)
    {
        selectNextAppointment(context, appointments);
    }

    static void onFetchError(Context context)
    {
        cancelMonitoringWithError(context);
    }

    /**
     * Check that Appointment Arrival is accessible to the user. The accessibility depends on user settings and permissions. Please check the documentation on
     * {@link AccessResult} for more details on the returned values.
     *
     * @param context Application context
     *
     * @return The Access Result which represents if an App Arrival Monitoring is accessible on the device. To begin monitoring on the device, the returned AccessResult must
     * be ACCESS_ALLOWED.
     */
    public static AccessResult checkArrivalAccess(Context context)
    {
        // The checks run in this order and the first failing one is the result. An unauthenticated
        // session therefore reports NOT_AUTHENTICATED even if other requirements are also missing.
        if (!SessionState.isAuthenticated())
        {
            return AccessResult.NOT_AUTHENTICATED;
        }
        else if (!SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN))
        {
            return AccessResult.MISSING_SERVER_UPDATE;
        }
        else if (SessionState.isUsingBluetoothBeacons() && !LocationUtil.supportsBluetoothBeacons(context))
        {
            return AccessResult.DEVICE_VERSION_NOT_SUPPORTED;
        }
        else if (!LocationUtil.hasDeviceSecurity())
        {
            return AccessResult.MISSING_SECURITY;
        }
        else if (LocationUtil.hasShownOnboarding())
        {
            if (LocationUtil.isFeatureSettingEnabled())
            {
                if (!LocationUtil.hasLocationPermission(context))
                {
                    return AccessResult.MISSING_APP_PERMISSION;
                }

                // General location permission alone is not enough. Both fine and background
                // location permission are required for ACCESS_ALLOWED.
                if (LocationUtil.hasFineLocationPermission(context) && LocationUtil.hasBackgroundLocationPermission(context))
                {
                    return AccessResult.ACCESS_ALLOWED;
                }

                return AccessResult.MISSING_APP_PERMISSION;
            }
            return AccessResult.FEATURE_SETTING_DISABLED;
        }

        // Before onboarding has been shown, access is allowed so that startArrivalMonitoring can
        // present the onboarding screen.
        return AccessResult.ACCESS_ALLOWED;
    }

    /**
     * Blacklists the appointment so it won't be a candidate for monitoring again, then resumes monitoring.
     *
     * @param context Application context
     * @param csn CSN of the appointment being blacklisted
     */
    public static void blacklistAppointment(Context context, String csn)
    {
        // Alarms are cancelled before the blacklist changes. resumeMonitoring then chooses a new
        // appointment from scratch.
        AppointmentArrivalMonitoringManager.cancelAllAlarms(context);

        Set<String> blacklist = AppPreferences.getStringSet("wp_arrival_blacklist");
        blacklist.add(csn);
        AppPreferences.putStringSet2("wp_arrival_blacklist", blacklist);

        // refresh
        resumeMonitoring(context);
    }

    /**
     * Starts the actions required to start monitoring an appointment. Namely, it either shows
     * the onboarding to turn on arrival monitoring or starts monitoring the given appointment.
     *
     * @param context Application context
     * @param appointment Appointment to potentially start monitoring
     * @param appointmentIndex Index of sessioninfo and usercontext this appointment may come from
     */
    public static void startArrivalMonitoring(Context context, Appointment appointment, int appointmentIndex)
    {
        AppointmentArrivalMonitoringManager.refreshAllMonitoring(context);

        if (appointment == null)
        {
            resetMonitoring(context, null);
            return;
        }

        // These are stored so the location callback can start monitoring this appointment when a
        // location arrives.
        AppointmentLocationManager.appointment = appointment;
        AppointmentLocationManager.appointmentIndex = appointmentIndex;

        //If the geo fence should be set up prior to monitoring then lets handle it.
        if(!LocationUtil.hasShownOnboarding() && context instanceof Activity)
        {
            //present geo fence onboarding screen
            Intent intent = AppointmentArrivalSetupActivity.createIntent(context, ContextProvider.getInstance().createUserContext(SessionState.getServer(), SessionState.getAuthenticateResponse()));
            context.startActivity(intent);
        }
        //can we monitor it?
        else if (!LocationUtil.isArrivalMonitoringEnabled(context))
        {
            resetMonitoring(context, null);
        }
        else
        {
            // start monitoring immediately
            startMonitoringAppointment(context, appointment, appointmentIndex);
        }
    }

    /**
     * Forces the AppointmentLocationManager to immediately behave as if the current location update has finished.
     */
    public static synchronized void finishPendingUpdate(Context context)
    {
        // The current listener is told about the current appointment once and then replaced by a
        // no-op listener, so it is not notified again.
        if (finishUpdateListener != null)
        {
            finishUpdateListener.didFinishUpdate(AppointmentArrivalMonitoringManager.getCurrentAppointment(context));
        }
        finishUpdateListener = createFinishUpdateListener();
        setUpdateInProgress(false);
        setWorkflowStarted(false);
    }

    /**
     * Sets this arrival update as started. No additional updates can occur until the update is finished.
     *
     * @return True if the arrival update was not already started
     */
    public static boolean tryStartWorkflow()
    {
        // Only the caller that flips the flag from false to true may run the workflow. Any later
        // caller gets false until setWorkflowStarted(false) runs, which resetMonitoring and
        // finishPendingUpdate both do.
        return workflowStarted.compareAndSet(false, true);
    }

    // select the next appointment to monitor
    private static void selectNextAppointment(Context context, Map<Integer, ArrayList<Appointment>> appointments)
    {
        final Set<String> blacklist = AppPreferences.getStringSet("wp_arrival_blacklist");
        Set<String> filteredBlacklist = new HashSet<>();

        Appointment nextAppt = null;
        // This stays -1 when nothing is eligible. startArrivalMonitoring then gets a null
        // appointment and resets monitoring.
        int nextApptUserIndex = -1;
        for (Integer userIndex : appointments.keySet())
        {
            ArrayList<Appointment> apptList = appointments.get(userIndex);
            boolean foundForUser = false;

            for (Appointment appt : apptList)
            {
                // ignore blacklisted appointments
                if (!blacklist.contains(appt.getCsn()))
                {
                    if (!foundForUser && LocationUtil.isEligibleForArrivalMonitoring(appt))
                    {
                        // The earliest start date across all users wins. On equal start dates the
                        // appointment found first is kept, because before() is strict.
                        if (nextAppt == null || appt.getDate().before(nextAppt.getDate()))
                        {
                            nextAppt = appt;
                            nextApptUserIndex = userIndex;
                        }

                        // After the first eligible appointment in a user's list, the rest of that
                        // list is not considered as candidates. Only one candidate per user is
                        // compared against the other users.
                        foundForUser = true;
                    }
                }
                else
                {
                    // hang onto any valid CSNs in the blacklist so they don't all get cleared
                    filteredBlacklist.add(appt.getCsn());
                }
            }
        }

        // clear out the old blacklist and put back all the appointments that are still on the schedule
        AppPreferences.putStringSet2("wp_arrival_blacklist", filteredBlacklist);
        startArrivalMonitoring(context, nextAppt, nextApptUserIndex);
    }

    /**
     * Registers an arrival handler that controls how to handle app arrivals past the built in notifications.
     * @param handler handler that will handle the app arrival.
     */
    public static void setArrivalHandler(ArrivalHandler handler)
    {
        arrivalHandler = handler;
    }

    /**
     * Retrieves the arrival handler to use. If an arrival handler has been registered by an app, that will be used.
     * @return The arrival handler to use.
     */
    public static ArrivalHandler getArrivalHandler()
    {
        return arrivalHandler == null ? defaultArrivalHandler : arrivalHandler;
    }

    /**
     * Retrieves the check in listener that may have been registered by an app via {@link #setCheckInListener(CheckInListener)}
     * @return The check in listener that was registered by the app.
     */
    public static CheckInListener getCheckInListener()
    {
        return checkInListener;
    }

    public static void clearCheckInListener()
    {
        checkInListener = null;
    }

    /**
     * Registers a listener that will be triggered when the user is finished with the check in flow.
     * @param listener A listener that will be triggered once the the user has completed the flow.
     */
    public static void setCheckInListener(CheckInListener listener)
    {
        checkInListener = listener;
    }

    /**
     * Retrieve the current status for the appointment arrival feature.
     * @param context the context to use during evaluation.
     * @return current feature status.
     */
    public static AppointmentArrivalFeatureStatus getFeatureStatus(Context context)
    {
        // DISABLED is returned only when onboarding was shown and the feature setting is off. If
        // monitoring is not enabled but the setting is on, a setup requirement is missing.
        AppointmentArrivalFeatureStatus status = AppointmentArrivalFeatureStatus.DISABLED;

        if (LocationUtil.isArrivalMonitoringEnabled(context))
        {
            status = AppointmentArrivalFeatureStatus.ENABLED;
        }
        else if (!LocationUtil.hasShownOnboarding())
        {
            status = AppointmentArrivalFeatureStatus.ONBOARDING_NOT_SHOWN;
        }
        else if (LocationUtil.isFeatureSettingEnabled())
        {
            status = AppointmentArrivalFeatureStatus.MISSING_SETUP_REQUIREMENT;
        }

        return status;
    }

    public static void resetMonitoring(Context context, MonitoredForArrivalAppointment appointment)
    {
        // The broadcast goes out before the state is cleared, and on every reset, including when
        // appointment is null.
        BroadcastManager.sendLocalBroadcastAction(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        setWorkflowStarted(false);

        // The pending listener receives this appointment at most once, then is swapped for a no-op
        // listener.
        if (finishUpdateListener != null)
        {
            finishUpdateListener.didFinishUpdate(appointment);
        }
        finishUpdateListener = createFinishUpdateListener();
        AppointmentLocationManager.appointment = null;
        // -1 marks that no appointment is pending for the location callback.
        appointmentIndex = -1;
    }

    private static final ArrivalHandler defaultArrivalHandler = (context, monitoredAppointment) -> notifyArrivalIfPresent(context, monitoredAppointment);

    /*
     * Processes the arrival of the given appointment, if there is one.
     */
    private static void notifyArrivalIfPresent(Context context, MonitoredForArrivalAppointment monitoredAppointment)
    {
        if(monitoredAppointment != null)
        {
            processArrival(context, monitoredAppointment);
        }
    }

    // default listener that does nothing when an update finishes
    private static UpdateFinishListener createFinishUpdateListener()
    {
        return appointment -> onUpdateFinished(appointment);
    }

    private static void onUpdateFinished(IWPAppointment appointment)
    {
    }

    /**
     * Creates a notification that looks like a regular "ding" notification but brings up a dialog instead,
     * then marks the update as no longer in progress.
     *
     * @param context Application context
     * @param appointment Appointment to show the notification for
     * @param orgId Org that the appointment belongs to
     */
    private static void showArrivalNotification(Context context,
                                                MonitoredForArrivalAppointment appointment, String orgId, boolean incorrectOrder)
    {
        String title = context.getString(R.string.app_name);
        String text = incorrectOrder ?
                context.getString(R.string.wp_geofence_wrong_provider_error) :
                appointment.getDisplayTime() != null ?
                        context.getString(
                                R.string.wp_appointment_arrival_location_correct_time_notification,
                                DateUtil.formatDate(
                                        context,
                                        appointment.getDisplayTime(),
                                        DateUtil.DateFormatType.TIME
                                )
                        ) :
                        context.getString(
                                R.string.wp_appointment_arrival_location_no_time_notification)
                ;

        Intent intent = NotificationIntentFactory.createOrgNotificationIntent(context, orgId, "");
        intent.putExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt", appointment.toEncryptedString());

        // A fixed id, combined with the org id as tag, identifies the arrival notification.
        int notifId = 199;
        String channel = NotificationUtil.ensureArrivalChannel(context);
        NotificationUtil.showNotificationWithTag(context,
                notifId,
                channel,
                orgId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT,
                title,
                text);

        // now that we've fired the notification we're no longer working
        setUpdateInProgress(false);

        // Snoozed appointments are not recorded as newly notified.
        if(!appointment.isSnoozed())
        {
            AppointmentArrivalEventTracker.Companion.trackArrivalEvent(context, AppointmentArrivalEventTracker.ArrivalEventType.VISIT_NOTIFIED, appointment);
        }
    }


    public static void startMonitoringAppointment(Context context, Appointment appointment, int appointmentIndex)
    {
        if (appointment == null)
        {
            return;
        }

        MonitoredForArrivalAppointment monitoredAppt = new MonitoredForArrivalAppointment(appointment, appointmentIndex);

        // Resetting first notifies the waiting listener with this appointment and clears the
        // pending appointment and workflow flag before the arrival decision.
        resetMonitoring(context, monitoredAppt);

        if (monitoredAppt.isInArrivalWindow() && LocationUtil.isGeofenceArrival(monitoredAppt))
        {
            // if the user is already inside the geofence, the arrival can be handled immediately
            if (monitoredAppt.isWithinGeofence(lastLocation))
            {
                getArrivalHandler().handleArrival(context, monitoredAppt);
            }
            else
            {
                AppointmentArrivalMonitoringManager.recordArrival(context, monitoredAppt);
            }
        }
        else
        {
            // add the geofence for the current appointment
            AppointmentArrivalMonitoringManager.recordArrival(context, monitoredAppt);
        }

        // clear the last known location
        lastLocation = null;
    }

    private static void fetchFutureAppointments(Context context)
    {
        // Every user key is inserted before any request is sent, so appointments.size() is the
        // fixed number of callbacks expected. Example: three users with arrival access means the
        // third completed callback finishes the fetch.
        final Map<Integer, ArrayList<Appointment>> appointments = new ConcurrentHashMap<>();
        AppointmentService.StringResultListener listener;

        for (int i = 0; i < SessionState.getPatientAccessCount(); i++)
        {
            // See if this user does appointment arrival
            PatientAccess user = SessionState.getPatientAccess(i);
            if (LocationUtil.hasArrivalAccess(user))
            {
                appointments.put(i, new ArrayList<Appointment>());
            }
        }

        // With no user eligible for arrival, no request is sent and monitoring is reset right
        // away.
        if (appointments.size() > 0)
        {
            final AtomicInteger completed = new AtomicInteger(0);
            final AtomicBoolean failedFlag = new AtomicBoolean(false);

            for (final Integer userIndex : appointments.keySet())
            {
                listener = new AppointmentService.StringResultListener()
                {
                    @Override
                    public void onFailure(ServerResponse resp)
                    {
                        failedFlag.set(true);

                        // Whichever callback completes last decides the outcome. A single failure
                        // among all users turns the whole fetch into onFetchError.
                        if (completed.incrementAndGet() == appointments.size())
                        {
                            onFetchError(context);
                        }
                    }

                    @Override
                    public void onStringLoaded(String response)
                    {
                        try
                        {
                            AppointmentListParser parser = new AppointmentListParser();
                            XmlPullParser xmlParser = XmlUtil.createPullParser(response);
                            parser.parseXml(xmlParser, "GetFutureAppointmentsResponse"); //$NON-NLS-1$
                            appointments.get(userIndex).addAll(parser.getAppointments());
                            if (completed.incrementAndGet() == appointments.size())
                            {
                                if (!failedFlag.get())
                                {
                                    onAppointmentsFetched(context, appointments);
                                }
                                else
                                {
                                    onFetchError(context);
                                }
                            }
                        }
                        catch (XmlPullParserException | IOException ex)
                        {
                            // A parse failure counts toward completion but does not set
                            // failedFlag. That user simply contributes no appointments, and the
                            // others are still used.
                            if (completed.incrementAndGet() == appointments.size())
                            {
                                if (!failedFlag.get())
                                {
                                    onAppointmentsFetched(context, appointments);
                                }
                                else
                                {
                                    onFetchError(context);
                                }
                            }
                        }
                    }
                };
                AppointmentService.loadFutureAppointmentsRaw(userIndex, listener);
            }
        }
        else
        {
            // if there are no users with the proper permissions, resetMonitoring so that when check if other users have pending arrivals
            AppointmentArrivalMonitoringManager.refreshAllMonitoring(context);
            resetMonitoring(context, null);
        }
    }

    /**
     * Checks if monitoring should be started. If so, finds the next eligible appointment to monitor and starts monitoring for it.
     */
    private static void startLocationMonitoring(Context context, UpdateFinishListener listener)
    {
        // if we've previously monitored an appointment, check that it's still available
        AccessResult outcome = checkArrivalAccess(context);
        // Without access, the permission result is handled, the current appointment is reported to
        // the listener and all alarms are cancelled. Nothing is fetched.
        if (outcome != AccessResult.ACCESS_ALLOWED)
        {
            AppointmentArrivalMonitoringManager.handlePermissionResult(context, outcome);
            resetMonitoring(context, AppointmentArrivalMonitoringManager.getCurrentAppointment(context));
            AppointmentArrivalMonitoringManager.cancelAllAlarms(context);
        }
        else
        {
            if(monitoredAppointment != null)
            {
                String orgId = monitoredAppointment.getOrgId();
                String csnUser = monitoredAppointment.getFirstUserId();
                String ownerId = null;
                boolean orgMatches = false;
                boolean userMatches = false;

                // The first user of the organization context is taken as the owner to compare
                // against the appointment's user.
                if(ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null)
                {
                    ownerId = ContextProvider.getInstance().getOrganizationContext().getUsers().get(0).getIdentifier();
                }

                if(!StringValidator.isEmpty(orgId) && WebServer.isCurrentOrg(orgId))
                {
                    orgMatches = true;
                }

                if (!StringValidator.isEmpty(ownerId) && !StringValidator.isEmpty(csnUser) && ownerId.equalsIgnoreCase(csnUser))
                {
                    userMatches = true;
                }

                // A pending appointment is only handled when its org is the current org, its user
                // is the owner and it is still eligible. In every other case it is discarded.
                if (orgMatches && userMatches && monitoredAppointment.isInArrivalWindow())
                {
                    getArrivalHandler().handleArrival(context, monitoredAppointment);
                    //we need to clear the temp appointment first
                    setMonitoredAppointment(null);
                    //clear everything else
                    resetMonitoring(context, null);
                    // Returning here skips the location refresh and the appointment fetch for this
                    // run.
                    return;
                }
                else
                {
                    setMonitoredAppointment(null);
                }
            }

            // start location monitoring
            finishUpdateListener = listener;


            if (LocationUtil.isArrivalMonitoringEnabled(context) && context instanceof LifecycleOwner)
            {
                 // The location refresh only runs when the context is a LifecycleOwner.
                 LocationGoogleApiBridge.getInstance(context).refreshLocationWithListener((LifecycleOwner) context, getLocationCallback(context));
            }

            fetchFutureAppointments(context);
        }
    }

    /*
     * Cancels monitoring if there was a problem. Also shows an error message if the user is not
     * fully authenticated.
     */
    private static void cancelMonitoringWithError(Context context)
    {
        AppointmentArrivalMonitoringManager.refreshAllMonitoring(context);
        resetMonitoring(context, null);

        // The toast is shown only when the session is not fully authenticated.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
        {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean tryStartUpdate()
    {
        // This returns the previous value, so true means an update was already in progress and
        // false means this caller just claimed it. That is the opposite sense of tryStartWorkflow.
        return updateInProgress.getAndSet(true);
    }

    public static void processArrival(Context context, MonitoredForArrivalAppointment monitoredAppointment)
    {
        // Ineligible or null appointments are ignored, so monitoring is not stopped for them.
        if(monitoredAppointment != null && monitoredAppointment.isInArrivalWindow())
        {
            AppointmentArrivalMonitoringManager.stopMonitoring(context, monitoredAppointment);
            handleArrivedAppointment(context, monitoredAppointment);
        }
    }

    public static void resumeMonitoring(Context context)
    {
        // This reuses whichever listener is currently stored, which may be the no-op one.
        startMonitoring(context, finishUpdateListener);
    }

    public static void startMonitoring(Context context, UpdateFinishListener listener)
    {
        // A second concurrent start is dropped silently, and its listener is never stored or
        // called.
        if (!tryStartWorkflow())
        {
            return;
        }

        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED)
        {
            // A fully authenticated session with no patient access has nothing to monitor, so it
            // resets at once.
            if (SessionState.getPatientAccessCount() == 0)
            {
                // a fully-authenticated session without users cannot monitor anything
                resetMonitoring(context, AppointmentArrivalMonitoringManager.getCurrentAppointment(context));
                return;
            }

            if (SessionState.getServer() != null){
                AppointmentArrivalEventTracker.Companion.flushStoredEvents(context, SessionState.getServer().getOrgId());
            }

            startLocationMonitoring(context, listener);
        }
        else
        {
            resetMonitoring(context, null);
        }
    }

    public static void setWorkflowStarted(boolean started)
    {
        workflowStarted.set(started);
    }

    /**
     * To be called when we arrive at an entered appointment.
     *
     * @param context Application context
     * @param monitoredAppointment Appointment that was entered
     */
    public static void handleArrivedAppointment(Context context, MonitoredForArrivalAppointment monitoredAppointment)
    {
        Intent onArrivalBroadcast;
        // Without full authentication, the regular arrival notification is always shown. The org
        // and user checks only apply to authenticated sessions.
        boolean isActive = WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
        boolean isForeground = MyChartManager.isAppInForeground();
        String serverOrgId = monitoredAppointment.getOrgId();
        String userIdentifier = monitoredAppointment.getFirstUserId();
        boolean inCorrectOrg = false;
        boolean inCorrectUser = false;
        String currentUserId;

        //don't want to leave the temporary appointment around.
        setMonitoredAppointment(null);

        if(isActive)
        {
            //they're authed
            if(ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null)
            {
                currentUserId = ContextProvider.getInstance().getOrganizationContext().getUsers().get(0).getIdentifier();
            }
            else
            {
                currentUserId = null;
            }

            if(!StringValidator.isEmpty(serverOrgId) && WebServer.isCurrentOrg(serverOrgId))
            {
                inCorrectOrg = true;
            }
            if(!StringValidator.isEmpty(currentUserId) && !StringValidator.isEmpty(userIdentifier) && currentUserId.equalsIgnoreCase(userIdentifier))
            {
                inCorrectUser = true;
            }
            if(isForeground)
            {
                // In the foreground, a wrong org shows the wrong-provider notification. A correct
                // org with a different user shows nothing.
                if (inCorrectOrg)
                {
                    if (inCorrectUser)
                    {
                        //check if we're below the activity
                        if (context instanceof Activity)
                        {
                            // use the intent to open the window
                            WPAPIAppointmentSelfArrivalMechanism mechanism = monitoredAppointment.getSelfArrivalMechanism();
                            context.startActivity(createMonitoredSelfArrivalIntent(context,
                                    monitoredAppointment.getCsn(),
                                    monitoredAppointment.getDisplayTime(),
                                    monitoredAppointment.getPatient(),
                                    mechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS,
                                    mechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED,
                                    true,
                                    monitoredAppointment));
                        }
                        else
                        {
                            // app is in the foreground but not at the home view, broadcast that we have a location update
                            onArrivalBroadcast = new Intent("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_LOCAL_ARRIVAL");
                            onArrivalBroadcast.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", monitoredAppointment.toEncryptedString());
                            BroadcastManager.sendLocalBroadcastIntent(context, onArrivalBroadcast);
                        }
                    }
                }
                else
                {
                    showArrivalNotification(context, monitoredAppointment, serverOrgId, true);
                }
            }
            else if(inCorrectOrg)
            {
                // In the background, a correct org with a different user also shows nothing.
                if (inCorrectUser)
                {
                    // app is NOT in the foreground, show a push notification instead of broadcasting
                    showArrivalNotification(context, monitoredAppointment, serverOrgId, false);
                }
            }
            else
            {
                showArrivalNotification(context, monitoredAppointment, serverOrgId, true);
            }
        }
        else
        {
            showArrivalNotification(context, monitoredAppointment, serverOrgId, false);
        }

        // store the arrival
        AppointmentArrivalStore.getInstance().saveAppointment(context, monitoredAppointment);
    }

    public static void setMonitoredAppointment(MonitoredForArrivalAppointment appointment)
    {
        monitoredAppointment = appointment;
    }

    /**
     * Creates intent to launch arrival check in with specified patient access.
     * @param context passed in context.
     * @param patientAccess Patient access to be used.
     * @return Intent to launch arrival check in
     */
    public static Intent createSelfArrivalIntent(Context context, String csn, Date appointmentStartTime, PatientAccess patientAccess, boolean fromBluetooth, boolean initiatedByUser)
    {
        return createMonitoredSelfArrivalIntent(context, csn, appointmentStartTime, patientAccess, fromBluetooth, initiatedByUser, false, null);
    }

    /**
     * Creates intent to launch arrival check in with specified patient access and tickler method.
     * @param context passed in context.
     * @param patientAccess Patient access to be used.
     * @return Intent to launch arrival check in
     */
    public static Intent createSelfArrivalIntentWithTickler(Context context, String csn, Date appointmentStartTime, PatientAccess patientAccess, boolean fromBluetooth, boolean initiatedByUser, String ticklerMethod)
    {
        return buildSelfArrivalIntent(context, csn, false, appointmentStartTime, patientAccess, fromBluetooth, initiatedByUser, false, ticklerMethod, null);
    }

    /**
     * Creates intent to launch arrival check in with specified patient access.
     * @param context passed in context.
     * @param patientAccess Patient access to be used.
     * @return Intent to launch arrival check in
     */
    public static Intent createMonitoredSelfArrivalIntent(Context context, String csn, Date appointmentStartTime, PatientAccess patientAccess, boolean fromBluetooth, boolean initiatedByUser, boolean selfArrivalTriggered, MonitoredForArrivalAppointment monitoredForArrivalAppointment)
    {
        return buildSelfArrivalIntent(context, csn, false, appointmentStartTime, patientAccess, fromBluetooth, initiatedByUser, selfArrivalTriggered, null, monitoredForArrivalAppointment);
    }

    public static Intent buildSelfArrivalIntent(Context context, String csn, boolean isCsnEncrypted, Date appointmentStartTime, PatientAccess patientAccess, boolean fromBluetooth, boolean initiatedByUser, boolean selfArrivalTriggered, String ticklerMethod, MonitoredForArrivalAppointment monitoredForArrivalAppointment)
    {
        UserContext userContext = ContextProvider.getInstance().createUserContext(SessionState.getServer(), SessionState.getAuthenticateResponse());
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(SessionState.getServer(), SessionState.getAuthenticateResponse(), patientAccess);
        Intent openIntent;

        if (SessionState.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL))
        {
            ArrayList<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("csn", csn));
            // The encrypted flag is only sent when the CSN is encrypted, and only on the web path.
            if (isCsnEncrypted)
            {
                parameters.add(new Parameter("isCSNEncrypted", "1"));
            }
            SelfArrivalMechanism mechanism = SelfArrivalMechanism.GEOLOCATION;
            // User-initiated takes precedence over Bluetooth when both flags are set, and
            // geolocation is the fallback.
            if (initiatedByUser)
            {
                mechanism = SelfArrivalMechanism.USER_INITIATED_SELF_ARRIVAL;
            }
            else if (fromBluetooth)
            {
                mechanism = SelfArrivalMechanism.BLUETOOTH_BEACON;
            }

            // 1. Geolocation
            // 2. Bluetooth
            // 3: User-Initiated
            parameters.add(new Parameter("selfArrivalMechanism", String.valueOf(mechanism.getValue())));
            // Only the web path tells the server that the check-in came from a snoozed
            // appointment.
            if(monitoredForArrivalAppointment != null && monitoredForArrivalAppointment.isSnoozed()){
                parameters.add(new Parameter("isInitiatedFromSnooze", "1"));
            }
            if (!StringUtils.isNullOrEmpty(ticklerMethod))
            {
                parameters.add(new Parameter("ticklerMethod", ticklerMethod));
            }

            openIntent = ComponentActivity.createIntent(context,
                    MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, "self-arrival", parameters),
                                                       new AppointmentCheckInWebManager(new CheckInData(csn, isCsnEncrypted, appointmentStartTime, patientAccess, fromBluetooth, initiatedByUser, selfArrivalTriggered, monitoredForArrivalAppointment)),
                                                       context.getString(R.string.wp_appointment_arrival_setting_title),
                                                       MyChartWebViewFragment.ButtonStyle.CLOSE,
                                                       true));
        }
        else
        {
            // The native activity path always passes the CSN as not encrypted.
            openIntent = AppointmentArrivalCheckInActivity.createIntent(context, patientContext, new CheckInData(csn, false, appointmentStartTime, patientAccess, fromBluetooth, initiatedByUser, selfArrivalTriggered, monitoredForArrivalAppointment));
        }

        return openIntent;
    }

    /**
     * Creates intent to launch arrival check in for the current patient using the given mechanism.
     * @return Intent to launch arrival check in, or null if the server does not support it
     */
    public static Intent createSelfArrivalIntentForMechanism(Context context, String csn, boolean isCsnEncrypted, SelfArrivalMechanism mechanism, String ticklerMethod)
    {
        // Without this server feature, null is returned instead of falling back to the native
        // activity.
        if (!SessionState.hasFeatures2022(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL))
        {
            return null;
        }
        return buildSelfArrivalIntent(context, csn, isCsnEncrypted, null, SessionState.getCurrentPatientAccess(),
                mechanism == SelfArrivalMechanism.BLUETOOTH_BEACON,
                mechanism == SelfArrivalMechanism.USER_INITIATED_SELF_ARRIVAL, false, ticklerMethod, null);
    }

    /**
     * Gets the mechanism of self arrival based on a boolean, used for when a bluetooth self arrival request is done on
     * a non-bluetooth device
     */
    public enum SelfArrivalMechanism
    {
        /**
         * These numbers are sent as the selfArrivalMechanism parameter, so they must stay fixed.
         */
        GEOLOCATION(1),
        BLUETOOTH_BEACON(2),
        USER_INITIATED_SELF_ARRIVAL(3);

        private final int _value;

        public int getValue()
        {
            return _value;
        }

        /**
         * Obtains the value of the selfArrivalMechanism that corresponds to the given API mechanism.
         *
         * @param val the API mechanism to convert.
         */
        public static int getValue(WPAPIAppointmentSelfArrivalMechanism  val)
        {
            SelfArrivalMechanism mech;
            // A null val throws NullPointerException when the switch runs. Any mechanism other
            // than the two named ones maps to GEOLOCATION (1).
            switch (val)
            {
                case BLUETOOTH_BEACONS:
                    mech = BLUETOOTH_BEACON;
                    break;
                case USER_INITIATED:
                    mech = USER_INITIATED_SELF_ARRIVAL;
                    break;
                default:
                    mech = GEOLOCATION;
            }

            return mech.getValue();
        }

        SelfArrivalMechanism(int val)
        {
            _value = val;
        }

        /**
         * Returns the mechanism bound to the given value.
         * @param val enum value.
         * @return the matching mechanism, or null if there is none
         */
        public static SelfArrivalMechanism fromValue(int val)
        {
            // This is a linear scan over three values. An unknown value such as 0 or 4 returns
            // null.
            for (SelfArrivalMechanism value : SelfArrivalMechanism.values())
            {
                if (value.getValue() == val)
                {
                    return value;
                }
            }

            return null;
        }
    }

    public static void setUpdateInProgress(boolean processing)
    {
        updateInProgress.set(processing);
    }

    /**
     * Interface used when trying to apply a listener when the update is finished.
     */
    public interface UpdateFinishListener
    {
        /**
         * Method that is called when the update has finished.
         * @param appointmentToMonitor Appointment the update finished found to monitor
         */
        void didFinishUpdate(IWPAppointment appointmentToMonitor);
    }

    /**
     * Interface used to register app used arrival handlers.
     */
    public interface ArrivalHandler
    {
        /**
         * Method that is called when an arrival has been validated.
         * @param context The context to use.
         * @param appointment the app arrival appointment data.
         */
        void handleArrival(Context context, MonitoredForArrivalAppointment appointment);
    }

    /**
     * Listener that is notified when the user finishes or cancels the check in workflow.
     */
    public interface CheckInListener
    {
        /**
         * Notifies the listeners that the user has made some attempt to
         * check in.
         * @param status a status object that provides details about the attempt.
         */
        void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

        /**
         * Notifies the listeners that the user has canceled their check in workflow.
         */
        void didCancelCheckInWorkflow();
    }
}
