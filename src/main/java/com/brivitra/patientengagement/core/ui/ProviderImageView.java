/*
 * Shows a provider's image through ImageLoaderImageView, wrapping both the placeholder and the
 * loaded bitmap in CircularBitmapDrawable with the same letter, color and padding. Every public
 * loading method ends in loadProviderImageWithColor. Those given no color use the portrait
 * background color and no padding, and those given no patient context pass null.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A provider's photo in a circle. Until the photo loads, or if it can't, the circle shows the
 * first letter of the provider's name.
 */
public class ProviderImageView extends ImageLoaderImageView {

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(IImageDataSource source, String name) {
        loadProviderImage(source, name, null);
    }

    public void setProvider(IImageDataSource source, String name) {
        loadProviderImage(source, name, null);
    }

    public void loadProviderImage(IImageDataSource source, String name) {
        loadProviderImage(source, name, null);
    }

    /**
     * The default color comes from the portrait background color resource, with padding 0.
     */
    public void loadProviderImage(IImageDataSource source, String name, PatientContext patientContext) {
        loadProviderImageWithColor(source, name, patientContext,
                ContextCompat.getColor(getContext(), R.color.wp_portrait_default_background), 0);
    }

    public void loadDefaultImage(IImageDataSource source, String name, PatientContext patientContext) {
        loadProviderImage(source, name, patientContext);
    }

    public void setProviderImage(IImageDataSource source, String name, PatientContext patientContext, int color, int paddingDp) {
        loadProviderImageWithColor(source, name, patientContext, color, paddingDp);
    }

    /**
     * @param color     The circle's color behind the letter, and its ring.
     * @param paddingDp The space between the circle and the view's edges.
     */
    public void loadProviderImageWithColor(IImageDataSource source, String name, PatientContext patientContext, int color, int paddingDp) {
        // The letter comes from the trimmed name, so leading spaces are skipped; a null or blank
        // name gives a space.
        final char letter = StringUtils.isBlank(name) ? ' ' : name.trim().charAt(0);
        // One placeholder drawable is built here and passed for both drawable arguments.
        Drawable placeholder = new CircularBitmapDrawable(getContext(), null, letter, color, paddingDp);
        // Each loaded image is mapped to a new circle drawable holding its bitmap. Letter, color
        // and padding are captured by the lambda, so the result matches the placeholder.
        loadImageWithProgress(source, patientContext, placeholder, placeholder,
                image -> new CircularBitmapDrawable(getContext(), image.getBitmap(), letter, color, paddingDp), false);
    }
}
