/*
 * Shows a file inside a themed box: PDFs render through PDFView, and any other type gets a
 * placeholder with a share link in place of the floating share button. Both share paths raise
 * ShareWarningAlert. Once sharing is allowed, the file is copied into a per-instance cache
 * subdirectory and exposed through FileProvider. It is then sent through a chooser whose extra
 * first entry is a create-document intent. When that activity returns RESULT_OK with a
 * destination, the original bytes are streamed there through the launcher callback.
 */
package com.brivitra.patientengagement.core.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.core.content.FileProvider
import androidx.core.net.toFile

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.compose.alert.ShareWarningAlert
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.custom.CoreShareButton
import com.brivitra.patientengagement.core.file.pdf.PDFView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.web.MimeType

import java.io.File
import java.nio.file.Files
import java.util.UUID

/**
 * A composable function that displays a file.
 * @param modifier The modifier for the composable.
 * @param fileUri The URI of the file.
 * @param mimeType The MIME type of the file.
 */
@Composable
fun FileView(
    modifier: Modifier = Modifier,
    fileUri: Uri,
    mimeType: MimeType
) {
    val theme = PEThemeProvider.currentTheme
    val context = context

    // Wrapping in lazy means the directory path is only resolved on the first .value read, which
    // happens only after sharing is allowed; the random UUID gives each FileView instance its own
    // subfolder, so copies never collide with another instance's files.
    val temporaryShareDirectory = remember {
        lazy {
            FileUtil.getOrCreateDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE).resolve(
                UUID.randomUUID().toString()
            )
        }
    }
    // Null means no copy has been tried yet; a success is kept and reused on later shares, while a
    // failure is replaced by a fresh attempt on the next allow.
    var copyResult by remember {
        mutableStateOf<Result<Uri>?>(null)
    }
    // Starts true and is switched off during composition of the non-PDF branch, before the check
    // below reads it.
    var shareButtonVisible by remember {
        mutableStateOf(true)
    }
    // Kept as a MutableState object, not a delegated var, because ShareWarningAlert receives the
    // state itself.
    val displayShareWarning = remember { mutableStateOf(false) }

    // Results from both the chooser and its save-document entry arrive here; only RESULT_OK leads
    // to writing.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            writeFileToSelectedUri(context, result, fileUri)
        }
    }

    // Dispose handler holding the lazily created share directory
    DisposableEffect(key1 = Unit) {
        // The Lazy wrapper is passed, not its value, so setting up the effect does not force the
        // directory path; key Unit runs the effect once per entry into composition.
        FileViewFileViewInvokeInlinedOnDisposeClosure1x1(temporaryShareDirectory)
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
            .padding(8.dp)
    ) {
        // Only PDF has a renderer; every other MimeType, UNKNOWN included, falls through to the
        // placeholder.
        when (mimeType) {
            MimeType.PDF -> PDFView(pdfUri = fileUri)
            else -> {
                ZeroStateFileView(
                    modifier = Modifier
                        .align(Alignment.Center),
                    onClick = { displayShareWarning.value = true }
                )
                // The zero state view offers its own share link instead of the share button
                shareButtonVisible = false
            }
        }
        if (shareButtonVisible) {
            CoreShareButton(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(8.dp),
                onClick = {
                    displayShareWarning.value = true
                }
            )
        }
        if (displayShareWarning.value) {
            ShareWarningAlert(
                isPresentedState = displayShareWarning,
                theme = theme,
                onAllowShare = {
                    if (copyResult != null) {
                        // Example: a first copy fails because the URI is not a file scheme, so
                        // copyResult becomes a failure; the next allow retries the copy instead of
                        // reusing that failure.
                        if (copyResult?.isFailure == true) {
                            copyResult = copyToShareDirectory(context, temporaryShareDirectory.value, fileUri)
                        }
                    } else {
                        copyResult = copyToShareDirectory(context, temporaryShareDirectory.value, fileUri)
                    }
                    val shareUri = copyResult?.getOrNull()
                    shareUri?.let {
                        // shareFile returns Unit, which is never null, so the toast only shows
                        // when no share URI could be obtained.
                        shareFile(context, launcher, shareUri)
                    } ?: Toast.makeText(
                        context,
                        context.getString(R.string.wp_file_view_share_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            )
        }
    }
}

fun copyToShareDirectory(context: Context, shareDirectory: File, fileUri: Uri): Result<Uri> {
    return runCatching {
        shareDirectory.mkdirs()
        val internalFile = shareDirectory.resolve(fileUri.lastPathSegment.toString())
        Files.copy(fileUri.toFile().toPath(), internalFile.toPath())
        FileProvider.getUriForFile(
            context,
            FileUtil.getFileProviderAuthority(context),
            internalFile,
            internalFile.name
        )
    }
}

/**
 * Copies from the original fileUri, not the cached share copy; if the result has no data URI or
 * either stream cannot be opened, nothing is written and no error is raised.
 */
fun writeFileToSelectedUri(
    context: Context,
    result: ActivityResult,
    fileUri: Uri
) {
    if (result.resultCode != Activity.RESULT_OK) return
    val outputIntent = result.data ?: return
    outputIntent.data?.let { outputUri ->
        context.contentResolver.openInputStream(fileUri)?.use { inputStream ->
            context.contentResolver.openOutputStream(outputUri)?.use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }
}

/**
 * Read permission is granted on the content URI so the receiving app can open it; the MIME type is
 * looked up from that URI, and the chooser has no title.
 */
fun shareFile(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    contentUri: Uri
) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_STREAM, contentUri)
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        type = MimeType.getMimeType(context, contentUri)
    }
    val shareIntent = Intent.createChooser(sendIntent, null)
    shareIntent.addInitialIntents(context, contentUri)
    launcher.launch(shareIntent)
}

