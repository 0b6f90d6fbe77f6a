package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.activity.result.ActivityResult
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Puts the first speech recognition result into the search text when the voice input returned OK.
 */
internal object SpeechResultHandler : (ActivityResult) -> Unit {
    fun handleSpeechResult(result: ActivityResult) {
        // -1 is Activity.RESULT_OK; any other result leaves the search text unchanged.
        if (result.resultCode == -1) {
            val intent = result.data
            // The cast throws if the extra is absent, and results[0] throws if the list is empty.
            val results = intent?.getStringArrayListExtra("android.speech.extra.RESULTS") as ArrayList<String>
            OrgSelectionActivity.orgModel.searchTerm.value = results[0]
        }
    }

    override fun invoke(p1: ActivityResult) {
        handleSpeechResult(p1)
    }

}
