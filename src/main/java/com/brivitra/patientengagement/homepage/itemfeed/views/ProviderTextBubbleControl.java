/*
 * Inflates the bubble layout once, caches its photo, name, date, message and tab views, and fills
 * them all from a ProviderTextBubbleViewModel in setViewModel. Each call sets every one of those
 * views from the model, including their visibility where it varies, so rebinding to another model
 * does not leave the date, typeface or tab of the previous one.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

/**
 * A message preview in a speech bubble, with the sender's photo and name and the date it was sent.
 */
public class ProviderTextBubbleControl extends LinearLayout {
    /**
     * The tab colour that means the bubble has no coloured tab.
     */
    private static final int NO_TAB_COLOR = -1;

    private ProviderImageView photoView;
    private TextView nameText;
    private TextView dateText;
    private TextView messageText;
    private View tabView;

    public ProviderTextBubbleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wp_hmp_feed_text_bubble, this, true);
        photoView = findViewById(R.id.wp_hmp_text_bubble_photo);
        nameText = findViewById(R.id.wp_hmp_text_bubble_name);
        dateText = findViewById(R.id.wp_date_sent);
        messageText = findViewById(R.id.wp_hmp_text_bubble_message);
        tabView = findViewById(R.id.wp_hmp_text_bubble_tab);
    }

    public void setViewModel(ProviderTextBubbleViewModel viewModel) {
        photoView.loadProviderImage(viewModel.getPersonImage(), viewModel.getPersonName(), viewModel.getPatientContext());
        nameText.setText(viewModel.getPersonName());
        dateText.setText(viewModel.getDateSentDisplayText());
        // A blank sent date hides the date view instead of leaving an empty gap.
        dateText.setVisibility(StringUtils.isBlank(viewModel.getDateSentDisplayText()) ? GONE : VISIBLE);
        messageText.setText(viewModel.getMessagePreview());
        // A placeholder sent in place of a preview is set apart in italics.
        messageText.setTypeface(null, viewModel.hasNoPreview() ? Typeface.ITALIC : Typeface.NORMAL);
        // A tab colour equal to the sentinel -1 hides the tab, and any other int becomes the tab's
        // background colour. Since -1 is also the ARGB value of opaque white, white cannot be
        // chosen as a tab colour.
        if (viewModel.getTabColor() == NO_TAB_COLOR) {
            tabView.setVisibility(GONE);
        } else {
            tabView.setVisibility(VISIBLE);
            tabView.setBackgroundColor(viewModel.getTabColor());
        }
    }
}
