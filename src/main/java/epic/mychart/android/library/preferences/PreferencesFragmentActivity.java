/*
 * Hosts the settings screen and gives its action bar, title and status bar the current branded
 * colors before placing PreferencesFragment as the content. When no user is authenticated, the app
 * locale is applied first. If no current theme exists, DefaultTheme provides the colors. The
 * fragment is added only on first creation, because on recreation the fragment manager restores
 * the one it already holds.
 */
package epic.mychart.android.library.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

/**
 * Settings fragment activity containing the settings view that was done using android
 * Preference/Fragment library.
 */

public class PreferencesFragmentActivity extends AppCompatActivity {

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            // The locale is applied only before authentication.
            LocaleUtil.applyLocale(this);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null) {
            theme = DefaultTheme.getInstance();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR)));
        }

        int barTextColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);
        // The span covers the whole title and is inclusive at both ends, so the bar text color
        // applies to every character.
        SpannableString titleText = new SpannableString(getTitle());
        titleText.setSpan(new ForegroundColorSpan(barTextColor), 0, titleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(titleText);
        ActivityUtil.setStatusBarColor(PreferencesFragmentActivity.this,
                theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR));



        // On recreation the saved fragment is restored automatically; replacing again would
        // discard it and create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    //endregion
}
