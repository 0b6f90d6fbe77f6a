/*
 * Fills the header of a provider bio from encounter-specific details: photo, name, role, featured
 * pin, membership text, last-in-room time and a no-bio note. One display color taken from the
 * details drives the name, role, separator, photo, pin and last-in-room icon, so these parts
 * match. Each optional text row is shown only when its string is non-blank. Two flags from the
 * caller decide whether the featured pin and the no-bio note appear.
 */
package com.brivitra.patientengagement.careteam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderBioViewHolder extends RecyclerView.ViewHolder {

    private final ProviderImageView photoView;
    private final TextView nameView;
    private final TextView roleView;
    private final View separatorView;
    private final View featuredView;
    private final ImageView featuredImage;
    private final TextView memberStatusView;
    private final View lastInRoomTimeView;
    private final TextView lastInRoomText;
    private final ImageView lastInRoomTimeImage;
    private final TextView noBioTextView;

    public ProviderBioViewHolder(View itemView) {
        super(itemView);
        this.photoView = (ProviderImageView) itemView.findViewById(R.id.wp_careteam_providerbio_header_image);
        this.nameView = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_header_name);
        this.roleView = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_header_role);
        this.separatorView = itemView.findViewById(R.id.wp_careteam_providerbio_header_separator);
        this.featuredView = itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_view);
        this.featuredImage = (ImageView) itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_image);
        this.memberStatusView = itemView.findViewById(R.id.wp_careteam_providerbio_header_member_status);
        this.lastInRoomTimeView = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_view);
        this.lastInRoomText = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_text);
        this.lastInRoomTimeImage = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_image);
        this.noBioTextView = itemView.findViewById(R.id.wp_careteam_providerbio_no_bio_text_view);
    }

    public void bind(EncounterSpecificProviderBioDetails bioDetails, boolean providerIsFeatured, boolean atLeastOneQuestionAnswered, PatientContext patientContext){
        // Computed once per bind and reused below for the photo, the pin drawable, the icon tint
        // and the text colors.
        int color = bioDetails.getDisplayColor(this.photoView.getContext());

        this.photoView.loadProviderImageWithColor(bioDetails, bioDetails.getName(), patientContext, color, 3);
        this.nameView.setText(bioDetails.getName());

        String roleText = bioDetails.getRolesText(this.roleView.getContext());

        // A blank role collapses the row with GONE instead of leaving an empty line. The explicit
        // VISIBLE in the other branch restores a row that a recycled holder had hidden.
        if (!StringUtils.isBlank(roleText)) {
            this.roleView.setVisibility(View.VISIBLE);
            this.roleView.setText(roleText);
        } else {
            this.roleView.setVisibility(View.GONE);
        }

        // The flag comes from the caller, not from bioDetails, so the pin shows only when the
        // caller marks this provider as featured.
        this.featuredView.setVisibility(providerIsFeatured ? View.VISIBLE : View.GONE);

        // The pin drawable is rebuilt on every bind, even when the featured view is hidden, so it
        // always carries this provider's display color.
        Bitmap bitmap = BitmapFactory.decodeResource(this.featuredImage.getResources(), R.drawable.wp_careteam_featured_provider_pin);
        CircularBitmapDrawable drawable = new CircularBitmapDrawable(this.featuredImage.getContext(), bitmap, ' ', color,
                this.featuredImage.getResources().getColor(R.color.wp_White), 2f);
        this.featuredImage.setImageDrawable(drawable);

        // Membership text depends on the patient context as well as the details; a blank result
        // hides the row.
        String apptText = bioDetails.getMembershipText(this.memberStatusView.getContext(), patientContext);

        if (!StringUtils.isBlank(apptText)){
            this.memberStatusView.setVisibility(View.VISIBLE);
            this.memberStatusView.setText(apptText);
        } else {
            this.memberStatusView.setVisibility(View.GONE);
        }

        // When a last-in-room time exists, its icon is tinted with the display color and the
        // membership text switches to the subtle text color. Otherwise the whole time row is
        // hidden.
        String lastInRoomTime = bioDetails.getLastInRoomText(this.lastInRoomText.getContext(), patientContext);

        if (!StringUtils.isBlank(lastInRoomTime)){
            this.lastInRoomTimeView.setVisibility(View.VISIBLE);
            this.lastInRoomText.setText(lastInRoomTime);
            this.lastInRoomTimeImage.setColorFilter(color);
            this.memberStatusView.setTextColor(ContextCompat.getColor(memberStatusView.getContext(), R.color.wp_SlightlySubtleTextColor));
        } else {
            this.lastInRoomTimeView.setVisibility(View.GONE);
        }


        // The note appears exactly when the caller reports that no question has an answer.
        if(atLeastOneQuestionAnswered){
            this.noBioTextView.setVisibility(View.GONE);
        }
        else{
            this.noBioTextView.setVisibility(View.VISIBLE);
        }

        // Text colors are applied last, after the visibility decisions, and match the color used
        // for the photo above.
        this.nameView.setTextColor(color);
        this.separatorView.setBackgroundColor(color);
        this.roleView.setTextColor(color);
    }

}
