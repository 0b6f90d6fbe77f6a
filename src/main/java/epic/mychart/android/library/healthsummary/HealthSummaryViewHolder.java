package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceDialogFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.List;

/**
 * Holds a health summary view for inserting into a list of compile health summaries
 */
@SuppressWarnings("WeakerAccess")
public class HealthSummaryViewHolder extends RecyclerView.ViewHolder {

    private View summaryCell;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView summaryIcon;
    private View titleContainer;

    private ImageView externalDataIcon;
    private TextView externalDataText;

    public InlineEducationView inlineEducationView;

    /**
     * Looks up every child view once, so binding never repeats the lookups. Views missing from the
     * layout come back null; bindIcon checks for that on the icon.
     */
    public HealthSummaryViewHolder(View view) {
        super(view);
        summaryCell = view.findViewById(R.id.wp_health_summary_cell);
        titleContainer = view.findViewById(R.id.wp_title_container);
        titleView = view.findViewById(R.id.wp_title_view);
        subtitleView = view.findViewById(R.id.wp_subtitle_view);
        summaryIcon = view.findViewById(R.id.wp_health_summary_icon);
        externalDataIcon = view.findViewById(R.id.wp_external_data_icon);
        externalDataText = view.findViewById(R.id.wp_external_data_text);
        inlineEducationView = view.findViewById(R.id.wp_inline_ed);
    }

    /**
     * The context must be a FragmentActivity, or the cast throws. Duplicate organizations are
     * handled by the dialog's dedup factory.
     */
    private static void showOrganizationPopupFromIcon(final List<OrganizationInfo> orgsList, final String fieldTitle,
                                                      Context context, View view) {
        CommunityDataSourceDialogFragment dataSourceDialogFragment = CommunityDataSourceDialogFragment.newInstanceWithDedup(orgsList, fieldTitle, true);
        dataSourceDialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }


    /**
     * Does the same as the icon handler. It is kept separate so the text tap and the icon tap each
     * have their own entry point.
     */
    private static void showOrganizationPopupFromText(final List<OrganizationInfo> orgsList, final String fieldTitle,
                                                      Context context, View view) {
        CommunityDataSourceDialogFragment dataSourceDialogFragment = CommunityDataSourceDialogFragment.newInstanceWithDedup(orgsList, fieldTitle, true);
        dataSourceDialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    private void onInlineEducationClick(View v) {
        inlineEducationView.openEducation();
    }

    /**
     * Binds the titles of the item being showed to this HealthSummaryViewHolder
     * @param title String representing the title of this item
     * @param subtitle String representing the subtitle of this item
     * @param description String representing a further description that may or may not be shown in line
     */
    public void bindTitles(String title, String subtitle, String description) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // Hides an empty subtitle so that no blank line takes up space in the cell.
        if(!StringValidator.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // The whole cell is announced by screen readers with this combined description, not with
        // its separate text views.
        summaryCell.setContentDescription(description);
    }

    /**
     * Binds any external datasource information shown in the health summary
     * @param externalDataText Text that should be shown representing the fact that external data is available
     * @param externalDataAvailable Boolean whether or not we should show the external data text at all
     * @param organizations List of organizations represented in this datasource. If there is exactly
     *                      one, its logo and name are used for the icon.
     * @param title Title of this item to be shown in the detail popup
     * @param context Context to be able to display the popup
     */
    public void bindExternalData(String externalDataText, boolean externalDataAvailable, List<OrganizationInfo> organizations, String title, Context context) {
        // Views are recycled, so both branches must set visibility and content description.
        // Otherwise a row could keep the state of an earlier item.
        if (externalDataAvailable) {
            this.externalDataText.setText(externalDataText);
            this.externalDataText.setVisibility(View.VISIBLE);
            OrganizationInfo orgInfo;
            // With exactly one organization its logo and name are used. With none, several or a
            // null list an empty OrganizationInfo is used, so the generic label applies.
            if(organizations != null && organizations.size() == 1) {
                orgInfo = organizations.get(0);
            } else {
                orgInfo = new OrganizationInfo();
            }

            // The logo is loaded only when this session feature is on. Otherwise a fixed drawable
            // is shown.
            if (SessionState.hasFeatures2024(AuthenticateResponse.Available2024Features.SHOULD_USE_ORG_LOGO_CE)) {
                CommunityUtil.loadOrganizationLogo(context, orgInfo, externalDataIcon);
            } else {
                externalDataIcon.setImageResource(R.drawable.wp_external_data);
            }


            externalDataIcon.setVisibility(View.VISIBLE);
            // For example, one organization with a name gets the named label, while a list of
            // three falls back to the unnamed label.
            if (!StringUtils.isBlank(orgInfo.getOrganizationName())) {
                externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_name_label, orgInfo.getOrganizationName()));
            } else {
                externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_label));
            }

            // The lambdas capture the list as passed, which may be null or hold several entries.
            // Both taps open the same dialog.
            externalDataIcon.setOnClickListener(v -> showOrganizationPopupFromIcon(organizations, title, context, v));
            this.externalDataText.setOnClickListener(v -> showOrganizationPopupFromText(organizations, title, context, v));
        } else {
            // The description is cleared so that a hidden, recycled icon is not announced with
            // stale text.
            externalDataIcon.setContentDescription("");
            this.externalDataText.setVisibility(View.GONE);
            externalDataIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the icon shown for this health summary item
     * @param iconResId Resource ID of the icon image that should be shown, or 0 to hide the icon
     * @param context Context of the caller
     */
    public void bindIcon(int iconResId, Context context) {
        // Without provider photos, or without an icon view in the layout, the icon is left
        // untouched. A value of 0 hides the icon.
        if (SessionState.hasProviderPhotos() && summaryIcon != null) {
            if (iconResId != 0) {
                summaryIcon.setImageResource(iconResId);
                summaryIcon.setVisibility(View.VISIBLE);
            } else {
                summaryIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds inline education to the view, handling the feature being turned on or off and empty
     * inline education
     * @param inlineEducationSource Source of the inline education which may or may not have data
     *                              in it
     * @param patientContext Context of the patient to resolve the active patient
     * @param componentHost Host provider for the various inline education components
     * @param activity Activity the inline education is shown from
     */
    public void bindInlineEducation(IInlineEducationSource inlineEducationSource,
                             PatientContext patientContext,
                             IComponentHost componentHost,
                             FragmentActivity activity) {
        // Returns early without changing visibility, so a recycled view keeps whatever
        // inline-education state it had before.
        if(!inlineEducationSource.isAvailable()) {
            return;
        }

        boolean hasContent = inlineEducationView.bindWithActivity(inlineEducationSource, componentHost, patientContext,
                null, activity);
        if(hasContent) {
            View.OnClickListener onInlineEducationClickListener = this::onInlineEducationClick;
            // With a screen reader active, the education view itself becomes the tap target.
            // Otherwise the whole title area opens the education.
            if (AccessibilityUtil.isScreenReaderActive(activity)) {
                inlineEducationView.setOnClickListener(onInlineEducationClickListener);
            } else {
                titleContainer.setOnClickListener(onInlineEducationClickListener);
            }
            inlineEducationView.setVisibility(View.VISIBLE);
        } else {
            inlineEducationView.setVisibility(View.GONE);
        }
    }
}
