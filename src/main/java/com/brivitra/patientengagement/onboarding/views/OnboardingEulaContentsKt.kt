/*
 * Shows the EULA or privacy policy in a WebView above accept and return buttons, picks a localized
 * branding EULA asset name, and starts the legal contents activity. showLegalContents hands its
 * arguments to LegalContentsLayout, which loads the given url, shows a spinner until the page
 * finishes, and hosts a button set whose accept button calls the privacy or EULA callback
 * depending on the flag. getEulaFileName looks among root asset names for one starting with the
 * current-locale name, then, only when splash is skipped, the fallback-locale name, else returns
 * the bare base. openEula and openPrivacyPolicy start OnboardingEulaContentsView with a boolean
 * USE_PRIVACY_URL extra.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import com.brivitra.patientengagement.onboarding.R
import java.util.Locale

@Composable
fun showLegalContents(
    usePrivacyUrlContent: Boolean,
    url : String?,
    onAcceptEULAFunction: (Context) -> Any,
    onAcceptPrivacyFunction: (Context) -> Any,
    onReturnFunction: (Context) -> Any
) {
    // Arguments are passed through unchanged and in the same order.
    LegalContentsLayout(usePrivacyUrlContent, url, onAcceptEULAFunction, onAcceptPrivacyFunction, onReturnFunction)
}

// EULA or privacy policy layout and what action button displays
@Composable
private fun LegalContentsLayout(
    usePrivacyUrl: Boolean,
    url: String?,
    onAcceptEula: (Context) -> Any,
    onAcceptPrivacy: (Context) -> Any,
    onReturn: (Context) -> Any
) {
    val localContext = LocalContext.current

    // legal contents box
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {

        val isLoading = remember { mutableStateOf(false) }
        // set once the webview has finished loading the page
        val showLoading = remember { mutableStateOf(false) }
        isLoading.value = maxHeight > minHeight

        Column(modifier = Modifier.fillMaxSize()) {

            // eula/privacy contents
            Box(modifier = Modifier.weight(1f)) {
                // The url is only read inside factory and there is no update block, so the page is
                // loaded once, when the WebView is created.
                AndroidView(
                    factory = { context ->
                        WebView(localContext).apply {
                            // Keeps the WebView from taking focus.
                            this.focusable = View.NOT_FOCUSABLE
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            webViewClient = object : CoreWebViewClient() {
                                override fun onPageFinished(view: WebView?, url: String?) {
                                    super.onPageFinished(view, url)
                                    // Setting this true removes the spinner drawn over the page.
                                    showLoading.value = true
                                }

                                override fun onPageStarted(
                                    view: WebView?,
                                    url: String?,
                                    favicon: Bitmap?
                                ) {
                                    super.onPageStarted(view, url, favicon)
                                    // Each new navigation, redirects included, sets this back to
                                    // false so the spinner shows again until that page finishes.
                                    showLoading.value = false
                                }
                            }

                            // With a null url nothing loads, onPageFinished never fires and the
                            // spinner stays visible.
                            if (url != null) {
                                this.loadUrl(url)
                            }
                        }
                    })
                // The spinner is drawn after the WebView in the same Box, so it sits on top of it,
                // centered.
                if (!showLoading.value) {
                    CircularProgressIndicator(modifier = Modifier
                        .size(64.dp)
                        .align(Alignment.Center))
                }
            }

            // accept/return EULA and privacy policy buttons
            // remember actionBtnsFactory so that it is only recreated when one of its keys changes
            val actionBtnsFactory: ((Context) -> CoreButtonSet) = remember(usePrivacyUrl, onAcceptPrivacy, onAcceptEula, onReturn) {
                { context ->
                    CoreButtonSet(context).apply buttonSet@{
                        // Buttons are stacked and given the same width.
                        forceVerticalOrientation = true
                        equalWidth = true
                        // accept button
                        CoreButton(context).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = context.getString(R.string.wp_onboarding_accept_button)
                            priority = ButtonPriority.PRIMARY
                            tone = ButtonTone.POSITIVE
                            // The accept action is chosen at click time from the captured
                            // usePrivacyUrl: true calls onAcceptPrivacy, false calls onAcceptEula.
                            setOnClickListener {
                                if (usePrivacyUrl)
                                    onAcceptPrivacy(context)
                                else
                                    onAcceptEula(context)
                            }
                            // The accept button is added to the set before the return button.
                            this@buttonSet.addView(this)
                        }
                        // return button
                        CoreButton(context).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = context.getString(R.string.wp_onboarding_return_button)
                            priority = ButtonPriority.SECONDARY
                            tone = ButtonTone.NEUTRAL
                            setOnClickListener {
                                onReturn(context)
                            }
                            this@buttonSet.addView(this)
                        }
                    }
                }
            }

            // Min intrinsic height sizes the button set to its content, while the weighted Box
            // above takes the remaining height.
            AndroidView(
                factory = actionBtnsFactory,
                modifier = Modifier
                    .height(IntrinsicSize.Min)
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .padding(horizontal = 16.dp)
            )
        }
    }
}

/**
 * Returns a name prefix, not a full file name: for a non-English language with code fr this gives
 * branding_EULA_FR, for English just branding_EULA.
 */
