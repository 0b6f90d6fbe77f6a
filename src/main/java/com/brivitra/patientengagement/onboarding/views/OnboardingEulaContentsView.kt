/*
 * Shows either the bundled EULA or the privacy policy as a full-screen Compose page. onCreate
 * reads a flag from the launching intent, resolves both URLs, then builds a themed Surface that
 * hands them to a nested renderer. The renderer picks one URL by that flag and passes it, with
 * accept and return callbacks, to showLegalContents.
 */
package com.brivitra.patientengagement.onboarding.views

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

class OnboardingEulaContentsView : ComponentActivity() {
    /**
     * The application API may be absent, so privacyUrl below can be null.
     */
    private val componentApi: IApplicationComponentAPI? = ComponentAPIProvider
        .getInstance()
        .getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

    /**
     * Stays false when the intent has no extras, so the EULA is shown by default.
     */
    private var usePrivacyUrl = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null) {
            // A missing key also yields false.
            usePrivacyUrl = bundle.getBoolean("USE_PRIVACY_URL")
        }
        // Null when the application API is unavailable.
        val privacyUrl = componentApi?.privacyPolicyUrl
        // Points at an HTML file in the app's assets, named by getEulaFileName.
        val tncUrl = "file:///android_asset/" + getEulaFileName(this) + ".html"
        setContent {
            val backgroundColor = MaterialTheme.colors.background

            Surface(
                modifier = Modifier.fillMaxSize(),
                color = backgroundColor,
            ) {
                val renderer = OnboardingEulaContent(
                    this@OnboardingEulaContentsView,
                    privacyUrl,
                    tncUrl,
                )
                renderer.renderContent()
            }
        }
    }

    /**
     * A nested, not inner, class, so it holds the activity explicitly to read usePrivacyUrl.
     */
    private class OnboardingEulaContent(private val view: OnboardingEulaContentsView, private val privacyUrl: String?,  private val tncUrl: String) {

        @Composable
        fun renderContent() {
            // The privacy policy URL is shown instead of the bundled EULA when requested by the launching intent
            showLegalContents(
                usePrivacyUrlContent = view.usePrivacyUrl,
                url = if (view.usePrivacyUrl) {
                    // May be null, and is passed on unchanged.
                    privacyUrl
                } else {
                    tncUrl
                },
                onAcceptEULAFunction = ::acceptEula,
                onAcceptPrivacyFunction = ::acceptPrivacyPolicy,
                onReturnFunction = ::finishActivity
            )
        }
    }
}
