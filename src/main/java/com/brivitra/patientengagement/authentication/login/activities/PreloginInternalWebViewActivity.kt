/*
 * Shows a web page inside a hosted fragment during login. getWebViewIntent packs the url, org id,
 * allowed hosts, extensibility flag, theme and an optional download URI into an intent. onCreate
 * reads these back through lazy properties and hands all but the URI to
 * PreloginInternalWebViewFragment.newInstance. The activity then colors the action bar, status bar
 * and close button from the LoginTheme and blanks the title, and selecting the close menu item
 * finishes it.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * Pre-login activity that hosts a [PreloginInternalWebViewFragment] for the url passed in its intent.
 */

class PreloginInternalWebViewActivity : PreloginActivity() {
    /**
     * Extras are read lazily on first access, which happens in onCreate once the launching intent
     * is attached.
     */
    private val url: String? by lazy { intent?.getStringExtra(URL_KEY) }
    private val orgId: String? by lazy { intent?.getStringExtra(ORG_ID_KEY) }
    /**
     * Falls back to a default LoginTheme when the lookup yields null.
     */
    private val loginTheme: LoginTheme by lazy {
        this.intent?.getSerializableExtraCompat(
            LOGIN_THEME_KEY,
            LoginTheme::class.java
        )
            ?: LoginTheme()
    }
    /**
     * Already contains the url itself, merged in by getWebViewIntent; it is empty only when the
     * extra is absent.
     */
    private val allowedHosts: Array<String> by lazy { intent?.getStringArrayExtra(ALLOWED_HOSTS_KEY) ?: arrayOf() }
    private val isPreloginExtensibility: Boolean by lazy {
        intent?.getBooleanExtra(
            IS_PRELOGIN_EXTENSIBILITY,
            false
        ) ?: false
    }

    private var webFragment: PreloginInternalWebViewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wp_login_prelogin_webview_activity)

        // Obtain a fragment and replace existing container if necessary.
        webFragment = supportFragmentManager.findFragmentById(R.id.wp_prelogin_webview_container) as? PreloginInternalWebViewFragment
        // After recreation the fragment manager restores the earlier fragment into the container,
        // so a new one is created only on first launch; otherwise a fresh fragment would replace
        // the restored one.
        if (webFragment == null) {
            webFragment = PreloginInternalWebViewFragment.newInstance(
                url, allowedHosts, isPreloginExtensibility, orgId, loginTheme
            )
            supportFragmentManager.beginTransaction()
                .replace(R.id.wp_prelogin_webview_container, webFragment!!)
                .commit()
        }

        // The bar text color is stored before the title is set, so the overridden setTitle can
        // apply it.
        setActionBarColor(
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR),
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR)
        )
        setStatusBarColor(loginTheme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
        // This goes through PreloginActivity.setTitle, so even this empty title is wrapped in the
        // bar text color span.
        title = ""

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflation is skipped when the close item already exists, so repeated menu creation does
        // not add a second close button.
        if (menu.findItem(R.id.wp_mychartweb_close) == null) {
            menuInflater.inflate(R.menu.wp_mychart_close, menu)
            val item = menu.findItem(R.id.wp_mychartweb_close)
            val icon = item.icon
            UiUtil.applyColorFilter(icon, loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_BUTTON_COLOR))
            item.icon = icon
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val id = item.itemId
        // After finish, control still falls through to super, whose return value is passed back.
        if (id == R.id.wp_mychartweb_close) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val LOGIN_THEME_KEY = "LOGIN_THEME_KEY"
        const val DOWNLOAD_MANAGER_URI_KEY = "DOWNLOAD_MANAGER_URI_KEY"

        @JvmStatic
        @JvmOverloads
        fun getWebViewIntent(
            context: Context?,
            url: String?,
            allowedHosts: Array<String?>?,
            isPreloginExtensibility: Boolean,
            orgId: String?,
            loginTheme: LoginTheme,
            downloadManagerUri: Uri? = null,
        ): Intent {
            val intent = Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(ORG_ID_KEY, orgId)
                .putExtra(IS_PRELOGIN_EXTENSIBILITY, isPreloginExtensibility)
            // Example: allowedHosts [a, b] and url u give [a, b, u], and null allowedHosts gives
            // [u].
            val allowedHostsSafe = allowedHosts?.plus(url) ?: arrayOf(url) // merges the url into allowedHosts
            intent.putExtra(ALLOWED_HOSTS_KEY, allowedHostsSafe)
            intent.putExtra(LOGIN_THEME_KEY, loginTheme)

            // Stored even when null; this activity itself never reads this extra.
            intent.putExtra(DOWNLOAD_MANAGER_URI_KEY, downloadManagerUri)
            return intent
        }
    }
}
