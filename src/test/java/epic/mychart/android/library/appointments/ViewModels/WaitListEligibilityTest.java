/*
 * Checks when a future visit's details page offers the wait list item, and when a pending offer
 * replaces it. Each case stores a patient account in the shared Session and parses a one-visit
 * appointment list from XML. It then wraps the visit in a view state and asks the section types
 * and the details view model what they would show. The Session is cleared after every test so
 * account settings do not leak, and visit() is also reused by the header test.
 */
package epic.mychart.android.library.appointments.ViewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentListParser;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

/** On a future visit's details page: when the wait list item shows, and when the visit's offer shows instead. */
@RunWith(RobolectricTestRunner.class)
public class WaitListEligibilityTest {

    @After
    public void clearSession() {
        // Session values outlive a single test, so without this the service areas set by one test
        // would apply to the next.
        Session.clearValues();
    }

    private static void account(String... serviceAreas) {
        // The allowed service areas are serialised into the login model's JSON, so the account
        // carries exactly the named security points. No arguments give an empty array.
        String json = "{\"AccountID\":\"7\",\"AllowedServiceAreas\":" + new Gson().toJson(serviceAreas) + "}";
        ArrayList<PatientAccess> accesses = new ArrayList<>();
        accesses.add(new PatientAccess(new Gson().fromJson(json,
                com.brivitra.patientengagement.authentication.login.models.PatientAccess.class), 0));
        // The access list and user index 0 are stored together, and index 0 points at the only
        // entry just stored, making it the current account.
        Session.put("keep_sPatientAccess", accesses);
        Session.put("iLocalUserIndex", 0);
    }

    static Appointment visit(String fields) throws Exception {
        // Wraps the fields in a one-appointment future-list response with a fixed Csn, so a
        // successful parse yields exactly one visit to return.
        XmlPullParser xpp = XmlUtil.createPullParser("<GetFutureAppointmentsResponse><Appointments><Appointment><Csn>1</Csn>"
                + fields + "</Appointment></Appointments></GetFutureAppointmentsResponse>");
        // Moves the pull parser from the document start onto the root start tag before handing it
        // to the parser together with that tag's name.
        xpp.next();
        AppointmentListParser parser = new AppointmentListParser();
        parser.parseXml(xpp, "GetFutureAppointmentsResponse");
        // The list is not typed as Appointment, hence the cast. Index 0 is the only visit the
        // wrapped XML contains.
        return (Appointment) parser.getAppointments().get(0);
    }

    private static String entryWithOffer(int status) {
        // Builds a wait list entry with a single offer whose Status is the given number. The tests
        // use 0 for an offer still open and 3 for one that has expired.
        return "<WaitListEntry><Csn>10</Csn><Offers><Offer><ID>o1</ID><Status>" + status + "</Status>"
                + "<OfferedAppointment><Csn>91</Csn></OfferedAppointment></Offer></Offers></WaitListEntry>";
    }

    /** What the details page shows for the visit: the wait list item's view model (or null), and whether the offer section shows. */
    private static Object waitListItem(Appointment appointment) {
        AppointmentViewState state = new AppointmentViewState(appointment, false, false);
        // Fails the test if the combined time and wait list section were hidden, so a null result
        // below means only the wait list item was withheld.
        assertTrue(FutureDetailsSectionType.TIME_AND_WAIT_LIST.shouldDisplaySection(state));
        AppointmentDetailViewModel details = new AppointmentDetailViewModel();
        details.onAppointmentEvent(state);
        // connectItem holds the model the details page would show in the wait list slot, or null
        // when there is none.
        return details.connectItem.getValue();
    }

    private static boolean offerShown(Appointment appointment) {
        return FutureDetailsSectionType.WAIT_LIST_OFFER.shouldDisplaySection(new AppointmentViewState(appointment, false, false));
    }

    @Test
    public void waitListItemNeedsBothSecurityPointsAndAVisitThatMayJoin() throws Exception {
        // With both service areas, an addable visit and one already on the list each get the item,
        // while a plain visit does not.
        account("AUTOWAITLIST", "UPDATEWAITLIST");
        assertEquals(FutureWaitListViewModel.class, waitListItem(visit("<CanAddToWaitlist>true</CanAddToWaitlist>")).getClass());
        assertEquals(FutureWaitListViewModel.class, waitListItem(visit("<IsOnWaitList>true</IsOnWaitList>")).getClass());
        assertNull(waitListItem(visit("")));
        // An emergency-department visit is never put on the wait list.
        assertNull(waitListItem(visit("<CanAddToWaitlist>true</CanAddToWaitlist><VisitCategory>9</VisitCategory>")));

        // Without UPDATEWAITLIST even an addable visit gets no item, so both service areas are
        // needed.
        account("AUTOWAITLIST");
        assertNull(waitListItem(visit("<CanAddToWaitlist>true</CanAddToWaitlist>")));
    }

    @Test
    public void anActiveOfferTakesThePlaceOfTheWaitListItem() throws Exception {
        account("AUTOWAITLIST", "UPDATEWAITLIST");
        // Status 0 is an open offer: its section shows and the wait list item is withheld in its
        // place.
        Appointment offered = visit("<IsOnWaitList>true</IsOnWaitList>" + entryWithOffer(0));
        assertTrue(offerShown(offered));
        assertNull(waitListItem(offered));

        // Once the offer has expired the visit is back to its wait list item, and the offer is gone.
        Appointment expired = visit("<IsOnWaitList>true</IsOnWaitList>" + entryWithOffer(3));
        assertFalse(offerShown(expired));
        assertEquals(FutureWaitListViewModel.class, waitListItem(expired).getClass());
        // A visit with no wait list entry never shows the offer section.
        assertFalse(offerShown(visit("<CanAddToWaitlist>true</CanAddToWaitlist>")));
    }
}
