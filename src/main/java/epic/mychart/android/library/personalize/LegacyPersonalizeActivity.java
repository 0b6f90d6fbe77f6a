/*
 * Hosts the personalize fragment and links its edit state to the activity's back and menu
 * handling. The fragment is looked up by tag or created during initialization, then attached under
 * that same tag after setup. Back presses and menu items consult the fragment's unsaved-changes
 * state before leaving the screen. Each save the fragment reports adds to a running set of changed
 * patient indexes, which is published as the activity result. Most content and retained-state
 * hooks are empty or return false or null.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The entry point for legacy personalize. Hosts {@link PersonalizeFragment2}.
 */
public class LegacyPersonalizeActivity extends TitledMyChartActivity implements PersonalizeFragment2.PersonalizeListener {
    /**
     * Union of every patient index reported saved while this activity lives; the patient access
     * count is only the initial capacity.
     */
    private HashSet changedIndexes = new HashSet(SessionState.getPatientAccessCount());

    private PersonalizeFragment2 personalizeFragment;

    /**
     * Creates an intent for the activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LegacyPersonalizeActivity.class);
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        if (personalizeFragment == null) {
            // The tag must match the one used when adding the fragment, so after recreation the
            // existing fragment is reused rather than a second one being attached.
            personalizeFragment = (PersonalizeFragment2) getSupportFragmentManager().findFragmentByTag(".springboard.WPPersonalizeActivity#_personalizeFragment");
        }
        if (personalizeFragment == null) {
            personalizeFragment = PersonalizeFragment2.newInstance();
        }
    }

    @Override
    protected boolean shouldHandleMenuLocally() {
        // Returns false when the fragment is not attached or has unsaved edits.
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            return !personalizeFragment.hasUnsavedChanges();
        }
        return false;
    }

    @Override
    protected boolean shouldPrefixRefusalTitle()
    {
        return false;
    }


    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onNoContent() {

    }

    @Override
    protected boolean onRetainedState(Object retained) {
        return false;
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_legacy_personalize_activity;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    /**
     * Override the standard implementation to show the PersonalizeFragment2
     */
    @Override
    protected void onAfterSetup() {
        super.onAfterSetup();

        // Add the personalize fragment to the layout if it isn't already there.
        if (!personalizeFragment.isAdded()) {
            // Added under the lookup tag so a later onInitialize finds this instance.
            getSupportFragmentManager().beginTransaction().add(R.id.wp_personalize_root, personalizeFragment, ".springboard.WPPersonalizeActivity#_personalizeFragment").commit();
        }
    }

    @Override
    protected boolean isPatientAccessMode() {
        return true;
    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // Sets the screen title; separate from the Bundle overload that resolves the fragment.
        setTitle(getString(R.string.wp_personalize_title));
    }

    /**
     * Override the standard implementation of this method when we're showing the personalize fragment.
     */
    @Override
    public boolean shouldFinishOnBack() {
        // Override the standard behavior if we've got unsaved changes
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            // Ask for confirmation for discarding changes if needed
            if (personalizeFragment.confirmDiscardChanges()) {
                return super.shouldFinishOnBack();
            } else {
                return false;
            }
        } else {
            return super.shouldFinishOnBack();
        }
    }

    @Override
    protected void onUnhandledMenuItem(MenuItem item) {
        // Offers logging out, which discards the edits, or going back to the screen; the negative
        // choice does nothing, so the user stays put.
        AlertDialogs.showYesNoDialogRes(this, 0, R.string.wp_personalize_unsaved_updates_message, R.string.wp_titledmychartactivity_logout, R.string.wp_generic_goback, new AlertDialogs.TwoButtonCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                logout();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                //Do nothing
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onSaveRequested(HashSet changedPtNdxs) {
        // Accumulating means a later save still reports earlier ones. For example, saves of {1}
        // and then {2} produce a result holding 1 and 2, in no fixed order.
        changedIndexes.addAll(changedPtNdxs);
        Intent resultIntent = new Intent();
        // The extra is read as an integer list, so the set's elements are expected to be Integer
        // patient indexes.
        resultIntent.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", new ArrayList<>(changedIndexes));
        // Each save replaces the previous result intent with the full accumulated set.
        setResult(RESULT_OK, resultIntent);
    }
}
