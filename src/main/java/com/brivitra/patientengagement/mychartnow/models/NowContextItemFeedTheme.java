/*
 * Adapts a NowContextID, looked up from a group type string, to the item feed theme interface.
 * Each getter forwards to exactly one accessor of that resolved id. The getters that take a
 * Context pass it straight through for resource lookup.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;

/**
 * Concrete implementation of IMyChartNowItemFeedTheme that resolves its resources from a NowContextID
 */
public class NowContextItemFeedTheme implements IMyChartNowComponentAPI.IMyChartNowItemFeedTheme {
    /**
     * Never null after construction, so no getter needs a null check.
     */
    private final NowContextID contextId;

    public NowContextItemFeedTheme(String groupTypeString) {
        // A null lookup result, for a string that matches no context, is replaced with
        // NowContextID.None rather than failing.
        NowContextID id = NowContextID.getValueFromString(groupTypeString);
        contextId = id != null ? id : NowContextID.None;
    }

    @Override
    public int getTitleColor() {
        return contextId.getItemFeedEndBackgroundImage();
    }

    @Override
    public int getSubtitleColor() {
        return contextId.getStartDateIcon();
    }

    @Override
    public int getAccentColor() {
        return contextId.getItemFeedStartBackgroundImage();
    }

    @Override
    public int getHeaderColor(Context context) {
        return contextId.getItemFeedHeaderTextColor(context);
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        return contextId.getItemFeedHeaderBackgroundImage(context);
    }

    @Override
    public int getDividerColor(Context context) {
        return contextId.getHeaderBackgroundColor(context);
    }

    @Override
    public int getCornerRadius() {
        return contextId.getEndDateIcon();
    }

    @Override
    public int getElevation() {
        return contextId.getItemFeedLocationIcon();
    }
}
