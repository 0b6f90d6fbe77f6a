/*
 * Shows the details of a wait list offer: a header colored with the theme tint, a date block, and
 * labels for time, visit type, provider, department and address. setViewModel fills them from a
 * WaitListOfferViewModel2. The getters read the text back from the labels, so they return what was
 * last displayed rather than querying the model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.WaitListOfferViewModel2;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.TextViewUtil;

public class WaitListAppointmentInfoView extends LinearLayout {


    private DateView dateView;
    private TextView headerLabel;
    private TextView timeLabel;
    private TextView visitTypeLabel;
    private TextView providerLabel;
    private TextView departmentLabel;
    private TextView departmentAddressLabel;

    @Keep
    public WaitListAppointmentInfoView(Context context) {
        super(context);
        initView();
    }


    public WaitListAppointmentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }


    public WaitListAppointmentInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Passing this as root attaches the layout to this linear layout and returns it, so the
        // lookups search this view's own children.
        View root = inflate(getContext(), R.layout.wp_wait_list_appointment_info_view,this);

        headerLabel = root.findViewById(R.id.wp_offer_info_header);
        dateView = root.findViewById(R.id.wp_offer_date_view);
        timeLabel = root.findViewById(R.id.wp_offer_info_time_label);
        visitTypeLabel = root.findViewById(R.id.wp_offer_info_visit_type_label);
        providerLabel = root.findViewById(R.id.wp_offer_info_provider_label);
        departmentLabel = root.findViewById(R.id.wp_offer_info_department_label);
        departmentAddressLabel = root.findViewById(R.id.wp_offer_info_department_address_label);

        // With no current theme the header keeps the color from the layout.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            headerLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    /**
     * Returns the date child view itself, not a copy of its state.
     */
    public DateView getDateView() {
        return dateView;
    }

    /**
     * Calls toString on getText, which a TextView never returns as null, so these getters give an
     * empty string rather than null for an empty label.
     */
    public String getDepartmentAddress() {
        return departmentAddressLabel.getText().toString();
    }

    public String getDepartmentName() {
        return departmentLabel.getText().toString();
    }

    public String getProviderName() {
        return providerLabel.getText().toString();
    }

    public String getTime() {
        return timeLabel.getText().toString();
    }

    public String getVisitName() {
        return visitTypeLabel.getText().toString();
    }

    /**
     * The model must be non-null because its getters are called directly; every label is filled
     * through setTextOrHide, and the date view is handled separately.
     */
    public void setViewModel(WaitListOfferViewModel2 viewModel) {
        Context context = getContext();

        TextViewUtil.setTextOrHide(headerLabel, viewModel.getTitleText(context));

        DateViewModel dateViewModel = viewModel.getDateValue();
        // A missing date makes the view INVISIBLE rather than GONE, keeping its space in the row.
        if (dateViewModel != null) {
            dateView.setVisibility(View.VISIBLE);
            dateView.setViewModel(dateViewModel);
        } else {
            dateView.setVisibility(View.INVISIBLE);
        }

        TextViewUtil.setTextOrHide(timeLabel, viewModel.getTimeText(context));
        // The visit type label is filled from the offer's visit type.
        TextViewUtil.setTextOrHide(visitTypeLabel, viewModel.getVisitTypeText(context));
        TextViewUtil.setTextOrHide(providerLabel, viewModel.getProviderText(context));
        TextViewUtil.setTextOrHide(departmentLabel, viewModel.getDepartmentText(context));
        TextViewUtil.setTextOrHide(departmentAddressLabel, viewModel.getAddressText(context));
    }
}
