/*
 * Builds a signed-in bedside encounter whose URLs point at a RecordingServer, opens a fragment
 * inside a ComponentActivity under Robolectric, and reads back what the screen ends up showing. A
 * test calls encounter to fill the ContextProvider and RestrictedAccessSession singletons, then
 * open with the fragment, then rows, webPage or texts. The two waiting readers run the main looper
 * and sleep in rounds until content appears. offering wraps an organization so that one more
 * feature reads as available while every other answer is unchanged.
 */
package com.brivitra.patientengagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlRulesTest;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DefaultTheme;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;

/** Test helper: a signed-in hospital encounter served by a {@link RecordingServer}, and a feature fragment hosted the way the app hosts it. */
public final class ScreenHost {

    public static EncounterContext encounter(RecordingServer server) {
        // Passes no security points and no 2021 feature bits.
        return encounter(server, "", 0);
    }

    /**
     * @param securityPoints the patient's security points, each in quotes, separated by commas
     * @param available2021Features the organization's 2021 feature bits
     */
    public static EncounterContext encounter(RecordingServer server, String securityPoints, long available2021Features) {
        // The login gets server.url("/Interconnect") as its URL, so the returned patient context
        // refers to the recording server.
        PatientContext patientContext = InfectionControlRulesTest.login(securityPoints, available2021Features, server.url("/Interconnect"));
        // The theme goes on the restricted-access session singleton before any screen is opened.
        RestrictedAccessSession.getInstance().setTheme(new DefaultTheme());
        IPEOrganization organization = patientContext.getOrganization();
        IPEUser user = (IPEUser) patientContext.getUser();
        IPEPatient patient = patientContext.getPatient();
        // Parsing JSON through the app's Gson applies NowEncounter's own field mapping; the
        // EncounterURI points at /Bedside on the same server, and CSN7 and UCI7 are fixed
        // identifiers.
        IPEEncounter nowEncounter = GsonUtil.createGson().fromJson("{\"ContactSerialNumber\":\"CSN7\","
                + "\"UniqueContactIdentifier\":\"UCI7\",\"EncounterURI\":\"" + server.url("/Bedside") + "\"}", NowEncounter.class);
        ContextProvider provider = ContextProvider.getInstance();
        // The calls run from the outside in: organization, then users under it, then patients
        // under organization and user, then encounters under all three, each taking the objects
        // registered before it.
        provider.setOrganization(organization);
        provider.setUsers(organization, Collections.singletonList(user));
        provider.setPatients(organization, user, Collections.singletonList(patient));
        provider.setEncounters(organization, user, patient, Collections.singletonList(nowEncounter));
        return provider.createBedsideContext(organization, user, patient, nowEncounter);
    }

    /** The organization, offering one more feature (a restricted-access organization offers almost none). */
    public static IPEOrganization offering(IPEOrganization organization, SupportedFeature feature) {
        // Every call except isFeatureAvailable for exactly this feature is forwarded to the
        // wrapped organization.
        return (IPEOrganization) Proxy.newProxyInstance(ScreenHost.class.getClassLoader(), new Class[]{IPEOrganization.class}, (proxy, method, args) -> {
            // The feature is compared by reference, and args[0] is read only once the method name
            // matches.
            if (method.getName().equals("isFeatureAvailable") && args[0] == feature) {
                return true;
            }
            try {
                return method.invoke(organization, args);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause hands callers the organization's own exception, not the
                // reflective wrapper.
                throw e.getCause();
            }
        });
    }

    public static ComponentActivity open(Fragment fragment) {
        // setup() drives the activity through create, start and resume, so the fragment passed in
        // the intent is attached by the time the activity is returned.
        return Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), fragment)).setup().get();
    }

    /** Waits for the list to show rows, lays it out and returns the texts of its rows' {@code textId} views, each followed by ';'. */
    public static String rows(ComponentActivity activity, int listId, int textId) throws InterruptedException {
        StringBuilder shown = new StringBuilder();
        // Up to 200 rounds of 25 ms, about 5 seconds of sleep; the loop stops once any row text is
        // collected, and returns "" if none ever is.
        for (int i = 0; i < 200 && shown.length() == 0; i++) {
            // Running queued main-looper tasks applies posted callbacks; the sleep gives
            // background work time to finish between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            RecyclerView list = activity.findViewById(listId);
            // The list may not be inflated yet, so the round is retried.
            if (list == null) {
                continue;
            }
            // A fixed 1000 by 3000 pixel measure and layout makes the list create its child rows;
            // rows below 3000 pixels are not created and so not read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 3000);
            for (int row = 0; row < list.getChildCount(); row++) {
                // Rows without a textId view are skipped; if no row has one, the text stays empty
                // and polling continues.
                TextView text = list.getChildAt(row).findViewById(textId);
                if (text != null) {
                    shown.append(text.getText()).append(';');
                }
            }
        }
        return shown.toString();
    }

    /** Waits for the screen's web view to load a page (after its token request to the server) and returns that page's URL. */
    public static String webPage(Activity activity) throws InterruptedException {
        // Same 200 rounds at 25 ms as rows, but the check runs before each sleep; null means no
        // page loaded in time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = find(activity.getWindow().getDecorView());
            // The shadow's last loaded URL stays null until the web view is first asked to load
            // one.
            if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
                return shadowOf(web).getLastLoadedUrl();
            }
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * Depth-first search in child order; the first WebView met is returned, or null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** The texts of every text view under the view, each followed by ';'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // TextView subclasses such as buttons count too, and a view's own text comes before its
        // children's, so a title "A" above a button "B" gives "A;B;".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(';');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
