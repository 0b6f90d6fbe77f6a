/*
 * Drives the tutorial overlay for the friends-and-family web view across fragment start, stop and
 * page loads. The encounter context travels in the savedState bundle set by newInstance and is
 * read back from there. The tutorial model is loaded only after a page finishes. The isStarted
 * flag decides whether it is shown right away. If the page finishes first, onStart later starts
 * the model already loaded. If the fragment starts first, onPageFinished starts the new model once
 * it is loaded.
 */
package com.brivitra.patientengagement.friendsandfamilyupdates

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

internal class FriendsAndFamilyUpdatesFragmentManager : MyChartWebViewFragmentManager() {

    private var encounterContext: EncounterContext? = null
    private var tutorialUIModel: PETutorialUIModel? = null
    /**
     * Set only in onStart after the context check and cleared in onStop, so tutorials start on
     * page load only while the fragment is visible.
     */
    private var isStarted = false

    override fun onStart(fragment: MyChartWebViewFragment) {
        super.onStart(fragment)
        // Returning here leaves isStarted false, so a later page load will load the tutorial but
        // not start it.
        if (fragment.context == null) {
            return
        }

        if (encounterContext == null) {
            encounterContext = savedState.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
        }

        isStarted = true
        // Before any page has finished, tutorialUIModel is still null here.
        PETutorialController.startTutorial(tutorialUIModel, fragment)
    }

    override fun onStop(fragment: MyChartWebViewFragment) {
        super.onStop(fragment)

        isStarted = false
        PETutorialController.stopTutorial(tutorialUIModel)
    }

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)

        // The context is re-read from the arguments on every page load, and the tutorial is
        // reloaded for each finished page and started if the fragment is already started.
        encounterContext = savedState.getParcelableCompat(KEY_ENCOUNTER_CONTEXT, EncounterContext::class.java)
        // Without a stored context, no tutorial is loaded and any previously loaded model stays in
        // place.
        encounterContext?.let {
            tutorialUIModel = PETutorialController.loadTutorial(
                fragment.context,
                R.raw.friendsandfamilyupdates_tutorial,
                it
            )
            if (isStarted) {
                PETutorialController.startTutorial(tutorialUIModel, fragment)
            }
        }
    }

    internal companion object {
        private const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

        fun newInstance(encounterContext: EncounterContext): FriendsAndFamilyUpdatesFragmentManager {
            val args = Bundle()
            args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext)

            val fragManager = FriendsAndFamilyUpdatesFragmentManager()
            // The bundle is kept as savedState so that onStart and onPageFinished can recover the
            // context under KEY_ENCOUNTER_CONTEXT.
            fragManager.savedState = args

            return fragManager
        }
    }
}
