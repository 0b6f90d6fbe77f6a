/*
 * Starts the library once, unless the application already did, and checks that the default API
 * provider then holds an API for every component key. Some keys are also checked for their
 * concrete class. Three keys must resolve to the very same bridge object, so registering one
 * instance under several keys is part of what initialisation provides.
 */
package epic.mychart.android.library.customobjects;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.utilities.MyChartRefComponentAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting the library: every feature module's API is registered where the screens look it up. */
@RunWith(RobolectricTestRunner.class)
public class MyChartManagerTest {

    @Test
    public void initializeRegistersEveryComponentApi() throws Exception {
        // Any exception from the getter is taken to mean the library is not started yet, and only
        // then is initialize called, so this test never starts it a second time.
        try {
            MyChartManager.getMyChartManager(); // the app's onCreate may have started it already
        } catch (Exception notStarted) {
            MyChartManager.initialize(RuntimeEnvironment.getApplication());
        }
        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultInstance();

        // Looping over every enum value means a newly added key fails this test until
        // initialisation registers it, apart from the one key excluded below.
        for (ComponentAPIKey key : ComponentAPIKey.values()) {
            if (key != ComponentAPIKey.WebUploadBridging) { // optional: web pages fall back to the core chooser
                // The key's name is the failure message, so a missing registration is named in the
                // report.
                assertNotNull(key.name(), provider.getApi(key, IComponentAPI.class));
            }
        }
        assertTrue(provider.getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class)
                instanceof com.brivitra.patientengagement.authentication.AuthenticationComponentAPI);
        assertTrue(provider.getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class)
                instanceof com.brivitra.patientengagement.homepage.HomePageComponentAPI);
        assertTrue(provider.getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class)
                instanceof epic.mychart.android.library.deeplink.DeepLinkManager);
        // One library bridge serves the app and the shared keys.
        MyChartRefComponentAPI ref = provider.getApi(ComponentAPIKey.MyChartRef, MyChartRefComponentAPI.class);
        assertSame(ref, provider.getApi(ComponentAPIKey.Application, IComponentAPI.class));
        assertSame(ref, provider.getApi(ComponentAPIKey.Appointment, IComponentAPI.class));
    }
}
