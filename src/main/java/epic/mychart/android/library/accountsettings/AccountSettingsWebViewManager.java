/*
 * Customizes the account settings web view. Each resume sends a refresh-account-settings broadcast
 * before the base resume handling, and remote organizations are reported as unsupported. A logout
 * deep link shows a dialog about too many two factor attempts, then logs out when the dialog is
 * dismissed or after ten seconds. Every other deep link goes to the base manager.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.utilities.StreamUtils;

import java.util.Optional;

public class AccountSettingsWebViewManager extends MyChartWebViewFragmentManager {
    @Override
    public void onResume(@NonNull final MyChartWebViewFragment fragment) {
        // The context is null when the fragment is not attached, and then no broadcast is sent.
        Optional.ofNullable(fragment.getContext())
                .ifPresent(AccountSettingsWebViewManager::sendRefreshBroadcast);
        super.onResume(fragment);
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return false;
    }

    @Override
    public void handleDeepLink(MyChartWebViewFragment fragment, IDeepLink deepLink, PEOrganizationInfo organizationInfo) {
        // The URL is lowercased before the substring check, so a logout link matches in any letter
        // case.
        if (deepLink.getUrl().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
            final Handler handler = new Handler();
            final Runnable logoutRunnable = () -> StreamUtils.logout(fragment.getContext(), false, false);
            // The delay is in milliseconds, so logout runs after ten seconds even if the dialog
            // stays open.
            handler.postDelayed(logoutRunnable, 10000);

            AlertDialogs.showOneButtonDialog(fragment.getContext(), "",
                    fragment.getContext().getResources().getString(R.string.wp_alert_max_two_factor_attempts_message),
                    null,
                    new AlertDialogs.SingleButtonCallback() {
                        @Override
                        public void onPositiveClick(DialogInterface dialogInterface, int i) {

                        }

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            //Ensure we don't wait the full 10 seconds if they dismiss the dialog
                            logoutRunnable.run();
                            // A null token removes every pending callback on this handler, so the
                            // delayed logout does not run again after the immediate one.
                            handler.removeCallbacksAndMessages(null);
                        }
                    });
        } else {
            super.handleDeepLink(fragment, deepLink, organizationInfo);
        }
    }

    private static void sendRefreshBroadcast(@NonNull Context context) {
        BroadcastManager.sendBroadcast(context,
                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS");
    }
}
