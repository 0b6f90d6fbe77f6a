/*
 * Checks alert parsing through XmlUtil.parseResult. Each Alert element, wrapped in a
 * GetAlertsResponse envelope, becomes a DummyAlert. The envelope's namespace names a service
 * version: under the 2010 one, Type is read as a name, and under a later one as a numeric code.
 * Unknown values fall back to NONE, and an empty Count reads as 0. The first test also turns a
 * parsed alert into its display model and text.
 */
package epic.mychart.android.library.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.MessagesAlert;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.utilities.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertParsingTest {

    /**
     * The namespace string goes straight into xmlns, and the two tests show it decides whether
     * Type is read as a name or as a code.
     */
    private static List<DummyAlert> parse(String namespace, String alerts) {
        ServerList list = XmlUtil.parseResult("<GetAlertsResponse xmlns=\"urn:Epic-com:" + namespace + "\"><Alerts>"
                + alerts + "</Alerts></GetAlertsResponse>", "Alert", DummyAlert.class);
        return list.getList();
    }

    @Test
    public void alertsOfThe2010ServiceNameTheirTypeAndBecomeTheirModel() {
        // Options are integer-keyed pairs; the assertions read one value as the provider name, and
        // the display string joins both. The second Alert has an empty Count, no Key and an
        // unknown type name.
        List<DummyAlert> alerts = parse("MyChartMobile.2010.Services",
                "<Alert><Count>1</Count><Key>k1</Key><Type>NewMessages</Type><PatientIndex>2</PatientIndex>"
                        + "<Options><KeyValueOfintstring><Key>4</Key><Value>Dr. Lee</Value></KeyValueOfintstring>"
                        + "<KeyValueOfintstring><Key>7</Key><Value>Lab follow-up</Value></KeyValueOfintstring></Options></Alert>"
                        + "<Alert><Count></Count><Type>nosuchalert</Type></Alert>");

        assertEquals(2, alerts.size());
        DummyAlert first = alerts.get(0);
        assertEquals(AlertType.NEW_MESSAGE, first.getAlertType());
        assertEquals(2, first.getPatientIndex());
        assertEquals("Dr. Lee", first.getOptions().getProviderName());
        assertEquals(AlertType.NONE, alerts.get(1).getAlertType());
        assertEquals(0, alerts.get(1).getCount());

        Context context = RuntimeEnvironment.getApplication();
        // createAlert picks the model class from the alert type, so a NEW_MESSAGE alert yields a
        // MessagesAlert.
        BaseAlert alert = first.getAlertType().createAlert(context, first);
        assertTrue(alert instanceof MessagesAlert);
        assertEquals("New message from Dr. Lee: Lab follow-up", alert.getDisplayString(context));
    }

    @Test
    public void alertsOfLaterServicesSendTheirTypeAsACode() {
        // Here Type carries a number rather than a name; the first alert's code and its count of 3
        // both come through.
        List<DummyAlert> alerts = parse("MyChartMobile.2016.Services",
                "<Alert><Count>3</Count><Type>62</Type></Alert><Alert><Count>1</Count><Type>22</Type></Alert>");

        assertEquals(AlertType.NEW_INPATIENT_LAB, alerts.get(0).getAlertType());
        assertEquals(3, alerts.get(0).getCount());
        // 22 is no alert's code
        assertEquals(AlertType.NONE, alerts.get(1).getAlertType());
    }
}
