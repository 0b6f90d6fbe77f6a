/*
 * Parses future-appointment XML with AppointmentListParser and checks
 * AppointmentService.getCancellationType for visits marked as belonging to an external
 * organization. The check depends on two feature flags in Session, so each test sets them first,
 * and clearSession removes them afterwards so they do not leak into other tests. The first test
 * varies the per-visit cancel flags with both features on. The second shows that turning off
 * either feature gives CALL for a visit that allows direct cancelling.
 */
package epic.mychart.android.library.appointments.Services;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService.AppointmentCancellationType;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

/** How an upcoming visit of another organization may be cancelled, from the appointment list the server sends. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentCancellationTypeTest {
    /**
     * Every case uses this fragment, so all the visits count as another organization's.
     */
    private static final String EXTERNAL = "<OrgInfo><OrganizationID>2</OrganizationID><IsExternal>true</IsExternal></OrgInfo>";
    /**
     * Visit 4 lacks only this fragment, and that alone turns visit 3's CALL into NONE.
     */
    private static final String PROVIDER = "<Provider><Name>Dr. Ann Lee</Name></Provider>";

    @After
    public void clearSession() {
        Session.clearValues();
    }

    /**
     * Wraps each fragment in an Appointment element inside one list response, then moves the
     * parser onto the root tag that parseXml is told to read.
     */
    private static List<Appointment> parse(String... appointments) throws Exception {
        StringBuilder xml = new StringBuilder("<GetFutureAppointmentsResponse><Appointments>");
        for (String appointment : appointments) {
            xml.append("<Appointment>").append(appointment).append("</Appointment>");
        }
        XmlPullParser xpp = XmlUtil.createPullParser(xml.append("</Appointments></GetFutureAppointmentsResponse>").toString());
        xpp.next();
        AppointmentListParser parser = new AppointmentListParser();
        parser.parseXml(xpp, "GetFutureAppointmentsResponse");
        return parser.getAppointments();
    }

    /**
     * A disabled feature is written as 0 rather than removed, so both keys are always present when
     * the check runs.
     */
    private static void features(boolean providerPhotos, boolean crossOrgTelehealth) {
        Session.put("keep_features2016", providerPhotos ? AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS.getValue() : 0L);
        Session.put("keep_features2018", crossOrgTelehealth ? AuthenticateResponse.Available2018Features.XORG_TELEHEALTH.getValue() : 0L);
    }

    @Test
    public void cancellationFollowsTheServerFlagsOfEachVisit() throws Exception {
        features(true, true);
        List<Appointment> list = parse(
                "<Csn>1</Csn>" + EXTERNAL + PROVIDER + "<CancelDirectAllowed>true</CancelDirectAllowed><CancelRequestAllowed>true</CancelRequestAllowed>",
                "<Csn>2</Csn>" + EXTERNAL + PROVIDER + "<CancelRequestAllowed>true</CancelRequestAllowed>",
                "<Csn>3</Csn>" + EXTERNAL + PROVIDER,
                "<Csn>4</Csn>" + EXTERNAL,
                "<Csn>5</Csn>" + EXTERNAL + PROVIDER + "<CancelDirectAllowed>true</CancelDirectAllowed><CancelRequestSent>true</CancelRequestSent>");

        assertEquals(5, list.size());
        assertEquals(AppointmentCancellationType.DIRECT, AppointmentService.getCancellationType(list.get(0)));
        assertEquals(AppointmentCancellationType.REQUEST, AppointmentService.getCancellationType(list.get(1)));
        assertEquals(AppointmentCancellationType.CALL, AppointmentService.getCancellationType(list.get(2)));
        assertEquals(AppointmentCancellationType.NONE, AppointmentService.getCancellationType(list.get(3)));
        // Visit 5 allows direct cancelling but already has a request sent, and it still gets NONE,
        // so a sent request outweighs the direct flag.
        assertEquals(AppointmentCancellationType.NONE, AppointmentService.getCancellationType(list.get(4)));
    }

    @Test
    public void withoutCrossOrganizationTelehealthAnotherOrganizationsVisitCanOnlyBeCalledOff() throws Exception {
        features(true, false);
        Appointment visit = parse("<Csn>1</Csn>" + EXTERNAL + PROVIDER + "<CancelDirectAllowed>true</CancelDirectAllowed>").get(0);
        assertEquals(AppointmentCancellationType.CALL, AppointmentService.getCancellationType(visit));

        // The same parsed visit is checked again; only the Session flags changed.
        features(false, true);
        assertEquals(AppointmentCancellationType.CALL, AppointmentService.getCancellationType(visit));
    }
}
