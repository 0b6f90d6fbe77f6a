/*
 * Base status row that inflates an icon, headline, subtext and external-data badge, and fills them
 * through setStatus; the shown subclasses bind their own models by calling setStatus. The layout
 * comes from getLayoutId, so a package subclass can swap in a layout that has the same view IDs.
 * The layout's original headline colors are saved when it is inflated, so setStatus can restore
 * them when no color is given. setOrg shows the badge only for an external organization and links
 * a tap on it to a data-source dialog listing that organization.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;

import java.util.ArrayList;
import java.util.List;

public class HxStatusRow extends LinearLayout {

    /**
     * Badge marking data from an outside organization; it is visible only after setOrg receives an
     * external organization.
     */
    private ImageView externalDataIcon;
    private ImageView icon;
    private TextView primaryText;
    private TextView subtext;
    /**
     * Saved before any setTextColor call, so it holds the colors defined by the layout.
     */
    private ColorStateList defaultPrimaryTextColors;

    public HxStatusRow(Context context) {
        super(context);
        initViews(context);
    }

    public HxStatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HxStatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs from every constructor and inflates with this row as parent, so the layout's children
     * attach straight to it. Because getLayoutId is called here during construction, an override
     * runs before subclass fields are set and must not rely on them.
     */
    private void initViews(Context context) {
        View rootView = View.inflate(context, getLayoutId(), this);
        this.icon = rootView.findViewById(R.id.wp_covid_status_hx_status_icon);
        this.primaryText = rootView.findViewById(R.id.wp_covid_status_hx_status_primary_text);
        this.defaultPrimaryTextColors = this.primaryText.getTextColors();
        this.subtext = rootView.findViewById(R.id.wp_covid_status_hx_status_subtext);
        this.externalDataIcon = rootView.findViewById(R.id.wp_external_data_icon);
    }

    /**
     * Tap target for the external-data badge; it opens the popup with the row's own context.
     */
    private void showOrganizationInfo(PEOrganizationInfo orgInfo, View v) {
        showOrganizationPopup(getContext(), orgInfo);
    }

    /**
     * A blank subtext collapses its view with GONE. A null icon hides the image with INVISIBLE, so
     * its space stays reserved. A non-null color is a color int applied both to the headline and
     * as the icon's color filter.
     */
    public void setStatus(String primary, String subtext, Integer icon, Integer color) {
        this.primaryText.setText(primary);
        this.subtext.setText(subtext);
        if (StringUtils.isBlank(subtext)) {
            this.subtext.setVisibility(View.GONE);
        }

        if (icon != null) {
            this.icon.setImageResource(icon);
        } else {
            this.icon.setVisibility(View.INVISIBLE);
        }

        // One color tints both the text and the icon; a null color restores the layout's text
        // color and clears the icon tint.
        if (color != null) {
            this.primaryText.setTextColor(color);
            this.icon.setColorFilter(color);
        } else {
            this.primaryText.setTextColor(this.defaultPrimaryTextColors);
            this.icon.clearColorFilter();
        }

    }

    /**
     * Wraps the single organization in a list for the data-source dialog. The dialog is shown only
     * when the context is a FragmentActivity; with any other context nothing appears.
     */
    public void showOrganizationPopup(Context context,PEOrganizationInfo orgInfo){
        List<PEOrganizationInfo> orgInfoList = new ArrayList<>();
        orgInfoList.add(orgInfo);
        DialogFragment dialog = H2GDataSourceFragment
                .newInstanceWithUpToDate(orgInfoList, this.getResources().getString(
                        R.string.wp_infection_control_information_from), true, false);
        FragmentActivity activity =
                context instanceof FragmentActivity ? (FragmentActivity) context : null;
        FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
        if (fragmentManager != null) {
            dialog.show(fragmentManager, "h2g_pop_up");
        }
    }

    /**
     * Package-private hook read during construction; the default is the COVID history status row
     * layout.
     */
    int getLayoutId() {
        return R.layout.covid_status_hx_status_row;
    }

    /**
     * A null or non-external organization hides the badge. For an external one the badge gets an
     * accessibility label naming the organization, becomes visible and opens the popup when
     * tapped. The logo is loaded into it only when ImageLoader.shouldUseOrgLogo allows it for the
     * current organization context.
     */
    public void setOrg(PEOrganizationInfo orgInfo) {
        if (orgInfo != null && orgInfo.isExternal()) {
            if (ImageLoader.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())){
                ImageLoader.loadCircularPortrait(this.getContext(), orgInfo, this.externalDataIcon);
            }
            this.externalDataIcon.setContentDescription(getResources()
                    .getString(R.string.wp_community_outside_organization_name_label, orgInfo.getOrganizationName()));
            this.externalDataIcon.setVisibility(View.VISIBLE);
            this.externalDataIcon.setOnClickListener(view -> this.showOrganizationInfo(orgInfo, view));
        } else {
            this.externalDataIcon.setVisibility(View.GONE);
        }
    }
}
