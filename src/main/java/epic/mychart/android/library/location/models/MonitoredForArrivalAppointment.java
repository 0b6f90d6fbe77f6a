/*
 * Holds one appointment's self-arrival monitoring data: identifiers, iBeacon values or a geofence
 * region, and epoch-millisecond times for the arrival window. An instance is built either from an
 * Appointment, which chooses beacon, geofence or user-initiated setup, or from an encrypted JSON
 * string. That string is produced by toEncryptedString through toJsonObject, and restoreFromJson
 * reads it back with the same keys. Time fields use 0 for unset; the Date getters turn 0 into
 * null, and getMonitoringPhase and isInArrivalWindow compare the window against the current clock.
 * getPatient and buildGeofencingRequest link the record back to the active organization and user.
 */
package epic.mychart.android.library.location.models;

import android.location.Location;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.google.android.gms.location.Geofence;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.geofence.GeofenceRegion;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a real world Appointment that will eventually go into self-arrival monitoring
 * for something (geofence, iBeacons, etc). It is responsible for serializing itself for persistence
 * and for building its geofence.
 */
@SuppressWarnings("unused")
public class MonitoredForArrivalAppointment implements IWPAppointment
{
    /**
     * After JSON restore, any of these strings missing from the data becomes "". Beacon values are
     * "" for geofence appointments, and orgId and firstUserId tie the record to an organization
     * and user.
     */
    private String csn, orgId, firstUserId, iBeaconUuid, iBeaconMajor, iBeaconMinor;
    /**
     * Non-null only for geofence-eligible appointments or when restored from JSON that contains a
     * geofence object.
     */
    private GeofenceRegion geofence;
    /**
     * Epoch milliseconds, where 0 means unset; the Date getters return null for 0 and the
     * monitoring checks treat 0 as no window.
     */
    private long appointmentDisplayMillis, appointmentStartMillis, arrivalWindowEndMillis, arrivalWindowStartMillis;
    /**
     * Index passed to Session.getPatientAccess; restored as -1 when the JSON lacks it.
     */
    private int patientIndex;
    /**
     * Persisted through the JSON form under the isSnoozedAppt key and restored as false when
     * absent.
     */
    private boolean snoozed = false;


    //region Constructing
    /**
     * Build an instance of this class with values from an Appointment instance.
     */
    public MonitoredForArrivalAppointment(Appointment appointment,  int patientIndex)
    {
        // A null appointment leaves every field at its Java default: null strings, 0 times and
        // patient index 0.
        if (appointment == null)
        {
            return;
        }

        // Beacon eligibility is tested first, so an appointment eligible for both gets beacon
        // values and no geofence. The user-initiated branch sets neither beacons nor geofence but
        // still continues to fill identifiers and times. Any other appointment returns with
        // nothing set.
        if (LocationUtil.isBeaconEligible(appointment))
        {
            setIBeaconUuid(appointment.getPrimaryDepartment().getIbeaconUuid());
            setIBeaconMajor(appointment.getPrimaryDepartment().getIbeaconMajor());
            setIBeaconMinor(appointment.getPrimaryDepartment().getIbeaconMinor());
            setGeofence(null);
        }
        else if (LocationUtil.isGeofenceEligible(appointment))
        {
            setIBeaconUuid("");
            setIBeaconMajor("");
            setIBeaconMinor("");
            setGeofence(new GeofenceRegion(appointment.getLatLng(), appointment.getDepartmentRadius()));
        }
        else if (appointment.isUserInitiatedArrivalAllowed()) //If it isn't going to go into monitoring, just return with everything blank.
        {
        }
        else
        {
            return;
        }

        String orgId = AppointmentArrivalMonitoringManager.getOrganizationIdentifier();
        // Takes the identifier of the first user on the organization context, or null when the
        // context, its user list or that first entry is null.
        String idOfUserMonitoringForAppt = ContextProvider.getInstance().getOrganizationContext() != null &&
                ContextProvider.getInstance().getOrganizationContext().getUsers() != null &&
                ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null ? ContextProvider.getInstance().getOrganizationContext().getUsers().get(0).getIdentifier() : null;

        setOrgId(orgId);
        setFirstUserId(idOfUserMonitoringForAppt);
        setPatientIndex(patientIndex);
        // A null CSN is stored as "" so getCsn and the JSON form always carry a string.
        setCsn(appointment.getCsn() != null ? appointment.getCsn() : "");
        // Each time field is filled from the compute helper called on its line; getMonitoringPhase
        // and isInArrivalWindow read the arrival-window start and end pair.
        setAppointmentDisplayMillis(computeArrivalWindowStart(appointment));
        setArrivalWindowStartMillis(computeFallbackDisplay(appointment));
        setArrivalWindowEndMillis(computeAppointmentDisplay(appointment));
        setAppointmentStartMillis(computeAppointmentStart(appointment));
    }

