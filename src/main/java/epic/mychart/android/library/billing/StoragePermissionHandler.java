/*
 * Reacts to the storage permission request started from StatementPdfFragment: a denial shows a
 * short toast, a grant copies the fragment's cached statement PDF to downloads, and the other
 * outcomes do nothing.
 */
package epic.mychart.android.library.billing;

import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Handles the storage permission result for downloading a statement PDF.
 *
 */
class StoragePermissionHandler implements PermissionUtil.PermissionCallback2 {
    final StatementPdfFragment fragment;

    StoragePermissionHandler(StatementPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDenied() {
        ToastUtil.makeToastFromResource(fragment.getContext(), R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRationaleShown() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onGranted() {
        // requireContext throws if the fragment is no longer attached when the grant arrives.
        DeviceUtil.copyPdfToDownloads(fragment.requireContext(), StatementPdfFragment.getPdfFile(fragment));
    }
}
