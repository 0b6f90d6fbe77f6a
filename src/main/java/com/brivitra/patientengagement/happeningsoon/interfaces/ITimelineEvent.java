/*
 * Declares what a timeline entry must supply for display: localized strings built from a Context,
 * and an icon handed back later through DrawableCallback. getCreatorName returns null unless an
 * implementation overrides it.
 */
package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * Interface for the event displayed in Happening Soon.
 */
public interface ITimelineEvent extends Parcelable {

    interface DrawableCallback {
        void onDrawableReady(Drawable drawable);
    }

    /**
     * The icon comes through the callback, not a return value, so callers set it when
     * onDrawableReady fires.
     */
    void loadIcon(Context context, IPEPerson patient, DrawableCallback callback);
    String getTitle(Context context);
    String getDateText(Context context);
    default String getCreatorName(Context context) { return null; }
    String getDetailText(Context context);
    String getTimeText(Context context);
}
