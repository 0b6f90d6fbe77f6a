/*
 * Binds one medication cell: the name, a details line, an optional confidentiality notice and
 * optional inline education. bind resets the confidential views and then shows the notice only
 * when the viewer may see confidential items and the medication is hidden from proxies. The notice
 * wording depends on the proxy count, and with three or more proxies a tappable icon opens a
 * dialog listing every name. bind and bindInlineEducation each rebuild the name container's spoken
 * description from whatever is currently visible, so whichever runs last sets the final text.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.medications.R;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;

import java.util.List;

/**
 * Reused both as a list row and as a child cell built by LinkedMedicationsHolder.
 */
public class MedicationHolder extends MedicationsBaseHolder {
    private final TextView titleView;
    private final TextView detailsView;
    private final InlineEducationView inlineEducationView;
    private final ConstraintLayout nameContainer;
    private final View confidentialContainer;
    private final ImageView confidentialInfoIcon;
    private final TextView confidentialInfoText;
    private final Context context;

    /**
     * Carries the medication with the viewer's permission and proxy names. A null or empty proxy
     * list means the medication is hidden from all proxies.
     */
    public static class MedicationData {
        private final EncounterSpecificMedication medication;
        private final boolean canViewConfidential;
        private final List<String> proxies;

        public MedicationData(EncounterSpecificMedication medication, boolean canViewConfidential, List<String> proxies) {
            this.medication = medication;
            this.canViewConfidential = canViewConfidential;
            this.proxies = proxies;
        }

        EncounterSpecificMedication getMedication() {
            return medication;
        }

        List<String> getProxies() {
            return proxies;
        }

        boolean isCanViewConfidential() {
            return canViewConfidential;
        }
    }