    /**
     * Parse a JSON in its encrypted form and build a MonitoredForArrivalAppointment from it.
     * @param encryptedJsonData The encrypted form of a JSON representing a MonitoredForArrivalAppointment. Usually created by MonitoredForArrivalAppointment.toEncryptedString()
     */
    public MonitoredForArrivalAppointment(String encryptedJsonData)
    {
        // Any failure in decryption, JSON parsing or restore is swallowed, leaving whatever fields
        // were set so far and defaults for the rest.
        try
        {
            String decyptedJson = EncryptionUtil.decryptWithDefaultKey(encryptedJsonData);
            JSONObject json = new JSONObject(decyptedJson);
            restoreFromJson(json);
        }
        catch (Exception ex)
        {
            //Do Nothing
        }
    }
    //endregion

    //region Serialization/Deserialization
    /**
     * Read the json object.
     */
    private void restoreFromJson(JSONObject json)
    {
        // Fields are read in a fixed order, and an exception partway through stops further reads.
        // Later fields then keep their Java defaults rather than the fallbacks given here.
        try
        {
            // A key that is absent or holds JSON null falls back to a default: "" for strings, -1
            // for patientIndex, 0 for times, null for the geofence and false for snoozed. The key
            // strings must match toJsonObject exactly.
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.orgId"))
            {
                setOrgId("");
            }
            else
            {
                setOrgId(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.orgId"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.csn"))
            {
                setCsn("");
            }
            else
            {
                setCsn(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.csn"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.firstUserID"))
            {
                setFirstUserId("");
            }
            else
            {
                setFirstUserId(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.firstUserID"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.patientIndex"))
            {
                setPatientIndex(-1);
            }
            else
            {
                setPatientIndex(json.getInt("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.patientIndex"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowStartMillis"))
            {
                setArrivalWindowStartMillis(0);
            }
            else
            {
                setArrivalWindowStartMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowStartMillis"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowEndMillis"))
            {
                setArrivalWindowEndMillis(0);
            }
            else
            {
                setArrivalWindowEndMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowEndMillis"));
            }
            // The start and display times use "...DateMillis" key names, unlike the window keys,
            // and must stay in step with toJsonObject.
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentStartDateMillis"))
            {
                setAppointmentStartMillis(0);
            }
            else
            {
                setAppointmentStartMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentStartDateMillis"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentDisplayDateMillis"))
            {
                setAppointmentDisplayMillis(0);
            }
            else
            {
                setAppointmentDisplayMillis(json.getLong("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentDisplayDateMillis"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence"))
            {
                setGeofence(null);
            }
            else
            {
                // The nested geofence object is rebuilt by GeofenceRegion's JSON constructor, the
                // counterpart of the toJson call used when writing.
                setGeofence(new GeofenceRegion(json.getJSONObject("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence")));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconUUID"))
            {
                setIBeaconUuid("");
            }
            else
            {
                setIBeaconUuid(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconUUID"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMajorValue"))
            {
                setIBeaconMajor("");
            }
            else
            {
                setIBeaconMajor(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMajorValue"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMinorValue"))
            {
                setIBeaconMinor("");
            }
            else
            {
                setIBeaconMinor(json.getString("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMinorValue"));
            }
            if (json.isNull("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.isSnoozedAppt"))
            {
                setSnoozed(false);
            }
            else
            {
                setSnoozed(json.getBoolean("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.isSnoozedAppt"));
            }
        }
        catch (Exception ex)
        {
            //Do Nothing
        }
    }

    /**
     * Write this object to a JSONObject.
     *
     * @return The JSON object, or null if it could not be written.
     */
    private JSONObject toJsonObject()
    {
        // Returns null only if a JSONException escapes. Otherwise every field is written under the
        // same keys restoreFromJson reads.
        JSONObject json = new JSONObject();
        try
        {
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.csn", getCsn());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.orgId", getOrgId());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.firstUserID", getFirstUserId());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.patientIndex", getPatientIndex());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowStartMillis", getArrivalWindowStartMillis());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.arrivalWindowEndMillis", getArrivalWindowEndMillis());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentStartDateMillis", getAppointmentStartMillis());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.appointmentDisplayDateMillis", getAppointmentDisplayMillis());
            // With Android's org.json, putting a null value removes the key, so a missing geofence
            // or a null string field is simply absent. restoreFromJson's isNull check then applies
            // the default.
            if (getGeofence() == null)
            {
                json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence", null);
            }
            else
            {
                try
                {
                    json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence", getGeofence().toJson());
                }
                catch (JSONException ex)
                {
                    // If the geofence cannot be serialized, the key is dropped instead of failing
                    // the whole object, and the restored instance will have no geofence.
                    json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.geofence", null);
                }
            }
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconUUID", getIBeaconUuid());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMajorValue", getIBeaconMajor());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.iBeaconMinorValue", getIBeaconMinor());
            json.put("epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.isSnoozedAppt", isSnoozed());

            return json;
        }
        catch (JSONException ex)
        {
            return null;
        }
    }