fun getEulaFileName(context: Context): String {
    return findBrandingEulaFile(context)
}

private fun findBrandingEulaFile(context: Context): String {
    val brandingEulaFilenameBase = "branding_EULA"

    // Without the application component API no assets are checked and the bare base is returned.
    val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    if (applicationComponentAPI == null) {
        return brandingEulaFilenameBase
    }

    var assets = context.assets ?: return brandingEulaFilenameBase
    // Only the asset root is listed; files in asset subfolders are not considered.
    val files = assets.list("") ?: return brandingEulaFilenameBase

    // Keeps any root asset whose name contains the base anywhere; the loops below then require it
    // at the start.
    var listFileNames = files.asList().filter { it.contains(brandingEulaFilenameBase) }

    // check current locale string
    val defaultLocale = LocaleUtil.getDefaultLocale()
    // For English this equals the base, so any asset starting with branding_EULA matches and the
    // base is returned.
    val countryCodeFileNameBase = localizeFileName(brandingEulaFilenameBase, defaultLocale)

    // check default locale string
    val fallbackLocale = LocaleUtil.getFallbackLocale()
    val fallbackCountryCodeFileNameBase = localizeFileName(brandingEulaFilenameBase, fallbackLocale)

    // look for countrycode filename
    if (listFileNames.isNotEmpty()) {
        for (name in listFileNames) {
            // Returns the prefix, not the matched name, so an asset named branding_EULA_FR.html
            // yields branding_EULA_FR.
            if (name.startsWith(countryCodeFileNameBase)) {
                return countryCodeFileNameBase
            }
        }
    }

    // The fallback-locale file is only looked for when shouldSkipSplash returns true; otherwise a
    // missing current-locale file goes straight to the base.
    val skipSplashEngine = applicationComponentAPI.shouldSkipSplash()
    if (skipSplashEngine) {
        if (listFileNames.isNotEmpty()) {
            for (name in listFileNames) {
                if (name.startsWith(fallbackCountryCodeFileNameBase)) {
                    return fallbackCountryCodeFileNameBase
                }
            }
        }
    }

    // The base is returned whether or not an asset with that name exists.
    return brandingEulaFilenameBase
}

private fun localizeFileName(fileNameBase: String, target : PELocale) : String {
    var fileName = fileNameBase
    // English gets no suffix; any other language appends an underscore and its code in upper case,
    // using Locale.ROOT so the result does not depend on the device locale.
    if (target.getLanguage() != Language.english) {
        fileName += "_" + target.getLanguage().code.uppercase(Locale.ROOT)
    }
    return fileName
}

fun openEula(context: Context) {
    val eulaActivity = Intent(context, OnboardingEulaContentsView::class.java)
    // false asks the activity for the EULA; openPrivacyPolicy sends true under the same key.
    eulaActivity.putExtra("USE_PRIVACY_URL", false)
    context.startActivity(eulaActivity)
}

fun openPrivacyPolicy(context: Context) {
    val privacyPolicyActivity = Intent(context, OnboardingEulaContentsView::class.java)
    privacyPolicyActivity.putExtra("USE_PRIVACY_URL", true)
    context.startActivity(privacyPolicyActivity)
}
