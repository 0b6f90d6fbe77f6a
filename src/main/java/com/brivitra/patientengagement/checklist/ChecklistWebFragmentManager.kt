/*
 * Runs the checklist tutorial over the web view fragment's lifecycle. newInstance stores the
 * encounter context in savedState under "KEY_ENCOUNTER_CONTEXT". onPageFinished reads that context
 * back, loads the tutorial and starts it. onStart starts the model that is already loaded, and
 * onStop stops it. The tutorial model is built only in onPageFinished, so it stays null until a
 * page has finished loading at least once.
 */
package com.brivitra.patientengagement.checklist

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

internal class ChecklistWebFragmentManager : MyChartWebViewFragmentManager() {

    /**
     * Null until onPageFinished loads it; onStart and onStop pass it on as it is, even when it is
     * null.
     */
    private var tutorialUiModel: PETutorialUIModel? = null
    private var encounterContext: EncounterContext? = null

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        val bundle = savedState
        // The context is read again on every page finish, so each finished load builds a fresh
        // tutorial model.
        encounterContext = bundle.getParcelableCompat("KEY_ENCOUNTER_CONTEXT", EncounterContext::class.java)
        // Load the tutorial once the encounter context is available
        if (encounterContext != null) {
            // Tutorial content comes from the raw checklist_tutorial resource, combined with this
            // encounter.
            tutorialUiModel = PETutorialController.loadTutorial(
                fragment.context,
                R.raw.checklist_tutorial,
                encounterContext!!
            )
            PETutorialController.startTutorial(tutorialUiModel, fragment)
        }
    }

    override fun onStart(fragment: MyChartWebViewFragment) {
        super.onStart(fragment)
            val context = fragment.context
            // Without a context the method returns early, so the tutorial is not restarted.
            if (context == null) {
                return
            }
            // Restores the context when onStart runs before any page has finished; the tutorial
            // model is still built only in onPageFinished.
            if (encounterContext == null) {
                val bundle = savedState
                encounterContext = bundle.getParcelableCompat("KEY_ENCOUNTER_CONTEXT", EncounterContext::class.java)
            }
            // After an onStop this resumes the tutorial loaded earlier; before the first page
            // finish the model passed here is null.
            PETutorialController.startTutorial(tutorialUiModel, fragment)
    }

    override fun onStop(fragment: MyChartWebViewFragment) {
        super.onStop(fragment)
        // Pairs with the start call in onStart, so the tutorial stops whenever the fragment stops.
        PETutorialController.stopTutorial(tutorialUiModel)
    }

    companion object {

        /**
         * Creates a new [ChecklistWebFragmentManager] for use with a [MyChartWebViewFragment].
         * @param encounterContext The context in which this web view fragment is being used
         */
        fun newInstance(
            encounterContext: EncounterContext,
        ): ChecklistWebFragmentManager {
            val bundle = Bundle().apply {
                // This key must match the one read back in onPageFinished and onStart.
                putParcelable("KEY_ENCOUNTER_CONTEXT", encounterContext)
            }
            // The context reaches the manager only through savedState, which is set right after
            // construction.
            return ChecklistWebFragmentManager().apply { savedState = bundle }
        }
    }
}
