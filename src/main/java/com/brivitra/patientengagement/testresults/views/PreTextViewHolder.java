package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;

/**
 * The ViewHolder for the pre text item for the {@link RecyclerView}
 * in the testresults list screen.
 */
public class PreTextViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible so ShowMoreLayoutListener can read the text and toggle the button.
     */
    final TextView preTextView;
    final Button showMoreButton;

    /**
     * Constructs a new instance of PreTextViewHolder with the given
     * inflated view.
     * @param view The inflated view.
     */
    public PreTextViewHolder(@NonNull final View view) {
        super(view);
        preTextView = view.findViewById(R.id.wp_testresults_pretext);
        showMoreButton = view.findViewById(R.id.wp_testresults_pretext_showmorebutton);
    }

    /**
     * Binds the correct data to the view.
     */
    public void bind(final String preTextString, final TestResultListener listener) {
        preTextView.setText(preTextString);
        showMoreButton.setText(R.string.wp_generic_show_more);
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null) {
            showMoreButton.setTextColor(currentTheme.getBrandedColor(itemView.getContext(),
                    IPETheme.BrandedColor.LINK_COLOR));
        }

        // A new layout listener is added on each bind and none is removed, so a recycled holder
        // collects listeners. Each one keeps the text and listener it was bound with.
        preTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ShowMoreLayoutListener(this, listener, preTextString));
    }

}
