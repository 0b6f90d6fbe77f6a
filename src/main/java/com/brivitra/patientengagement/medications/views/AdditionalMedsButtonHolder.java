/*
 * Draws one button row that expands or collapses a set of additional given medications. bindTitle
 * sets the formatted label, the neutral branded text color and the click handler, and then redraws
 * the chevron. bindWithCollapsed sets the flag first, so that the first redraw already matches the
 * state it was given. A click flips the flag, notifies the ToggleListener and then redraws. The
 * chevron tint and the spoken description are taken from the button's current color and text, so
 * those must be set before updateChevron runs.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;

/**
 * Row holding the button that shows or hides additional given medications, with a chevron and
 * spoken state that follow the collapsed flag.
 */
public class AdditionalMedsButtonHolder extends MedicationsBaseHolder {
    private final Button button;
    private final IPETheme theme;
    private final Context context;
    /**
     * Notified on every click, after the collapsed flag has already been flipped.
     */
    private final ToggleListener toggleListener;

    /**
     * Starts collapsed; bindWithCollapsed overrides it before the first draw of a recycled row.
     */
    private boolean collapsed = true;

    public AdditionalMedsButtonHolder(View itemView, IPETheme theme, Context context, ToggleListener toggleListener) {
        super(itemView);
        this.button = (Button) itemView.findViewById(R.id.wp_additional_medications_button);
        this.theme = theme;
        this.context = context;
        this.toggleListener = toggleListener;
    }

    /**
     * Builds the right-hand compound drawable and the content description from the collapsed flag,
     * sizing the chevron to 24 dp; at a density of 2.0 that gives 24 * 2.0 = 48 px square.
     */
    private void updateChevron() {
        // Collapsed shows the plain down chevron and announces "collapsed" to accessibility
        // services, so both follow the flag as the code sets them.
        if (this.collapsed) {
            Drawable chevronDown = ContextCompat.getDrawable(this.context, R.drawable.chevrondown);
            if (chevronDown == null) {
                // With no drawable, the button keeps its previous chevron and description.
                return;
            }

            int chevronSize = (int) (24 * this.context.getResources().getDisplayMetrics().density);
            chevronDown.setBounds(0, 0, chevronSize, chevronSize);
            chevronDown.setTint(this.button.getCurrentTextColor());
            this.button.setCompoundDrawables(null,null, chevronDown, null);
            // The state word is appended to the visible label, so the text must already be set, as
            // bindTitle does before it calls this.
            this.button.setContentDescription(this.button.getText().toString() + ", " + this.context.getResources().getString(R.string.wp_core_ax_section_collapsed));
        } else {
            // The expanded state has no separate resource; it decodes the same down chevron as a
            // bitmap and draws it upside down.
            Bitmap chevronBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.chevrondown);
            Bitmap rotatedBitmap = Bitmap.createBitmap(chevronBitmap.getWidth(), chevronBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotatedBitmap);
            // Rotating the canvas before drawing turns the down arrow into an up arrow on the new
            // bitmap.
            canvas.rotate(180, chevronBitmap.getWidth() / 2f, chevronBitmap.getWidth() / 2f);
            canvas.drawBitmap(chevronBitmap,0,0, null);
            Drawable chevronUp = new BitmapDrawable(this.context.getResources(), rotatedBitmap);

            int chevronSize = (int) (24 * this.context.getResources().getDisplayMetrics().density);
            chevronUp.setBounds(0, 0, chevronSize, chevronSize);
            chevronUp.setTint(this.button.getCurrentTextColor());
            this.button.setCompoundDrawables(null,null, chevronUp, null);
            this.button.setContentDescription(this.button.getText().toString() + ", " + this.context.getResources().getString(R.string.wp_core_ax_section_expanded));
        }
    }

    /**
     * Flips the flag before notifying the listener, then redraws so the icon and description show
     * the new state.
     */
    private void toggle() {
        this.collapsed = !this.collapsed;
        this.toggleListener.onToggle();
        updateChevron();
    }

    private void onButtonClick(View view) {
        toggle();
    }

    public void bindTitle(String title) {
        this.button.setText(this.context.getString(R.string.wp_medications_additional_given_meds_button_title, title));
        // Each bind replaces any click handler left on the button.
        this.button.setOnClickListener(this::onButtonClick);
        this.button.setTextColor(this.theme.getBrandedColor(this.context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
        updateChevron();
    }

    /**
     * Sets the state before binding the title, because bindTitle redraws the chevron from the
     * flag.
     */
    public void bindWithCollapsed(String title, boolean collapsed) {
        this.collapsed = collapsed;
        bindTitle(title);
    }
}
