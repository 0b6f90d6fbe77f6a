package com.brivitra.patientengagement;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlRulesTest;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DefaultTheme;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Test helper: a signed-in hospital encounter served by a {@link RecordingServer}, and a feature fragment hosted the way the app hosts it. */
public final class ScreenHost {

    public static EncounterContext encounter(RecordingServer server) {
        PatientContext patientContext = InfectionControlRulesTest.login("", 0, server.url("/Interconnect"));
        RestrictedAccessSession.getInstance().setTheme(new DefaultTheme());
        IPEOrganization organization = patientContext.getOrganization();
        IPEUser user = (IPEUser) patientContext.getUser();
        IPEPatient patient = patientContext.getPatient();
        IPEEncounter nowEncounter = GsonUtil.createGson().fromJson("{\"ContactSerialNumber\":\"CSN7\","
                + "\"EncounterURI\":\"" + server.url("/Bedside") + "\"}", NowEncounter.class);
        ContextProvider provider = ContextProvider.getInstance();
        provider.setOrganization(organization);
        provider.setUsers(organization, Collections.singletonList(user));
        provider.setPatients(organization, user, Collections.singletonList(patient));
        provider.setEncounters(organization, user, patient, Collections.singletonList(nowEncounter));
        return provider.createBedsideContext(organization, user, patient, nowEncounter);
    }

    public static ComponentActivity open(Fragment fragment) {
        return Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), fragment)).setup().get();
    }

    /** Waits for the list to fill, lays it out and returns the texts of its rows' {@code textId} views, each followed by ';'. */
    public static String rows(ComponentActivity activity, int listId, int textId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            list = activity.findViewById(listId);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) shown.append(text.getText()).append(';');
        }
        return shown.toString();
    }
}
