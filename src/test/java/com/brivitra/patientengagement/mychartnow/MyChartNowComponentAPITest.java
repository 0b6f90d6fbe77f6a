/*
 * Unit test of how the Now component API builds its URL from a parameter map. The redirect comes
 * back unchanged when the mode is a supported one or absent. Null comes back for an unsupported
 * mode, a missing redirect or no map at all.
 */
package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyChartNowComponentAPITest {

    /**
     * Keys are lowercase, and a null argument is stored as a null entry, which HashMap allows, so
     * the absent cases are still looked up through the map.
     */
    private static Map<String, String> params(String redirect, String mode) {
        Map<String, String> map = new HashMap<>();
        map.put("redirecturi", redirect);
        map.put("mode", mode);
        return map;
    }

    @Test
    public void nowUrlNeedsASupportedModeAndARedirect() {
        MyChartNowComponentAPI api = new MyChartNowComponentAPI();
        assertEquals("https://host/now", api.buildMyChartNowUrl(params("https://host/now", "WB_Education")));
        assertEquals("https://host/now", api.buildMyChartNowUrl(params("https://host/now", null)));
        // A mode outside the supported set gives null even though the redirect is present.
        assertNull(api.buildMyChartNowUrl(params("https://host/now", "video")));
        assertNull(api.buildMyChartNowUrl(params(null, "wb_messages")));
        assertNull(api.buildMyChartNowUrl(null));
    }
}
