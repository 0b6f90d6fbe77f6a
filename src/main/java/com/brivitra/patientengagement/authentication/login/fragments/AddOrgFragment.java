/*
 * Shows the add-organization login screen and wires its three buttons: one opens organization
 * selection through OrganizationLoginHelper, one sends a get-help broadcast, and the QR-code
 * button forwards to an optional component API. onCreateView inflates the layout, then looks up
 * the buttons, then attaches listeners. The lookups must come before initViews, because initViews
 * dereferences the button fields they fill.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

public class AddOrgFragment extends Fragment {

    private CoreButton _getHelpButton;
    private CoreButton _addOrgButton;
    private CoreButton _scanQRCodeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // The parent is passed only for layout parameters; attachToRoot is false because the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.wp_login_add_org, parent, false);
        getViews(view);
        initViews();
        return view;
    }

    /**
     * Individually linking each variable with their corresponding R.id value
     *
     * @param mainView : Current view
     */
    private void getViews(View mainView) {
        _getHelpButton = mainView.findViewById(R.id.wp_get_help_button);
        _addOrgButton = mainView.findViewById(R.id.wp_add_org_button);
        _scanQRCodeButton = mainView.findViewById(R.id.wp_scan_qr_button);
    }

    /**
     * Initializing the views with associated actions
     */
    private void initViews() {

        _addOrgButton.setOnClickListener(v -> OrganizationLoginHelper.launchOrgSelection(getContext()));
        _getHelpButton.setOnClickListener(view -> launchGetHelp());
        // The component API lookup can yield null; in that case the scan button gets no listener
        // and tapping it does nothing.
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (api != null) {
            _scanQRCodeButton.setOnClickListener(v -> api.launchOrgSelection(getContext()));
        }
    }

    /**
     * Launches Get Help page
     */
    private void launchGetHelp() {
        // getContext returns null when the fragment is not attached, so the Optional skips the
        // broadcast in that case instead of passing a null context.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.sendBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP"));
    }

}
