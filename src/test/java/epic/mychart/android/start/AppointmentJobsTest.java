/*
 * Drives the appointment features end to end through StartProgram against a local test server,
 * then reads that server's JSON to confirm what each screen action changed. Each test logs in,
 * usually through openFromMenu, navigates by visible text and asserts on the rendered screen text.
 * In that text, buttons appear as "[button ...]", fields as "[field label: value]" and toasts as
 * "-- toast: ... --". Expected dates are computed from the began field so they line up with visits
 * the server places relative to its own start. visit then looks up one appointment by csn under
 * patient Z1003, and stop shuts the app down after each test.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import epic.mychart.android.R;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The visit jobs, each through the start program against the organization-server stand-in: Alex Smith's visits (kept relative
 * to today in orgserver.json), the wait list, scheduling, arrival, the video waiting room, the visit summary and guide.
 */
@RunWith(StartProgram.Runner.class)
public class AppointmentJobsTest {

    /**
     * Set when a test starts the app and stays null if the test fails before that point, which
     * stop checks for.
     */
    private StartProgram app;

    @After
    public void stop() {
        // Null when the test failed before StartProgram.start, so there is nothing to stop.
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Resolves a string resource, with format arguments, from the running application, so
     * assertions compare against the same text the screens show rather than a hand-typed copy.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** When the test began; the stand-in, started a moment later, keeps Alex's visits relative to its start. */
    private final LocalDateTime began = LocalDateTime.now();

    /** A day from the test's first as the visit cards and details write it. */
    private String date(int days) {
        // Adds whole days to the moment the test began; for example, if began falls on a Monday,
        // date(2) gives that week's Wednesday, written out with weekday, month name, day and
        // four-digit year.
        return day(began.plusDays(days));
    }

    /** The day of a visit that many minutes from the start (past midnight, the next day). */
    private String dateIn(int minutes) {
        // Because minutes are added rather than days, a visit 25 minutes away gets the next day's
        // date when the test starts after 23:35, so the expected card date follows the clock.
        return day(began.plusMinutes(minutes));
    }

    private static String day(LocalDateTime time) {
        // The pattern is pinned to Locale.US, so weekday and month names stay English whatever the
        // default locale of the machine running the tests.
        return time.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US));
    }

    /** From the start to a feature of Alex Smith's menu at Northwind Health. */
    private String openFromMenu(String entry) throws Exception {
        // Each call starts a fresh app and stores it in the field that stop cleans up, so a test
        // calls this at most once.
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        // Waits for the home page to show the menu entry before clicking it; the click returns the
        // screen text of the chosen feature, which becomes the result.
        app.awaitText("View all menu options");
        app.click("View all menu options");
        return app.click(entry);
    }

    /** The visit the stand-in now holds for Alex Smith. */
    private JsonObject visit(String csn) {
        // Searches every organization, not just the first, and descends only into the patient
        // whose id is Z1003; csn is compared as a string, so callers pass ids such as "7101".
        for (JsonElement org : app.server().data().getAsJsonArray("organizations")) {
            for (JsonElement p : org.getAsJsonObject().getAsJsonArray("patients")) {
                if (p.getAsJsonObject().get("id").getAsString().equals("Z1003")) {
                    for (JsonElement v : p.getAsJsonObject().getAsJsonArray("appointments")) {
                        if (v.getAsJsonObject().get("csn").getAsString().equals(csn)) {
                            return v.getAsJsonObject();
                        }
                    }
                }
            }
        }
        // Null when no visit has that csn; callers chain get directly on the result.
        return null;
    }

    @Test
    public void visitsListDetailsConfirmAndCancelStayAfterANewLogin() throws Exception {
        String list = openFromMenu("Appointments");

        // The upcoming section title shows that the list has loaded before scrolling looks for
        // particular cards.
        assertTrue(list, list.contains(string(R.string.wp_appointments_list_upcoming_section_title)));
        // The video visit in ten minutes (from the organization) and the lab visit in 25.
        String upcoming = app.scrollTo(dateIn(10));
        // The expected button label is built from the outside-organization resource with the
        // organization's name as its argument, so it tracks that resource's wording.
        assertTrue(upcoming, upcoming.contains("Raj Patel, MD") && upcoming.contains("Northwind Family Medicine")
                && upcoming.contains("[button " + string(R.string.wp_community_outside_organization_name_label, "Northwind Health") + "]"));
        String past = app.scrollTo("Cardiology Consult");
        assertTrue(past, past.contains(string(R.string.wp_appointments_list_past_section_title)) && past.contains("After Visit Summary"));

        // The visit in two days, not confirmed yet: its provider, department and time, and Confirm.
        String details = app.click(date(2));
        // Clicks the card whose text is the formatted date two days out; its details must show the
        // provider, the department and a 9:00 AM start.
        assertTrue(details, details.contains("Ann Lee, MD") && details.contains("Northwind Family Medicine") && details.contains("Starts at 9:00 AM"));
        details = app.click(string(R.string.wp_future_appointment_confirm_button_title));
        assertTrue(details, details.contains(string(R.string.wp_appointment_confirmation_item_confirmed_title)));
        // Checks that the server recorded the confirmation, with confirmStatus 1 on visit 7101,
        // and not only that the screen shows the confirmed title.
        assertEquals(1, visit("7101").get("confirmStatus").getAsInt());

        // The visit in five days is cancelled directly, on a screen under its title bar: the organization asks for a reason first and allows comments.
        app.back();
        app.click(date(5));
        String cancel = app.click(string(R.string.wp_future_appointments_cancel_appointment_button_title));
        // The text opens with the feature title and then the up button, which shows that the
        // cancel page sits under the appointments title bar; Cancel appointment starts disabled
        // until a reason is chosen.
        assertTrue(cancel, cancel.startsWith(string(R.string.wp_feature_name_appointments) + "\n[button Navigate up]\n")
                && cancel.contains("[button Cancel appointment (disabled)]") && cancel.contains("[field " + string(R.string.wp_cancelappt_comments) + ": ]"));
        // Opening the required reason picker and choosing a row is what enables the cancel button
        // that was disabled above.
        app.click(string(R.string.wp_cancelappt_selectcancelreasonrequired));
        app.clickRow("Schedule conflict");
        app.type(string(R.string.wp_cancelappt_comments), "Away that week");
        list = app.click("Cancel appointment");
        assertTrue(list, list.contains("-- toast: Your appointment has been canceled. --") && !list.contains(date(5)));
        // The server keeps the chosen reason as the string code "2" and the typed comment as
        // written.
        assertEquals("2", visit("7102").get("cancelReason").getAsString());
        assertEquals("Away that week", visit("7102").get("cancelComment").getAsString());

        // After a new login the list no longer has it, and the first visit stays confirmed.
        app.back();
        app.click("Cancel");
        // Opening the chart header exposes the logout item; logout then returns to the login
        // screen for the second login.
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        // Waiting until atHome reports true keeps the menu click from running before the home page
        // is ready.
        app.await(s -> app.atHome());
        app.awaitText("View all menu options");
        app.click("View all menu options");
        list = app.click("Appointments");
        // Scrolling to the past visit brings the upcoming list into view, so the absence of the
        // five-day date is checked across it.
        assertFalse(list, app.scrollTo("Cardiology Consult").contains(date(5)));
        details = app.click(date(2));
        assertTrue(details, details.contains(string(R.string.wp_appointment_confirmation_item_confirmed_title)));

        // The visit in two days allows no comments on its cancel: its cancel screen offers no comment field.
        cancel = app.click(string(R.string.wp_future_appointments_cancel_appointment_button_title));
        // This is visit 7101, confirmed earlier; its cancel screen still requires a reason but,
        // unlike visit 7102's, has no comments field.
        assertTrue(cancel, cancel.contains(string(R.string.wp_cancelappt_selectcancelreasonrequired)) && !cancel.contains("[field " + string(R.string.wp_cancelappt_comments)));

        // The visit in 16 days can only be asked off; its screen is made anew from its saved state, and the request still names the visit.
        app.back();
        app.back();
        // The two backs leave the cancel and details screens, and the 16-day visit is then picked
        // by its start-time text.
        app.click("Starts at 10:00 AM");
        app.click(string(R.string.wp_future_appointments_cancel_appointment_button_title));
        // Recreating the activity on the cancel screen checks that the screen restores from saved
        // state and still submits for the right visit.
        app.recreate();
        app.click("Cancel appointment");
        // A request-only visit gets a cancelRequested key instead of being removed; only the key's
        // presence is checked.
        assertTrue(visit("7103").has("cancelRequested"));
    }

    @Test
    public void waitListOffersAnsweredAndJoinedAndLeft() throws Exception {
        String list = openFromMenu("Appointments");

        // Two visits on the wait list have an offer of an earlier time: tomorrow at 9:30 and in four days at 10:00.
        assertTrue(list, list.contains(string(R.string.wp_appointments_list_offers_section_title)) && list.contains("9:30 AM") && list.contains("10:00 AM"));
        // The first Decline on screen belongs to the 9:30 offer, which then disappears and is
        // replaced by the declined text.
        list = app.click("Decline");
        assertTrue(list, list.contains(string(R.string.wp_appointment_offer_cell_declined_no_user)) && !list.contains("9:30 AM"));
        // The decline is stored on visit 7101's wait-list offer as status 2.
        assertEquals(2, visit("7101").getAsJsonObject("waitList").getAsJsonObject("offer").get("status").getAsInt());
        list = app.click("Accept");
        // The success alert is formatted with the offered day and time, and the server moves visit
        // 7103 to day 4, the day of the accepted offer.
        assertTrue(list, list.contains(string(R.string.wp_futureappointment_alert_offersuccess, date(4), "10:00 AM")));
        assertEquals(4, visit("7103").get("day").getAsInt());
        // Dismissing the alert returns to the list, so the five-day card can be clicked.
        app.click("OK");

        // The visit in five days joins the wait list and leaves it again.
        app.click(date(5));
        String details = app.click(string(R.string.wp_future_appointment_get_on_wait_list_button_title));
        assertTrue(details, details.contains(string(R.string.wp_future_appointment_remove_from_wait_list_button_title)));
        // The waitList.on flag of visit 7102 follows the button; each click flips both the server
        // flag and the button between joining and leaving.
        assertTrue(visit("7102").getAsJsonObject("waitList").get("on").getAsBoolean());
        details = app.click(string(R.string.wp_future_appointment_remove_from_wait_list_button_title));
        assertTrue(details, details.contains(string(R.string.wp_future_appointment_get_on_wait_list_button_title)));
        assertFalse(visit("7102").getAsJsonObject("waitList").get("on").getAsBoolean());
    }

    /** The day of the month from the test's first, as the date strip of the slots shows it. */
    private String dayOfMonth(int days) {
        // Only the day number is returned, with month ends handled by LocalDateTime; for example,
        // three days after the 30th of a 30-day month gives "3".
        return String.valueOf(began.plusDays(days).getDayOfMonth());
    }

    @Test
    public void schedulingBooksAFreeSlotThatIsThenNoLongerOffered() throws Exception {
        String start = openFromMenu("Schedule an Appointment");
        assertTrue(start, start.contains("Annual physical") && start.contains("Ann Lee, MD"));

        // Reason, then provider (the reason's visit type comes from the stand-in), then the days' free slots.
        app.click("Annual physical");
        // Each picker is opened by its current label and the choice is then made from its rows, so
        // the label and the chosen row share their text.
        app.clickRow("Annual physical");
        app.click("Ann Lee, MD");
        app.clickRow("Ann Lee, MD (PCP)");
        String slots = app.click(string(R.string.wp_schedulestart_find_available_times));
        assertTrue(slots, slots.contains("9:00 AM") && slots.contains("9:30 AM") && slots.contains("10:00 AM"));
        // In three days other patients fill Dr. Lee's hours; in two days Alex's own visit takes 9:00.
        slots = app.touch(dayOfMonth(3));
        // touch picks a date-strip cell by its day number; a fully booked day shows the no-times
        // message and no slots.
        assertTrue(slots, slots.contains("No times are available on") && !slots.contains("9:30 AM"));
        slots = app.touch(dayOfMonth(2));
        // 9:00 is missing on day two because visit 7101 already holds it, so the free slots depend
        // on existing bookings.
        assertTrue(slots, !slots.contains("9:00 AM") && slots.contains("9:30 AM") && slots.contains("10:00 AM"));

        // The organization asks for comments at the review: without them the code keeps Schedule disabled.
        String review = app.clickRow("9:30 AM");
        // The review repeats the reason and the chosen date and time; Schedule starts disabled
        // because this organization requires comments.
        assertTrue(review, review.contains("Annual physical") && review.contains(date(2) + " at 9:30 AM") && review.contains("[button Schedule (disabled)]"));
        app.type(string(R.string.wp_slotreview_commentsrequired), "Yearly check");
        String home = app.click(string(R.string.wp_slotreview_schedule_button));
        assertTrue(home, home.contains("-- toast: " + string(R.string.wp_slotreview_scheduled) + " --"));
        // The new booking appears on the server as csn 7204, with the time in 24-hour form and the
        // comment typed at review.
        JsonObject booked = visit("7204");
        assertEquals("09:30", booked.get("time").getAsString());
        assertEquals("Yearly check", booked.get("comments").getAsString());

        // The new visit is in the list, and its slot is no longer offered.
        app.click("View all menu options");
        String list = app.click("Appointments");
        list = app.scrollTo(date(5));
        // Splitting on the date with limit -1 keeps trailing empty pieces, so the number of pieces
        // minus one counts occurrences: two cards on day two, visit 7101 and the new booking.
        assertEquals(list, 2, list.split(date(2), -1).length - 1);
        app.back();
        app.click("Schedule an Appointment");
        app.click(string(R.string.wp_schedulestart_find_available_times));
        slots = app.touch(dayOfMonth(2));
        // After the booking, 9:30 is gone from day two while 10:00 remains, so only the booked
        // slot was taken.
        assertTrue(slots, !slots.contains("9:30 AM") && slots.contains("10:00 AM"));
    }

    @Test
    public void arrivalAtTheClinicOffersCheckInThatMarksTheVisitArrived() throws Exception {
        // A phone with a screen lock and exact alarms allowed, at the patient's home, its last fix from half an hour ago (the app
        // reuses a fix for ten minutes). It starts the app's content providers with its process (Robolectric doesn't): the
        // startup one lets the app know when it is in front.
        Application device = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) device.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The authority passed here has to match the one the app's startup provider is registered
        // under, or Robolectric attaches no provider.
        Robolectric.setupContentProvider(InitializationProvider.class, "epic.mychart.android.androidx-startup");
        DeviceLocation.at(41.95, -87.65, Duration.ofMinutes(30));
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.completeLogin();

        // With visits to come, the app offers arrival check-in after the login; location is allowed in the phone's settings.
        app.awaitText(string(R.string.wp_appointment_arrival_onboarding_activity_title));
        app.click(string(R.string.wp_appointment_arrival_begin_button));
        app.click("Allow all the time");
        app.click(string(R.string.wp_permissions_prominent_disclosures_agree));
        // The permissions are granted on the shadow application, because the settings page the app
        // sends the user to lies outside it; answerOutside then returns an empty result from that
        // outside screen.
        shadowOf(device).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        app.answerOutside(new Intent());
        app.click(string(R.string.wp_appointment_arrival_enable_button));
        app.await(s -> app.atHome());
        // A device save request in the server's log shows that enabling arrival registered this
        // device.
        assertTrue(app.server().requests().toString().contains("/auth/device/save"));
        // Away from the clinic, the app doesn't ask whether the patient is there.
        assertFalse(app.settle().contains(string(R.string.wp_appointment_arrival_notification_title)));

        // Later the patient logs in again at Northwind Family Medicine, the department of the visit in 25 minutes, within its
        // arrival window: the app asks whether the patient is here.
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        // No age is given for this fix, unlike the first one.
        DeviceLocation.at(41.8853, -87.6216);
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.awaitText(string(R.string.wp_appointment_arrival_notification_title));
        app.click(string(R.string.wp_appointment_arrival_alert_yes));
        String next = app.awaitText(string(R.string.wp_appointment_arrival_nextstep_title));
        assertTrue(next, next.contains("Please take a seat; a nurse will call you."));
        assertTrue(visit("7105").get("arrived").getAsBoolean());
        // Checked in from the app's own question (the patient's "I'm here" would send 3).
        assertEquals("2", visit("7105").get("arrivedBy").getAsString());
        // The visit's card in the list then shows it checked in.
        app.click("OK");
        app.click("Appointments");
        // Finds the checked-in visit's card by its date through dateIn(25), the same visit 7105.
        String card = app.scrollTo(dateIn(25));
        assertTrue(card, card.contains(string(R.string.wp_appointment_arrival_banner_title_checked_in)));
    }

    @Test
    public void videoVisitWaitsInTheWaitingRoomUntilTheProviderIsReady() throws Exception {
        openFromMenu("Appointments");
        // The video visit in ten minutes comes first that day.
        String details = app.click(dateIn(10));
        assertTrue(details, details.contains("Video Visit") && details.contains("Raj Patel, MD") && details.contains("Start video visit"));

        app.click("Start video visit");
        // Comparing the simple class name checks which screen opened without depending on its
        // package.
        assertEquals("TelehealthWaitingRoomActivity", app.activity().getClass().getSimpleName());
        // The waiting room asks for the provider's status until the stand-in reports the provider there.
        String ready = app.await(s -> s.contains(string(R.string.wp_appointment_wait_room_provider_connecting, "Raj Patel, MD")));
        // Under it the waiting room's page from the organization's website names the visit.
        String page = app.page();
        // Pulls the start time out of the details text with a DOTALL regex; for example, "Starts
        // at 10:15 AM" yields "10:15 AM", so the page check needs no clock arithmetic.
        String time = details.replaceAll("(?s).*Starts at (\\S+ [AP]M).*", "$1");
        assertTrue(page, page.contains("Video Visit with Raj Patel, MD") && page.contains(dateIn(10) + " at " + time) && page.contains("Northwind Cardiology"));
        // Counts the requests whose path ends in GetProviderStatus to show that the waiting room
        // polled the server more than once.
        long asked = app.server().requests().stream().filter(r -> r.endsWith("/Telemedicine/GetProviderStatus")).count();
        // The failure message joins the ready screen and the count, so a failure shows both.
        assertTrue(ready + asked, asked >= 3);
        // Then the visit itself opens, at the link the stand-in gives for it.
        app.await(s -> !app.openedOutside().isEmpty());
        // The data URI of the first intent opened outside the app must carry the fdi parameter the
        // server gave for this visit.
        assertTrue(app.openedOutside().toString(), app.openedOutside().get(0).getDataString().contains("fdi=FDI-VV"));
    }

    @Test
    public void pastVisitSummaryAndVisitGuideOpenTheirPdfs() throws Exception {
        openFromMenu("Appointments");

        // The past visit's summary, with its PDF from the stand-in's encounter.
        app.click(string(R.string.wp_after_visit_summary));
        assertEquals("AppointmentAfterVisitSummaryActivity", app.activity().getClass().getSimpleName());
        app.awaitPdfPage();
        // A request for encounter D7001 shows that the summary was fetched for the past visit.
        assertTrue(app.server().requests().toString().contains("/rest/0/encounter/D7001"));

        // The visit guide of the upcoming visits: a ticket, then the PDF through getBlobResource.
        app.back();
        app.click(string(R.string.wp_appointments_list_visit_guide_label));
        app.awaitPdfPage();
        String asked = app.server().requests().toString();
        // Both requests must appear: the guide request that returns the ticket, then
        // getBlobResource for the PDF itself.
        assertTrue(asked, asked.contains("/rest_2017/0/visits/guide") && asked.contains("/rest_2023/Utilities/getBlobResource"));
    }
}
