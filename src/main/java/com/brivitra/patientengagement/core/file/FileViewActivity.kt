/*
 * Shows one file in a Compose scaffold. Callers build the launch intent with createIntent.
 * onCreate checks the login state and the extras, then renders ActivityContent, which wraps
 * FileView under a top bar titled with the URI's last path segment. The activity finishes at once
 * if the post-login flag is set and the application component reports no patient, or if the URI or
 * MIME type extra is missing. Every user interaction asks the application component to refresh its
 * data.
 */
package com.brivitra.patientengagement.core.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.coreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.web.MimeType

class FileViewActivity : AppCompatActivity() {

    companion object {
        private const val FILE_URI_EXTRA = "FileViewActivity#FILE_URI"
        private const val FILE_MIME_TYPE_EXTRA = "FileViewActivity#FILE_MIME_TYPE"
        private const val PRE_LOGIN_EXTRA = "FileViewActivity#IS_POST_LOGIN"

        /**
         * isPostLogin defaults to true, and onCreate reads the flag with the same default. So an
         * intent built without it still closes the viewer when no patient is present.
         */
        fun createIntent(context: Context, fileUri: Uri, mimeType: String, isPostLogin: Boolean = true): Intent {
            val intent = Intent(context, FileViewActivity::class.java)
            intent.putExtra(FILE_URI_EXTRA, fileUri)
            intent.putExtra(FILE_MIME_TYPE_EXTRA, mimeType)
            intent.putExtra(PRE_LOGIN_EXTRA, isPostLogin)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the extras are read, so the file is never shown when a patient is
        // needed but the component reports none.
        if (shouldRedirectToLogin()) {
            finish()
            return
        }
        // A missing URI or MIME type leaves nothing to render, so the activity closes instead of
        // showing an empty screen.
        val fileUri = intent.getParcelableExtraCompat(FILE_URI_EXTRA, Uri::class.java) ?: run {
            finish()
            return
        }
        val mimeType = intent.getStringExtra(FILE_MIME_TYPE_EXTRA) ?: run {
            finish()
            return
        }
        setContent {
            ActivityContent(fileUri, mimeType)
        }
    }

    @Composable
    @Suppress("TestFunctionName")
    internal fun ActivityContent(uri: Uri, mimeType: String) {
        Scaffold(
            topBar = {
                CoreTopBar(
                    title = uri.lastPathSegment ?: "",
                    showBackButton = false,
                    trailingBarItems = {
                        CoreCloseIconButton(
                            onClick = {
                                finish()
                            },
                        )
                        if (isUserLoggedIn()) {
                            // The bar menu appears only while a patient is present. A missing
                            // application component counts as logged out, so the menu is hidden
                            // then.
                            coreBarMenu()
                        }
                    },
                )
            }
        ) { paddingValues ->
            FileView(
                modifier = Modifier.padding(paddingValues),
                fileUri = uri,
                mimeType = MimeType.fromRawValue(mimeType),
            )
        }
    }

    @Composable
    @Preview(showBackground = true)
    @Suppress("TestFunctionName")
    internal fun ActivityContentPreview() {
        ActivityContent(uri = Uri.parse("file:///path/to/example/preview.file"), mimeType = "")
    }

    // Only redirects when the API is available and reports no logged-in patient
    private fun shouldRedirectToLogin(): Boolean {
        return intent.getBooleanExtra(PRE_LOGIN_EXTRA, true) && getApplicationComponentAPI()?.hasPatient() == false
    }

    internal fun isUserLoggedIn() = getApplicationComponentAPI()?.hasPatient() ?: false

    /**
     * A touch or key event triggers a refresh. When no application component is available, the
     * call is skipped.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        getApplicationComponentAPI()?.refreshData()
    }
}
