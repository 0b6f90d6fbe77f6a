/*
 * Binds a list cell that tells the user some medications are hidden. How the message reads depends
 * on how many proxy names are given. bind hides the cell when nothing is hidden. Otherwise it
 * resets the click, info icon and accessibility state left by any earlier bind, then picks a
 * message by name count. With three or more names it shows an info icon. In that case the whole
 * cell becomes clickable, and HiddenProxiesClickListener opens a dialog listing every name.
 * Accessibility delegates are swapped along with the click listener, so screen readers report the
 * cell as clickable only when a click does something.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;

import java.util.List;

/**
 * Custom view holder class for the hidden medications section cell
 * Displays a message for hidden medications, and if applicable the names of the proxies that they are hidden for.
 */
public class HiddenMedicationsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Message label whose text depends on the number of proxy names.
     */
    private final TextView labelText;
    /**
     * Shown only in the three-or-more-names case.
     */
    private final ImageView infoButton;

    public HiddenMedicationsViewHolder(View v) {
        super(v);
        labelText = (TextView) v.findViewById(R.id.event_details_hidden_medications_label);
        infoButton = (ImageView) v.findViewById(R.id.event_details_hidden_medications_info_button);
    }

    /**
     * A false flag hides the whole cell and leaves its other state as it was. A null or empty name
     * list shows the generic "hidden from all" message.
     */
    public void bind(boolean hasHiddenMedications, List hiddenProxyNames, IPETheme theme){

        if(!hasHiddenMedications){
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        if (theme != null) {
            itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        Context context = itemView.getContext();
        // Resets that undo a previous bind of this recycled holder. They hide the icon, drop the
        // click listener and mark the node not clickable for accessibility.
        infoButton.setVisibility(View.GONE);
        itemView.setOnClickListener(null);
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(false);
            }
        });

        // One name fills the one-proxy message and two names fill the two-proxy message. Three or
        // more show the first name plus the count of the rest: a list of three names yields the
        // first name and "2".
        if(hiddenProxyNames != null && hiddenProxyNames.size() > 0 ){

            switch (hiddenProxyNames.size()) {

                case 1:

                    labelText.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_one_proxy, hiddenProxyNames.get(0)));
                    break;

                case 2:

                    labelText.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_two_proxies, hiddenProxyNames.get(0), hiddenProxyNames.get(1)));
                    break;

                default:

                    labelText.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_more_than_two_proxies, hiddenProxyNames.get(0), String.valueOf(hiddenProxyNames.size() - 1)));
                    // Only this branch makes the cell interactive. Icon, click listener and
                    // clickable accessibility node are set together so they stay consistent.
                    infoButton.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new HiddenProxiesClickListener(hiddenProxyNames));
                    itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                            info.setClickable(true);
                        }
                    });
                    break;

            }

        } else {

            //Hidden from all proxies: show the generic message, without proxy names and without a dialog on click
            labelText.setText(R.string.wp_happening_soon_medications_hidden_all);
            itemView.setOnClickListener(null);

        }

        //If the info button is shown, tint it with the branded link color
        if (infoButton.getVisibility() == View.VISIBLE) {
            // Uses the theme's link color when a theme exists, otherwise gray.
            if (null != theme) {
                infoButton.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
            } else {
                infoButton.setColorFilter(Color.GRAY);
            }
        }

    }

    /**
     * Called when the icon or text is clicked, this creates an alert dialog listing the proxies the medications are hidden from
     */
    private static class HiddenProxiesClickListener implements View.OnClickListener {

        /**
         * Kept as given and read again each time the dialog opens.
         */
        private final List proxyNames;

        HiddenProxiesClickListener(List proxyNames) {

            this.proxyNames = proxyNames;

        }

        @Override
        public void onClick(View v) {

            // Does nothing unless the view, its context and the names are present.
            if (null != v && null != v.getContext() && null != proxyNames) {

                Drawable drawable = v.getContext().getDrawable(R.drawable.wp_schedule_hide_medications_icon);

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.wp_happening_soon_medications_hidden_header);
                // Names appear one per line in the dialog body.
                builder.setMessage(TextUtils.join("\n", proxyNames));
                builder.setIcon(drawable);
                // The only button just closes the dialog.
                builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                builder.create().show();

            }

        }

    }

}
