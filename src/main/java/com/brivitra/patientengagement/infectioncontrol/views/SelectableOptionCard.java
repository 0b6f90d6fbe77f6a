/*
 * Displays a card with an icon, title, subtext and checkbox, whose selection is shown as a tinted
 * border on a GradientDrawable background. applyTheme installs that background and stores the
 * theme, so it must run before toggle: select and deselect cast the background and read the theme.
 * bind stores the title and subtext for the accessibility description, which is rebuilt after
 * every toggle.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;

public class SelectableOptionCard extends LinearLayout {

    private CardView cardRoot;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtextView;
    private CheckBox checkmark;

    private IPETheme theme;

    /**
     * Cached so updateContentDescription can rebuild the description without reading the views.
     * Both stay null until bind runs.
     */
    private String cardTitle;
    private String cardSubtext;

    public SelectableOptionCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectableOptionCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A 2dp stroke is converted to pixels and rounded, so a density of 2.0 gives 4px.
     */
    private void select() {
        checkmark.setChecked(true);
        int pxWidth = Math.round(UiUtil.dpToPx(getContext(), 2f));
        ((GradientDrawable)cardRoot.getBackground()).setStroke(pxWidth, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.selectable_option_card, this);
        cardRoot = root.findViewById(R.id.selectable_option_card_root);
        iconView = root.findViewById(R.id.selectable_option_card_icon);
        titleView = root.findViewById(R.id.selectable_option_card_title);
        subtextView = root.findViewById(R.id.selectable_option_card_subtext);
        checkmark = root.findViewById(R.id.selectable_option_card_checkmark);
    }

    /**
     * Reports the checkbox state rather than the View's own selected flag, so setSelected does not
     * change what this returns.
     */
    @Override
    public boolean isSelected() {
        return checkmark.isChecked();
    }

    /**
     * A zero-width stroke removes the border while keeping the tint color.
     */
    private void deselect() {
        checkmark.setChecked(false);
        ((GradientDrawable)cardRoot.getBackground()).setStroke(0, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Selected and unselected states use different strings, each formatted with the cached title
     * and subtext.
     */
    private void updateContentDescription() {
        if (checkmark.isChecked()) {
            cardRoot.setContentDescription(getContext().getString(R.string.wp_infection_control_wallet_export_selection_selected_card_accessibility, cardTitle, cardSubtext));
        } else {
            cardRoot.setContentDescription(getContext().getString(R.string.wp_infection_control_wallet_export_selection_unselected_card_accessibility, cardTitle, cardSubtext));
        }
    }

    /**
     * Installs a white, borderless background from the card border drawable; select and deselect
     * later change only its stroke. The icon and title are also colored from the theme.
     */
    public void applyTheme(IPETheme theme) {
        this.theme = theme;
        GradientDrawable border = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.covid_selectable_card_border, null);
        border.setStroke(0, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        border.setColor(getResources().getColor(R.color.wp_White));
        cardRoot.setBackground(border);
        iconView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    /**
     * The content description is updated right away, so it matches the checkbox's current state.
     */
    public void bind(String title, String subtext, Drawable icon) {
        titleView.setText(title);
        subtextView.setText(subtext);
        iconView.setImageDrawable(icon);
        cardTitle = title;
        cardSubtext = subtext;
        updateContentDescription();
    }

    /**
     * Only hides the checkbox; toggle and isSelected still use its checked state.
     */
    public void hideCheckmark() {
        checkmark.setVisibility(GONE);
    }

    /**
     * Flips the checkbox and border together, then refreshes the description so accessibility
     * services hear the new state.
     */
    public void toggle() {
        if (checkmark.isChecked()) {
            deselect();
        } else {
            select();
        }
        updateContentDescription();
    }
}
