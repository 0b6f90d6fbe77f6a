package epic.mychart.android.library.graphics;

import java.util.ArrayList;

/**
 * Provides a callback that is triggered after data has been loaded into the graph.
 */
public interface DataLoadListener {
    void onDataLoaded(ArrayList data);
}
