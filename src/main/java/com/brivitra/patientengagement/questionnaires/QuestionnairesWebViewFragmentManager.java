/*
 * Drives the questionnaire web view's lifecycle hooks. setEncounterContext stores an encounter
 * context in the manager's saved state, and the lifecycle methods read it back from there. When
 * one is present, onPageFinished loads and starts a tutorial, onStart asks MyChartNow for an item
 * whose non-blank result becomes the fragment title, and a refresh asks MyChartNow to show the
 * encounter. The loaded flag, set once the workflow completes or the fragment closes, stops later
 * community deep-link errors from showing. onStop stops the tutorial.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

public class QuestionnairesWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * The key is prefixed with the class name so it stays distinct from other entries in the
     * shared saved state.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "QuestionnairesWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";
    /**
     * This is a cached copy of the saved-state value. It is null until onStart or onPageFinished
     * reads it.
     */
    private EncounterContext encounterContext;
    private boolean loaded;
    /**
     * Stays null unless onPageFinished ran with an encounter context present.
     */
    private PETutorialUIModel tutorialModel;

    @Override
    protected void completeWorkflowAndClose(@NonNull MyChartWebViewFragment fragment) {
        super.completeWorkflowAndClose(fragment);
        // The flag is set after the parent finishes, so later deep-link errors are suppressed.
        loaded = true;
    }

    public void setEncounterContext(EncounterContext encounterContext) {
        // The context lives only in saved state here, and the field is filled lazily by the
        // lifecycle methods.
        this.getSavedState().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onPageFinished(@NonNull MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);

        // Both a present key and a non-null value are required. Every finished page with an
        // encounter loads the tutorial again and starts it.
        if (getSavedState().containsKey(KEY_ENCOUNTER_CONTEXT) && getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            this.encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);

            tutorialModel = PETutorialController.loadTutorial(fragment.getContext(),
                    R.raw.questionnaires_tutorial,
                    encounterContext);
            PETutorialController.startTutorial(tutorialModel, fragment);
        }
    }

    @Override
    public void showCommunityDeepLinkError(@NonNull MyChartWebViewFragment fragment) {
        if (!loaded) {
            super.showCommunityDeepLinkError(fragment);
        }
    }

    @Override
    public void closeFragment(@NonNull MyChartWebViewFragment fragment) {
        super.closeFragment(fragment);
        loaded = true;
    }

    @Override
    public void onRefreshRequested(@NonNull MyChartWebViewFragment fragment) {
        super.onRefreshRequested(fragment);

        Context context = fragment.getContext();
        // This reads saved state directly rather than the cached field. Patient alerts are
        // refreshed for any attached fragment, while the MyChartNow step needs an encounter.
        EncounterContext encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        if (context == null) {
            return;
        }
        // The provider may have no such API, in which case the refresh is skipped.
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI != null) {
            myChartRefAPI.refreshPatientAlerts(context);
        }
        if (encounterContext != null) {
            IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (nowAPI != null) {
                nowAPI.showMyChartNowForEncounter(context, encounterContext, "WB_QUESTIONNAIRES");
            }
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

        // The field is filled before the null-context return, so it is cached even while the
        // fragment is detached.
        if (encounterContext == null) {
            encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }

        if (context == null) {
            return;
        }
        if (encounterContext != null) {
            IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (nowAPI != null) {
                nowAPI.loadMyChartNowItem(context, encounterContext, "WB_QUESTIONNAIRES", new OnWebServiceCompleteListener<String>() {
                    @Override
                    public void onWebServiceComplete(String result) {
                        // A blank result leaves the current title in place.
                        if (!StringUtils.isBlank(result)) {
                            fragment.setTitle(result);
                        }
                    }
                });
            }
            // tutorialModel may still be null here, since it is loaded only in onPageFinished, which starts it then.
            if (tutorialModel != null) {
                PETutorialController.startTutorial(tutorialModel, fragment);
            }
        }
    }

}