    /**
     * @return A JSON object as an encrypted string created from this class. The data in the string can be used to construct a new MonitoredForArrivalAppointment.
     */
    @SuppressWarnings("WeakerAccess")
    public String toEncryptedString()
    {
        // Returns "" when the JSON could not be built; CheckInData treats "" as having no
        // appointment.
        String jsonString = "";
        JSONObject json = toJsonObject();
        if (json != null)
        {
            // The key used here is the same one getEncryptedOrgId uses.
            jsonString = EncryptionUtil.encryptWithKey(json.toString(), EncryptionUtil.keyMaterial);
        }
        return jsonString;
    }

    //endregion

    //region Helper Methods - compute*** methods
    private static long computeArrivalWindowStart(Appointment appointment)
    {
        // Uses the appointment's arrival time when present, otherwise its start date; for example,
        // arrival 9:45 and start 10:00 gives the 9:45 millis.
        return appointment.getArrivalDateTime() != null ? appointment.getArrivalDateTime().getTime() : computeAppointmentStart(appointment);
    }

    private static long computeAppointmentStart(Appointment appointment)
    {
        // Assumes the appointment date is non-null; every compute helper falls back to it.
        return appointment.getDate().getTime();
    }

    /**
     * Returns the explicit arrival window end, or the appointment start when the window end is
     * missing.
     */
    private static long computeAppointmentDisplay(Appointment appointment)
    {
        Date displayTime = appointment.getArrivalWindowEnd();
        if (displayTime != null)
        {
            return displayTime.getTime();
        }
        else
        {
            return appointment.getDate().getTime();
        }
    }

    private static long computeFallbackDisplay(Appointment appointment)
    {
        // Uses the explicit arrival window start when present.
        Date fallbackTime = appointment.getArrivalWindowStart();
        if (fallbackTime != null)
        {
            return fallbackTime.getTime();
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            // Otherwise the base is the earlier of arrival and start. With start 10:00 and arrival
            // 9:45 the result is 9:15; with arrival 10:15, which is not before the start, it is
            // 9:30.
            if (appointment.getArrivalDateTime() != null && appointment.getArrivalDateTime().before(appointment.getDate()))
            {
                calendar.setTime(appointment.getArrivalDateTime());
            }
            else
            {
                calendar.setTime(appointment.getDate());
            }
            calendar.add(Calendar.MINUTE, -30); // Half an hour before the earlier of the arrival and start times.
            return calendar.getTime().getTime();
        }
    }
    //endregion

    //region IWPAppointment properties
    public static Date getArrivalWindowStartDate(Appointment appointment)
    {
        // Returns null when the computed value is exactly 0, the same 0-means-unset rule the
        // instance getters use.
        return computeArrivalWindowStart(appointment) == 0 ? null : new Date(computeArrivalWindowStart(appointment));
    }

    @Override
    public Date getDisplayTime()
    {
        // Each of these Date getters converts the stored millis and treats 0 as no value.
        return getAppointmentDisplayMillis() == 0 ? null : new Date(getAppointmentDisplayMillis());
    }

    @Override
    public Date getAppointmentStartTime()
    {
        return getAppointmentStartMillis() == 0 ? null : new Date(getAppointmentStartMillis());
    }

    @Override
    public Date getArrivalWindowStartTime()
    {
        return getArrivalWindowStartMillis() == 0 ? null : new Date(getArrivalWindowStartMillis());
    }

    @Override
    public Date getArrivalWindowEndTime()
    {
        return getArrivalWindowEndMillis() == 0 ? null : new Date(getArrivalWindowEndMillis());
    }

    @Override
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism()
    {
        // Only beacon or geolocation is ever reported here, so a user-initiated appointment is
        // reported as GEOLOCATION.
        if(LocationUtil.isBeaconMonitored(this))
            return WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;

        return WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
    }