/**
 * Puts the create-document intent in the chooser as an extra target, so saving sits next to apps
 * that accept ACTION_SEND.
 */
fun Intent.addInitialIntents(
    context: Context,
    contentUri: Uri
) {
    putExtra(
        Intent.EXTRA_INITIAL_INTENTS,
        arrayOf(createSaveFileIntent(context, contentUri, getFileDisplayName(context, contentUri)))
    )
}

/**
 * Asks the content resolver for the URI's row and reads DISPLAY_NAME; if the query returns null,
 * the column is absent or the value is null, it falls back to the URI's last path segment, or an
 * empty string.
 */
fun getFileDisplayName(context: Context, contentUri: Uri): String {
    return context.contentResolver.query(
        contentUri,
        null,
        null,
        null,
        null
    )?.use { cursor ->
        cursor.moveToFirst()
        // getColumnIndex returns -1 for a missing column, which is mapped to null here.
        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeUnless { i -> i < 0 }
            ?.let { displayNameIndex ->
                cursor.getString(displayNameIndex)
            }
    } ?: contentUri.lastPathSegment.orEmpty()
}

/**
 * Creates a save file intent for the given context, contentUri, and fileName.
 * @param context The context to create the intent in.
 * @param contentUri The URI of the file to save.
 * @param fileName The name to save the file as.
 * @return The save file intent.
 */
fun createSaveFileIntent(context: Context, contentUri: Uri, fileName: String): Intent {
    return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        // CATEGORY_OPENABLE asks for a location that can be opened as a stream, which
        // writeFileToSelectedUri needs later.
        addCategory(Intent.CATEGORY_OPENABLE)
        putExtra(Intent.EXTRA_TITLE, fileName)
        type = MimeType.getMimeType(context, contentUri)
    }
}

/**
 * Placeholder for types with no renderer; the icon scales with the available space, and the link
 * calls onClick.
 */
@Composable
private fun ZeroStateFileView(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    BoxWithConstraints(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .padding(16.dp),
    ) {
        val density = LocalDensity.current

        // Check if the available space is in portrait orientation
        val isPortrait = constraints.maxWidth < constraints.maxHeight

        // Calculate the size based on the orientation
        val size = with(density) {
            // This picks the smaller side in pixels. Example: with 600px width and 800px height
            // the layout is portrait, so the size is 120px, which is 40dp at density 3; the outer
            // box is then 60dp.
            if (isPortrait) {
                (constraints.maxWidth * .2).toInt().toDp()
            } else {
                (constraints.maxHeight * .2).toInt().toDp()
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The outer box is 1.5 times the icon size and centres it, leaving a margin around the
            // white circle drawn behind the image.
            Box(
                modifier = Modifier.size(1.5 * size),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.folder_with_heart),
                    contentDescription = null,
                    modifier = Modifier
                        .size(size)
                        .drawBehind { drawCircle(Color.White) }
                )
            }
            Text(
                text = stringResource(id = R.string.wp_file_view_file_cannot_be_displayed_title),
                modifier = Modifier.padding(top = 8.dp, bottom = 0.dp),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The detail string is formatted with the app label, which may be empty.
            Text(
                text = stringResource(
                    id = R.string.wp_file_view_file_cannot_be_displayed_detailed,
                    getApplicationName()
                ),
                modifier = Modifier.padding(top = 8.dp, bottom = 0.dp),
                textAlign = TextAlign.Center
            )
            CoreButton(
                onClick = onClick,
                modifier = Modifier.padding(top = 8.dp, bottom = 0.dp),
                type = CoreButton.ButtonType.LINK,
                text = stringResource(id = R.string.wp_file_view_file_cannot_be_displayed_link)
            )
        }
    }
}

/**
 * Returns an empty string when the component API or its label is null.
 */
private fun getApplicationName(): String {
    return getApplicationComponentAPI()?.getAppLabel(
        getApplicationComponentAPI()?.context
    ).orEmpty()
}

/**
 * Composable getter over LocalContext, so it can only be read during composition, as FileView
 * does.
 */
private val context: Context
    @Composable
    get() = LocalContext.current

/**
 * The narrow 150 by 200 preview takes the portrait sizing branch.
 */
@Preview(
    heightDp = 200,
    widthDp = 150
)
@Composable
private fun ZeroStateFileViewPortraitPreview() {
    FileView(
        fileUri = Uri.parse(""),
        mimeType = MimeType.UNKNOWN
    )
}

/**
 * The 300 by 200 preview is wider than tall, so the icon is sized from the height.
 */
@Preview(
    heightDp = 200,
    widthDp = 300
)
@Composable
private fun ZeroStateFileViewLandscapePreview() {
    FileView(
        fileUri = Uri.parse(""),
        mimeType = MimeType.UNKNOWN
    )
}
