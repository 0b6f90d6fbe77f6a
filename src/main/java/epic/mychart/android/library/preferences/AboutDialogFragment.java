/*
 * Shows the About dialog from the preferences screen. The dialog gives the app version and current
 * year, an OK button that dismisses it, and an optional privacy policy button. newInstance sets
 * the argument key and target fragment that the preference dialog base class uses to find its
 * preference. The privacy policy button appears only when the application component returns a
 * non-empty policy URL, and it opens that URL with a language parameter in a custom tab.
 */
package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DefaultTheme;

import java.util.Calendar;

/**
 * About Dialog class.
 *
 */
public class AboutDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * Function to get a new instance of the AboutDialogFragment.
     * @param parentFragment The parent fragment to receive the dialog's result.
     * @return Returns a new AboutDialogFragment.
     */
    public static AboutDialogFragment newInstance(Fragment parentFragment) {
        Bundle args = new Bundle();
        AboutDialogFragment aboutFragment = new AboutDialogFragment();
        // The base class looks up its preference through this "key" argument together with the
        // target fragment.
        args.putString("key", parentFragment.getString(R.string.wp_key_preferences_about));
        aboutFragment.setArguments(args);
        aboutFragment.setTargetFragment(parentFragment, 0);
        return aboutFragment;
    }

    /**
     * Nothing is stored when the dialog closes, since it only shows information.
     */
    @Override
    public void onDialogClosed(boolean b) {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        // If the package info cannot be found, the exception is swallowed and the dialog shows
        // only its title and buttons, with no message.
        try {
            // set about text from app version and year
            String aboutText = getString(R.string.wp_menuabout_text, getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            alertDialog.setMessage(aboutText);
        } catch (PackageManager.NameNotFoundException e) {}

        alertDialog.setTitle(R.string.wp_menu_about);
        // This fragment is the OK button's listener, so onClick below handles it.
        alertDialog.setPositiveButton(R.string.wp_generic_ok, this);

        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (application != null && !StringUtils.isNullOrEmpty(application.getPrivacyPolicyUrl())) {
            // The privacy policy is only shown when a policy URL is returned.
            alertDialog.setNeutralButton(R.string.wp_privacy_policy_button_title, (DialogInterface.OnClickListener) (dialog, which) -> onPrivacyPolicyClick(application, dialog, which));
        }

        return alertDialog.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles the OK button, the only button routed to this listener.
        dialog.dismiss();
    }

    private void onPrivacyPolicyClick(IApplicationComponentAPI componentAPI, DialogInterface dialog, int which) {
        // The click may arrive after the fragment has detached, when there is no context to open
        // the tab from.
        if (getContext() == null){
            return;
        }

        // Process the url before opening it
        String privacyPolicyUrl = WebUtil.appendLanguageParam(getContext(), componentAPI.getPrivacyPolicyUrl());
        WebUtil.openCustomTab(getContext(), privacyPolicyUrl, DefaultTheme.getInstance());
    }
}
