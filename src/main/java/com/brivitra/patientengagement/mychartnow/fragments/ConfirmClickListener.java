package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.DialogInterface;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

/**
 * Dialog confirm handler that refreshes the patient's alerts through the MyChartRef component and then
 * asks the fragment's host to show an error code keyed by the fragment's id.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MyChartNowFullscreenFragment fragment;

    ConfirmClickListener(MyChartNowFullscreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // The component API may not be registered; the alert refresh is then skipped, but the
        // host call below still runs.
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.refreshPatientAlerts(fragment.getContext());
        }
        // Host can be null when the fragment is detached, so the error-code step is skipped rather
        // than throwing.
        if (fragment.getComponentHost() != null) {
            fragment.getComponentHost().showErrorCode(fragment.getId());
        }
    }
}
