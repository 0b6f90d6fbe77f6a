/*
 * Builds the issue details for SupportOptionsFragment, optionally localized: a newline, the header
 * text, the data labels and a final newline, all URL-encoded as UTF-8.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.buildDataLabels
import com.brivitra.patientengagement.core.model.getHeaderText
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal fun SupportOptionsFragment.issueInfoMnemonic(localize: Boolean = false): String {
    val context = context ?: return ""
    // If no issue is set, a new one is built from the organization's phonebook entry, which may be
    // null.
    val reportableIssue = reportableIssue ?: ReportableIssue(context, organization?.phonebookEntry)

    val issueInfo = "\n" + reportableIssue.getHeaderText(context, localize) + "\n" +
                reportableIssue.buildDataLabels(context, localize) + "\n"

    // Form encoding turns spaces into "+" and newlines into "%0A".
    return URLEncoder.encode(issueInfo, StandardCharsets.UTF_8.toString())
}
