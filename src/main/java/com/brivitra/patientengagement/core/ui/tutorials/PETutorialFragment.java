/*
 * Shows a tutorial as a full-screen transparent dialog with text, an optional icon and a progress
 * bar. For each step it either grays out the whole screen or frames one target view. The model and
 * a forced-show flag arrive through the arguments Bundle. On the first onStart the steps are
 * filtered to the eligible ones and the first step is set up; later starts keep the current
 * progress. The next, back and more-help buttons and horizontal flings move between steps through
 * refreshStep, which resolves each step's target and repositions four guidelines. The dialog marks
 * its id active with PETutorialController in onStart, clears it in onStop, and reports a manual
 * dismissal when closed.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class PETutorialFragment extends DialogFragment
{
    //region constants
    private static final String _EXTRA_TUTORIAL = ".ui.tutorials.PETutorialFragment._tutorialModel";
    /**
     * Argument keys for the parcelled model and the forced-show flag, read back in onCreate.
     */
    private static final String _EXTRA_OVERRIDE_TUTORIAL_STATE = ".ui.tutorials.PETutorialFragment._isForced";
    //endregion

    //region member variables
    private ImageView _nextStepButton;
    private ImageView _previousStepButton;
    private Button _tutorialFinishButton;
    private Button _moreHelpButton;
    private View _grayoutView;
    private ImageView _tutorialDisplayIconView;
    private TextView _tutorialTextView;
    private Guideline _leftGuideline;
    private Guideline _rightGuideline;
    private Guideline _topGuideline;
    private Guideline _bottomGuideline;
    private PETutorialProgressBar _progressBar;

    /**
     * Holds only the eligible steps and is built on the first onStart. It is null until then,
     * which is how onStart tells a first start from a restart.
     */
    private PETutorialUIModel _filteredModel;
    private PETutorialStepUIModel _currentStep;
    /**
     * Zero-based index into the steps of _filteredModel.
     */
    private int _currentStepNumber;

    //whether the tutorial was forced to show
    private boolean _overridePreviousState;
    private PETutorialUIModel _tutorialModel;
    private View _targetView;
    /**
     * Edges of the highlighted target in pixels: x is measured from the screen's left, y from the
     * top of the window's visible display frame. They keep their values from the last step that
     * found a target.
     */
    private int _leftCutoff;
    private int _rightCutoff;
    private int _topCutoff;
    private int _bottomCutoff;
    //endregion

    //region inner listener classes
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Returning true for the down event keeps the touch stream coming, so a fling can be
         * detected.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Only clearly horizontal flings count: the horizontal speed must exceed the vertical
            // speed and be at least 750 dp per second. Example: at density 2 the threshold is 1500
            // px/s, so velocityX -2000 with velocityY 300 passes, while velocityX 1200 does not.
            if (Math.abs(velocityX) < Math.abs(velocityY) ||
                    Math.abs(velocityX) < UiUtil.dpToPx(getContext(), 750))
            {
                return false;
            }

            // right to left swipe
            if (velocityX < 0.0f)
            {
                // A leftward fling advances only before the last step and only while the next
                // button is visible, so it does not advance while more-help is the way forward. On
                // the last step the fling is not consumed.
                if (_currentStepNumber < _filteredModel.getSteps().size() - 1)
                {
                    if (_nextStepButton.getVisibility() == View.VISIBLE)
                    {
                        onNextClicked();
                    }
                }
                else
                    return false;
            }
            // left to right swipe
            else if (velocityX > 0.0f)
            {
                // showPreviousStep itself ignores the request on the first step.
                onBackClicked();
            }
            else
                return false;
            return true;
        }
    }
    //endregion

    public static PETutorialFragment newInstance(PETutorialUIModel model, boolean overrideState)
    {
        PETutorialFragment tutorialFragment = new PETutorialFragment();
        Bundle args = new Bundle();
        // The model travels as a Parcelable in the arguments, which are restored when the fragment
        // is recreated.
        args.putParcelable(_EXTRA_TUTORIAL, model);
        args.putBoolean(_EXTRA_OVERRIDE_TUTORIAL_STATE, overrideState);

        tutorialFragment.setArguments(args);
        return tutorialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            _tutorialModel = getArguments().getParcelable(_EXTRA_TUTORIAL);
            // The flag defaults to not forced when it is absent.
            _overridePreviousState = getArguments().getBoolean(_EXTRA_OVERRIDE_TUTORIAL_STATE, false);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        //remove title that is added to tutorial by default
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.wp_tutorial_fragment, container, /*attachToRoot*/false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        //animate the dialog appearing
        if (getView() != null)
        {
            getView().setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear));
        }

        //the Dialog class handles showing and hiding of the tutorial, remove the background that appears with regular dialogs
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
        {
            //align the window to the top
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            //remove the background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim amount of zero leaves the rest of the screen undimmed, so the tutorial's own
            // grayout does all the shading.
            dialog.getWindow().getAttributes().dimAmount = 0f;
            //width of window matches parent
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        setCancelable(/*cancelable*/true);
        // The id is set on every start, so the controller skips reposting this tutorial while it
        // is visible; onStop clears it again.
        PETutorialController.setActiveTutorialId(_tutorialModel.getTutorialId());

        //steps already set up on an earlier start, keep the current progress
        if (_filteredModel != null)
            return;

        //generate ui steps
        buildVisibleSteps();

        //if there aren't any steps, dismiss
        if (_filteredModel.getSteps().size() < 1)
        {
            // No step is eligible on the current screen, so the dialog closes without showing
            // anything.
            dialog.dismiss();
            return;
        }

        //set up the tutorial
        setupFirstStep();
    }

    /**
     * On the first start _currentStep is not yet set, so this first updateStepText leaves the text
     * empty and the icon hidden until refreshStep loads the step.
     */
    private void setupFirstStep()
    {
        //start at the first step
        _currentStepNumber = 0;

        //set the size of the progress bar
        _progressBar.setSize(_filteredModel.getSteps().size());

        //show the text and icon of the current step
        updateStepText();

        //the only time where there is a 'next' button is when there are multiple steps
        if (_currentStepNumber == _filteredModel.getSteps().size() - 1 ||
                !_overridePreviousState)
        {
            // Finish replaces next when there is a single step or the tutorial was not forced. In
            // the unforced multi-step case the more-help button becomes the way to continue.
            _nextStepButton.setVisibility(View.INVISIBLE);
            _tutorialFinishButton.setVisibility(View.VISIBLE);
        }

        //if there are multiple steps and the tutorial was not forced - show the more help button
        if (_filteredModel.getSteps().size() > 1 && !_overridePreviousState)
        {
            // The progress bar stays hidden until showNextStep reveals it.
            _moreHelpButton.setVisibility(View.VISIBLE);
            _progressBar.setVisibility(View.INVISIBLE);
        }

        //only show progress bar if there are multiple steps
        if (_filteredModel.getSteps().size() == 1)
        {
            _progressBar.setVisibility(View.INVISIBLE);
        }

        //highlight the element
        refreshStep();

        if (_tutorialTextView != null && _tutorialTextView.getVisibility() == View.VISIBLE)
        {
            //post delayed so the information won't get obscured
            _tutorialTextView.postDelayed(this::announceText,
                    /*delayMillis*/500);
        }
    }

    /**
     * The order of steps matters. hideTarget clears the old target and grayout, then
     * loadCurrentStep resolves the new target and its cutoffs. Only after that does
     * updateGuidelines place the shading around the target.
     */
    private void refreshStep()
    {
        hideTarget();
        _progressBar.setSelection(_currentStepNumber);

        // Back is hidden on the first step since there is nothing before it.
        if (_currentStepNumber == 0)
            _previousStepButton.setVisibility(View.INVISIBLE);
        else
            _previousStepButton.setVisibility(View.VISIBLE);

        loadCurrentStep();
        updateGuidelines();

        _tutorialTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void announceText()
    {
        if (_tutorialTextView != null)
        {
            AccessibilityUtil.focusForAccessibility(_tutorialTextView);
        }
    }

    private void loadCurrentStep()
    {
        List<PETutorialStepUIModel> steps = _filteredModel.getSteps();
        if (steps.size() < 1)
            return;

        // The step at _currentStepNumber becomes the one whose text, icon and target are shown.
        _currentStep = steps.get(_currentStepNumber);

        updateStepText();

        // The icon replays the appear animation on every step change.
        if (hasStepIcon())
            _tutorialDisplayIconView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear));

        resolveTargetView();
    }

    private void resolveTargetView()
    {
        // The step maps its target to a view id through the context. With no activity, or an id
        // not found in the activity, there is no target and the whole screen is grayed out.
        int resId = _currentStep.getTargetViewId(getContext());

        //without an activity there is no target view to highlight
        if (getActivity() != null)
            _targetView = getActivity().findViewById(resId);
        else
            _targetView = null;

        updateHighlightRect();
    }

    /**
     * This method computes a bounding rectangle for a given view.
     * The bounding rect consists of four cutoffs: (left, right, top, bottom). Each of these
     * four cutoffs is one edge of the rectangle that is left clear of the grey shading.
     */
    private static Rect computeTargetRect(View targetView)
    {
        int left, right, top, bottom;
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);

        //The locationOnScreen method includes the area above the window's visible display frame,
        //so subtract the top of the visible display frame
        Rect displayFrame = new Rect();
        targetView.getWindowVisibleDisplayFrame(displayFrame);
        // Example: a view at screen y 300 with a display frame starting at y 75 gets top 225. At x
        // 20 with size 100x40 this yields the rect (20, 225, 120, 265).
        location[1] -= displayFrame.top;

        // set cutoffs
        left = location[0];
        right = left + targetView.getWidth();
        top = location[1];
        bottom = top + targetView.getHeight();

        return new Rect(left, top, right, bottom);
    }

    private void updateHighlightRect()
    {
        // The cutoffs change only when a target exists; otherwise the previous values remain, and
        // updateGuidelines does not use them.
        if (_targetView != null)
        {
            //Compute and set the rectangle based on the view this step is focusing
            Rect rect = computeTargetRect(_targetView);
            //set the 4 edges of the rectangle
            _leftCutoff = rect.left;
            _rightCutoff = rect.right;
            _topCutoff = rect.top;
            _bottomCutoff = rect.bottom;
        }
    }

    private void updateStepText()
    {
        // When no step is loaded the text is null, which clears the text view.
        _tutorialTextView.setText(getStepText());

        if (hasStepIcon())
        {
            _tutorialDisplayIconView.setVisibility(View.VISIBLE);
            _tutorialDisplayIconView.setImageResource(getStepIconRes());
        }
        else
            _tutorialDisplayIconView.setVisibility(View.GONE);
    }

    /**
     * Hides the target but does not reset cutoffs
     */
    private void hideTarget()
    {
        // Clearing the target makes updateGuidelines take the full-screen branch unless
        // loadCurrentStep finds a new target.
        _targetView = null;
        _grayoutView.setVisibility(View.GONE);
    }

    private void updateGuidelines()
    {
        // No view to highlight
        //the grey shading covers the whole screen
        if (_targetView == null)
        {
            // The guidelines stretch to the grayout's full size, so the shading covers the whole
            // screen.
            _grayoutView.setVisibility(View.VISIBLE);
            _leftGuideline.setGuidelineBegin(0);
            _rightGuideline.setGuidelineBegin(_grayoutView.getWidth());
            _topGuideline.setGuidelineBegin(0);
            _bottomGuideline.setGuidelineBegin(_grayoutView.getHeight());
        }
        // Found a view to highlight
        //the guidelines frame the target view
        else
        {
            // A negative cutoff, such as a target partly above the visible frame, leaves that
            // guideline where it was. Example: a top cutoff of 225 places the top guideline 225 px
            // from the top.
            _grayoutView.setVisibility(View.GONE);
            //if those cutoffs exist, set them
            if (_leftCutoff >= 0)
                _leftGuideline.setGuidelineBegin(_leftCutoff);
            if (_rightCutoff >= 0)
                _rightGuideline.setGuidelineBegin(_rightCutoff);
            if (_topCutoff >= 0)
                _topGuideline.setGuidelineBegin(_topCutoff);
            if (_bottomCutoff >= 0)
                _bottomGuideline.setGuidelineBegin(_bottomCutoff);
        }
    }

    private boolean hasStepIcon()
    {
        // A resource id of 0 means the step has no icon.
        return (_currentStep != null) && (getStepIconRes() != 0);
    }

    private int getStepIconRes()
    {
        if (_currentStep != null)
            return _currentStep.getIconResId(getContext());
        else
            return 0;
    }

    private CharSequence getStepText()
    {
        // The text is resolved with the patient context of the original model, not the one of
        // _filteredModel.
        if (_currentStep != null)
            return _currentStep.getText(getContext(), _tutorialModel.getPatientContext());
        else
            return null;
    }

    @Override
    public void onStop()
    {
        // Clearing the active id lets the controller post this tutorial again; the controller
        // clears only when the id matches.
        PETutorialController.clearActiveTutorialId(_tutorialModel.getTutorialId());
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Views are bound here, after the layout is inflated and before onStart uses them.
        _progressBar = view.findViewById(R.id.tutorial_progress);
        _nextStepButton = view.findViewById(R.id.tutorialNextButton);
        _previousStepButton = view.findViewById(R.id.tutorialBackButton);
        _tutorialFinishButton = view.findViewById(R.id.tutorialFinishButton);
        _tutorialDisplayIconView = view.findViewById(R.id.tutorialDisplayIcon);
        _tutorialTextView = view.findViewById(R.id.tutorialText);

        _leftGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_left_guideline);
        _topGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_top_guideline);
        _rightGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_right_guideline);
        _bottomGuideline = view.findViewById(R.id.tutorial_grayout_rectangle_bottom_guideline);
        _grayoutView = view.findViewById(R.id.tutorial_grayout_fullscreen);
        _moreHelpButton = view.findViewById(R.id.tutorialMoreHelpButton);
        ImageView closeButton = view.findViewById(R.id.tutorialCloseButton);

        View.OnClickListener nextListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNextClicked();
            }
        };
        _nextStepButton.setOnClickListener(nextListener);
        // More-help shares the next action, so it advances from the first step to the second.
        _moreHelpButton.setOnClickListener(nextListener);

        View.OnClickListener backListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackClicked();
            }
        };
        _previousStepButton.setOnClickListener(backListener);

        View.OnClickListener closeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCloseClicked();
            }
        };
        closeButton.setOnClickListener(closeListener);
        // The finish button closes the dialog the same way as the close button, and both count as
        // a manual dismissal.
        _tutorialFinishButton.setOnClickListener(closeListener);

        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        if (currentTheme != null)
        {
            // The branded tint colors the arrow icons and fills the finish button; without a theme
            // the layout's own colors stay.
            @ColorInt int themeColor = currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _previousStepButton.setColorFilter(themeColor);
            _nextStepButton.setColorFilter(themeColor);
            _tutorialFinishButton.setBackgroundColor(themeColor);
        }

        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The root view forwards its touches to the gesture detector, so a fling anywhere
                // on the dialog moves between steps.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void buildVisibleSteps()
    {
        List<PETutorialStepUIModel> visibleSteps = new ArrayList<>();
        // Each step is checked against the current activity, and the kept steps stay in their
        // original order.
        for (int i = 0, iLen = _tutorialModel.getSteps().size(); i < iLen; i++)
        {
            PETutorialStepUIModel uiModel = null;
            try
            {
                uiModel = (PETutorialStepUIModel) _tutorialModel.getSteps().get(i);

                if (PETutorialController.isStepEligible(uiModel, (AppCompatActivity) getActivity(), _tutorialModel.getPatientContext()))
                {
                    visibleSteps.add(uiModel);
                }
            }
            catch (Resources.NotFoundException nfe)
            {
                // A step whose resources cannot be resolved is logged and left out, so the rest of
                // the tutorial still shows.
                Log.e("generateTutorialUISteps", "Invalid id provided");
            }
        }

        // The filtered model holds only the eligible steps; if it is empty, onStart dismisses the
        // dialog.
        _filteredModel = new PETutorialUIModel(visibleSteps);
    }

    private void showNextStep()
    {
        // Example with 3 steps: moving from 0 to 1 shows next and hides finish; moving from 1 to 2
        // hides next and shows finish.
        _currentStepNumber++;
        // Once the user moves past the first step, the more-help button is hidden and the progress
        // bar appears for multi-step tutorials.
        _moreHelpButton.setVisibility(View.GONE);

        if (_filteredModel.getSteps().size() > 1)
        {
            _progressBar.setVisibility(View.VISIBLE);
        }

        if (_currentStepNumber == _filteredModel.getSteps().size() - 1)
        {
            _nextStepButton.setVisibility(View.INVISIBLE);
            _tutorialFinishButton.setVisibility(View.VISIBLE);
        }
        else
        {
            _nextStepButton.setVisibility(View.VISIBLE);
            _tutorialFinishButton.setVisibility(View.INVISIBLE);
        }

        refreshStep();
    }

    private void showPreviousStep()
    {
        if (_currentStepNumber == 0)
            return;

        // Leaving the last step brings next back in place of finish.
        if (_currentStepNumber == _filteredModel.getSteps().size() - 1)
        {
            //adjust buttons accordingly
            _nextStepButton.setVisibility(View.VISIBLE);
            _tutorialFinishButton.setVisibility(View.INVISIBLE);
        }

        _currentStepNumber--;
        refreshStep();
    }

    private void onNextClicked()
    {
        showNextStep();
    }

    private void onBackClicked()
    {
        showPreviousStep();
    }

    private void onCloseClicked()
    {
        dismissAndNotify();
    }

    /**
     * Dismisses this tutorial and notifies the controller that it was dismissed by the user.
     */
    private void dismissAndNotify()
    {
        // The dialog is dismissed first and the manual dismissal is reported after. The host
        // records the tutorial as shown only if the controller still holds an active id.
        dismiss();
        PETutorialController.notifyTutorialDismissed(_tutorialModel, /*wasDismissedManually*/true);
    }
}
