/*
 * Renders the status footer for an inpatient task: a status icon and completion text, colored from
 * the current theme, plus an optional "documented by" line that makes the whole row tappable. The
 * theme is read from ContextProvider at bind time, not passed in. The static tintImage helper is
 * also used by the medication-administration holder to tint its chevrons and status icon.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

/**
 * Holds the views representing an Inpatient Task Status Footer
 */
public class InpatientTaskStatusViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView providerText;
    private ImageView providerChevron;

    public InpatientTaskStatusViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bindViews();
    }

    private void bindViews() {
        statusIcon = rootView.findViewById(R.id.event_details_task_status_icon);
        statusText = rootView.findViewById(R.id.event_details_task_status_text);
        providerText = rootView.findViewById(R.id.event_details_task_status_provider);
        providerChevron = rootView.findViewById(R.id.event_details_task_status_provider_chevron);
    }

    /**
     * SRC_ATOP keeps the image's alpha and paints its visible pixels in tintColor; the ImageView
     * must already hold a drawable, or getDrawable returns null and the call fails.
     */
    public static void tintImage(ImageView iv, int tintColor) {
        iv.getDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * The details object must not be null, and the listener is used only when a completing
     * provider is present.
     */
    public void bind(final InpatientTaskEventDetails inpatientTaskEventDetails, EncounterContext encounterContext, final ProviderClickListener providerClickListener) {
        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no status or no theme, the text color is left unchanged; otherwise COMPLETED is
        // positive and any other status is negative.
        if (inpatientTaskEventDetails.getStatus() != null && theme != null) {
            if (inpatientTaskEventDetails.getStatus() == InpatientTaskEventDetails.Status.COMPLETED) {
                statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
            } else {
                statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
            }
        }

        // The icon and the completion text are set on every bind, whatever the status or provider.
        statusIcon.setImageResource(inpatientTaskEventDetails.getStatusIconResource());
        statusText.setText(inpatientTaskEventDetails.getCompletionText(rootView.getContext()));

        if (inpatientTaskEventDetails.getCompletedByProvider() != null) {
            providerText.setText(rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, inpatientTaskEventDetails.getCompletedByProvider().getName()));
            providerText.setVisibility(View.VISIBLE);
            providerChevron.setVisibility(View.VISIBLE);
            providerText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            tintImage(providerChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

            // Here the status icon is tinted too; a null status is not equal to COMPLETED, so it
            // gets the negative color.
            if (theme != null) {
                if (inpatientTaskEventDetails.getStatus() == InpatientTaskEventDetails.Status.COMPLETED) {
                    tintImage(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                } else {
                    tintImage(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                }
            }

            // The tap target is the whole footer, and it passes along the provider that completed
            // the task.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    providerClickListener.onProviderSelected(inpatientTaskEventDetails.getCompletedByProvider());
                }
            });
        } else {
            providerText.setVisibility(View.GONE);
            providerChevron.setVisibility(View.GONE);
            // Clearing the listener keeps a reused footer from opening the provider of an earlier
            // task.
            rootView.setOnClickListener(null);
        }
    }
}
