/*
 * Adds a Y pass on top of MultiSeriesGraph: load first runs the parent's load, which stores the
 * series and feeds their X values, then passes each point's Y value to both extendMinY and
 * extendMaxY.
 */
package epic.mychart.android.library.graphics;

import java.util.List;

/**
 * Extends the X range of several line series with the Y range of their points.
 */
class MultiSourceGraph extends MultiSeriesGraph {

    private void accumulateValues() {
        if (getSources() == null) {
            return;
        }

        for (LineSeries series : getSources()) {
            if (series != null) {
                for (GraphPoint point : (List<GraphPoint>) series.getPoints()) {
                    extendMinY(point.getYValue());
                    extendMaxY(point.getYValue());
                }
            }
        }
    }

    @Override
    public void load(
        LineSeries[] seriesList,
        int width,
        int height,
        double xMin,
        double xMax,
        double yMin,
        double yMax,
        double baseX,
        double baseY
    ) {
        // Must run first, because getSources stays null until the parent's load assigns the array.
        super.load(seriesList, width, height, xMin, xMax, yMin, yMax, baseX, baseY);

        accumulateValues();
    }
}
