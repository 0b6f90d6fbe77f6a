package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Utility class to return a string making it clear what an integer code for a type represents.
 */
public class ReadingTypeLabels {
    /**
     * Returns the label for the type ID and label code given or null if none exist.
     * @param context The context to be used.
     * @param typeId The type identifier.
     * @param labelCode The label code representing the currently selected enum value.
     * @return The string for the label code or null if none exist.
     */
    public static String getTypeLabel(Context context, String typeId, String labelCode)  {
        // A null type or code means no label rather than an error.
        if (typeId == null || labelCode == null) {
            return null;
        }

        // Only types "2", "3" and "5" have labels; any other type, or a code not listed under its
        // type, falls through to null. The codes are compared as exact strings, so " 1" or "01" do
        // not match.
        switch (typeId) {
            case "2":
                if (labelCode.equals("1")) {
                    return context.getString(R.string.wp_trackmyhealth_before_meal);
                }
                if (labelCode.equals("2")) {
                    return context.getString(R.string.wp_trackmyhealth_after_meal);
                }
                break;
            case "3":
                if (labelCode.equals("1")) {
                    return context.getString(R.string.wp_trackmyhealth_basal);
                }
                if (labelCode.equals("2")) {
                    return context.getString(R.string.wp_trackmyhealth_bolus);
                }
                break;
            case "5":
                if (labelCode.equals("1")) {
                    return context.getString(R.string.wp_trackmyhealth_max_exercise_test);
                }
                if (labelCode.equals("2")) {
                    return context.getString(R.string.wp_trackmyhealth_submax_exercise_prediction);
                }
                if (labelCode.equals("3")) {
                    return context.getString(R.string.wp_trackmyhealth_non_exercise_prediction);
                }
                break;
        }
        return null;
    }
}
