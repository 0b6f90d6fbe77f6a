/*
 * Binds one provider cell: name, default provider image and a tinted chevron. Tapping the cell
 * passes the provider to a ProviderClickListener. A null provider hides the whole cell instead, so
 * recycled holders can serve empty slots. Child views are looked up once in the constructor, and
 * every bind works on them.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * Custom view holder class for provider section cell (views/vars broken out into members)
 */
public class ProviderViewHolder extends RecyclerView.ViewHolder {
    private View providerRootView;
    private TextView providerNameText;
    private ProviderImageView providerImageView;
    private ImageView chevronView;

    /**
     * Keeps the root view because bind toggles its visibility and click listener.
     */
    public ProviderViewHolder(View view) {
        super(view);
        providerRootView = view;
        initViews();
    }

    private void initViews() {
        providerNameText = providerRootView.findViewById(R.id.event_details_appointment_provider_name);
        providerImageView = providerRootView.findViewById(R.id.event_details_appointment_provider_image);
        chevronView = providerRootView.findViewById(R.id.event_details_appointment_provider_chevron);
    }

    /**
     * A null provider only hides the cell and leaves the earlier text, image and listener in
     * place. A non-null provider makes it visible and rebinds everything.
     */
    public void bind(final InpatientEventDetailsProvider provider, PatientContext patientContext, final ProviderClickListener listener) {
        if (provider == null) {
            providerRootView.setVisibility(View.GONE);
        } else {
            providerRootView.setVisibility(View.VISIBLE);
            providerNameText.setText(provider.getName());
            // The name is passed along with the provider for the default image.
            providerImageView.loadDefaultImage(provider, provider.getName(), patientContext);
            providerRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the provider captured at bind time, so a recycled holder reports its
                    // latest provider.
                    listener.onProviderSelected(provider);
                }
            });
            // The chevron is recolored on each bind using the subtle text color through the shared
            // tintImage helper.
            InpatientTaskStatusViewHolder.tintImage(chevronView, providerRootView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }

    }
}
