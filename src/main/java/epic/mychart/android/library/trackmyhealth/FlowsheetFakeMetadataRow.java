/*
 * A FlowsheetRow that holds a custom-list choice describing another row: meal timing for
 * BLOOD_GLUCOSE, and one of three test types for VO2_MAX. configure sets the row id, display name
 * and options from the metadata type, and getOptionFor turns a stored value back into the matching
 * localized option. Flowsheet inserts these rows directly after their source row and removes them
 * again by class.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.graphics.GraphLegend;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom-list row that stands in for the metadata of a blood glucose or VO2 max row,
 * inserted into the flowsheet after the row it describes.
 */
public class FlowsheetFakeMetadataRow extends FlowsheetRow
{
    /**
     * The row this one was created for, exposed through getSourceRow.
     */
    private final FlowsheetRow sourceRow;
    private final GraphLegend.MetadataType metadataType;

    public FlowsheetFakeMetadataRow(Context context, GraphLegend.MetadataType metadataType, FlowsheetRow sourceRow)
    {
        super();
        this.metadataType = metadataType;
        this.sourceRow = sourceRow;
        // configure uses the context only to load localized strings.
        configure(context, metadataType);
    }

    private static CustomListOption createSubmaxExerciseOption(Context context)
    {
        CustomListOption option = new CustomListOption();
        option.setValue("2");
        option.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_submax_exercise_prediction));
        return option;
    }

    private static CustomListOption createAfterMealOption(Context context)
    {
        CustomListOption option = new CustomListOption();
        option.setValue("2");
        option.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_after_meal));
        return option;
    }

    private static CustomListOption createBeforeMealOption(Context context)
    {
        CustomListOption option = new CustomListOption();
        option.setValue("1");
        option.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_before_meal));
        return option;
    }

    private static CustomListOption createMaxExerciseTestOption(Context context)
    {
        CustomListOption option = new CustomListOption();
        option.setValue("1");
        option.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_max_exercise_test));
        return option;
    }

    private static CustomListOption createNonExercisePredictionOption(Context context)
    {
        CustomListOption option = new CustomListOption();
        option.setValue("3");
        option.setPatientFriendlyName(context.getString(R.string.wp_trackmyhealth_non_exercise_prediction));
        return option;
    }

    /**
     * Option values overlap between types ("2" means after meal for glucose but submax exercise
     * for VO2 max), so metadataType chooses the meaning. An unmatched value or any other type
     * returns null, and optionValue must not be null because equals is called on it.
     */
    static CustomListOption getOptionFor(Context context, String optionValue, GraphLegend.MetadataType metadataType)
    {
        if (metadataType == GraphLegend.MetadataType.BLOOD_GLUCOSE)
        {
            if (optionValue.equals("1"))
            {
                return createBeforeMealOption(context);
            }
            else if (optionValue.equals("2"))
            {
                return createAfterMealOption(context);
            }
        }
        else if (metadataType == GraphLegend.MetadataType.VO2_MAX)
        {
            if (optionValue.equals("1"))
            {
                return createMaxExerciseTestOption(context);
            }
            else if (optionValue.equals("2"))
            {
                return createSubmaxExerciseOption(context);
            }
            else if (optionValue.equals("3"))
            {
                return createNonExercisePredictionOption(context);
            }
        }

        return null;
    }

    private void configure(Context context, GraphLegend.MetadataType metadataType)
    {
        // Every instance becomes a CUSTOM_LIST row; any other metadata type gets no id, name or
        // options.
        setValueType(FlowsheetRowValueType.CUSTOM_LIST);
        if (metadataType == GraphLegend.MetadataType.BLOOD_GLUCOSE)
        {
            // The row id is a constant for the type, not taken from sourceRow.
            setRowId("bloodGlucose");
            setDisplayName(context.getString(R.string.wp_trackmyhealth_glucose_meal_time));
            ArrayList<CustomListOption> options = new ArrayList<>();
            // Options are listed in value order, 1 then 2, matching the values getOptionFor
            // accepts.
            options.add(createBeforeMealOption(context));
            options.add(createAfterMealOption(context));
            this.setCustomListOptions(options);
        }
        else if (metadataType == GraphLegend.MetadataType.VO2_MAX)
        {
            setRowId("VO2MaxTestType");
            setDisplayName(context.getString(R.string.wp_trackmyhealth_vo2_max_test_type_name));
            List<CustomListOption> options = new ArrayList<>();
            options.add(createMaxExerciseTestOption(context));
            options.add(createSubmaxExerciseOption(context));
            options.add(createNonExercisePredictionOption(context));
            this.setCustomListOptions(options);
        }
    }

    public FlowsheetRow getSourceRow()
    {
        return sourceRow;
    }
}
