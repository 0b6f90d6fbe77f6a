/*
 * Builds a modal list of the organizations that feed the user's data, one row per entry, with a
 * single OK button that dismisses it. The static factories pack the list, title and dedup flag
 * into the fragment's arguments Bundle. onCreate unpacks them into fields, and onCreateDialog,
 * which the fragment lifecycle runs after onCreate, inflates one row per organization from those
 * fields. In dedup mode each row shows the name plus a freshness line; otherwise each row shows
 * the name inside a connection-error message with an error icon.
 */
package epic.mychart.android.library.sharedcontrol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Use this class to create a Dialog that describes the data source list including information on each data source, as well as any connection errors.
 * A user can either view each data source to see the condition of data coming from them.
 */

public class CommunityDataSourceDialogFragment extends DialogFragment {
    
    /**
     * Filled from the arguments in onCreate. Each element is cast to OrganizationInfo while rows
     * are built, so elements of any other type fail with ClassCastException.
     */
    private List organizationList;
    private String title;

    public static CommunityDataSourceDialogFragment newInstance(List list, String title){
        // Delegates with dedup off, so rows show connection-error text and icons.
        return newInstanceWithDedup(list, title, false);
    }

    // New instance method that will accept the operator for deduplication case, since there
    // is a special messaging when deduplication is enabled.
    public static CommunityDataSourceDialogFragment newInstanceWithDedup(List list, String title, boolean dedupDataSource){
        CommunityDataSourceDialogFragment communityDataSourceDialogFragment = new CommunityDataSourceDialogFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList whose items are Parcelable. Arguments
        // are kept across fragment recreation, which is why the state travels in this Bundle and
        // not only in fields.
        args.putParcelableArrayList("ARG_ORGINFO", (ArrayList)list);
        args.putString("ARG_TITLE", title);
        args.putBoolean("ARG_DEDUP_DATA_SOURCE", dedupDataSource);

        communityDataSourceDialogFragment.setArguments(args);
        return communityDataSourceDialogFragment;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework restores the arguments after recreation, so the fields are refilled here
        // each time the fragment is created.
        Bundle data = this.getArguments();
        if(data != null){
            organizationList = data.getParcelableArrayList("ARG_ORGINFO");
            title = data.getString("ARG_TITLE");
            dedupDataSource = data.getBoolean("ARG_DEDUP_DATA_SOURCE");
        }
    }
    /**
     * Selects the freshness messages (true) or the connection-error messages (false) in
     * onCreateDialog.
     */
    private boolean dedupDataSource;
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.wp_community_datasource_fragment, null);

        TextView titleText = (TextView)v.findViewById(R.id.wp_community_datasource_title);
        titleText.setText(title);

        LinearLayout root = (LinearLayout)v.findViewById(R.id.wp_community_datasource_listroot);
        for (Object obj : organizationList) {
            OrganizationInfo organization = (OrganizationInfo) obj;
            // The row is inflated with root as parent only so it gets layout params (attach is
            // false). It is added to root explicitly at the end of the loop.
            LinearLayout ll = (LinearLayout)this.getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_item,  root, false);

            ImageView imageView = (ImageView)ll.findViewById(R.id.wp_community_datasource_logo);
            CommunityUtil.loadOrganizationLogo(this.getActivity(), organization, imageView);
            TextView text = (TextView)ll.findViewById(R.id.wp_community_datasource_name);
            // Starts as the organization name. In the non-dedup branch it is replaced by a
            // formatted error string that wraps the name.
            String errorText = organization.getOrganizationName();
            Date rdate = organization.getRefreshDate();

            if(dedupDataSource){
                String message = errorText + "\n";
                // Only Dxr-linked organizations report a refresh date. With a date, the row reads
                // the name plus the long-format last refresh; without one, it reads the
                // out-of-date message. Any other link type is shown as up to date.
                if(organization.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                    if(rdate != null){
                        message += getString(R.string.wp_community_organization_last_refresh_date, DateUtil.formatDateType(this.getActivity(), rdate, DateUtil.DateFormatType.LONG));
                    }else {
                        message += getString(R.string.wp_community_organization_out_of_date_missing);
                    }
                }else{
                    message += getString(R.string.wp_community_organization_up_to_date);
                }
                text.setText(message);
            }else {
                ImageView linkErrorIndicator = (ImageView) ll.findViewById(R.id.wp_community_datasource_error_indicator);
                int icon;
                // Inactive-account links get the broken-link badge. Every other status gets the
                // generic connection error and the yellow icon.
                if (organization.getLinkStatus() == CommunityUtil.CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue()) {
                    Object[] errorFormatArgs = new Object[]{errorText};
                    errorText = getString(R.string.wp_community_inactive_account_error, errorFormatArgs);
                    icon = R.drawable.wp_brokenlink_badge;
                } else {
                    Object[] errorFormatArgs = new Object[]{errorText};
                    errorText = getString(R.string.wp_community_generic_connection_error, errorFormatArgs);
                    icon = R.drawable.yield_yellow;
                    //Modify the layout alignment, because the default icon position is not good for yellow exclamation
                    RelativeLayout.LayoutParams ll_LayoutParams = (RelativeLayout.LayoutParams) linkErrorIndicator.getLayoutParams();
                    ll_LayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);  //show at topend of image
                    ll_LayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);                //no longer show at bottomend of image
                    linkErrorIndicator.setLayoutParams(ll_LayoutParams);
                }
                linkErrorIndicator.setImageResource(icon);
                // The indicator is made visible only in this branch, so in dedup mode it keeps
                // whatever visibility the item layout gives it.
                linkErrorIndicator.setVisibility(View.VISIBLE);
                text.setText(errorText);
            }

            root.addView(ll);
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this.getActivity());
        // The OK button only dismisses the dialog; no result is passed back.
        ad.setPositiveButton(R.string.wp_generic_ok, (dialog, whichButton) -> dialog.dismiss());

        ad.setView(v);
        return ad.create();
    }
    public void onDestroyView() {
        super.onDestroyView();
    }

}