    /**
     * @return A patient from the session if the current organization and user match this appointment, otherwise null.
     */
    @Override
    public PatientAccess getPatient()
    {
        // The current first user of the organization context is compared with the user recorded
        // when this record was built.
        String selectedUserId = null;
        boolean orgIsSameAsSelectedOrg, userIsSameAsSelectedUser;
        if(ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getUsers() != null && ContextProvider.getInstance().getOrganizationContext().getUsers().get(0) != null)
        {
            selectedUserId = ContextProvider.getInstance().getOrganizationContext().getUsers().get(0).getIdentifier();
        }

        // An empty stored orgId or user ID can never match, so such records always yield null;
        // user IDs are compared case-insensitively.
        orgIsSameAsSelectedOrg = !TextUtils2.isEmpty(getOrgId()) && WebServer.isCurrentOrg(getOrgId());
        userIsSameAsSelectedUser = !TextUtils2.isEmpty(selectedUserId) && !TextUtils2.isEmpty(getFirstUserId()) && selectedUserId.equalsIgnoreCase(getFirstUserId());

        if(orgIsSameAsSelectedOrg && userIsSameAsSelectedUser)
        {
            // Both the organization and the user must match before the stored index is used to
            // look up the session patient.
            return Session.getPatientAccess(getPatientIndex());
        }
        else
        {
            return null;
        }

    }
    //endregion
    /**
     * The phase of monitoring an appointment is in, based on the current time.
     */
    public enum MonitoringPhase
    {
        /**
         * This appointment has no arrival window, or its arrival window has passed.
         */
        NOT_ELIGIBLE_FOR_MONITORING,
        /**
         * The arrival window for this appointment has not started yet.
         */
        ALARM_MANAGER,

        /**
         * The current time is within the arrival window for this appointment.
         */
        ARRIVAL_WINDOW;
    }


    @SuppressWarnings("WeakerAccess")
    public void setAppointmentDisplayMillis(long appointmentDisplayMillis)
    {
        this.appointmentDisplayMillis = appointmentDisplayMillis;
    }

    @SuppressWarnings("WeakerAccess")
    public void setAppointmentStartMillis(long appointmentStartMillis)
    {
        this.appointmentStartMillis = appointmentStartMillis;
    }

    @SuppressWarnings("WeakerAccess")
    public void setArrivalWindowEndMillis(long arrivalWindowEndMillis)
    {
        this.arrivalWindowEndMillis = arrivalWindowEndMillis;
    }

    @SuppressWarnings("WeakerAccess")
    public void setArrivalWindowStartMillis(long arrivalWindowStartMillis)
    {
        this.arrivalWindowStartMillis = arrivalWindowStartMillis;
    }

    @SuppressWarnings("WeakerAccess")
    public void setCsn(String csn)
    {
        this.csn = csn;
    }

    @SuppressWarnings("WeakerAccess")
    public void setFirstUserId(String firstUserId)
    {
        this.firstUserId = firstUserId;
    }

    @SuppressWarnings("WeakerAccess")
    public void setIBeaconMajor(String iBeaconMajor)
    {
        this.iBeaconMajor = iBeaconMajor;
    }

    @SuppressWarnings("WeakerAccess")
    public void setIBeaconMinor(String iBeaconMinor)
    {
        this.iBeaconMinor = iBeaconMinor;
    }

    @SuppressWarnings("WeakerAccess")
    public void setIBeaconUuid(String iBeaconUuid)
    {
        this.iBeaconUuid = iBeaconUuid;
    }

    @SuppressWarnings("WeakerAccess")
    public void setSnoozed(boolean snoozed)
    {
        this.snoozed = snoozed;
    }

    @SuppressWarnings("WeakerAccess")
    public void setGeofence(GeofenceRegion geofence)
    {
        this.geofence = geofence;
    }

    @SuppressWarnings("WeakerAccess")
    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPatientIndex(int patientIndex)
    {
        this.patientIndex = patientIndex;
    }



    //region Public - Appointment property methods
    public boolean isWithinGeofence(Location location)
    {
        // A null location or a record that LocationUtil does not treat as geofence-monitored is
        // never inside.
        if (location == null) return false;

        if(!LocationUtil.isGeofenceMonitored(this))
            return false;

        // distanceBetween writes the distance in meters into results[0]. It is compared with
        // getRadius() directly, so the radius must also be in meters.
        float[] results = new float[1];
        Location.distanceBetween(
                getGeofence().getLatitude(),
                getGeofence().getLongitude(),
                location.getLatitude(),
                location.getLongitude(),
                results);
        // Uses strict less-than, so a point exactly on the radius counts as outside.
        return results[0] < getGeofence().getRadius();
    }

