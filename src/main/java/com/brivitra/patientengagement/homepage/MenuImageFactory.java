/*
 * Builds image sources for menu icons, resolving paths against the current organization's base
 * image URL when one is available.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class MenuImageFactory {

    private MenuImageFactory() { }

    /**
     * Fixes the fallback image name to the health summary menu icon.
     */
    public static IImageDataSource getHealthSummaryImage(Context context, String path) {
        return getMenuImage(context, path, "menu_healthsummary");
    }

    public static IImageDataSource getMenuImage(Context context, String path, String defaultImage) {
        // Stays null when there is no organization context or organization, so the image source
        // then gets no server path.
        String serverPath = null;
        if (ContextProvider.getInstance().getOrganizationContext() != null
                && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            serverPath = ContextProvider.getInstance().getOrganizationContext().getOrganization().getBaseImageUrlPath();
        }

        return UiUtil.createImageDataSource(context, path, serverPath, defaultImage, 0);
    }
}
