/*
 * Binds one medication-administration row in a RecyclerView. The constructor looks up the child
 * views once, setupInlineEducation wires the info button, and bindMedicationInstance fills the row
 * from a MedicationInstance and its parent InpatientMedAdminEventDetails. Holders are reused for
 * other items, so most branches set visibility, text, content description or click listeners in
 * both directions rather than only when a value is present. Taps on the provider areas pass either
 * the ordering or the administering provider to the caller's ProviderClickListener. Status colors
 * come from the theme when one is given, and image tinting goes through
 * InpatientTaskStatusViewHolder.tintImage.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.MedAdminEventListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

import java.util.List;

/**
 * Holds the views representing an Inpatient Med Admin Item
 */
public class InpatientMedAdminViewHolder extends RecyclerView.ViewHolder implements MedAdminEventListener {
    /**
     * The item view passed to the constructor; every child lookup and every string or color
     * resource lookup goes through its context.
     */
    private View rootView;

    private TextView medNameText;
    private TextView doseRouteFrequencyText;
    private ConstraintLayout infoContainer;
    private InlineEducationView infoButton;
    private View dividerLine;
    private ImageView hiddenIcon;
    private TextView statusText;
    private ImageView statusIcon;
    private TextView statusProvider;
    private ImageView statusProviderChevron;
    private ConstraintLayout orderingProviderContainer;
    private TextView orderingProviderName;
    private ProviderImageView orderingProviderImage;
    private ImageView orderingProviderChevron;
    private ConstraintLayout providerDivider;
    private ConstraintLayout medAdminContainer;

