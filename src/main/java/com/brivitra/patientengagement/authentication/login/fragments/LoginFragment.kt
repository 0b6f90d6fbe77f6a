/*
 * Extension functions on LoginFragment that build a help-center link carrying diagnostic data, and
 * that tint the host activity's status bar. launchGetHelp adds two query parameters to a fixed
 * help URL and opens the result externally. The second parameter is a Base64 string built from two
 * parts: the user's favorited organizations and the unlocalized data labels of a new
 * ReportableIssue. The favorites text always comes from en-US resources, whatever the device
 * locale.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.extensions.formatStringResource
import com.brivitra.patientengagement.core.extensions.prependString
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.buildDataLabels
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import java.util.Base64

/**
 * Returns an empty string when the fragment has no context, so the diagnostic data then lacks the
 * favorites section.
 */
private fun LoginFragment.buildLabeledListOfFavoriteOrgs(): String {
    val context = context ?: return ""
    val favoritedOrgs = _loginModel.getFavoritedOrgs(context)

    return if (favoritedOrgs.isEmpty()) {
        LocaleUtil.getEnglishUsResources(context).getString(R.string.wp_login_email_help_no_favorite_orgs)
    } else {
        // Each org becomes "name(id)", and prependIndent prefixes every line. For example, orgs
        // A/1 and B/2 give "\n    - A(1)\n    - B(2)", which fills the en-US label string.
        val orgList =  favoritedOrgs.joinToString("\n") { "${it.orgName}(${it.orgId})" }
            .prependIndent("    - ")
            .prependString("\n")

        orgList.formatStringResource(context, R.string.wp_login_email_help_favorite_orgs_label, PELocale.englishUsLocale)
    }
}

private fun LoginFragment.buildEncodedDiagnosticData() : String {
    val favoriteOrgs = buildLabeledListOfFavoriteOrgs()
    // The labels are built with localize = false, so this part is not translated either.
    val diagnosticData = "\n" + favoriteOrgs + "\n" + context?.let { ReportableIssue().buildDataLabels(it, false) }
    // Kotlin's toByteArray uses UTF-8, and the standard Base64 alphabet is used rather than the
    // URL-safe one.
    return Base64.getEncoder().encodeToString(diagnosticData.toByteArray())
}

internal fun LoginFragment.launchGetHelp() {
    val getHelpUrl = WebUtil.appendQueryParam("https://www.help-center.example/", "decisionTreeExpanded", "1")
    // The diagnostics parameter is appended after decisionTreeExpanded, onto the URL that already
    // carries it.
    val getHelpUrlWithDiagnostics = WebUtil.appendQueryParam(getHelpUrl, "diagnosticData", buildEncodedDiagnosticData())

    WebUtil.openExternalLink(activity, getHelpUrlWithDiagnostics)
}

/**
 * Sets the [PreloginActivity] status bar color from [login], or from the fragment's default theme
 * when [login] is null.
 */
internal fun LoginFragment.setStatusBarColor(login: OrganizationLogin?) {
    (activity as? PreloginActivity)?.let { activity ->
        if (login != null) {
            // requireContext throws if the fragment is no longer attached.
            activity.setStatusBarColor(
                login.loginTheme.getBrandedColor(requireContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
            )
        } else {
            activity.setStatusBarColor(defaultTheme.getBrandedColor(requireContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
        }
    }
}
