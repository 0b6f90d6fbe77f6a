/*
 * Covers the infection control rule helpers without a server: which health cards a patient may
 * see, which organization a card names, and how the testing status is worded. Patients come from
 * login, which parses an AuthenticateResponse and passes it, together with a proxy phonebook
 * entry, to RestrictedAccessSession. That way each patient's security points and 2021 feature bits
 * are set only by the arguments. Statuses are parsed with the app's own Gson setup from GsonUtil.
 * InfectionControlRequestsTest reuses login to get a patient whose home URL points at its server.
 */
package com.brivitra.patientengagement.infectioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities.HealthCardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.EnumSet;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class InfectionControlRulesTest {

    /**
     * The Robolectric application, used for the string and plural lookups that the expected labels
     * are built from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Logs in the way the prelogin COVID status does: a restricted-access session from an authenticate response. */
    static PatientContext login(String enabledFeatures, long available2021Features) {
        // Used by the tests in this class, which send no request, so no home URL is needed.
        return login(enabledFeatures, available2021Features, "");
    }

    /**
     * enabledFeatures is spliced verbatim into a JSON array, so each name must bring its own
     * quotes and commas, as in "\"IMMUNIZATIONS\",\"LABDETAILS\"". available2021Features is a bit
     * mask written as a JSON number, built from SupportedFeature.getFeatureBitValue.
     */
    public static PatientContext login(String enabledFeatures, long available2021Features, String homeUrl) {
        AuthenticateResponse response = GsonUtil.createGson().fromJson("{\"AccountID\":\"WPR1\",\"IsPatient\":true,"
                + "\"AuthUsername\":\"pat\",\"Ticket\":\"T1\",\"HomeURL\":\"" + homeUrl + "\","
                + "\"Available2021Features\":" + available2021Features + ","
                + "\"FeatureInformation\":{\"EnabledFeatures\":[" + enabledFeatures + "]}}", AuthenticateResponse.class);
        // The entry answers only getOrgId and getWebsiteName. Every other method returns false for
        // boolean, 0 for int and null for anything else, because a proxy that returns null from a
        // method with a primitive return type throws NullPointerException.
        IAuthenticationComponentAPI.IPhonebookEntry entry = (IAuthenticationComponentAPI.IPhonebookEntry) Proxy.newProxyInstance(
                InfectionControlRulesTest.class.getClassLoader(), new Class[]{IAuthenticationComponentAPI.IPhonebookEntry.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getOrgId": return "ORG1";
                        case "getWebsiteName": return "mychart";
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null;
                    }
                });
        // populate combines the response and the phonebook entry into the PatientContext that the
        // rule helpers read.
        return RestrictedAccessSession.getInstance().populate(response, entry);
    }

    static CovidStatus status(String json) {
        return GsonUtil.createGson().fromJson(json, CovidStatus.class);
    }

    @Test
    public void healthCardsNeedCardDataAndTheMatchingSecurityPoints() {
        // VaccineStatus "2" parses to Completed, and both health card flags are set. From here on,
        // only the patient's security points and feature bits decide which cards appear.
        CovidStatus withCards = status("{\"VaccineStatus\":\"2\",\"VaccinationHealthCardAvailable\":true,"
                + "\"TestResultHealthCardAvailable\":true,\"AdministeredVaccines\":[],\"SupportingTestResults\":[]}");
        assertEquals(CovidVaccineStatus.Completed, withCards.getVaccineStatus());

        PatientContext labsAndImmunizations = login("\"IMMUNIZATIONS\",\"LABDETAILS\"", 0);
        assertEquals(new HashSet<>(EnumSet.of(HealthCardType.VACCINE, HealthCardType.TEST_RESULT)),
                InfectionControlUtilities.getHealthCardTypes(withCards, labsAndImmunizations));
        // An empty status has neither card flag, so no card appears even though both security
        // points are present.
        assertTrue(InfectionControlUtilities.getHealthCardTypes(status("{}"), labsAndImmunizations).isEmpty());

        // Once the organization has COVID test results, LABDETAILS alone no longer shows the test card.
        PatientContext labsOnly = login("\"IMMUNIZATIONS\",\"LABDETAILS\"", SupportedFeature.COVID_TEST_RESULTS.getFeatureBitValue());
        assertEquals(new HashSet<>(EnumSet.of(HealthCardType.VACCINE)),
                InfectionControlUtilities.getHealthCardTypes(withCards, labsOnly));

        // With COVIDTESTRESULTS added alongside the COVID test results bit, the test result card
        // returns. The vaccine card disappears because IMMUNIZATIONS is absent.
        PatientContext covidResults = login("\"LABDETAILS\",\"COVIDTESTRESULTS\"", SupportedFeature.COVID_TEST_RESULTS.getFeatureBitValue());
        assertEquals(new HashSet<>(EnumSet.of(HealthCardType.TEST_RESULT)),
                InfectionControlUtilities.getHealthCardTypes(withCards, covidResults));
        // Even though the status allows the PDF download, this patient is expected to get no PDF,
        // so the flag alone is not enough.
        assertFalse(InfectionControlUtilities.canViewCovidPdf(status("{\"CanDownloadPDF\":true}"), covidResults));
    }

    @Test
    public void healthCardOrganizationsComeFromTheResultThenTheStatus() {
        // The test result's own organization, LAB, wins over the status's HOME. No vaccine
        // organization is returned, because no vaccines were administered, even though VACC is
        // present.
        CovidStatus status = status("{\"OrganizationInfo\":{\"OrganizationID\":\"HOME\"},"
                + "\"VaccineStatusOrganizationInfo\":{\"OrganizationID\":\"VACC\"},\"AdministeredVaccines\":[],"
                + "\"SupportingTestResults\":[{\"OrganizationInfo\":{\"OrganizationID\":\"LAB\",\"IsExternal\":true}}]}");
        assertEquals("LAB", InfectionControlUtilities.getTestResultOrganization(status).getOrganizationID());
        assertNull(InfectionControlUtilities.getVaccineOrganization(status));

        // With no OrganizationInfo on the result, the status's HOME is used instead. Once one dose
        // has been administered, VaccineStatusOrganizationInfo becomes the vaccine organization.
        CovidStatus noResultOrg = status("{\"OrganizationInfo\":{\"OrganizationID\":\"HOME\"},\"SupportingTestResults\":[{}],"
                + "\"VaccineStatusOrganizationInfo\":{\"OrganizationID\":\"VACC\"},\"AdministeredVaccines\":[{\"DoseNumber\":1}]}");
        assertEquals("HOME", InfectionControlUtilities.getTestResultOrganization(noResultOrg).getOrganizationID());
        assertEquals("VACC", InfectionControlUtilities.getVaccineOrganization(noResultOrg).getOrganizationID());
        // With no organization anywhere, the result is null rather than an exception.
        assertNull(InfectionControlUtilities.getTestResultOrganization(status("{\"SupportingTestResults\":[]}")));
    }

    @Test
    public void testingStatusTextMarksOldResultsAndCountsHoursElseDays() {
        // When the result is old, Detected is shown as the tested-but-old text, while Pending
        // keeps its own label even though old is true.
        assertEquals(context.getString(R.string.wp_infection_control_covid_test_status_tested_but_old_widget_text),
                CovidStatusFormatter.getTestingStatusLabel(context, CovidTestingStatus.Detected, true));
        assertEquals(context.getString(R.string.wp_infection_control_covid_test_status_pending),
                CovidStatusFormatter.getTestingStatusLabel(context, CovidTestingStatus.Pending, true));

        // A numeric StatusHoursAgo of "5" makes the summary the not-detected text, a newline, then
        // the hours-ago plural filled with 5.
        CovidTestResult hoursAgo = GsonUtil.createGson().fromJson("{\"StatusHoursAgo\":\"5\"}", CovidTestResult.class);
        assertEquals(context.getString(R.string.wp_infection_control_covid_test_status_not_detected) + "\n"
                        + context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_hoursago, 5, 5),
                CovidStatusFormatter.getTestingStatusSummary(context, CovidTestingStatus.NotDetected, hoursAgo));

        // A non-numeric StatusHoursAgo makes the summary fall back to days counted from
        // ResultDate. LocalDate prints as an ISO date, so a date three days back yields the
        // days-ago plural filled with 3.
        CovidTestResult noHours = GsonUtil.createGson().fromJson("{\"StatusHoursAgo\":\"soon\",\"ResultDate\":\""
                + LocalDate.now().minusDays(3) + "\"}", CovidTestResult.class);
        assertEquals(context.getString(R.string.wp_infection_control_covid_test_status_unknown) + "\n"
                        + context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, 3, 3),
                CovidStatusFormatter.getTestingStatusSummary(context, CovidTestingStatus.Unknown, noHours));
    }
}
