/*
 * Displays a barcode image with an optional set number label beneath it inside a themed border.
 * Every constructor inflates the layout through initViews before returning, so the image and label
 * fields are filled before any setter runs. Callers pick the border colour with applyTheme and
 * supply content with setBarcode.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

public class CovidBarcodeView extends LinearLayout {
    private View rootView;
    private ImageView cardImageView;
    private TextView setNumberView;

    public CovidBarcodeView(Context context) {
        super(context);
        initViews(context);
    }

    public CovidBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CovidBarcodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflating with this as the parent attaches the layout's views under this LinearLayout, which
     * lets findViewById look them up right away.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.covid_barcode, this);
        cardImageView = rootView.findViewById(R.id.wp_covid_barcode_card_image);
        setNumberView = rootView.findViewById(R.id.wp_covid_barcode_card_set_number);
    }

    public void setAccessibilityText(String text) {
        cardImageView.setContentDescription(text);
    }

    public void applyTheme(IPETheme theme) {
        // The border drawable is cast to GradientDrawable so its stroke and fill can be set. Its
        // stroke is 2 dp converted to pixels and rounded, coloured with the theme's tint colour,
        // and its fill is white.
        GradientDrawable borderDrawable = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.covid_barcode_border, null);
        if (borderDrawable != null) {
            borderDrawable.setStroke(Math.round(UiUtil.dpToPx(getContext(), 2)), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            borderDrawable.setColor(getResources().getColor(R.color.wp_White));
            cardImageView.setBackground(borderDrawable);
        }
    }

    /**
     * A null bitmap hides the whole view, and this method never sets the view back to VISIBLE. A
     * null setNumber leaves the label's earlier text and visibility as they were.
     */
    public void setBarcode(Bitmap barcodeBitmap, String setNumber) {
        if (barcodeBitmap == null) {
            this.setVisibility(GONE);
        } else {
            cardImageView.setImageBitmap(barcodeBitmap);
            if (setNumber != null) {
                setNumberView.setText(setNumber);
                setNumberView.setVisibility(VISIBLE);
            }
        }
    }
}
