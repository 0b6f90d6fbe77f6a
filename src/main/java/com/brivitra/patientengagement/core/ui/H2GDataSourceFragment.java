/*
 * Shows a dialog that lists data-source organizations, one row each, with a logo, a name and
 * either a status line or an error badge. The three static factories chain into
 * newInstanceWithFlags, which packs the list, the title and three flags into the argument bundle.
 * onCreate copies those arguments into fields, and onCreateDialog builds the rows from the fields.
 * The dedupDataSource flag picks the row mode: text-only refresh status, or a visible error
 * indicator with error text. Missing arguments leave the list null and every flag false.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class H2GDataSourceFragment extends DialogFragment {

    private List orgInfoList;
    private String title;
    private boolean dedupDataSource;
    private boolean showUpToDateString; // Should show Up to date for Org Info or not.
    private boolean showOrgErrorText; // Should show bottom error text for Org error or not.

    /**
     * Creates a new instance of this fragment.
     * @param orgInfoList data sources
     * @param title The title for the fragment
     * @return a new instance of this fragment
     */
    public static H2GDataSourceFragment newInstance(List orgInfoList, String title, boolean dedupDataSource) {
        // Passes true for showUpToDateString, and the next factory then passes true for
        // showOrgErrorText.
        return newInstanceWithUpToDate(orgInfoList, title, dedupDataSource, true);
    }

    /**
     * Creates a new instance of this fragment.
     * @param orgInfoList data sources
     * @param title The title for the fragment
     * @param showUpToDateString true | false
     * @return a new instance of this fragment
     */
    public static H2GDataSourceFragment newInstanceWithUpToDate(List orgInfoList, String title, boolean dedupDataSource,
                                                                boolean showUpToDateString) {
        // Passes true for showOrgErrorText.
        return newInstanceWithFlags(orgInfoList, title, dedupDataSource, showUpToDateString, true);
    }

    /**
     * Creates a new instance of this fragment.
     * @param orgInfoList The data source list
     * @param title The title for the fragment
     * @param dedupDataSource true | false
     * @param showUpToDateString true | false
     * @param showOrgErrorText true | false
     * @return a new instance of this fragment
     */
    public static H2GDataSourceFragment newInstanceWithFlags(List orgInfoList, String title, boolean dedupDataSource, boolean showUpToDateString, boolean showOrgErrorText) {
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        Bundle args = new Bundle();
        // The raw cast means the caller must pass an ArrayList; any other List implementation
        // throws ClassCastException here.
        args.putParcelableArrayList("ARG_ORGINFO", (ArrayList) orgInfoList);
        args.putString("ARG_TITLE", title);
        args.putBoolean("ARG_DEDUP_DATA_SOURCE", dedupDataSource);
        args.putBoolean("ARG_SHOULD_SHOW_UPTODATE_STRING", showUpToDateString);
        args.putBoolean("ARG_SHOULD_SHOW_ORG_ERROR_TEXT", showOrgErrorText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match the ones written in newInstanceWithFlags; a missing boolean key
        // reads as false.
        Bundle args = getArguments();
        if (args != null) {
            orgInfoList = args.getParcelableArrayList("ARG_ORGINFO");
            title = args.getString("ARG_TITLE");
            dedupDataSource = args.getBoolean("ARG_DEDUP_DATA_SOURCE");
            showUpToDateString = args.getBoolean("ARG_SHOULD_SHOW_UPTODATE_STRING");
            showOrgErrorText = args.getBoolean("ARG_SHOULD_SHOW_ORG_ERROR_TEXT");

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog takes the view through setView below.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_fragment, null);
        TextView fragmentTitle = ((TextView) dialogView.findViewById(R.id.wp_community_datasource_title));
        fragmentTitle.setText(title);

        LinearLayout listroot = ((LinearLayout) dialogView.findViewById(R.id.wp_community_datasource_listroot));

        // Each element is cast to PEOrganizationInfo, and rows are appended in list order.
        for (Object org : orgInfoList) {

            PEOrganizationInfo orgInfo = (PEOrganizationInfo) org;
            // attachToRoot is false, so the row only gets listroot's layout params here and is
            // added explicitly at the end of the loop.
            LinearLayout organizationRow = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.wp_h2g_datasource_item, listroot, false);
            ImageView organizationLogo = (ImageView) organizationRow.findViewById(R.id.wp_community_datasource_logo);

            // Use the payer logo bytes when available; otherwise let the image loader fetch the logo.
            byte[] logoData = orgInfo.getPayerLogoData();
            // An empty byte array is treated the same as null and falls through to the image
            // loader.
            if (logoData != null && logoData.length > 0) {
                Bitmap payerLogoBitmap = BitmapFactory.decodeByteArray(logoData, 0, logoData.length);
                int backgroundColor = getResources().getColor(R.color.wp_portrait_default_background);
                organizationLogo.setImageDrawable(new CircularBitmapDrawable(getContext(), payerLogoBitmap, ' ', backgroundColor, 1f));
            } else {
                ImageLoader.loadCircularPortrait(getContext(), orgInfo, organizationLogo);
            }

            TextView orgName = (TextView) organizationRow.findViewById(R.id.wp_community_datasource_name);
            // The payer name wins; the organization name is used only when the payer name is null.
            String organizationText = orgInfo.getPayerName();
            if (organizationText == null) {
                organizationText = orgInfo.getOrganizationName();
            }
            Date refreshDate = orgInfo.getLastRefreshDate();

            // Dedup mode leaves the error indicator untouched and only appends a status line. For
            // example, a Dxr link with a refresh date gets the name, a newline and the long-month
            // formatted date; a Dxr link with no date gets the out-of-date text; any other link
            // gets the up-to-date text, or nothing when showUpToDateString is false.
            if (dedupDataSource) {
                String dedupString;
                if (orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                    if (refreshDate != null) {
                        dedupString = getString(R.string.wp_community_organization_last_refresh_date,
                                DateUtil.formatDate(refreshDate, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR));
                    } else {
                        dedupString = getString(R.string.wp_community_organization_out_of_date_missing);
                    }
                } else {
                    if (showUpToDateString) {
                        dedupString = getString(R.string.wp_community_organization_up_to_date);
                    } else {
                        dedupString = "";
                    }
                }
                // The newline is added only when a status line exists, so a row with an empty
                // status shows the bare name.
                if (!StringUtils.isNullOrEmpty(dedupString)) {
                    organizationText += "\n" + dedupString;
                }
                orgName.setText(organizationText);
            } else {
                // In this mode every row shows the indicator; only its image and position vary.
                ImageView errorIndicator = (ImageView) organizationRow.findViewById(R.id.wp_community_datasource_error_indicator);
                int errorImage = R.drawable.yield_yellow;

                // An inactive account shows the broken link badge and its own error text.
                if (orgInfo.getLinkStatus() == CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue()) {
                    organizationText = getString(R.string.wp_community_inactive_account_error, organizationText);
                    errorImage = R.drawable.wp_brokenlink_badge;
                } else {
                    // Without this flag the row keeps the plain name but still shows the yellow
                    // badge.
                    if (showOrgErrorText) {
                        organizationText = getString(R.string.wp_community_generic_connection_error, organizationText);
                    }
                    // Moves the badge to line up with the logo's top. ALIGN_BOTTOM is removed
                    // because, if both rules were set, the badge would span the logo's full
                    // height.
                    RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)errorIndicator.getLayoutParams());
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                    lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    errorIndicator.setLayoutParams(lp);
                }

                errorIndicator.setImageResource(errorImage);
                errorIndicator.setVisibility(View.VISIBLE);

                orgName.setText(organizationText);
            }
            listroot.addView(organizationRow);
        }

        // The only button is OK, and it just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        return builder.create();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Maps the integer link status onto named values; this class only checks
     * MissingDataDueToInactiveAccount.
     */
    private enum CommunityLinkStatus {
        Blank(0),
        Success(1),
        SessionTokenRequested(2),
        SessionTokenObtained(3),
        SessionTokenFailed(4),
        TicketObtained(5),
        TicketFailed(6),
        DataRequestFailed(7),
        MissingDataDueToInactiveAccount(1000);

        private int _value;

        CommunityLinkStatus(int Value) {
            this._value = Value;
        }

        /**
         * Scans the values in a linear search and falls back to Blank. For example, 1000 gives
         * MissingDataDueToInactiveAccount, while 42 gives Blank.
         */
        public static CommunityLinkStatus getEnum(int value) {

            for (CommunityLinkStatus m : CommunityLinkStatus.values()) {
                if (m.getValue() == value) {
                    return m;
                }
            }
            return Blank;
        }

        public int getValue() {
            return _value;
        }
    }
}
