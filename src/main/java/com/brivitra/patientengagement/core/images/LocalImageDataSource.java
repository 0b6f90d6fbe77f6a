/*
 * Wraps a drawable already in memory, either passed in or loaded from a drawable resource id, so
 * it can be used as an image data source.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Simple Implementation of {@link IImageDataSource}.
 * Useful for images that are already available locally.
 */
public class LocalImageDataSource implements IImageDataSource
{

    private final BitmapDrawable drawable;

    public LocalImageDataSource(@NonNull BitmapDrawable drawable)
    {
        this.drawable = drawable;
    }

    public LocalImageDataSource(@NonNull Context context, @DrawableRes int drawableResource)
    {
        this.drawable = UiUtil.loadBitmapDrawable(context, drawableResource);
    }

    public BitmapDrawable getDrawable()
    {
        return drawable;
    }

    @Nullable
    @Override
    public String getImageURL()
    {
        // With no URL, ImageLoader never fetches this source; isLoadable accepts it only when the
        // drawable is non-null, and getCachedBitmap draws that drawable into a new bitmap.
        return null;
    }
}
