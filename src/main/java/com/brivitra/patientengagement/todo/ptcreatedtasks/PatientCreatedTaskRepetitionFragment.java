/*
 * Lets the user choose how often a task repeats, using a quantity picker showing 1 to 30 and a
 * unit picker offering no recurrence, days or weeks. The starting quantity and once flag come from
 * saved state, or else from the newInstance arguments, and initPickerValues turns them into picker
 * positions. Each picker change recomputes quantity and once through updateUnitLabels and
 * computeRepetition. The buttons and dismissal report that pair to the target fragment when it
 * implements RepetitionListener. onCreate fills the static label arrays the pickers display, so it
 * must run before onCreateDialog.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.todo.R;

import java.text.NumberFormat;

/**
 * Dialog that updates the recurrence of a patient created task.
 * It expects the target fragment to implement PatientCreatedTaskRepetitionFragment.RepetitionListener
 */
public class PatientCreatedTaskRepetitionFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Each mode's value is also its position in the unit picker; getMode maps any value other than
     * 0 or 1 to WEEK.
     */
    private enum RepetitionMode {
        ONCE(0),
        DAY(1),
        WEEK(2);

        private int value;

        RepetitionMode(int value){
            this.value = value;
        }

        public static RepetitionMode getMode(int value){
            switch (value){
                case 0:
                    return RepetitionMode.ONCE;
                case 1:
                    return RepetitionMode.DAY;
                default:
                    return RepetitionMode.WEEK;
            }
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Both callbacks receive the quantity in days, with weeks already multiplied by 7; when once
     * is true the quantity is 1.
     */
    public interface RepetitionListener{
        void onRepetitionConfirmed(int quantity, boolean once);
        void onRepetitionCancelled(int quantity, boolean once);
    }

    /**
     * These static arrays are shared by every instance; onCreate fills numberStrings with the
     * formatted numbers 1 to 30, so picker index i shows i+1, and overwrites the unit names, which
     * are indexed by RepetitionMode value.
     */
    private static final String[] numberStrings = new String[30];
    private static final String[] unitSingularNames = {"Once", "Day", "Week"};
    private static final String[] unitPluralNames = {"Once", "Days", "Weeks"};
    /**
     * The disabled quantity picker shows this single blank entry in ONCE mode.
     */
    private static final String[] blankValues = {" "};

    private final NumberFormat numberFormat = NumberFormat.getInstance();
    private NumberPicker quantityPicker;
    private NumberPicker unitPicker;
    private int quantity;
    private boolean once;

    /**
     * Uses the same keys as onSaveInstanceState, so restoreState can read either bundle.
     */
    public static PatientCreatedTaskRepetitionFragment newInstance(int quantity, boolean once){
        PatientCreatedTaskRepetitionFragment fragment = new PatientCreatedTaskRepetitionFragment();

        Bundle args = new Bundle();
        args.putInt("RepetitionDialog.Quantity", quantity);
        args.putBoolean("RepetitionDialog.Once", once);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns null when there is no target fragment or it does not implement the interface; every
     * caller checks for null first.
     */
    private RepetitionListener getListener(){
        Fragment targetFragment = getTargetFragment();
        if(targetFragment instanceof RepetitionListener){
            return (RepetitionListener)targetFragment;
        }

        return null;
    }

    /**
     * Every mode resets the quantity picker to index 0, which shows 1; DAY allows indices 0 to 29
     * (1 to 30 days) and WEEK allows 0 to 3 (1 to 4 weeks).
     */
    private void configurePickersForMode(RepetitionMode mode){
        switch(mode){
            case ONCE:
                // The range is shrunk to the single index 0 before the one-element array is shown,
                // because NumberPicker rejects a displayed array shorter than its value range.
                quantityPicker.setMaxValue(0);
                quantityPicker.setMinValue(0);
                quantityPicker.setDisplayedValues(blankValues);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(false);
                break;
            case DAY:
                quantityPicker.setDisplayedValues(numberStrings);
                quantityPicker.setMinValue(0);
                quantityPicker.setMaxValue(29);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(true);
                break;
            case WEEK:
                quantityPicker.setDisplayedValues(numberStrings);
                quantityPicker.setMinValue(0);
                quantityPicker.setMaxValue(3);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(true);
                break;
        }
    }

    /**
     * A quantity change switches the unit labels between singular and plural and recomputes the
     * result; a unit change reconfigures the quantity range.
     */
    private void setUpPickers(){
        quantityPicker.setMinValue(0);
        quantityPicker.setDisplayedValues(numberStrings);
        quantityPicker.setMaxValue(29);
        quantityPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Maps the 0-based index to its 1-based formatted number.
                return numberStrings[value];
            }
        });
        quantityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateUnitLabels(newVal);
            }
        });

        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(2);
        unitPicker.setDisplayedValues(unitSingularNames);
        unitPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                // Reads whichever array, singular or plural, updateUnitLabels set most recently.
                return unitPicker.getDisplayedValues()[i];
            }
        });
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onUnitModeChanged(RepetitionMode.getMode(newVal));
            }
        });
    }

    /**
     * configurePickersForMode has just reset the quantity to index 0, so this call restores the
     * singular labels and recomputes quantity and once.
     */
    private void onUnitModeChanged(RepetitionMode mode){
        configurePickersForMode(mode);
        updateUnitLabels(quantityPicker.getValue());
    }

    private void updateFromPickers(){
        computeRepetition(quantityPicker.getValue(), unitPicker.getValue());
    }

    /**
     * Converts a stored quantity in days back into picker positions, configuring first because
     * configuring resets the value to 0. For example, 14 gives 14 % 7 == 0, so WEEK at index
     * 14/7-1 = 1, showing 2; 10 gives DAY at index 9, showing 10.
     */
    private void initPickerValues(){
        if (once){
            unitPicker.setValue(RepetitionMode.ONCE.getValue());
            configurePickersForMode(RepetitionMode.ONCE);
        }else if (quantity % 7 == 0){
            configurePickersForMode(RepetitionMode.WEEK);
            quantityPicker.setValue(quantity/7 - 1);
            unitPicker.setValue(RepetitionMode.WEEK.getValue());
        }else{
            configurePickersForMode(RepetitionMode.DAY);
            quantityPicker.setValue(quantity - 1);
            unitPicker.setValue(RepetitionMode.DAY.getValue());
        }
        updateUnitLabels(quantityPicker.getValue());
    }

    /**
     * Converts picker indices to days; for example, WEEK at index 2 gives 7*(2+1) = 21 and ONCE
     * always gives 1.
     */
    private void computeRepetition(int numberValue, int unitValue){
        switch (RepetitionMode.getMode(unitValue)){
            case ONCE:
                once = true;
                quantity = 1;
                break;
            case DAY:
                once = false;
                quantity = numberValue + 1;// values are 0-indexed, but number picker starts at 1
                break;
            case WEEK:
                once = false;
                quantity = 7*(numberValue + 1);// values are 0-indexed, but number picker starts at 1
                break;
        }
    }

    /**
     * Index 0 shows 1, so it takes singular names and any higher index takes plural. Ending with
     * updateFromPickers keeps quantity and once in step with the pickers on every path that
     * relabels.
     */
    private void updateUnitLabels(int numericValue){
        if (numericValue>0){
            unitPicker.setDisplayedValues(unitPluralNames);
        } else {
            unitPicker.setDisplayedValues(unitSingularNames);
        }
        updateFromPickers();
    }

    /**
     * Returns true only when the quantity key is present; once is read only in that case, and a
     * missing once key leaves the field unchanged.
     */
    private boolean restoreState(Bundle savedInstanceState){
        if (savedInstanceState == null){
            return false;
        }

        if (savedInstanceState.containsKey("RepetitionDialog.Quantity")){
            quantity = savedInstanceState.getInt("RepetitionDialog.Quantity");
            if (savedInstanceState.containsKey("RepetitionDialog.Once")){
                once = savedInstanceState.getBoolean("RepetitionDialog.Once");
            }
            return true;
        }
        return false;
    }

    /**
     * Saved state takes precedence; the arguments are used when no quantity was saved, as on first
     * creation.
     */
    private void restoreFromBundles(Bundle savedInstanceState){
        if (!restoreState(savedInstanceState)){
            restoreState(getArguments()); // Attempt to load values from arguments.
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int buttonType) {
        if (buttonType == DialogInterface.BUTTON_POSITIVE) {
            updateFromPickers();
            if (getListener() != null){
                getListener().onRepetitionConfirmed(quantity, once);
            }
        }else if (buttonType == DialogInterface.BUTTON_NEGATIVE){
            updateFromPickers();
            if (getListener() != null){
                getListener().onRepetitionCancelled(quantity, once);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreFromBundles(savedInstanceState);

        // Fills the shared array with locale-formatted 1 to 30, which the quantity picker and its
        // formatter need.
        for(int i = 1; i <= numberStrings.length; ++i){
            numberStrings[i-1] = numberFormat.format(i);
        }

        // Replaces the default English unit names with resources; plural quantity 1 selects the
        // singular form and 2 the plural form.
        if (getContext().getResources() != null) {
            unitSingularNames[RepetitionMode.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            unitPluralNames[RepetitionMode.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            unitSingularNames[RepetitionMode.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 1);
            unitPluralNames[RepetitionMode.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 2);
            unitSingularNames[RepetitionMode.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 1);
            unitPluralNames[RepetitionMode.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 2);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.wp_pct_repetition, null);

        quantityPicker = (NumberPicker)view.findViewById(R.id.pctDetailNumberSpinner);
        unitPicker = (NumberPicker)view.findViewById(R.id.pctDetailUnitSpinner);

        setUpPickers();
        initPickerValues();

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setPositiveButton(R.string.wp_generic_ok, this);
        alertBuilder.setNegativeButton(R.string.wp_todo_personalize_timepicker_cancel, this);
        alertBuilder.setOnDismissListener(this);
        alertBuilder.setView(view);
        return alertBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getListener() != null){
            updateFromPickers();
            getListener().onRepetitionCancelled(quantity, once);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same keys that newInstance and restoreState use.
        outState.putInt("RepetitionDialog.Quantity", quantity);
        outState.putBoolean("RepetitionDialog.Once", once);
    }
}
