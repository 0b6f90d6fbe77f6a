/*
 * Shows a browser-choice dialog when created and, on confirmation, opens the URL carried in its
 * launching intent outside the app. createIntent stores the URL under a private extra key, getUrl
 * reads it back, and openUrl turns it into a view intent. Each of the three callbacks handed to
 * the dialog (confirm, cancel, dismiss) ends with finish(), so the activity lasts only as long as
 * the prompt.
 */
package epic.mychart.android.library.springboard

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.IntentUtil
import epic.mychart.android.library.R

/**
 * Activity that prompts the user before launching a URL outside the app
 */
class ExternalJumpPromptActivity : AppCompatActivity() {
    private fun getUrl(): String? {
        return if (intent.hasExtra(urlKey)) intent.getStringExtra(urlKey) else null
    }

    private fun openUrl() {
        val url = getUrl()
        // A null, empty or whitespace-only URL starts nothing, but the confirm path still finishes
        // the activity.
        if (!url.isNullOrBlank()) {
            val newIntent = IntentUtil.createViewIntentFromString(url)
            // If the helper cannot build an intent from the string, nothing is launched.
            if (newIntent != null) {
                // Assigning rather than adding replaces any flags the helper set, leaving only
                // FLAG_ACTIVITY_NEW_TASK.
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(newIntent)
            }
        }
    }

    private fun openUrlOnConfirm(di: DialogInterface?, i: Int) {
        // The launch happens before finish() so it starts while this activity is still alive.
        openUrl()
        finish()
    }

    private fun finishOnCancel(di: DialogInterface, i: Int) {
        finish()
    }

    // To handle externally dismissed dialogs (e.g. clicking outside the dialog)
    private fun finishOnDismiss(di: DialogInterface) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_activity_external_jump)
        MyChartWebViewFragment.showBrowserChoiceDialog(
            this,
            { di, i -> openUrlOnConfirm(di, i) },
            { di, i -> finishOnCancel(di, i) },
            { di -> finishOnDismiss(di) }
        )
    }

    companion object {
        private val urlKey: String = "URL_KEY"

        /**
         * The URL goes under the same key that getUrl reads.
         */
        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, ExternalJumpPromptActivity::class.java)
            intent.putExtra(urlKey, url)
            return intent
        }
    }
}
