/*
 * Checks how features are looked up and gated: a deep link or springboard key resolves to a
 * BaseFeatureType, a feature's badge sums only its own alert counts, a patient's allowed service
 * areas filter the feature set, and a missing user blocks every link. Each test builds its own
 * input, so the tests share no state and can run in any order.
 */
package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseFeatureTypeTest {

    @Test
    public void deepLinksAndSpringboardKeysMapToTheirFeature() {
        assertSame(BaseFeatureType.MESSAGES_LIST, DeepLinkRouter.Helper.getFeatureType(new DeepLink("epichttp://messages")));
        // A link that names no known feature resolves to UNSUPPORTED, not to null.
        assertSame(BaseFeatureType.UNSUPPORTED, DeepLinkRouter.Helper.getFeatureType(new DeepLink("epichttp://nosuchfeature")));

        Map<String, BaseFeatureType> custom = BaseFeatureType.getAllCustomFeatureMap();
        assertSame(BaseFeatureType.MESSAGES_LIST, custom.get("messages"));
        // a feature without a name of its own is no springboard entry
        assertFalse(custom.containsValue(BaseFeatureType.PROVIDER_DETAILS));
    }

    @Test
    public void badgeCountsOnlyTheFeaturesOwnAlerts() {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("upcomingappointments", 2);
        counts.put("telemedicine", 3);
        counts.put("newmessages", 7);
        counts.put("tickets", null);

        // Appointments add two keys, 2 + 3 = 5, and ignore the 7 new messages, while messages take
        // only their own 7. The null stored under tickets must disturb neither sum.
        assertEquals(5, BaseFeatureType.APPOINTMENTS_LIST.makeBadgeNum(counts));
        assertEquals(7, BaseFeatureType.MESSAGES_LIST.makeBadgeNum(counts));
    }

    @Test
    public void aFeatureIsOpenToAPatientWithOneOfItsSecurityPoints() {
        // One parsed patient whose allowed service areas are inbox and MYCHARTNOW.
        PatientAccess patient = (PatientAccess) XmlUtil.parseResult("<Accesses><PatientAccess><AccountID>A1</AccountID>"
                + "<AllowedServiceAreas><string>inbox</string><string>MYCHARTNOW</string></AllowedServiceAreas>"
                + "</PatientAccess></Accesses>", "PatientAccess", PatientAccess.class).getList().get(0);

        // Of the three features asked about, test results drop out because none of their security
        // points is among those areas. The result is an EnumSet, so order does not matter.
        assertEquals(EnumSet.of(BaseFeatureType.MESSAGES_LIST, BaseFeatureType.PROVIDER_DETAILS),
                BaseFeatureType.filterEnabledFeatures(patient, EnumSet.of(BaseFeatureType.MESSAGES_LIST,
                        BaseFeatureType.TEST_RESULTS_LIST, BaseFeatureType.PROVIDER_DETAILS)));
    }

    @Test
    public void noFeatureIsOpenWithoutASignedInUser() {
        // A null user yields NOT_AUTHENTICATED even for a link that resolves to a real feature.
        assertEquals(WPAPIAccessResult.NOT_AUTHENTICATED, WPAPIActivity.accessResultForActivity("epichttp://messages", null));
    }
}
