/*
 * A section header showing an organization title. When its view model marks it incomplete, the
 * header becomes a button that opens an organization info dialog. Construction inflates the header
 * layout as a full-width child and applies theme colors and right-to-left text direction.
 * setViewModel keeps the model for later clicks, drops earlier bindings for this view, and
 * subscribes to the title and incomplete observables, each with an initial callback. The
 * incomplete callback builds the content description from the title currently shown, so it depends
 * on the title subscription running first.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ItemMarker;
import epic.mychart.android.library.appointments.Views.AppointmentDetailBindable;
import epic.mychart.android.library.customobjects.TextSource;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoDialog;
import epic.mychart.android.library.utilities.ActivityUtil;

public class SectionHeaderView extends FrameLayout implements AppointmentDetailBindable {

    private TextView titleView;
    private ImageView iconView;
    private SectionHeaderViewModel viewModel;

    public SectionHeaderView(Context context) {
        super(context);
        initViews();
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent and then added with explicit params, so the header spans the
        // full width and wraps its height.
        View root = View.inflate(getContext(), R.layout.wp_section_header, null);
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        titleView = root.findViewById(R.id.wp_section_header_title);
        iconView = root.findViewById(R.id.wp_section_header_icon);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a theme, the icon color, title style and background keep the layout defaults.
        if (theme != null) {
            iconView.setColorFilter(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            ActivityUtil.applyHeaderTextStyle(titleView);
            setBackgroundColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // If RTL, set direction of text in header box as Right to Left too
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            titleView.setTextDirection(TEXT_DIRECTION_RTL);
        }
    }

    // helper method, launching the org info popup
    public void showOrganizationInfo() {
        // Each guard returns silently: no model, no organization info, a context that is not a
        // FragmentActivity, or a blank name all mean no dialog is shown.
        if (viewModel == null) {
            return;
        }
        SectionHeaderViewModel.OrganizationInfo2 orgInfo = viewModel.getOrganizationInfo();
        if (orgInfo == null) {
            return;
        }
        Context context = getContext();
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        String organizationName = orgInfo.getOrganizationName(context);
        if (StringUtils.isBlank(organizationName)) {
            return;
        }
        // The dialog is shown through the activity's support fragment manager under a fixed tag.
        OrganizationInfoDialog.newInstance(orgInfo.getOrganizationList(), organizationName)
                .show(((FragmentActivity) context).getSupportFragmentManager(),
                        "OrganizationInfoPopup");
    }

    @Override
    public void setViewModel(ItemMarker viewModel) {
        // Other marker types are ignored, and any earlier binding stays in place.
        if (!(viewModel instanceof SectionHeaderViewModel)) {
            return;
        }
        SectionHeaderViewModel svm = (SectionHeaderViewModel) viewModel;
        this.viewModel = svm;
        // Clears the bindings registered for this view before subscribing again, so rebinding does
        // not leave listeners on a previous model.
        PEBindingManager.unregister(this);
        svm.getOrganizationObservable().subscribeWithInitial(this, new IPEChangeEventListener<SectionHeaderView, TextSource>() {
            @Override
            public void onChange(SectionHeaderView sectionHeaderView, TextSource oldOrganization, TextSource newOrganization) {
                updateOrganizationName(sectionHeaderView, oldOrganization, newOrganization);
            }

            public void updateOrganizationName(SectionHeaderView view, TextSource oldOrganization,
                                               TextSource newOrganization) {
                // A null organization clears the title.
                String text = null;
                if (newOrganization != null) {
                    text = newOrganization.getText(view.getContext());
                }
                view.titleView.setText(text);
            }
        });
        svm.getIncompleteObservable().subscribeWithInitial(this, new IPEChangeEventListener<SectionHeaderView, Boolean>() {
            @Override
            public void onChange(SectionHeaderView sectionHeaderView, Boolean oldIncomplete, Boolean newIncomplete) {
                updateIncompleteState(sectionHeaderView, oldIncomplete, newIncomplete);
            }

            public void updateIncompleteState(SectionHeaderView view, Boolean oldIncomplete,
                                              Boolean newIncomplete) {
                // A null flag counts as complete.
                boolean isIncomplete = newIncomplete != null && newIncomplete;
                // The description starts from the title text now shown. For example, the title
                // Clinic with incomplete set becomes Clinic, a space, a newline, then the
                // incomplete string.
                StringBuilder contentDescription =
                        new StringBuilder(view.titleView.getText().toString());
                if (isIncomplete) {
                    contentDescription
                            .append(" \n")
                            .append(getContext()
                            .getString(R.string.wp_appointment_acc_data_h2g_incomplete));
                    AccessibilityUtil.setAccessibilityRole(view,
                            AccessibilityUtil.Role.BUTTON);
                    // Only the incomplete state sets a click listener that opens the info dialog.
                    // The complete branch sets none.
                    view.setOnClickListener(clicked -> onOrganizationInfoClicked(view, clicked));
                    view.iconView.setVisibility(View.VISIBLE);
                } else {
                    // A complete header is exposed to accessibility as a heading rather than a
                    // button, and its icon is hidden.
                    view.setAccessibilityHeading(true);
                    AccessibilityUtil.setAccessibilityRole(view, AccessibilityUtil.Role.VIEW_GROUP);
                    view.iconView.setVisibility(View.GONE);
                }
                view.setContentDescription(contentDescription.toString());
            }

            private void onOrganizationInfoClicked(SectionHeaderView view, View clicked) {
                view.showOrganizationInfo();
            }
        });
    }
}
