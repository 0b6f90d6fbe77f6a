/*
 * Shows the Health Connect privacy policy screen. onCreate sets the layout, onStart asks the base
 * activity to load content unless the activity is finishing, and onInitialize fills in the title
 * and both paragraphs. The content-state hooks return fixed values or do nothing, because the text
 * comes only from string resources and the current session.
 */
package epic.mychart.android.library.healthlinks

import android.os.Bundle
import android.widget.TextView

import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.Session

/**
 * Activity that contains the Health Connect Privacy Policy.
 */
class HealthConnectPrivacyPolicyActivity : MyChartActivity() {
    /**
     * This screen shows fixed text, so it keeps no retained state and reports its content as
     * always ready.
     */
    // onCreate sets the layout itself.
    override fun getLayoutResId(): Int {
        return 0
    }

    override fun getRetainedState(): Any? {
        return null
    }

    override fun hasCustomTitleBar(): Boolean {
        return true
    }

    override fun onRetainedState(retainedData: Any?): Boolean {
        return true
    }

    override fun onNoContent() {
        //no-op
    }

    override fun isContentReady(): Boolean {
        return true
    }

    override fun hasRequiredData(): Boolean {
        return true
    }

    override fun onContentReady() {
        //no-op
    }

    override fun onRestoreContent(savedInstanceState: Bundle) {
        //no-op
    }

    override fun onSaveContent(outState: Bundle) {
        //no-op
    }

    override fun onInitialize() {
        setTitle(R.string.wp_health_connect_privacy_policy_title)
        val privacyPolicyText = findViewById<TextView>(R.id.wp_health_connect_privacy_policy_p2_text)
        val appName = MyChartManager.getApplicationName(this)
        // If the session has no server, or the server gives no brand name, the app name is used
        // here too, so both placeholders in the paragraph get a value.
        val entityName = Session.getServer()?.getMyChartBrandName() ?: appName

        // The app name fills the first format argument and the entity name fills the second; ?.
        // skips the assignment when the layout lacks this view.
        privacyPolicyText?.text = getString(
            R.string.wp_health_connect_privacy_policy_p2_text,
            appName,
            entityName
        )

        val copyRightText = findViewById<TextView>(R.id.wp_health_connect_privacy_policy_p1_text)
        copyRightText?.text =
            StringUtils.getStringEscaped(this, R.string.wp_health_connect_privacy_policy_p1_text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wp_health_connect_privacy_policy)
    }

    override fun onStart() {
        super.onStart()

        // Loading is skipped once the activity is finishing, so no content work runs for a screen
        // that is closing.
        if (!isFinishing) {
            loadContent()
        }
    }
}
