/*
 * A LinearLayoutManager whose only change is reporting that predictive item animations are
 * unsupported, so RecyclerView skips the pre-layout pass those animations rely on.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LayoutManager used for the RecyclerView in AppointmentListFragments that disables scrolling.
 */
public class AppointmentListLayoutManager extends LinearLayoutManager {
    public AppointmentListLayoutManager(Context context) {
        super(context);
    }

    /**
     * This four-argument form matches the constructor RecyclerView looks for when a layout manager
     * is named in XML attributes.
     */
    public AppointmentListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes adapter changes animate without predicting where items move from
        // or to.
        return false;
    }
}
