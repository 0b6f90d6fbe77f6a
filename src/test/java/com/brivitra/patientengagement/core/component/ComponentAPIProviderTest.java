/*
 * Checks the component registry: an API registered under a key comes back only when asked for as a
 * type it implements, and a key cannot be registered twice. getDefaultInstance and getInstance are
 * expected to reach the same registry.
 */
package com.brivitra.patientengagement.core.component;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ComponentAPIProviderTest {

    private interface IFakeComponentAPI extends IComponentAPI {
    }

    @Test
    public void apiIsFoundOnlyAsItsOwnTypeAndKeepsItsKey() throws Exception {
        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultInstance();
        IFakeComponentAPI api = new IFakeComponentAPI() {};
        provider.registerApi(ComponentAPIKey.WebUploadBridging, api);

        assertSame(api, provider.getApi(ComponentAPIKey.WebUploadBridging, IFakeComponentAPI.class));
        assertSame(api, ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.WebUploadBridging, IComponentAPI.class));
        // Asking for a type the object does not implement gives null rather than an exception.
        assertNull(provider.getApi(ComponentAPIKey.WebUploadBridging, IDeepLinkComponentAPI.class));

        // A second registration under the same key throws and leaves the first API in place.
        assertThrows(Exception.class, () -> provider.registerApi(ComponentAPIKey.WebUploadBridging, new IFakeComponentAPI() {}));
        assertSame(api, provider.getComponentAPI(ComponentAPIKey.WebUploadBridging, IFakeComponentAPI.class));
    }
}
