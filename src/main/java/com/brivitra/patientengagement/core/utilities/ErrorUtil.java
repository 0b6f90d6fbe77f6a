/*
 * Looks up the application component API through the default ComponentAPIProvider and throws
 * kotlin.NotImplementedError when that API is registered and initialized; if it is absent or not
 * initialized, the call returns normally.
 */
package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

public class ErrorUtil {

    /**
     * Throws if the application component API is available and reports that it is initialized.
     */
    public static void throwIfApplicationDisabled() {
        final IApplicationComponentAPI applicationComponentAPI = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.isInitialized()) {
            throw new kotlin.NotImplementedError();
        }
    }
}
