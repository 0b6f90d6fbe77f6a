/*
 * Compound view that shows an icon and a text label, both inflated from a layout into this
 * LinearLayout. Construction inflates the children, then clears the label and hides the icon.
 * Callers then set the label text and style, load an organization logo into the icon, size the
 * icon from a dimension resource and toggle its visibility.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

public class ExternalDataCompoundLabel extends LinearLayout {
	private ImageView icon;
	private TextView label;

	public ExternalDataCompoundLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public ExternalDataCompoundLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {
		// Inflating with this view as the root attaches the layout's children directly, so
		// findViewById on the returned view finds them.
		View rootView = View.inflate(getContext(), R.layout.wp_external_data_compound_label, this);
		icon = (ImageView) rootView.findViewById(R.id.wp_external_data_icon);
		label = (TextView) rootView.findViewById(R.id.wp_data_label);

		// Starts with empty text and the icon GONE, so the icon takes no space until
		// setShowExternalIcon(true) is called.
		setLabel(null, 0);
		setShowExternalIcon(false);
	}

	public void setLabel(String labelText, int textStyle) {
		label.setText(labelText);
		label.setTextAppearance(textStyle);
	}

	public void setIcon(OrganizationInfo organizationInfo) {
		CommunityUtil.loadOrganizationLogo(getContext(), organizationInfo, icon);
	}

	public void setImageSizeResource(int imageSizeResourceId) {
		// The dimension is rounded to whole pixels, so 23.6 becomes 24. The same value is used for
		// both height and width, which makes the icon square.
		int size = Math.round(getContext().getResources().getDimension(imageSizeResourceId));
		icon.getLayoutParams().height = size;
		icon.getLayoutParams().width = size;
	}

	public void setShowExternalIcon(boolean show) {
		icon.setVisibility(show ? VISIBLE : GONE);
	}

}
