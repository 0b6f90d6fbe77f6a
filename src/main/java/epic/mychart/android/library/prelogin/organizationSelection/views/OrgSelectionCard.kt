/*
 * Builds the card for one organization in the search results, along with the text helpers its
 * content uses. orgSelectionCard gathers composition locals and two remembered states and hands
 * them to SearchResultContent inside a ConstraintLayout. The other functions turn a search term
 * into bold spans and tell whether a term matched the other names rather than the brand name. The
 * checkbox's starting state is read from OrgSelectionActivity.orgModel, which the rest of the
 * screen shares.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.brivitra.patientengagement.core.search.SearchResult
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/*
    The card of one organization in the search results: a checkbox that picks the organization for
    adding, its name and, when the search matched them, its brand name and other names
    (SearchResultContent lays these out).
 */

/**
 * One search result card. The checkbox starts checked when the organization is already picked.
 */
@Composable
internal fun orgSelectionCard(modifier: Modifier?, server: WebServer, result: SearchResult) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Passed on to SearchResultContent as state that survives recomposition, starting at 0.dp.
    val widthState = remember { mutableStateOf(0.dp) }
    // Keyed on server. If the card is reused for another organization, the checked state is read
    // again from organizationsToAdd. A recomposition for the same server keeps whatever value the
    // checkbox set.
    val checked = remember(server) {
        mutableStateOf(OrgSelectionActivity.orgModel.organizationsToAdd.contains(server))
    }
    // A null modifier falls back to the empty Modifier, so the card always fills the width with 8
    // dp of padding.
    ConstraintLayout(modifier = (modifier ?: Modifier).fillMaxWidth().padding(8.dp)) {
        // The content is built with this constraint scope and invoked at once. The text color is
        // passed as the raw packed value of Color.DarkGray, the same Long form that mnemonicText
        // takes for textColor.
        SearchResultContent(this, 0, {}, widthState, server, checked, density, keyboardController, context, result,
            Color.DarkGray.value.toLong()).invoke()
    }
}

/**
 * The organization's name, as the card's header.
 */
@Composable
internal fun OrganizationHeader(modifier: Modifier, text: String?, server: WebServer) {
    // Falls back from the given text to the server's organization name, then to an empty string,
    // so the header never shows null.
    Text(text = text ?: server.organizationName ?: "", modifier = modifier, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * [text] with the characters the search matched (set in [matchFlags], one flag a character of
 * [term]) in bold wherever [term] occurs in it, ignoring case.
 */
internal fun boldedMatchText(text: String?, term: String?, matchFlags: BooleanArray?): AnnotatedString {
    val value = text ?: ""
    // With no term there is nothing to bold, so the text comes back plain.
    if (term.isNullOrEmpty()) {
        return AnnotatedString(value)
    }
    // Only the first occurrence is styled. For the text "Mercy Medical" and the term "med", start
    // is 6 and only "Med" is considered for bold.
    val start = value.indexOf(term, ignoreCase = true)
    return buildAnnotatedString {
        if (start < 0) {
            append(value)
            return@buildAnnotatedString
        }
        append(value.substring(0, start))
        // Walks the term's length but copies the text's own characters, so the original case is
        // kept. A flag array that is missing or shorter than the term leaves the remaining
        // characters bold. With flags [true, false] and term "med", "M" is bold, "e" is plain and
        // "d" is bold.
        for (i in term.indices) {
            val c = value[start + i]
            val bold = matchFlags == null || i >= matchFlags.size || matchFlags[i]
            if (bold) {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(c) }
            } else {
                append(c)
            }
        }
        // Everything after the match is appended unstyled.
        append(value.substring(start + term.length))
    }
}

/**
 * Whether [term] was matched in one of [names] (and not just in [brandName], which is shown
 * anyway).
 */
internal fun hasSearchWordMatch(term: String?, names: Array<String>?, brandName: String?): Boolean {
    // A blank term or no names never counts as a match.
    if (term.isNullOrBlank() || names == null) {
        return false
    }
    // A term found in the brand name gives false even when the names contain it too.
    if (brandName != null && brandName.contains(term, ignoreCase = true)) {
        return false
    }
    // Blank names are skipped. For the term "st" and names ["", "St Luke"], the result is true
    // unless the brand name contains "st".
    return names.any { it.isNotBlank() && it.contains(term, ignoreCase = true) }
}

/**
 * A line "[label]: name, name" of the organization's other names, with the matched part in bold.
 */
@Composable
internal fun mnemonicText(term: String?, matchFlags: BooleanArray?, names: Array<String>?, label: String, textColor: Long) {
    // With a blank term every non-blank name is listed; otherwise only the names containing the
    // term, ignoring case. With no names, the line is just the label followed by ": ".
    val matching = names?.filter { it.isNotBlank() && (term.isNullOrBlank() || it.contains(term, ignoreCase = true)) }.orEmpty()
    val text = buildAnnotatedString {
        append(label)
        append(": ")
        matching.forEachIndexed { index, name ->
            if (index > 0) append(", ")
            append(boldedMatchText(name, term, matchFlags))
        }
    }
    // textColor is turned back into a Color through toULong, so it must be a packed Compose color
    // value such as Color.value.
    Text(text = text, color = Color(textColor.toULong()), fontSize = 14.sp)
}
