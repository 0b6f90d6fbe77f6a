/*
 * Chooses a legend metadata type from the key, then looks the value up as an option of that type
 * and returns the option's name. Any other key, a null value, or a value with no matching option
 * gives null.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.graphics.GraphLegend;

/**
 * Turns a reading's metadata entry into the text shown with the reading: key "2" is when a blood
 * glucose reading was taken (before or after a meal), key "5" how a VO2 max was measured.
 */
final class DecodedImage {

    private DecodedImage() {
    }

    /**
     * @return the option's display text, or null for a key or value with no text
     */
    static String getLocation(Context context, String key, String value) {
        GraphLegend.MetadataType type;
        if ("2".equals(key)) {
            type = GraphLegend.MetadataType.BLOOD_GLUCOSE;
        } else if ("5".equals(key)) {
            type = GraphLegend.MetadataType.VO2_MAX;
        } else {
            return null;
        }
        // A null value skips the lookup, so getOptionFor is never called with null.
        CustomListOption option = value == null ? null : FlowsheetFakeMetadataRow.getOptionFor(context, value, type);
        return option == null ? null : option.getDisplayName();
    }
}
