/*
 * Formats the text shown with a reportable issue's error code: a header and newline-joined
 * labelled values, taken from current-locale or English US resources depending on localize.
 */
package com.brivitra.patientengagement.core.model

import android.content.Context
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds the top header label to be displayed with the report issue error code
 */
internal fun ReportableIssue.getHeaderText(context: Context, localize: Boolean): String {
    val resources = if (localize) context.resources else LocaleUtil.getEnglishUsResources(context)

    return resources.getString(R.string.wp_reportable_issue_header_do_not_delete)
}

/**
 * Uses a short date and a long time, always in the default locale, so the timestamp ignores
 * localize.
 */
private fun getCurrentTimestamp(): String {
    val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.getDefault())
    return dateFormat.format(Date())
}

/**
 * Builds the data labels to be displayed with the report issue error code
 */
internal fun ReportableIssue.buildDataLabels(context: Context, localize: Boolean): String {
    // List order is display order. A negative httpStatusCode becomes an empty string so its line
    // is dropped: -1 shows no HTTP code line, while 404 shows 404.
    val dataLabels = listOf(
            Pair(R.string.wp_reportable_issue_data_label_time, getCurrentTimestamp()),
            Pair(R.string.wp_reportable_issue_data_label_org_id, orgId),
            Pair(R.string.wp_reportable_issue_data_label_org_name, brandName),
            Pair(R.string.wp_reportable_issue_data_label_http_code, if (httpStatusCode >= 0) httpStatusCode.toString() else ""),
            Pair(R.string.wp_reportable_issue_data_label_device_model, deviceModel),
            Pair(R.string.wp_reportable_issue_data_label_os_version, osVersion),
            Pair(R.string.wp_reportable_issue_data_label_app_version, appVersion),
            Pair(R.string.wp_reportable_issue_data_label_app_id, appId),
            Pair(R.string.wp_reportable_issue_data_label_url, url)
    )

    val resources = if (localize) context.resources else LocaleUtil.getEnglishUsResources(context)
    // Null, empty or whitespace values are skipped, so no blank lines appear; if every value is
    // blank the result is an empty string.
    val dataLabelsText = dataLabels.mapNotNull { dataLabel ->
        if (StringUtils.isNullOrWhiteSpace(dataLabel.second)) {
            null
        } else {
            resources.getString(dataLabel.first, dataLabel.second)
        }
    }.joinToString("\n")

    return dataLabelsText
}
