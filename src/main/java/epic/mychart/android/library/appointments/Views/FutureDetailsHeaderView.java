/*
 * Builds the title header of a future appointment's details from three labels: visit type, date
 * and organization. Any constructor runs initViews, which inflates the layout, caches the label
 * references and applies the theme's header text color when a theme exists. setViewModel first
 * drops this view's earlier bindings, then registers one listener per observable on an
 * AppointmentHeaderViewModel. Each listener writes into the cached labels, so initViews must have
 * run before any binding. The organization label's visibility follows virtualFlag, while its icon
 * is driven separately by organizationInfo.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentHeaderViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ExternalDataCompoundLabel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Title header that is displayed at the top of the page in future appointment details.
 * Shows the visit type and date.
 */
public class FutureDetailsHeaderView extends FrameLayout implements WhileYouWaitBindable {
    private TextView visitTypeLabel;
    private TextView dateLabel;
    /**
     * Starts in whatever state the layout gives it; once bound, it is VISIBLE only while
     * virtualFlag is true and GONE otherwise.
     */
    private ExternalDataCompoundLabel organizationLabel;

    @Keep
    public FutureDetailsHeaderView(Context context) {
        super(context);
        initViews();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with a null parent, so its root's XML layout params are not
        // applied. The explicit params below make it fill the width and wrap its height.
        View rootView = View.inflate(getContext(), R.layout.wp_future_details_header_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        visitTypeLabel = (TextView)rootView.findViewById(R.id.wp_future_details_header_visit_type_label);
        dateLabel = (TextView)rootView.findViewById(R.id.wp_future_details_header_date_label);
        organizationLabel = (ExternalDataCompoundLabel)rootView.findViewById(R.id.wp_future_details_organization_compound_label);
        // Uses the large external-image size for the organization icon.
        organizationLabel.setImageSizeResource(R.dimen.wp_external_image_large_size);

        // With no current theme the two labels keep the text colors from the layout; the
        // organization label is never recolored here.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int textColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            visitTypeLabel.setTextColor(textColor);
            dateLabel.setTextColor(textColor);
        }
    }

    @Override
    public void setViewModel(AppointmentLoadCallbacks viewModel) {
        // Any other model type is ignored, and the existing bindings stay in place.
        if (!(viewModel instanceof AppointmentHeaderViewModel)) {
            return;
        }

        AppointmentHeaderViewModel headerViewModel = (AppointmentHeaderViewModel)viewModel;
        // Clearing earlier registrations first stops listeners from a previously bound model from
        // also writing into these same labels.
        PEBindingManager.unregister(this);

        // Listeners reach the labels through sender rather than through this. A null DisplayText
        // passes null to TextViewUtil.setText.
        headerViewModel.visitTypeLabel.observe(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(sender.visitTypeLabel, newValue == null ? null : newValue.getText(sender.getContext()));
            }
        });

        headerViewModel.dateLabel.observe(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, DisplayText oldValue, DisplayText newValue) {
                TextViewUtil.setText(sender.dateLabel, newValue == null ? null : newValue.getText(sender.getContext()));
            }
        });

        headerViewModel.organizationName.observe(this, new IPEChangeEventListener<FutureDetailsHeaderView, DisplayText>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, DisplayText oldValue, DisplayText newValue) {
                // The organization name is always set with the tertiary body style, whatever the
                // flag state.
                sender.organizationLabel.setLabel(newValue == null ? null : newValue.getText(sender.getContext()), R.style.WP_Text_Body_Tertiary);
            }
        });

        headerViewModel.virtualFlag.observe(this, new IPEChangeEventListener<FutureDetailsHeaderView, Boolean>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, Boolean oldValue, Boolean value) {
                // A null flag counts as false. The external icon is only ever switched on here and
                // never switched off; hiding the label is what removes it from view.
                if (value != null && value) {
                    sender.organizationLabel.setShowExternalIcon(true);
                    sender.organizationLabel.setVisibility(View.VISIBLE);
                } else {
                    sender.organizationLabel.setVisibility(View.GONE);
                }
            }
        });

        headerViewModel.organizationInfo.observe(this, new IPEChangeEventListener<FutureDetailsHeaderView, OrganizationInfo>() {
            @Override
            public void onChange(FutureDetailsHeaderView sender, OrganizationInfo oldValue, OrganizationInfo newValue) {
                // Only a non-null, external organization sets the icon. A null or non-external
                // value leaves any icon set earlier unchanged.
                if (newValue != null && newValue.isExternal()) {
                    sender.organizationLabel.setIcon(newValue);
                }
            }
        });
    }
}
