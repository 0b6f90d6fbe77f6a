/*
 * Coordinates showing one tutorial at a time on top of a fragment and reports tutorial state to an
 * IPETutorialHost. Tutorials are parsed from UTF-8 JSON raw resources into PETutorialUIModel
 * objects, with optional replacement values applied to each step. startTutorial stores the model
 * and fragment as the current data and posts a main-thread message. That message checks that at
 * least one step is eligible and then shows a PETutorialFragment dialog. The fragment sets and
 * clears the active tutorial id and reports dismissals back through the package-level static
 * methods. Every static entry point acts on the instance from getInstance and returns early when
 * it is null.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

public class PETutorialController
{
    //region member variables
    private IPETutorialHost _host;
    /**
     * Id of the tutorial whose dialog is being shown or was just requested. It is set before the
     * dialog is shown and again by the fragment when it starts, and it is cleared only by a
     * matching clearActiveTutorialId. While it is non-empty, postTutorial skips a tutorial with
     * the same id.
     */
    private String _activeTutorialId;
    /**
     * The tutorial most recently started and not yet stopped; whether it is set is what
     * updateHostActiveState reports to the host.
     */
    private TutorialData _currentData;
    //endregion

    private static class TutorialData
    {
        //region member variables
        private final WeakReference<Fragment> _fragmentRef;
        private final PETutorialUIModel _model;
        //endregion

        TutorialData(PETutorialUIModel model, Fragment fragment)
        {
            _model = model;
            // The fragment is held weakly so a pending tutorial does not keep it alive;
            // getFragment returns null once it is collected, and showTutorialFragment then shows
            // nothing.
            _fragmentRef = new WeakReference<>(fragment);
        }

        //region getters
        public PETutorialUIModel getModel()
        {
            return _model;
        }

        public Fragment getFragment()
        {
            return _fragmentRef.get();
        }
        //endregion
    }

    //region instance
    private static PETutorialController _instance = null;

    /**
     * Returns the shared controller, or null when there is none; each static entry point checks
     * for null before using it.
     */
    private static PETutorialController getInstance()
    {
        return _instance;
    }

    //endregion

    private void showTutorialFragment(TutorialData data, boolean overridePreviousState)
    {
        PETutorialUIModel model = data.getModel();
        Fragment fragment = data.getFragment();

        // Nothing is shown if the model is missing or the weakly held fragment has been collected.
        if (model == null || fragment == null)
            return;

        FragmentManager fm = fragment.getFragmentManager();
        // A fragment with no fragment manager cannot host the dialog.
        if (fm == null)
            return;

        // The dialog is opened only when at least one step can be shown on the fragment's current
        // view.
        if (!showFirstEligibleStep(model, fragment.getView()))
            return;

        // The id is recorded before the transaction, so another postTutorial for the same id is
        // ignored while the dialog is pending.
        _activeTutorialId = model.getTutorialId();
        DialogFragment tutorialFragment = PETutorialFragment.newInstance(model, overridePreviousState);
        FragmentTransaction transaction = fm.beginTransaction();
        // Adding the transaction to the back stack lets the back button pop the dialog; the
        // tutorial id is also used as the fragment tag.
        transaction.addToBackStack(null);
        tutorialFragment.show(transaction, model.getTutorialId());
    }

    private boolean canShowTutorial(PETutorialUIModel model)
    {
        // Passes only when the host reports the tutorial as not yet shown and also allows
        // tutorials right now.
        boolean wasDisplayed = !_host.wasTutorialShown(model.getTutorialId());
        return wasDisplayed && canHostShowTutorial();
    }

    private boolean canHostShowTutorial()
    {
        return _host.isTutorialAllowed();
    }

    private void postTutorial(final TutorialData data, final boolean overridePreviousState)
    {
        if (data == null)
            return;

        PETutorialUIModel model = data.getModel();

        // The tutorial whose id is already active is skipped. A forced show bypasses the host
        // checks; otherwise canShowTutorial must pass.
        if (model != null && !StringUtils.isEqual(_activeTutorialId, model.getTutorialId()))
        {
            if (overridePreviousState || canShowTutorial(model))
            {
                // The fragment is shown in a later main-thread message, so startTutorial returns
                // before anything appears, and the fragment's view is inspected only when that
                // message runs.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchShowTutorial(PETutorialController.this, data, overridePreviousState);
                    }
                });
            }
        }
    }

    private boolean hasActiveTutorialId()
    {
        // A null id and an empty id both count as no active tutorial.
        return !(StringUtils.isNullOrEmpty(_activeTutorialId));
    }

    /**
     * Loads the json that is located in a specified resource id (as a raw resource).
     *
     * @param c            The context for this activity
     * @param resourceId   The resource id of the resource we wish to load the json from
     * @param patientContext The PatientContext these tutorials belong to
     * @return {@code PETutorialUIModel} representing the json content, null if the context is null or nothing was parsed
     */
    @Nullable
    public static PETutorialUIModel loadTutorial(Context c, int resourceId, @NonNull PatientContext patientContext)
    {
        return loadTutorialFromResource(c, resourceId, patientContext, null);
    }

    @Nullable
    public static PETutorialUIModel loadTutorialFromResource(Context c, int resourceId, @NonNull PatientContext patientContext, @Nullable HashMap replacementValues)
    {
        // Without a context there are no resources to read. A resource id that does not exist
        // makes openRawResource throw Resources.NotFoundException.
        if (c == null)
            return null;

        Resources resources = c.getResources();
        InputStream inputStream = resources.openRawResource(resourceId);
        return parseTutorial(c, inputStream, patientContext, replacementValues);
    }

    @Nullable
    private static PETutorialUIModel parseTutorial(Context c, InputStream inputStream, @NonNull PatientContext patientContext, @Nullable HashMap replacementValues)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        // Gson maps the JSON onto PETutorialUIModel; a null result is returned to the caller
        // unchanged.
        PETutorialUIModel model = (PETutorialUIModel) GsonUtil.createGson().fromJson(reader, PETutorialUIModel.class);

        if (model != null)
        {
            // Steps later resolve their text against this patient context, so it is attached
            // before the model is returned.
            model.setPatientContext(patientContext);

            if (replacementValues != null)
            {
                // Each step applies the replacement values to its own content; with no replacement
                // values the steps stay as parsed.
                for (PETutorialStepUIModel step : (List<PETutorialStepUIModel>) model.getSteps())
                {
                    step.applyReplacementValues(replacementValues);
                }
            }
        }

        return model;
    }

    /**
     * Tells the host whether a tutorial is currently set on the controller.
     */
    public static void updateHostActiveState()
    {
        PETutorialController controller = getInstance();

        if (controller == null)
            return;

        // Reports true while a tutorial is stored in _currentData, whether or not its dialog is on
        // screen.
        controller._host.setTutorialActive(controller._currentData != null);
    }


    /**
     * Begins a tutorial
     *
     * @param model    The PETutorialUIModel representing the json or generated JSON of the tutorial we wish to display
     * @param fragment The fragment to attach the tutorial to.
     */
    public static void startTutorial(PETutorialUIModel model, Fragment fragment)
    {
        PETutorialController controller = getInstance();
        if (controller == null)
            return;

        // A tutorial that is still active is reported as dismissed with wasDismissedManually
        // false, so the host does not record it as shown.
        if (controller.hasActiveTutorialId())
        {
            TutorialData tData = controller._currentData;

            notifyTutorialDismissed((tData != null) ? tData.getModel() : null, false);
        }

        // The new data replaces the old one unconditionally. postTutorial may still not show it,
        // for example when its id matches the active id or the host already recorded it as shown.
        controller._currentData = new TutorialData(model,fragment);
        controller.postTutorial(controller._currentData, false);

        // Update isTutorialActive tracking in the host
        updateHostActiveState();
    }

    /**
     * Stops a tutorial that is currently running.
     *
     * @param model PETutorialUIModel representing the json or generated JSON of the tutorial we wish to stop
     */
    public static void stopTutorial(PETutorialUIModel model)
    {
        PETutorialController controller = getInstance();
        if (controller == null)
            return;

        if (model != null && controller._currentData != null)
        {
            // Only a tutorial with the matching id is cleared. Stopping a different id leaves the
            // current tutorial in place but still refreshes the host's active state.
            if (model.getTutorialId().equals(controller._currentData.getModel().getTutorialId()))
            {
                notifyTutorialDismissed(controller._currentData.getModel(), false);
                controller._currentData = null;
            }

            updateHostActiveState();
        }
    }

    /**
     * Static bridge used by the posted Runnable to reach the private showTutorialFragment on the
     * given controller.
     */
    static void dispatchShowTutorial(PETutorialController controller, TutorialData data, boolean overridePreviousState)
    {
        controller.showTutorialFragment(data, overridePreviousState);
    }

    /**
     * A step is eligible when it has non-empty text and either its target view is visible with a
     * non-zero drawing rect, or it does not require a target. Example: a VISIBLE 200x48 target
     * gives a 200x48 rect and passes. A GONE target leaves the rect empty and passes only if the
     * step does not require a target.
     */
    static boolean isStepEligible(PETutorialStepUIModel step, AppCompatActivity activity, PatientContext patientContext)
    {
        if(step == null ) return false;
        View view = activity.findViewById(step.getTargetViewId(activity));
        Rect viewRect = new Rect();

        if ((view != null) && (view.getVisibility() == View.VISIBLE))
        {
            // The drawing rect takes the view's width and height; for a missing or non-VISIBLE
            // view the rect stays empty.
            view.getDrawingRect(viewRect);
        }

        // without a visible target view, the step is only eligible if it does not require one
        boolean viewIsVisible = ((viewRect.width() > 0) && (viewRect.height() > 0)) ? view != null : !step.isTargetViewRequired(activity);
        boolean hasText = !(StringUtils.isNullOrEmpty(step.getText(activity, patientContext)));

        return hasText && viewIsVisible;
    }

    private boolean showFirstEligibleStep(PETutorialUIModel model, View view)
    {
        if (model == null)
            return false;

        List<PETutorialStepUIModel> steps = model.getSteps();
        //view needs to be a viewgroup and context needs to be an AppCompatActivity for populating fragment
        if (view instanceof ViewGroup && view.getContext() instanceof AppCompatActivity)
        {
            // Stops at the first eligible step. An empty step list returns false, and so does a
            // view that is not a ViewGroup inside an AppCompatActivity.
            for (int i = 0; i < steps.size(); i++)
            {
                if (isStepEligible(steps.get(i), (AppCompatActivity) view.getContext(), model.getPatientContext()))
                    return true;
            }
        }

        return false;
    }

    static void setActiveTutorialId(String tutorialId)
    {
        PETutorialController controller = getInstance();
        // A null id is ignored, leaving the current active id as it is.
        if (controller == null || tutorialId == null)
            return;
        controller._activeTutorialId = tutorialId;
    }

    static void notifyTutorialDismissed(PETutorialUIModel model, boolean wasDismissedManually)
    {
        PETutorialController controller = getInstance();
        if (controller == null || model == null)
            return;

        // The tutorial is recorded as shown only for a manual dismissal while an active id is
        // still set. The calls from startTutorial and stopTutorial pass false and so record
        // nothing.
        if (controller.hasActiveTutorialId() && wasDismissedManually)
        {
            controller._host.markTutorialShown(model.getTutorialId());
        }
    }

    static HashMap getTutorialValues()
    {
        PETutorialController controller = getInstance();
        // Returns null when there is no controller or no host, so callers must handle a missing
        // map.
        if (controller == null || controller._host == null)
            return null;

        return controller._host.getTutorialValues();
    }

    static void clearActiveTutorialId(String tutorialId)
    {
        PETutorialController controller = getInstance();
        if (controller == null || tutorialId == null)
            return;

        // The id is cleared only when it matches, so a stopping dialog cannot clear the id of a
        // different tutorial that became active since.
        if (controller._activeTutorialId != null && controller._activeTutorialId.equals(tutorialId))
        {
            controller._activeTutorialId = null;
        }
    }
}
