/*
 * Binds section header text in a RecyclerView row, tinting it with the current theme's header
 * color and setting its top padding on each call.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

/**
 * A View Holder for Section Headers.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder{

    private TextView headerText;

    public SectionHeaderViewHolder(View view) {
        super(view);
        headerText = (TextView) view.findViewById(R.id.wp_section_header_view_holder);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a current theme, the text keeps the color from the layout.
        if(theme != null) {
            headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public void setText(String text) {
        setTextWithTopPadding(text, 0);
    }

    public void setTextWithTopPadding(String text, int topPadding) {
        headerText.setText(text);
        // Left, right and bottom padding are reset to 0 on each call, and setText uses a top
        // padding of 0.
        headerText.setPadding(0, topPadding, 0, 0);
    }

    public void setTextWithGeneralPadding(String text, Context context) {
        // getDimension returns pixels as a float, which is rounded to the nearest whole pixel.
        setTextWithTopPadding(text, Math.round(context.getResources().getDimension(R.dimen.wp_general_padding)));
    }

    public void setTitle(String text) {
        setText(text);
    }

    /** Shows the text with the general top padding. */
    public void bindHeader(String text, Context context) {
        setTextWithGeneralPadding(text, context);
    }
}
