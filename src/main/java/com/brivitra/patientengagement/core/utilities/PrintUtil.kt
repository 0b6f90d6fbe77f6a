package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.webkit.WebView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.PrintOnboardingHostFragment
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext

class PrintUtil {
    companion object {

        /**
         * Creates a print job based on the passed in values.
         *
         * The webView is the web view to print
         * The printJobName is the name displayed on the printer
         */
        @JvmStatic
        fun printWebViewAsync(context: Context, webView: WebView, printJobName: String) {
            // Defers printing to the web view's message queue, so this returns before the print
            // job exists.
            webView.post {
                printWebViewNow(context, webView, printJobName)
            }
        }

        /**
         * Creates a print job.
         *
         * The webView is the web view to print
         * The printJobName is the name displayed on the printer
         */
        private fun printWebViewNow(context: Context, webView: WebView, printJobName: String) {
            // The service is looked up from the given context at print time.
            val printManager: PrintManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager

            val printAdapter: PrintDocumentAdapter = webView.createPrintDocumentAdapter(printJobName)

            // No attributes are set, so the print dialog starts with platform defaults.
            val builder: PrintAttributes.Builder = PrintAttributes.Builder()
            val printAttributes: PrintAttributes = builder.build()

            printManager.print(printJobName, printAdapter, printAttributes)
            // Logged once the job is handed to the print manager, not after it finishes printing.
            AuditUtil.logFeatureMetric(AuditUtil.FeatureTrackingMetric.MOBILE_PRINT)
        }

        /**
         * Checks the print onboarding complete flag in encrypted prefs.
         */
        private fun isPrintOnboardingComplete(): Boolean {
            val componentAPI = ComponentAPIProvider.getInstance().getApi(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )

            // Any non-blank stored value counts as complete. If the MyChartRef API is unavailable,
            // this is false.
            return StringUtils.isNotBlank(componentAPI?.getEncryptedValue("PRINTONBOARDINGCOMPLETE", false))
        }

        /**
         * Shows an error saying that print failed
         */
        @JvmStatic
        fun showPrintErrorToast(context: Context) {
            val text = context.getString(R.string.wp_webview_print_error)
            ToastUtil.makeToastFromCharSequence(context, text, Toast.LENGTH_SHORT).show()
        }

        /**
         * Creates the onboarding host fragment if [isPrintOnboardingComplete] returns false, null otherwise.
         */
        @JvmStatic
        fun createOnboardingFragment(userContext: UserContext): Fragment? {
            var fragment: Fragment? = null

            // Only when isPrintOnboardingComplete is false is a fragment built; otherwise callers
            // get null.
            if (!isPrintOnboardingComplete()) {
                fragment = PrintOnboardingHostFragment.newInstance(userContext)
            }

            return fragment
        }

        /**
         * Records that the user has completed print onboarding.
         */
        @JvmStatic
        fun markPrintOnboardingComplete() {
            val componentAPI = ComponentAPIProvider.getInstance().getApi(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java
            )
            componentAPI?.let {
                // Writes "true" under the same key that isPrintOnboardingComplete reads. This does
                // nothing if the API is unavailable.
                componentAPI.saveLoginCredentials("true", "PRINTONBOARDINGCOMPLETE", false)
            }
        }

        /**
         * @return true if the user has the Mobile Printing security points, false otherwise.
         */
        @JvmStatic
        fun canUseMobilePrinting(user: IPEUser): Boolean {
            // The security point name must match the key the user object checks exactly.
            return user.hasSecurityPoint("MOBILEPRINTING")
        }
    }
}
