/*
 * Holds a horizontal row of legend entries whose visibility follows its metadata type. Setting a
 * type shows the legend and setting null hides it, so callers switch it on and off only through
 * setMetadataType.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of legend entries shown under a graph. The metadata types name the kinds of extra
 * information a reading can carry and that a graph can mark: the meal timing of a blood glucose
 * reading and the test type of a VO2 max reading.
 */
public class GraphLegend extends LinearLayout {

    /** Kinds of reading metadata a graph can show; each one gets its own pretend row. */
    public enum MetadataType {
        BLOOD_GLUCOSE,
        VO2_MAX
    }

    private MetadataType metadataType;

    public GraphLegend(Context context) {
        this(context, null);
    }

    public GraphLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries are laid out side by side; the one-argument constructor reaches this with null
        // attributes.
        setOrientation(HORIZONTAL);
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    /** Sets which metadata the legend explains; it is shown only when a type is set. */
    public void setMetadataType(MetadataType metadataType) {
        this.metadataType = metadataType;
        // Null hides with GONE, so the legend takes no space under the graph.
        setVisibility(metadataType == null ? GONE : VISIBLE);
    }
}