    /**
     * @return The time at which the appointment should be displayed.
     */
    public long getAppointmentDisplayMillis()
    {
        return appointmentDisplayMillis;
    }

    /**
     * @return The date that the appointment begins.
     */
    public long getAppointmentStartMillis()
    {
        return appointmentStartMillis;
    }

    /**
     * @return The time at which the appointment stops being monitored.
     */
    public long getArrivalWindowEndMillis()
    {
        return arrivalWindowEndMillis;
    }

    /**
     * @return The date that the appointment becomes monitored.
     */
    public long getArrivalWindowStartMillis()
    {
        return arrivalWindowStartMillis;
    }


    /**
     * @return The CSN for this Appointment.
     */
    public String getCsn()
    {
        return csn;
    }

    /**
     * @return First user on the organization context when this appointment was created.
     */
    public String getFirstUserId()
    {
        return firstUserId;
    }

    /**
     * @return The object built from this appointment's geofence region and its encrypted orgId.
     */
    public Geofence buildGeofencingRequest()
    {
        // Requires a non-null geofence, so it cannot be used on beacon-only records. The request
        // ID is the encrypted orgId, so geofence events can be traced back to an organization.
        return getGeofence().buildGeofence().setRequestId(getEncryptedOrgId()).build();
    }

    public String getIBeaconMajor()
    {
        return iBeaconMajor;
    }

    public String getIBeaconMinor()
    {
        return iBeaconMinor;
    }

    /**
     * @return The iBeacon UUID for this appointment.
     */
    public String getIBeaconUuid()
    {
        return iBeaconUuid;
    }

    /**
     * @return The "MonitoringPhase" of this appointment at the current time.
     */
    public MonitoringPhase getMonitoringPhase()
    {
        // A 0 at either end means no window, so the record is not eligible. For example, with a
        // 9:30 to 10:30 window, 9:00 gives ALARM_MANAGER, 10:00 gives ARRIVAL_WINDOW, and 10:30 or
        // later gives NOT_ELIGIBLE_FOR_MONITORING.
        if (getArrivalWindowStartMillis() == 0 || getArrivalWindowEndMillis() == 0)
        {
            return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
        }
        long nowMillis = System.currentTimeMillis();
        // The start is inclusive here: at exactly the start millisecond the phase is
        // ARRIVAL_WINDOW, while isInArrivalWindow's after() check returns false at that same
        // instant.
        if (nowMillis < getArrivalWindowStartMillis())
        {
            return MonitoringPhase.ALARM_MANAGER;
        }
        else if (nowMillis < getArrivalWindowEndMillis())
        {
            return MonitoringPhase.ARRIVAL_WINDOW;
        }
        else
        {
            return MonitoringPhase.NOT_ELIGIBLE_FOR_MONITORING;
        }
    }

    /**
     * @return The Geofence that should be monitored for this appointment.
     */
    public GeofenceRegion getGeofence()
    {
        return geofence;
    }

    /**
     * @return Index of the patient this appointment belongs to.
     */
    public int getPatientIndex()
    {
        return patientIndex;
    }

    /**
     * @return Orgid for the OrganizationContext that owns this AppointmentForMonitoring.
     */
    public String getOrgId()
    {
        return orgId;
    }

    /**
     * This value retrieves the orgId in encrypted form.
     *
     * @return An encrypted orgId.
     * @see EncryptionUtil#encryptWithKey(String, byte[])
     */
    public String getEncryptedOrgId()
    {
        // Encrypts with the same key material as toEncryptedString; the result is used as the
        // geofence request ID.
        return EncryptionUtil.encryptWithKey(getOrgId(), EncryptionUtil.keyMaterial);
    }

    /**
     * @return True if the current time is between the arrivalWindowStart value and the arrivalWindowEnd value for this appointment.
     */
    public boolean isInArrivalWindow()
    {
        Date nowDate = Calendar.getInstance().getTime();
        // Both bounds are exclusive and either being 0 gives false, so a record restored without
        // window times is never in its window.
        return getArrivalWindowStartMillis() != 0 && getArrivalWindowEndMillis() != 0 && nowDate.after(new Date(getArrivalWindowStartMillis())) && nowDate.before(new Date(getArrivalWindowEndMillis()));
    }

    /**
     * @return True if the user has snoozed this appointment.
     */
    public boolean isSnoozed()
    {
        return snoozed;
    }
    //endregion
}