    public MedicationHolder(View itemView, Context context) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.wp_standard_cell_title);
        this.detailsView = (TextView) itemView.findViewById(R.id.wp_standard_cell_details);
        this.inlineEducationView = itemView.findViewById(R.id.wp_medication_cell_inlineeducation);
        this.nameContainer = (ConstraintLayout) itemView.findViewById(R.id.wp_medication_cell_name_container);
        this.confidentialContainer = itemView.findViewById(R.id.wp_medication_confidential_med_container);
        this.confidentialInfoText = (TextView) itemView.findViewById(R.id.wp_medication_confidential_med_info_text);
        this.confidentialInfoIcon = (ImageView) itemView.findViewById(R.id.wp_medication_confidential_med_info_icon);
        this.context = context;
    }

    /**
     * Prefers the last administration details when they are present and non-empty. Otherwise it
     * formats dose, units, route and frequency into the detail template.
     */
    private String buildDetails(Context context, EncounterSpecificMedication medication) {
        if (context == null) {
            return "";
        }

        if (medication.getLastAdminDetails() != null && !medication.getLastAdminDetails().isEmpty()) {
            return medication.getLastAdminDetails();
        }

        String details = context.getString(R.string.wp_medications_encounterspecific_medication_detail_label,
                medication.getDose(),
                medication.getDoseUnits(),
                medication.getRoute(),
                medication.getFrequency());

        // Collapses the gaps left by empty fields; for example, " 5 mg   daily " becomes "5 mg
        // daily".
        return details.trim().replaceAll(" {2,}", " ");
    }

    /**
     * Joins the title, the details and any visible extras with commas. It reads view visibility,
     * so it must run after every visibility change.
     */
    private void updateContentDescription() {
        String contentDescription = this.titleView.getText().toString() + ", " + this.detailsView.getText().toString();
        // The notice text is spoken only when the info icon is hidden, which is the case for zero,
        // one or two proxies.
        if (this.confidentialContainer.getVisibility() == View.VISIBLE
                && this.confidentialInfoIcon.getVisibility() == View.GONE) {
            contentDescription += ", " + this.confidentialInfoText.getText().toString();
        }
        if (this.inlineEducationView.getVisibility() == View.VISIBLE) {
            contentDescription += ", " + this.inlineEducationView.getAccessibilityText();
        }
        this.nameContainer.setContentDescription(contentDescription);
    }

    public void bind(MedicationData medicationData) {
        EncounterSpecificMedication medication = medicationData.getMedication();
        boolean canViewConfidential = medicationData.isCanViewConfidential();
        List<String> proxies = medicationData.getProxies();
        // A null medication leaves every view as it was from an earlier bind.
        if (medication == null) {
            return;
        }

        this.titleView.setText(medication.getName());
        String details = buildDetails(context, medication);
        this.detailsView.setText(details);

        // Resets the confidential views to hidden and not clickable, so a reused cell cannot keep
        // an old notice or dialog handler.
        this.confidentialContainer.setOnClickListener(null);
        this.confidentialContainer.setClickable(false);
        this.confidentialContainer.setVisibility(View.GONE);
        this.confidentialInfoIcon.setVisibility(View.GONE);

        if (canViewConfidential && medication.isHiddenFromProxies()) {
            this.confidentialContainer.setVisibility(View.VISIBLE);
            // A null list and an empty list both use the "hidden from all" wording.
            if (proxies == null || proxies.size() <= 0) {
                this.confidentialInfoText.setText(R.string.wp_medications_encounterspecific_confidential_meds_all);
            } else {
                switch (proxies.size()) {
                    case 1:
                        this.confidentialInfoText.setText(this.context.getString(R.string.wp_medications_encounterspecific_confidential_meds_hidden_from_one_proxy, proxies.get(0)));
                        break;
                    case 2:
                        this.confidentialInfoText.setText(this.context.getString(R.string.wp_medications_encounterspecific_confidential_meds_hidden_from_two_proxies, proxies.get(0), proxies.get(1)));
                        break;
                    default:
                        // With three or more proxies only the first name is shown, plus a count of
                        // the rest; for Ann, Ben, Cal and Dee this passes "Ann" and "3".
                        this.confidentialInfoText.setText(this.context.getString(R.string.wp_medications_encounterspecific_confidential_meds_hidden_from_more_than_two_proxies, proxies.get(0), String.valueOf(proxies.size()-1)));
                        this.confidentialInfoIcon.setVisibility(View.VISIBLE);
                        this.confidentialContainer.setOnClickListener(new HiddenProxiesClickListener(proxies));
                        break;
                }
            }
            // Only the three-or-more case makes the icon visible, so only that case is tinted: the
            // link color when a theme exists, otherwise gray.
            if (this.confidentialInfoIcon.getVisibility() == View.VISIBLE) {
                if (ContextProvider.getCurrentTheme() != null) {
                    IPETheme theme = ContextProvider.getCurrentTheme();
                    this.confidentialInfoIcon.setColorFilter(theme.getBrandedColor(this.itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
                } else {
                    this.confidentialInfoIcon.setColorFilter(Color.GRAY);
                }
            }
        }

        updateContentDescription();
    }

    /**
     * When the education view binds successfully, a tap on the name container opens the education
     * and the view is shown; otherwise the view is hidden and the container stops responding to
     * taps. Either way the spoken description is rebuilt to include or drop the education text.
     */
    public void bindInlineEducation(IInlineEducationSource inlineEducationSource,
                                    IComponentHost componentHost,
                                    EncounterContext encounterContext,
                                    Fragment fragment) {
        if (this.inlineEducationView.bindWithFragment(inlineEducationSource, componentHost, encounterContext, encounterContext, fragment)) {
            this.nameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInlineEducationView(MedicationHolder.this).openEducation();
                }
            });
            this.inlineEducationView.setVisibility(View.VISIBLE);
            updateContentDescription();
        } else {
            // Clear any click listener a recycled cell kept from an earlier bind.
            this.nameContainer.setOnClickListener(null);
            this.nameContainer.setClickable(false);
            this.inlineEducationView.setVisibility(View.GONE);
            updateContentDescription();
        }
    }

    /**
     * Shows an alert that lists every proxy name, one per line, under the confidential header. It
     * has a blue-tinted icon and an OK button that only dismisses the dialog.
     */
    private static class HiddenProxiesClickListener implements View.OnClickListener {
        private final List<String> proxies;

        HiddenProxiesClickListener(List<String> proxies) {
            this.proxies = proxies;
        }

        @Override
        public void onClick(View v) {
            // Does nothing when there is no view, no context or no list.
            if (v == null || v.getContext() == null || proxies == null) { return; }
            final Context ctx = v.getContext();
            Drawable dialogIcon = ctx.getDrawable(R.drawable.wp_med_encounterspecific_hidden_medications_icon);
            if (dialogIcon != null) {
                int color = ctx.getResources().getColor(R.color.wp_Blue);
                DrawableCompat.setTint(dialogIcon, color);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
            dialogBuilder.setTitle(R.string.wp_medications_encounterspecific_confidential_meds_dialog_header);
            dialogBuilder.setMessage(TextUtils.join("\n", proxies));
            dialogBuilder.setIcon(dialogIcon);
            dialogBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Static accessor used by the anonymous click listener to reach the education view of the
     * holder it belongs to.
     */
    static InlineEducationView getInlineEducationView(MedicationHolder medicationHolder) {
        return medicationHolder.inlineEducationView;
    }
}
