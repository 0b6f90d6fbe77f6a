/*
 * Shows one organization as a row: its name, plus a warning icon only while that organization
 * still has vaccinations the patient has not reconciled. The constructor inflates the row layout
 * into this LinearLayout, and bind can be called again to reuse the row for another organization.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;

/**
 * One organization that vaccines were updated from, with a warning when it still has vaccines the
 * patient has not reconciled.
 */
public class VaccineSyncEnabledOrganizationRow extends LinearLayout {
    private final TextView title;
    private final ImageView warning;

    public VaccineSyncEnabledOrganizationRow(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.vaccine_sync_enabled_organization_row, this);
        title = view.findViewById(R.id.covid_vaccine_sync_row_title);
        warning = view.findViewById(R.id.covid_vaccine_sync_row_warning);
    }

    public void bind(QueryAndSyncOrganizationInfo organizationInfo) {
        title.setText(organizationInfo.getOrganizationName());
        // GONE rather than INVISIBLE, so a row without a warning gives up the icon's space.
        warning.setVisibility(organizationInfo.getHasUnreconciledVaccinations() ? VISIBLE : GONE);
    }
}