    /**
     * The item view must contain every id looked up in bindViews, because the fields are used
     * later without null checks.
     */
    public InpatientMedAdminViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bindViews();
    }

    /**
     * Runs once per holder so that each later bind reuses these references instead of searching
     * the view tree again.
     */
    private void bindViews() {
        medNameText = rootView.findViewById(R.id.event_details_med_admin_med_name);
        doseRouteFrequencyText = rootView.findViewById(R.id.event_details_med_admin_dose_route_frequency);
        dividerLine = rootView.findViewById(R.id.event_details_med_admin_divider_line);
        infoButton = rootView.findViewById(R.id.event_details_med_admin_info_button);
        infoContainer = rootView.findViewById(R.id.event_details_med_info_container);
        hiddenIcon = rootView.findViewById(R.id.event_details_hidden_medications_icon);
        orderingProviderContainer = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_container);
        orderingProviderName = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_name);
        orderingProviderImage = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_image);
        orderingProviderChevron = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_chevron);
        providerDivider = rootView.findViewById(R.id.event_details_med_provider_divider);
        medAdminContainer = rootView.findViewById(R.id.event_details_med_admin_container);
        statusIcon = rootView.findViewById(R.id.event_details_med_admin_status_icon);
        statusText = rootView.findViewById(R.id.event_details_med_admin_status_text);
        statusProvider = rootView.findViewById(R.id.event_details_med_admin_status_provider);
        statusProviderChevron = rootView.findViewById(R.id.event_details_med_admin_status_provider_chevron);
    }

    /**
     * Shows the info button only when the education source is available and binds; otherwise the
     * button is hidden and the container's click listener is cleared.
     */
    public void setupInlineEducation(IInlineEducationSource educationSource, IComponentHost componentHost, EncounterContext encounterContext, Fragment fragment) {
        // Because && short-circuits, bindWithFragment runs only when the source reports itself
        // available, and a false result from the bind also falls through to the hidden branch.
        if (educationSource.isAvailable() && infoButton.bindWithFragment(educationSource, componentHost, encounterContext, encounterContext, fragment)) {
            // The listener goes on the whole info container, so a tap anywhere in it opens
            // education, not only a tap on the button itself.
            infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoButton.openEducation();
                }
            });
            infoButton.setVisibility(View.VISIBLE);
        } else {
            // Clearing the listener matters for a reused holder, which could otherwise still open
            // education for the item it showed before.
            infoContainer.setOnClickListener(null);
            infoButton.setVisibility(View.GONE);
        }
    }

    /**
     * willShowDivider and isFirstItemInGroup are Boolean objects, and willShowDivider is unboxed
     * by the if below, so it must not be null.
     */
    @Override
    public void bindMedicationInstance(final InpatientMedAdminEventDetails.MedicationInstance medicationInstance, EncounterContext eventEncounterContext, Boolean isFirstItemInGroup, IPETheme currentTheme, final ProviderClickListener providerClickListener, Boolean willShowDivider, final InpatientMedAdminEventDetails inpatientMedAdminEventDetails) {
        //divider
        if (willShowDivider) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }

        //med name
        medNameText.setText(medicationInstance.getName());
        // The name color is set on every bind rather than only once, so each row ends up with the
        // same color however it was styled before.
        medNameText.setTextColor(rootView.getContext().getResources().getColor(R.color.wp_Black));

        // For a medication hidden from proxies, the icon is shown and an accessibility description
        // is built that names who cannot see it.
        if (medicationInstance.isHiddenFromProxies()) {
            hiddenIcon.setVisibility(View.VISIBLE);
            List<String> proxiesBlockedFromAccess = inpatientMedAdminEventDetails.getProxiesWhoCantAccessConfMeds();
            String hiddenDescription;
            // The number of blocked proxies picks the string: one name, two names, or the first
            // name plus a count of the rest; a null or empty list uses the hidden-from-all string
            // instead.
            if (proxiesBlockedFromAccess != null && proxiesBlockedFromAccess.size() > 0) {
                switch (proxiesBlockedFromAccess.size()) {
                    case 1:
                        hiddenDescription = rootView.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_one_proxy_accessibility, proxiesBlockedFromAccess.get(0));
                        break;
                    case 2:
                        hiddenDescription = rootView.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_two_proxies_accessibility, proxiesBlockedFromAccess.get(0), proxiesBlockedFromAccess.get(1));
                        break;
                    default:
                        // The second argument counts the other proxies, so for the list A, B, C
                        // the string gets A and "2".
                        hiddenDescription = rootView.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_more_than_two_proxies_accessibility, proxiesBlockedFromAccess.get(0), String.valueOf(proxiesBlockedFromAccess.size() - 1));
                        break;
                }
            } else {
                hiddenDescription = rootView.getContext().getString(R.string.wp_happening_soon_medications_hidden_all_accessibility);
            }

            // The content description is set for hidden medications and cleared for others, so a
            // recycled row does not keep its old description.
            medNameText.setContentDescription(medNameText.getText().toString() + ", " + hiddenDescription);
        } else {
            hiddenIcon.setVisibility(View.GONE);
            medNameText.setContentDescription(null);
        }

        // A blank dose summary hides this line entirely instead of leaving an empty gap, and a
        // non-blank one sets the view back to visible in case an earlier item hid it.
        String doseRouteFrequencySummary = medicationInstance.getDoseSummary();
        if (!StringUtils.isBlank(doseRouteFrequencySummary)) {
            doseRouteFrequencyText.setText(doseRouteFrequencySummary);
            doseRouteFrequencyText.setVisibility(View.VISIBLE);
            doseRouteFrequencyText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        } else {
            doseRouteFrequencyText.setVisibility(View.GONE);
        }

        // The listener reads getOrderingProvider when tapped rather than when bound; when that
        // provider is null the container is hidden below, so it cannot be tapped.
        View.OnClickListener orderingProviderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                providerClickListener.onProviderSelected(medicationInstance.getOrderingProvider());
            }
        };
        orderingProviderContainer.setOnClickListener(orderingProviderClickListener);

        // The chevron is tinted on every bind with the same subtle text color used for the
        // provider name.
        InpatientTaskStatusViewHolder.tintImage(orderingProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        //ordering provider
        InpatientEventDetailsProvider orderingProvider = medicationInstance.getOrderingProvider();
        if (orderingProvider != null) {
            orderingProviderContainer.setVisibility(View.VISIBLE);
            // The avatar is loaded from the provider together with its name and the event's
            // encounter context.
            orderingProviderImage.loadDefaultImage(orderingProvider, orderingProvider.getName(), eventEncounterContext);
            if (rootView.getContext() != null) {
                // The provider's name is placed inside the formatted "ordered by" string rather
                // than being shown alone.
                orderingProviderName.setText(rootView.getContext().getString(R.string.wp_happening_soon_medications_ordered_by, orderingProvider.getName()));
                orderingProviderName.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            }

        } else {
            orderingProviderContainer.setVisibility(View.GONE);
        }

        InpatientTaskStatusViewHolder.tintImage(statusProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        //status
        if (medicationInstance.isStatusResolved()) {
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            providerDivider.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(medicationInstance.getStatusIconResource());
            String statusLabel = medicationInstance.getStatusText(rootView.getContext());
            statusText.setText(statusLabel);
            String statusContentDescription = rootView.getContext().getString(R.string.wp_happening_soon_acc_medication_status, statusLabel);
            statusText.setContentDescription(statusContentDescription);
            // COMPLETED gets the theme's positive color and any other status gets the negative
            // one; with no theme or no admin status, the text and icon keep whatever colors they
            // had.
            if (currentTheme != null && medicationInstance.getAdminStatus() != null) {
                switch (medicationInstance.getAdminStatus()) {
                    case COMPLETED:
                        statusText.setTextColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        InpatientTaskStatusViewHolder.tintImage(statusIcon, currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        break;
                    default:
                        statusText.setTextColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        InpatientTaskStatusViewHolder.tintImage(statusIcon, currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                }
            }
        } else {
            // An unresolved status hides the icon and the label, so a reused row shows no status
            // from its earlier item.
            statusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        }
        statusProvider.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        // The administering provider listener goes on the whole med admin container, and it is
        // cleared when there is no provider, so a reused row does not respond to taps.
        if (medicationInstance.getAdministeringProvider() != null) {
            // The visible text uses the "documented by" string, while screen readers hear the
            // separate "status set by" wording.
            statusProvider.setText(rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, medicationInstance.getAdministeringProvider().getName()));
            statusProvider.setContentDescription(rootView.getContext().getString(R.string.wp_happening_soon_medication_status_set_by, medicationInstance.getAdministeringProvider().getName()));
            statusProvider.setVisibility(View.VISIBLE);
            statusProviderChevron.setVisibility(View.VISIBLE);
            View.OnClickListener administeringProviderClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    providerClickListener.onProviderSelected(medicationInstance.getAdministeringProvider());
                }
            };
            // The tap target is the whole medication container, not only the provider text or its
            // chevron.
            medAdminContainer.setOnClickListener(administeringProviderClickListener);
        } else {
            statusProvider.setVisibility(View.GONE);
            statusProviderChevron.setVisibility(View.GONE);
            medAdminContainer.setOnClickListener(null);
            // Setting a non-null click listener also makes a view clickable, and clearing the
            // listener does not undo that, so clickable is turned off here explicitly.
            medAdminContainer.setClickable(false);
        }
    }
}
