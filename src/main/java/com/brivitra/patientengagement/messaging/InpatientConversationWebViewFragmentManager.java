/*
 * Runs the inpatient messaging web view for one encounter. The encounter is kept in the manager's
 * saved state, and the field is read back from there. When the page finishes loading, the messages
 * tutorial is loaded and started. onStart restarts it and onStop stops it. Each resume refreshes
 * patient alerts and, when an encounter is stored, shows MyChartNow for it.
 */
package com.brivitra.patientengagement.messaging;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

/**
 * Manager for inpatient conversations.
 */

public class InpatientConversationWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Copy of the encounter read from saved state. It is null until onPageFinished or onStart
     * reads it, and onStart fills it only if it is still null.
     */
    private EncounterContext encounterContext;
    /**
     * Tutorial model built in onPageFinished and reused by onStart and onStop. Nothing assigns it
     * before the page first finishes.
     */
    private PETutorialUIModel tutorialUIModel;

    public static final String KEY_ENCOUNTER_CONTEXT = "InpatientConversationWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    /**
     * Creates a new instance of the InpatientConversationWebViewFragmentManager with the specified encounter context
     *
     * @param encounterContext The encounter associated with this web fragment
     * @return a new InpatientConversationWebViewFragmentManager
     */
    public static InpatientConversationWebViewFragmentManager newInstance(EncounterContext encounterContext) {
        // The encounter goes through the setter, so it lands in saved state rather than only on
        // the new object.
        InpatientConversationWebViewFragmentManager fragmentManager = new InpatientConversationWebViewFragmentManager();
        fragmentManager.setEncounterContext(encounterContext);
        return fragmentManager;
    }

    public void setEncounterContext(EncounterContext encounterContext) {
        // Only the saved state is updated here; the encounterContext field is not touched until
        // onStart or onPageFinished copies it over.
        getSavedState().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public boolean isCacheEnabled() {
        // Reports caching as off, so each instance of this view goes without the base manager's
        // cache.
        return false;
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        // Both checks must pass: the key has to exist and hold a non-null value. Without a stored
        // encounter, no tutorial is loaded or started.
        if (getSavedState().containsKey(KEY_ENCOUNTER_CONTEXT) && getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
            // Each page finish reloads the tutorial from the messages_tutorial raw resource for
            // this encounter and replaces the earlier model.
            tutorialUIModel = PETutorialController.loadTutorial(fragment.getContext(), com.brivitra.patientengagement.messaging.R.raw.messages_tutorial, encounterContext);
            PETutorialController.startTutorial(tutorialUIModel, fragment);
        }
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();
        // The encounter is read from saved state on every resume and does not rely on the field.
        EncounterContext encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        if (context == null) {
            return;
        }

        // The patient's alerts are refreshed on every resume with a context, whether or not an encounter is
        // present; the API may be absent, hence the null check.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.refreshPatientAlerts(context);
        }

        if (encounterContext != null) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                // The "WB_MESSAGES" string is passed through unchanged to the MyChartNow API.
                myChartNowComponentAPI.showMyChartNowForEncounter(context, encounterContext, "WB_MESSAGES");
            }
        }
    }

    @Override
    public void onStop(MyChartWebViewFragment fragment) {
        super.onStop(fragment);
        // Stops the same model that onStart restarts.
        PETutorialController.stopTutorial(tutorialUIModel);
    }

    @Override
    public void onStart(MyChartWebViewFragment fragment) {
        super.onStart(fragment);
        Context context = fragment.getContext();
        if (encounterContext == null) {
            // Fills the field from saved state when onStart runs before any page has finished.
            encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (context == null) {
            return;
        }

        // The tutorial restarts only when the fragment has a context and an encounter is known.
        if (encounterContext != null) {
            PETutorialController.startTutorial(tutorialUIModel, fragment);
        }
    }
}
