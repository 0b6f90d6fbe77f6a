/*
 * Tests which stored appointment arrival monitoring acts on, for which organization, and when.
 * Each appointment is parsed from XML whose times are offsets in minutes from now. The current
 * organization, set through ContextProvider, decides which organization a saved appointment
 * belongs to. The window times decide the monitoring phase. restoreMonitoring sets an alarm for a
 * window that has not opened yet, starts AppointmentArrivalService for an open one, and drops a
 * past one.
 */
package epic.mychart.android.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment.MonitoringPhase;
import epic.mychart.android.library.location.services.AppointmentArrivalService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.XmlUtil;

/** Arrival monitoring: which stored appointment is watched, for which organization, and when. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentArrivalMonitoringTest {
    /**
     * One minute in milliseconds, used to turn the minute offsets into times.
     */
    private static final long MINUTE = 60_000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void selectOrganization() {
        // Every test starts with ORG1-EXT as the current organization. A saved appointment reports
        // it as ORG1, without the -EXT part.
        select("ORG1-EXT");
    }

    /**
     * Later saves are filed under the organization chosen here.
     */
    private static void select(String orgId) {
        WebServer org = new WebServer();
        org.setOrgId(orgId);
        ContextProvider.getInstance().setOrganization(org);
    }

    /**
     * Formats now plus the given minutes as a UTC ISO-8601 time with milliseconds, so −10 gives a
     * time ten minutes ago.
     */
    private static String iso(long offsetMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + offsetMinutes * MINUTE));
    }

    /** An appointment as the server sends it, with self-arrival allowed and its arrival window. */
    private static MonitoredForArrivalAppointment monitor(String csn, long windowStart, long windowEnd) throws Exception {
        // Adds no extra XML before the Csn element.
        return monitor(csn, windowStart, windowEnd, "");
    }

    /**
     * The appointment itself is set 10 minutes before the window ends. The extra elements come
     * first, and self-arrival is always allowed.
     */
    private static MonitoredForArrivalAppointment monitor(String csn, long windowStart, long windowEnd, String more) throws Exception {
        XmlPullParser xpp = XmlUtil.createPullParser("<Appointment>" + more + "<Csn>" + csn + "</Csn><DateTime>" + iso(windowEnd - 10)
                + "</DateTime><ArrivalWindowStartDateTime>" + iso(windowStart) + "</ArrivalWindowStartDateTime><ArrivalWindowEndDateTime>"
                + iso(windowEnd) + "</ArrivalWindowEndDateTime><IsUserInitiatedArrivalAllowed>true</IsUserInitiatedArrivalAllowed></Appointment>");
        // Moves the parser onto the Appointment start tag that parseXml expects to begin from.
        xpp.next();
        Appointment appointment = new Appointment();
        appointment.parseXml(xpp, "Appointment");
        return new MonitoredForArrivalAppointment(appointment, 0);
    }

    @Test
    public void appointmentInItsWindowIsFoundForItsOrganizationAndByItsGeofenceId() throws Exception {
        // A window from 10 minutes ago to 50 minutes ahead is open now, which gives the
        // ARRIVAL_WINDOW phase.
        MonitoredForArrivalAppointment saved = monitor("4711", -10, 50);
        AppointmentArrivalStore.getInstance().saveAppointment(context, saved);

        MonitoredForArrivalAppointment current = AppointmentArrivalMonitoringManager.getCurrentAppointment(context);
        assertEquals("4711", current.getCsn());
        assertEquals("ORG1", current.getOrgId());
        assertEquals(MonitoringPhase.ARRIVAL_WINDOW, current.getMonitoringPhase());
        // A geofence transition names the appointment by the request id it was registered with.
        assertEquals("4711", AppointmentArrivalMonitoringManager.getMonitoredAppointment(context, saved.getEncryptedOrgId(), true).getCsn());
    }

    @Test
    public void onlyAppointmentsBeforeOrInTheirWindowStayActive() throws Exception {
        // This window closed an hour ago, so the appointment is neither current nor active.
        AppointmentArrivalStore.getInstance().saveAppointment(context, monitor("1", -120, -60));
        assertNull(AppointmentArrivalMonitoringManager.getCurrentAppointment(context));
        assertTrue(AppointmentArrivalMonitoringManager.getActiveAppointments(context).isEmpty());

        // A later appointment of the same organization replaces it; its window has not opened yet.
        AppointmentArrivalStore.getInstance().saveAppointment(context, monitor("2", 60, 120));
        assertEquals(1, AppointmentArrivalMonitoringManager.getActiveAppointments(context).size());
        // The window opens in 60 minutes, so the appointment waits on an alarm and is in the
        // ALARM_MANAGER phase.
        assertEquals(MonitoringPhase.ALARM_MANAGER, AppointmentArrivalMonitoringManager.getCurrentAppointment(context).getMonitoringPhase());
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void aVisitAtADepartmentWithCoordinatesArrivesInsideTheDepartmentsRadius() throws Exception {
        // The department's coordinates and its 250 m radius are what make geolocation the arrival
        // mechanism.
        MonitoredForArrivalAppointment visit = monitor("77", -10, 50, "<Provider><Name>Dr. Ann Lee</Name></Provider>"
                + "<PrimaryDepartment><Latitude>44.5</Latitude><Longitude>-89.5</Longitude><Radius>250</Radius></PrimaryDepartment>");

        assertEquals(WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION, visit.getSelfArrivalMechanism());
        // The geofence is registered under the encrypted org id, which is also what
        // getMonitoredAppointment looks up.
        assertEquals(visit.getEncryptedOrgId(), visit.buildGeofencingRequest().getRequestId());
        // 0.001 degrees of latitude is about 111 m, inside the 250 m radius. 0.003 degrees is
        // about 333 m, outside it.
        assertTrue(visit.isWithinGeofence(at(44.501, -89.5)));   // about 110 m away
        assertFalse(visit.isWithinGeofence(at(44.503, -89.5)));  // about 330 m away
        // With no location, the visit is never counted as within the geofence.
        assertFalse(visit.isWithinGeofence(null));
    }

    @Test
    public void restoringSetsAnAlarmForAComingWindowStartsWatchingAnOpenOneAndDropsAPastOne() throws Exception {
        // There is one appointment per organization: ORG1-EXT's opens in 90 minutes, ORG2's is
        // open now, and ORG3's ended 30 minutes ago.
        MonitoredForArrivalAppointment coming = monitor("11", 90, 150);
        AppointmentArrivalStore.getInstance().saveAppointment(context, coming);
        select("ORG2");
        AppointmentArrivalStore.getInstance().saveAppointment(context, monitor("22", -5, 55));
        select("ORG3");
        AppointmentArrivalStore.getInstance().saveAppointment(context, monitor("33", -90, -30));

        AppointmentArrivalMonitoringManager.restoreMonitoring(context);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The only alarm set is at the start of the coming appointment's window.
        assertEquals(coming.getArrivalWindowStartMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppointmentArrivalService.class.getName(), service.getComponent().getClassName());
        // The started service carries the open appointment as an encrypted string extra, and
        // parsing it back gives Csn 22.
        assertEquals("22", new MonitoredForArrivalAppointment(service.getStringExtra(
                "AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT")).getCsn());
        // Two appointments remain stored, because restoring dropped the one whose window had
        // already passed.
        assertEquals(2, AppointmentArrivalStore.getInstance().getAppointments(context).size());
    }
}
