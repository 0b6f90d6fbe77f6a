/*
 * Binds a string-resource title into a list header row, tinting it with the current theme's header
 * text color when a theme exists; bindTitleWithPadding reuses bindTitle and then adds top padding.
 */
package epic.mychart.android.library.healthadvisories;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder
{
    //region Members
    private TextView headerView;
    //endregion

    /**
     * Public Constructor
     */
    public HeaderViewHolder(View view)
    {
        super(view);
        // Looked up once here so each bind reuses the same TextView.
        headerView = (TextView) view.findViewById(R.id.wp_HealthAdvisories_Header);
    }

    /**
     * Public Method for Binding the Title
     */
    public void bindTitle(int title)
    {
        headerView.setText(title);
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a theme the text keeps whatever color the layout gives it.
        if (theme != null)
        {
            int headerTextColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            headerView.setTextColor(headerTextColor);
        }
    }

    /**
     * Public Method for Binding the Title with padding
     */
    public void bindTitleWithPadding(int title, int padding)
    {
        bindTitle(title);
        // Overwrites all four paddings, so left, right and bottom become zero.
        headerView.setPadding(0,padding,0,0);
    }
}
