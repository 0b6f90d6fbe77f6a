/*
 * Binds one care-team list row to either an encounter-specific provider or an outpatient provider,
 * each with its own styling rules, and writes a spoken description for the whole row. bind first
 * resets the two badge icons, ignores any item that is not an IListableProvider, and sets the role
 * line. It then takes the branch for the concrete type, which fills the name color, photo,
 * inactive status, badges and learn-more label while collecting accessibility fragments in local
 * strings. After the branch, the fragments are joined in a fixed order into the row's content
 * description.
 */
package com.brivitra.patientengagement.careteam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.IListableProvider;
import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderListItemViewHolder extends ListItemViewHolder {

    private final ProviderImageView photoView;
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView roleLine1View;
    private final TextView roleLine2View;
    private final TextView inactiveStatusView;
    private final TextView learnMoreButton;
    /**
     * Fixed at construction. When false, current encounter providers drop the inactive status line
     * entirely.
     */
    private final boolean showInactiveStatus;
    private final ImageView hiddenProviderIcon;

    public ProviderListItemViewHolder(View itemView, boolean showInactiveStatus) {
        super(itemView);
        this.showInactiveStatus = showInactiveStatus;
        this.photoView = (ProviderImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_image);
        this.iconView = (ImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_icon);
        this.nameView = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_name);
        this.roleLine1View = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line1);
        this.roleLine2View = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line2);
        this.inactiveStatusView = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_item_inactive_status);
        this.learnMoreButton = (TextView) itemView.findViewById(R.id.wp_careteam_providerlist_learn_more_button);
        this.hiddenProviderIcon = (ImageView) itemView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
    }

    /**
     * Adds a non-empty part followed by a space and a newline, so bind can pass every fragment and
     * empty ones simply vanish. Example: the parts "", "N", "R" give "N \nR \n". A null builder is
     * ignored.
     */
    private void appendDescriptionPart(StringBuilder builder, String stringToAdd){
        if (builder == null){
            return;
        }
        if (stringToAdd != null && !stringToAdd.equals("")) {
            builder.append(stringToAdd);
            builder.append(" \n");
        }
    }

    @Override
    public void bind(Object item, PatientContext patientContext) {
        // Both badges start INVISIBLE on every bind because holders are recycled, and a branch
        // re-shows one only when this item needs it. INVISIBLE, unlike GONE, keeps the space they
        // occupy.
        iconView.setVisibility(View.INVISIBLE);
        hiddenProviderIcon.setVisibility(View.INVISIBLE);
        // Items of any other type return here after the badges are cleared, leaving the rest of
        // the row as it was last bound.
        IListableProvider provider = (item instanceof IListableProvider) ? (IListableProvider) item : null;
        if (provider == null){
            return;
        }

        String role = provider.getRolesText(roleLine1View.getContext());
        if (!StringUtils.isBlank(role)){
            roleLine1View.setText(role);
        } else {
            roleLine1View.setText("");
        }

        // Fragments default to empty, so any part a branch does not set is skipped by
        // appendDescriptionPart.
        String internalDescription = "";
        String externalDescription = "";
        String featuredDescription = "";
        String inactiveDescription = "";
        String learnMoreDescription = "";


        if (provider instanceof EncounterSpecificListableProvider) {
            boolean isCurrent;
            EncounterSpecificListableProvider encounterProvider = (EncounterSpecificListableProvider) provider;
            int providerColor = encounterProvider.getDisplayColor(this.photoView.getContext());

            nameView.setTextColor(providerColor);
            // Providers that are neither current nor have a last-in-room time are shown as inactive
            isCurrent = encounterProvider.isCurrent() || encounterProvider.getLastInRoom() != null;

            // The status view is made visible first and hidden again only for current providers
            // when showInactiveStatus is false. A current provider with the flag true keeps an
            // empty but visible status line.
            inactiveStatusView.setVisibility(View.VISIBLE);

            if (isCurrent) {
                roleLine1View.setTextColor(this.roleLine1View.getContext().getResources().getColor(R.color.wp_Black));
                this.inactiveStatusView.setText("");
                if(!showInactiveStatus){
                    inactiveStatusView.setVisibility(View.GONE);
                }
                inactiveDescription = "";
            } else {
                // Inactive rows dim the role and status text to the subtle color and add the
                // inactive phrase to the description.
                roleLine1View.setTextColor(this.roleLine1View.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
                this.inactiveStatusView.setText(R.string.wp_care_team_member_inactive);
                inactiveDescription = inactiveStatusView.getResources().getString(R.string.wp_care_team_member_inactive_accessibility);
                this.inactiveStatusView.setTextColor(this.inactiveStatusView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            }

            // Encounter rows never use the second role line.
            this.roleLine2View.setText("");
            this.roleLine2View.setVisibility(View.GONE);

            // The photo is drawn at 70% alpha for inactive providers and at full alpha for current
            // ones.
            this.photoView.loadProviderImageWithColor(encounterProvider, encounterProvider.getName(), patientContext, providerColor, 3);
            this.photoView.setAlpha(isCurrent ? 1 : .7f);

            // The featured pin goes into the iconView slot in the provider's color. Non-featured
            // rows keep the icon invisible from the reset above.
            if (encounterProvider.isFeatured()) {
                Bitmap bitmap = BitmapFactory.decodeResource(this.iconView.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                CircularBitmapDrawable drawable = new CircularBitmapDrawable(this.iconView.getContext(), bitmap, ' ', providerColor, this.iconView.getResources().getColor(R.color.wp_White), 2f);
                this.iconView.setImageDrawable(drawable);
                featuredDescription = iconView.getResources().getString(R.string.wp_care_team_member_featured_accessibility);
                this.iconView.setVisibility(View.VISIBLE);
            }
            // The learn-more view is checked for null. Without it, no label is set and no
            // description part is added.
            if (this.learnMoreButton != null) {
                this.learnMoreButton.setText(R.string.wp_care_team_item_about_me_label);
                this.learnMoreButton.setTextColor(this.learnMoreButton.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
                learnMoreDescription = learnMoreButton.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility);
            }
        } else if (provider instanceof OutpatientProvider){
            OutpatientProvider outpatientProvider = (OutpatientProvider) provider;

            nameView.setTextColor(nameView.getContext().getResources().getColor(R.color.wp_Black));
            roleLine1View.setTextColor(roleLine1View.getContext().getResources().getColor(R.color.wp_Black));
            roleLine2View.setTextColor(roleLine2View.getContext().getResources().getColor(R.color.wp_Black));

            String specialty = outpatientProvider.getSpecialtyDisplayName();
            if (!StringUtils.isBlank(roleLine1View.getText())){
                this.roleLine2View.setText(specialty);
                this.roleLine2View.setVisibility(View.VISIBLE);
            } else {
                this.roleLine1View.setText(specialty);
                this.roleLine2View.setText("");
            }

            // Outpatient rows never show an inactive status.
            inactiveStatusView.setVisibility(View.GONE);

            this.photoView.loadProviderImage(outpatientProvider, outpatientProvider.getName(), patientContext);
            // Alpha is reset to full because this holder may previously have shown a dimmed
            // encounter provider.
            this.photoView.setAlpha(1f);

            if (outpatientProvider.isOrganizationExternal()){
                OrganizationInfo[] organizations = outpatientProvider.getOrganizations();
                // With an organization array and a context that prefers logos, the badge shows the
                // single organization's logo, or a blank OrganizationInfo when there are several.
                // Otherwise the generic external-data badge is drawn.
                if (organizations != null && ImageLoader.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext())){
                    OrganizationInfo org = organizations.length == 1 ? outpatientProvider.getOrganization() : new OrganizationInfo();
                    ImageLoader.loadCircularPortrait(this.photoView.getContext(), org, this.iconView);
                } else {
                    this.iconView.setImageDrawable(this.iconView.getResources().getDrawable(com.brivitra.patientengagement.core.R.drawable.wp_external_data_badge));
                }
                // The spoken text names the organization only when exactly one is listed; a null
                // or larger array gets the generic external phrase.
                if (organizations != null && organizations.length == 1) {
                    externalDescription = iconView.getResources().getString(R.string.wp_care_team_member_external_name_accessibility, outpatientProvider.getOrganization().getOrganizationName());
                } else {
                    externalDescription = iconView.getResources().getString(R.string.wp_care_team_member_external_accessibility);
                }
                this.iconView.setVisibility(View.VISIBLE);
            }
            if (outpatientProvider.isHidden()){
                this.hiddenProviderIcon.setImageDrawable(this.hiddenProviderIcon.getResources().getDrawable(R.drawable.wp_eye_crossed_out));
                this.hiddenProviderIcon.setVisibility(View.VISIBLE);
                // The hidden phrase is read from the icon's own content description, so the icon
                // and the spoken text say the same thing.
                internalDescription = hiddenProviderIcon.getContentDescription().toString();
            }
            if (this.learnMoreButton != null) {
                this.learnMoreButton.setText(R.string.wp_care_team_item_see_more_label);
                this.learnMoreButton.setTextColor(this.learnMoreButton.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
                learnMoreDescription = learnMoreButton.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility);
            }
        }
        this.nameView.setText(provider.getName());
        StringBuilder contentDescription = new StringBuilder();
        appendDescriptionPart(contentDescription,internalDescription);
        appendDescriptionPart(contentDescription,provider.getName());
        // Role lines are read back from the views, so the description uses their final text after
        // the specialty placement above.
        appendDescriptionPart(contentDescription,roleLine1View.getText().toString());
        appendDescriptionPart(contentDescription,roleLine2View.getText().toString());
        appendDescriptionPart(contentDescription,featuredDescription);
        appendDescriptionPart(contentDescription,inactiveDescription);
        appendDescriptionPart(contentDescription,externalDescription);
        appendDescriptionPart(contentDescription,learnMoreDescription);

        // Set on itemView so accessibility services read the row as one unit.
        this.itemView.setContentDescription(contentDescription);
    }

}
