/*
 * Drives the requests web view's lifecycle. create stores an encounter context in the manager's
 * saved state. On each finished page that context is read back, and the requests tutorial is
 * loaded and started. onStart starts the current tutorial again, and onStop stops it.
 */
package com.brivitra.patientengagement.requests;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

public class RequestsWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * The key is prefixed with the class name so it stays distinct from other saved-state entries.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "RequestsWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";
    private EncounterContext encounterContext;
    private PETutorialUIModel tutorialModel;

    /**
     * Using this factory puts the context into saved state before the fragment calls
     * onPageFinished, which is the only place the tutorial is loaded.
     */
    public static RequestsWebViewFragmentManager create(@NonNull EncounterContext encounterContext) {
        RequestsWebViewFragmentManager fragment = new RequestsWebViewFragmentManager();
        fragment.setEncounterContext(encounterContext);
        return fragment;
    }

    public void setEncounterContext(EncounterContext encounterContext) {
        this.getSavedState().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public void onPageFinished(@NonNull MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        // Each finished page with a stored, non-null context loads the tutorial again and starts
        // it.
        if (getSavedState().containsKey(KEY_ENCOUNTER_CONTEXT) && getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            this.encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);

            tutorialModel = PETutorialController.loadTutorial(fragment.getContext(),
                    R.raw.requests_tutorial,
                    encounterContext);
            PETutorialController.startTutorial(tutorialModel, fragment);
        }
    }

    @Override
    public void onStop(@NonNull MyChartWebViewFragment fragment) {
        super.onStop(fragment);
        PETutorialController.stopTutorial(tutorialModel);
    }

    @Override
    public void onStart(@NonNull final MyChartWebViewFragment fragment) {
        super.onStart(fragment);

        Context context = fragment.getContext();
        // Here the null-context return comes before the field is loaded, so the field stays null
        // while the fragment is detached.
        if (context == null) {
            return;
        }
        if (encounterContext == null) {
            encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        // tutorialModel is passed as it stands, and it is null until onPageFinished has loaded it.
        PETutorialController.startTutorial(tutorialModel, fragment);
    }

}
