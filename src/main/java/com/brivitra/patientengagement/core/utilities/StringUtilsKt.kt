package com.brivitra.patientengagement.core.utilities

import android.text.Html
import android.text.Spanned

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

class StringUtilsKt {
    companion object {
        /**
         * Sentinel swapped into the resource first, so the parameter's position can be found after
         * formatting.
         */
        private const val PH_PARAM = "@StringUtilsPlaceholder@"

        /**
         * Helper to replace a given [parameter] in a placeholder string provided by [getStringResourceWithPlaceholder] and
         * return a triple containing the new string with the parameter added and the starting and ending indexes
         * of the given [parameter].
         */
        private fun replacePlaceholder(
            getStringResourceWithPlaceholder: (placeholderParam: String) -> String,
            parameter: String
        ): Triple<String, Int, Int> {
            val placeholderStringWithoutFormatting = getStringResourceWithPlaceholder(PH_PARAM)
            // indexOf finds the first occurrence only, and gives -1 if the resource ignores the
            // placeholder.
            val startingIndex = placeholderStringWithoutFormatting.indexOf(PH_PARAM)
            // End is exclusive. Example: "Hi @StringUtilsPlaceholder@!" with "world" gives start
            // 3, end 8.
            val endingIndex = startingIndex + parameter.length
            // Text before the first sentinel is unchanged by replace, so startingIndex stays valid
            // in the new string.
            val placeholderWithParameter = placeholderStringWithoutFormatting.replace(PH_PARAM, parameter)
            return Triple(placeholderWithParameter, startingIndex, endingIndex)
        }

        /**
         * Helper to build a placeholder string from [getStringResourceWithPlaceholder] where the placeholder string is
         * the string resource returned with the placeholder param, [PH_PARAM], in place of the string placeholder. The
         * inserted [parameter] is styled with the [SpanStyle] passed as [spanStyle].
         */
        fun buildAnnotatedPlaceholder(
            getStringResourceWithPlaceholder: (placeholderParam: String) -> String,
            parameter: String,
            spanStyle: SpanStyle
        ): AnnotatedString {
            val builder = AnnotatedString.Builder()
            val (placeholderWithParameter, startingIndex, endingIndex) =
                replacePlaceholder(getStringResourceWithPlaceholder, parameter)
            builder.append(placeholderWithParameter)
            // The style covers exactly the inserted parameter, from start inclusive to end
            // exclusive.
            builder.addStyle(
                style = spanStyle,
                start = startingIndex,
                end = endingIndex
            )
            return builder.toAnnotatedString()
        }

        /**
         * Helper to build a HTML annotated string resource from [getStringResourceWithPlaceholder] where the placeholder
         * string is returned with [PH_PARAM] in place of the string placeholder. The string parameter is wrapped
         * in [htmlStartTag] and [htmlCloseTag], and the returned string is formatted using [Html.fromHtml] in legacy mode.
         */
        fun buildHtmlPlaceholder(
            getStringResourceWithPlaceholder: (placeholderParam: String) -> String,
            parameter: String,
            htmlStartTag: String,
            htmlCloseTag: String
        ): Spanned {
            val (placeholderWithParameter, startingIndex, endingIndex) =
                replacePlaceholder(getStringResourceWithPlaceholder, parameter)

            // The start tag goes at the index of the parameter; the close tag goes after the parameter,
            // shifted by the length of the already inserted start tag
            val linkStartIndex = startingIndex
            // Example: "Tap here now", parameter "here" (4..8), start tag "<b>" puts the close tag
            // at 8 + 3 = 11.
            val linkEndIndex = endingIndex + htmlStartTag.length
            val strBuilder = StringBuilder(placeholderWithParameter)
                .insert(linkStartIndex, htmlStartTag)
                .insert(linkEndIndex, htmlCloseTag)

            // The parameter itself is not escaped, so any markup in it is parsed as HTML too.
            return Html.fromHtml(strBuilder.toString(), Html.FROM_HTML_MODE_LEGACY)
        }
    }
}
