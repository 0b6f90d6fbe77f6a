/*
 * Handles the result of an external jump dialog: a confirmation starts a view intent for the URL,
 * and a decline does nothing.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.IntentUtil;

/**
 * A listener for external jump dialog fragments.
 */
public class GenericExternalJumpDialogFragmentListener implements ExternalJumpDialogFragment.Listener{

    private FragmentActivity activity;

    @Override
    public void onLaunchDeclined(Uri url) {}

    /**
     * The intent is built before the null check, but it is started only when an activity is
     * present.
     */
    @Override
    public void onJumpConfirmed(ExternalJumpDialogFragment.Action action, Uri url, FileDownloadArgs fileDownloadArgs) {
        Intent intent = IntentUtil.createViewIntentWithFlags(url);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }
}
