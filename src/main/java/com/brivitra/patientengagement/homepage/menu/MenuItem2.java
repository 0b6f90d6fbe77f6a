/*
 * Declares what a launchable feature exposes: an ID, display text, launch URI, an icon resolved
 * with a Context, and search synonyms.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * A feature that can be launched from the menu, a quick link or a feed action.
 */
public interface MenuItem2 {
    String getId();

    CharSequence getDisplayText();

    String getLaunchUri();

    IImageDataSource getIcon(Context context);

    String[] getSynonyms();
}
